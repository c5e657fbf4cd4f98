/*
 * Runs MainActivity under Robolectric against a StandInServer, which each test starts itself and
 * closes in a finally block. The first test signs in through the My tab's header dialog and checks
 * the header name, App's token and App.mobile. The second test stops the server after a sign-in,
 * then checks that the failing profile fetch shows a toast, leaves the activity running and sends
 * nothing to the uncaught-exception handler. Both tests go through signInFromMyTab, which relies
 * on waitFor to let background work and the callbacks it posts to the main looper finish.
 */
package com.example.yinleme.zhuanzhuandashi

import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The app against the stand-in server: sign-in from the My tab, and a server that has gone away. */
@RunWith(RobolectricTestRunner::class)
class ServerTest {

    /**
     * Polls done every 20 ms for up to 5 seconds and idles the Robolectric main looper each round
     * so posted callbacks run; on timeout it returns quietly, so callers must still assert
     * afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Depth-first over children in index order: the first EditText found is returned, and null
     * comes back when the tree holds none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findEditText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** My tab → header → the sign-in dialog → phone → 登录; returns the header's name view. */
    private fun signInFromMyTab(activity: MainActivity, phone: String): TextView {
        // Idling after the tab click lets the queued main-looper work run before myFragment's view
        // is read; requireView throws if the fragment has no view yet.
        activity.findViewById<RadioButton>(R.id.main_tab_my).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val my = activity.myFragment!!.requireView()
        my.findViewById<View>(R.id.fragment_my_head_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // This is the last dialog shown; the cast fails if the header click did not open a support
        // AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(dialog.window!!.decorView)!!.setText(phone)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val name = my.findViewById<TextView>(R.id.fragment_my_name)
        // The header shows 用户 plus the phone's last four digits, e.g. 13800001234 gives 用户1234;
        // the wait ends on that text or after 5 seconds.
        waitFor { name.text.toString() == "用户" + phone.takeLast(4) }
        return name
    }

    @Test
    fun signInFromTheMyTabFillsTheHeader() {
        val server = StandInServer().start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val name = signInFromMyTab(activity, "13800001234")
            assertEquals("用户1234", name.text.toString())
            assertEquals(server.signIn("13800001234"), App.getApp().token)
            assertEquals("13800001234", App.mobile)
        } finally {
            server.close()
        }
    }

    @Test
    fun aStoppedServerShowsTheCodesErrorToastAndTheScreenStays() {
        val server = StandInServer().start()
        // On a device an error that reaches the thread's uncaught handler ends the app.
        val crashes = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val before = thread.uncaughtExceptionHandler
        // Errors that reach this thread's uncaught handler are collected here instead, and the
        // last assertion expects the list to be empty.
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            signInFromMyTab(activity, "13800005678")
            // The server stops only after sign-in has finished, so only the later profile request
            // meets a stopped server.
            server.stop()
            // Showing the My tab again fetches the profile, which now fails.
            activity.findViewById<RadioButton>(R.id.main_tab_home).performClick()
            activity.findViewById<RadioButton>(R.id.main_tab_my).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == "获取我的信息失败!" }
            assertEquals("获取我的信息失败!", ShadowToast.getTextOfLatestToast())
            // The failure must leave MainActivity unfinished, with the My fragment still visible.
            assertFalse(activity.isFinishing)
            assertTrue(activity.myFragment!!.isVisible)
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            // Puts back the earlier handler so later tests on this thread get the usual crash
            // behaviour.
            thread.uncaughtExceptionHandler = before
            server.close()
        }
    }
}
