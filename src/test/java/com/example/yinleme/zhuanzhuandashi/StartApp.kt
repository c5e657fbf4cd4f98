/*
 * Launches MainActivity once under Robolectric with native graphics, against a StandInServer that
 * use closes when start returns or throws. The main looper is idled both before and after the
 * short wait for the first request, so that answers posted back reach the views before they are
 * read. The window is measured and laid out explicitly before the texts are printed and the bitmap
 * is drawn, because drawing needs sized views.
 */
package com.example.yinleme.zhuanzhuandashi

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.standin.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command: `mvn -B test -Dtest=StartApp`. Robolectric is the app's host here:
 * it starts the stand-in server (ApiManage points at it), launches MainActivity, prints the texts
 * on the screen, saves a screenshot under target/, and stops the server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        StandInServer().start().use { start(it) }
    }

    private fun start(server: StandInServer) {
        println("Stand-in server: " + server.url)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The first screens' requests (the version check) answer from the stand-in.
        val end = System.currentTimeMillis() + 3000
        while (server.requests.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // The size is fixed at 1080×1920 so the layout matches the bitmap drawn into below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        printTexts(root)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, which is the project root
        // under mvn; FileOutputStream throws if target/ does not exist.
        val out = File("target/main-screen.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + out.absolutePath)
    }

    /**
     * A view that is not VISIBLE hides its whole subtree; Buttons and EditTexts are TextViews too,
     * so their text prints as well.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
