/*
 * Drives the app's activities under Robolectric against a server started afresh for each test,
 * following the Home tiles through the picker, the batch screen and the written files. Each test
 * builds MainActivity with a token and answers the system picker with generated files. It then
 * checks both the outputs under App.APP_DOWN_PATH and the conversion records the server received.
 * waitFor polls in real time while advancing the main looper, so work from other threads and
 * posted UI updates both arrive. The App statics reset in setUp keep membership from leaking
 * between tests.
 */
package com.example.yinleme.zhuanzhuandashi

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PiLiangActivity
import com.example.yinleme.zhuanzhuandashi.standin.StandInServer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.zip.ZipFile

/** The Home tiles, the file list and the batch screen, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BatchTest {
    private lateinit var server: StandInServer
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        server = StandInServer().start()
        // Membership lives in App statics, so each test starts as a non-member whatever the
        // previous test fetched.
        App.isVip = "0"
        App.vipName = ""
        App.VipHeBing = 0
        App.VipShuiYin = 0
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun compressTileRunsOnTheDeviceAndTheResultShowsInTheFilesTab() {
        val token = server.signIn("13800000001")
        val mainC = main(token)
        val main = mainC.get()
        click(main.findViewById(R.id.fragment_home_rv1), "图片压缩")
        pick(main, image("photo.jpg"))
        val batch = run(next(main))

        val out = File(App.APP_DOWN_PATH, "photo_yasuo.jpg")
        assertTrue(out.length() > 0)
        // The record arrives asynchronously, so the check is polled until the server holds it with
        // status "3".
        waitFor("record done") { server.records().any { it.name == out.name && it.status == "3" && it.type == "imagecompress" } }
        click(batch.window.decorView, "预览")
        val preview = next(batch)
        assertEquals(ImageYuLanActivity::class.java.name, preview.component!!.className)
        assertEquals(out.path, preview.getStringExtra("path"))
        click(batch.window.decorView, "分享")
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, in the way a chooser
        // does.
        val share = next(batch).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith(out.name))

        click(batch.window.decorView, "查看文件")
        // The intent from 查看文件 goes to the running MainActivity as a new intent, which must switch
        // it to the files tab.
        mainC.newIntent(next(batch))
        waitFor("files tab lists it") { main.filesFragment!!.isVisible && texts(main.filesFragment!!.view!!).contains(out.name) }
    }

    @Test
    fun memberImageTileGoesThroughImageToPdfToTheServer() {
        val token = server.signIn("13800000002")
        // Membership is granted on the server first, and member() then makes the app fetch it
        // through the My tab.
        server.makeMember(token, "12")
        val main = member(main(token).get())
        click(main.findViewById(R.id.fragment_home_rv1), "图片格式转换")
        val toPdf = Robolectric.buildActivity(ImageToPdfActivity::class.java, next(main)).setup().get()
        assertEquals("图片格式转换", toPdf.findViewById<TextView>(R.id.simple_page_title).text)
        pick(toPdf, image("a.jpg"), image("b.jpg"))
        run(next(toPdf))

        for (name in listOf("a.png", "b.png")) {
            // The assert message is the file name; the first four bytes must be the PNG signature,
            // read as Latin-1 so that byte 0x89 becomes one char.
            assertEquals(name, "\u0089PNG", String(File(App.APP_DOWN_PATH, name).readBytes().copyOf(4), Charsets.ISO_8859_1))
            waitFor(name) { server.records().any { it.name == name && it.status == "3" && it.type == "imagegeshi" } }
        }
    }

    @Test
    fun documentTileListsTheDeviceFilesAndConvertsThePickedOne() {
        val dir = Environment.getExternalStorageDirectory().apply { mkdirs() }
        // Two PDFs are made with PDFBox on external storage, one with two pages and one with one
        // page, next to a text file that the list must leave out.
        for ((name, pages) in listOf("年度 报告.pdf" to 2, "单页.pdf" to 1)) {
            PDDocument().use { doc -> repeat(pages) { doc.addPage(PDPage()) }; doc.save(File(dir, name)) }
        }
        File(dir, "notes.txt").writeText("not a pdf")
        val main = main("").get()
        click(main.findViewById(R.id.fragment_home_rv2), "PDF转图片")
        val list = Robolectric.buildActivity(FileListActivity::class.java, next(main)).setup().get()
        looper.idle()
        assertTrue(texts(list.window.decorView).contains("年度 报告.pdf"))
        assertTrue(!texts(list.window.decorView).contains("notes.txt"))
        click(list.window.decorView, "年度 报告.pdf")
        click(list.window.decorView, "单页.pdf")
        // The start button's label carries the number of picked files, here 2.
        click(list.window.decorView, "开始转换(2)")
        val batch = run(next(list))

        // Two pages come as a zip of JPGs, one page as its JPG.
        val out = File(App.APP_DOWN_PATH, "年度 报告.zip")
        val entries = ZipFile(out).use { zip -> zip.entries().toList().map { zip.getInputStream(it).readBytes() } }
        assertEquals(2, entries.size)
        for (jpg in entries + listOf(File(App.APP_DOWN_PATH, "单页.jpg").readBytes())) {
            // Each output, the zip's entries and the single-page file alike, must begin with the
            // JPEG signature bytes.
            assertEquals(listOf<Byte>(-1, -40, -1), jpg.take(3))
        }
        for (name in listOf(out.name, "单页.jpg")) {
            waitFor(name) { server.records().any { it.name == name && it.status == "3" && it.type == "pdf2jpg" } }
        }
        click(batch.window.decorView, "分享")
        val share = next(batch).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // This share sends text containing the server URL rather than a file stream.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(server.url))
    }

    @Test
    fun eachGateOfTheTiles() {
        val mainC = main("")
        val main = mainC.get()
        val grid1 = main.findViewById<View>(R.id.fragment_home_rv1)
        val grid2 = main.findViewById<View>(R.id.fragment_home_rv2)
        // A guest: the image tools go through the picker, the member tools show the upgrade hint.
        for (name in listOf("图片格式转换", "图片转PDF")) {
            click(grid1, name)
            assertEquals(Intent.ACTION_GET_CONTENT, next(main).action)
        }
        // Without member rights, 图片转PDF on the second grid still opens ImageToPdfActivity
        // directly.
        click(grid2, "图片转PDF")
        assertEquals("图片转PDF", next(main, ImageToPdfActivity::class.java).getStringExtra("title"))
        for ((grid, name) in listOf(grid2 to "表格合并", grid1 to "去掉水印")) {
            click(grid, name)
            assertTrue(dialogText().contains(name))
            // A gated tile shows a dialog naming the tool and starts nothing.
            assertNull(shadowOf(main).nextStartedActivity)
        }
        click(grid2, "PDF合并")
        val merge = next(main, FileListActivity::class.java)
        // A missing boolean extra reads back as false, so the true values prove that the extras
        // were set.
        assertEquals(listOf("pdf", true, false, true), listOf(merge.getStringExtra("type"),
            merge.getBooleanExtra("isMerge", false), merge.getBooleanExtra("isFileMerge", false), merge.getBooleanExtra("isFrish", false)))
        click(grid2, "PDF解密")
        assertTrue(dialogText().contains("解密"))
        assertNull(shadowOf(main).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertEquals("PDF解密", next(main, FileListActivity::class.java).getStringExtra("title"))
        val last = ShadowDialog.getLatestDialog()
        click(grid2, "敬请期待")
        assertNull(shadowOf(main).nextStartedActivity)
        // 敬请期待 neither starts an activity nor opens a new dialog.
        assertSame(last, ShadowDialog.getLatestDialog())

        // A week member: still the picker and the merge hint.
        val token = server.signIn("13800000003")
        server.makeMember(token, "11")
        // The app token must match the member before member() fetches the rights again.
        App.getApp().token = token
        member(main)
        click(grid1, "图片格式转换")
        assertEquals(Intent.ACTION_GET_CONTENT, next(main).action)
        click(grid2, "表格合并")
        assertTrue(dialogText().contains("表格合并"))

        // A year member: the batch image screen, the merge file list and the watermark file list.
        server.makeMember(token, "12")
        member(main)
        click(grid1, "图片压缩")
        assertEquals("图片压缩", next(main, ImageToPdfActivity::class.java).getStringExtra("title"))
        click(grid2, "表格合并")
        val fileMerge = next(main, FileListActivity::class.java)
        assertEquals(listOf("excel", true, true), listOf(fileMerge.getStringExtra("type"),
            fileMerge.getBooleanExtra("isFileMerge", false), fileMerge.getBooleanExtra("isFrish", false)))
        click(grid1, "去掉水印")
        assertEquals("image", next(main, FileListActivity::class.java).getStringExtra("type"))
    }

    @Test
    fun aFailedDownloadMarksTheRowFailed() {
        val main = main("").get()
        click(main.findViewById(R.id.fragment_home_rv1), "图片格式转换")
        pick(main, image("c.jpg"))
        // The download folder can't be written: a regular file stands where its parent should be.
        val blocker = File(App.APP_DOWN_PATH, "blocker").apply { writeText("x") }
        App.APP_DOWN_PATH = File(blocker, "down").path + "/"
        val batch = Robolectric.buildActivity(PiLiangActivity::class.java, next(main)).setup().get()
        // Started by hand rather than through run(), because run() waits for 查看文件 and here the
        // failure text on the row is awaited instead.
        batch.findViewById<View>(R.id.activity_piliang_start).performClick()
        waitFor("row failed") { texts(batch.window.decorView).contains("转换失败") }
        // Status "2" on the record is the server-side mark of the failure.
        waitFor("record failed") { server.records().any { it.name == "c.png" && it.status == "2" } }
    }

    @Test
    fun anUploadThatIsNoImageFailsItsConversion() {
        val main = main("").get()
        click(main.findViewById(R.id.fragment_home_rv1), "图片格式转换")
        pick(main, File(App.getApp().cacheDir, "e.jpg").apply { writeText("not an image") })
        val batch = Robolectric.buildActivity(PiLiangActivity::class.java, next(main)).setup().get()
        batch.findViewById<View>(R.id.activity_piliang_start).performClick()
        waitFor("row failed") { texts(batch.window.decorView).contains("转换失败") }
        waitFor("record failed") { server.records().any { it.name == "e.png" && it.status == "2" } }
        assertTrue(!File(App.APP_DOWN_PATH, "e.png").exists())
    }

    @Test
    fun aNameClashKeepsTheOldFile() {
        val main = main("").get()
        File(App.APP_DOWN_PATH, "d.png").writeText("old")
        click(main.findViewById(R.id.fragment_home_rv1), "图片格式转换")
        pick(main, image("d.jpg"))
        run(next(main))

        assertEquals("old", File(App.APP_DOWN_PATH, "d.png").readText())
        // single() also fails if more than one d.png record exists; the clashing output takes the
        // record's id and createtime into its name.
        val r = server.records().single { it.name == "d.png" }
        assertTrue(File(App.APP_DOWN_PATH, "d_${r.id}_${r.createtime}.png").length() > 0)
    }

    /** MainActivity with this token; the My tab is not opened. */
    private fun main(token: String): ActivityController<MainActivity> {
        // The token is set before setup so the activity sees it from the start, and the idle runs
        // work posted during startup.
        App.getApp().token = token
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        looper.idle()
        return c
    }

    /** Opens the My tab so that it fetches the member's rights, then goes back to Home. */
    private fun member(main: MainActivity): MainActivity {
        // Cleared first so that waitFor only passes once the My tab has fetched the rights again.
        App.vipName = ""
        main.findViewById<RadioButton>(R.id.main_tab_my).performClick()
        waitFor("member rights") { App.vipName.isNotEmpty() }
        main.findViewById<RadioButton>(R.id.main_tab_home).performClick()
        looper.idle()
        return main
    }

    /** Starts the batch screen of this intent and waits until every row is done. */
    private fun run(intent: Intent): PiLiangActivity {
        assertEquals(PiLiangActivity::class.java.name, intent.component!!.className)
        val batch = Robolectric.buildActivity(PiLiangActivity::class.java, intent).setup().get()
        click(batch.window.decorView, "开始转换")
        // The start button's text turning to 查看文件 is the sign that every row has finished.
        waitFor("batch done") { batch.findViewById<TextView>(R.id.activity_piliang_start).text == "查看文件" }
        return batch
    }

    private fun image(name: String): File {
        val file = File(App.getApp().cacheDir, name)
        // A 40 x 30 red JPEG at quality 90; a second call with the same name overwrites the file.
        val bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bm.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Answers the picker the activity opened with these files. */
    private fun pick(activity: Activity, vararg files: File) {
        // Answers the last request the activity started for a result with a multi-item ClipData:
        // the first file opens the clip and the rest are added as items.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val data = Intent()
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        data.clipData = clip
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
        looper.idle()
    }

    private fun next(activity: Activity, cls: Class<*>? = null): Intent {
        // Pops the next started intent; the !! fails the test if nothing was started.
        val intent = shadowOf(activity).nextStartedActivity!!
        if (cls != null) assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    private fun dialogText() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    private fun waitFor(what: String, ok: () -> Boolean) {
        // Gives up after 10 s of wall time; each round sleeps 20 ms for other threads and advances
        // the main looper by 50 ms so that delayed posts run.
        val end = System.currentTimeMillis() + 10000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(50))
        }
    }

    private fun click(root: View, text: String) {
        // The matching TextView is often a label inside a row, so the walk climbs to the nearest
        // ancestor that has a click listener.
        var v: View? = find(root, text) ?: throw AssertionError("no view '$text'")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        looper.idle()
    }

    private fun find(v: View, text: String): View? = when {
        // Hidden subtrees are skipped, so a label on a hidden page never matches; the search is
        // depth-first and takes the first exact match.
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        // Any TextView, buttons included, adds its own text, and its subtree is not walked.
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
