/*
 * Drives MainActivity's Files tab under Robolectric against a fresh StandInServer for each test.
 * It covers the conversion-record list, opening, sharing, renaming, deleting, sorting, filtering,
 * paging, and the signed-out and expired-session states. Each test seeds the server, and often
 * files under App.APP_DOWN_PATH, before openTab builds the activity, so the tab's first request
 * already finds them. Network answers come back on other threads, so checks go through waitFor,
 * which idles the main looper and polls until the condition holds. The row helpers read only the
 * RecyclerView's attached children, so they see just the rows that have been laid out.
 */
package com.example.yinleme.zhuanzhuandashi

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity
import com.example.yinleme.zhuanzhuandashi.standin.StandInServer
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The Files tab as MainActivity shows it, against the stand-in server and files on the device. */
@RunWith(RobolectricTestRunner::class)
class FilesTabTest {
    /**
     * Started in startServer and closed in stopServer, so no records, sign-ins or requests carry
     * over between tests.
     */
    private lateinit var server: StandInServer
    private lateinit var activity: MainActivity
    /**
     * Read on each use rather than stored, because the fragment exists only after openTab has
     * built the activity and switched tabs; an earlier call fails on the !!.
     */
    private val files get() = activity.filesFragment!!
    /**
     * Looked up on each use because the mode toggle swaps the layout manager on this same
     * RecyclerView.
     */
    private val rv get() = files.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
    /**
     * Records are added under this value so they belong to the device the app reports; a null imei
     * becomes an empty string.
     */
    private val imei get() = App.getApp().imei ?: ""

    @Before
    fun startServer() {
        server = StandInServer().start()
        // FileProvider keeps its roots in a static cache; each test here has its own folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stopServer() {
        server.close()
    }

    // ---- helpers ----

    /** What BaseActivity's sign-in stores, for a user the server signed in. */
    private fun signIn(mobile: String = "13800000001"): String {
        // The server issues the token, so later requests that carry it are recognised there;
        // returning it lets a test add records for the same user.
        val token = server.signIn(mobile)
        App.getApp().token = token
        SPUtils.getInstance().put("token", token)
        return token
    }

    private fun openTab() {
        // setup() takes the activity through create, start and resume, and the first idle runs its
        // posted work before the Files radio button is clicked.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.findViewById<RadioButton>(R.id.main_tab_files).performClick()
        idle()
    }

    /**
     * Runs every task already due on the paused main looper, without moving its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Up to 250 rounds with 20 ms sleeps, about 5 s. Each round idles first so callbacks
        // posted from network threads reach the views before cond is read; the last assert fails
        // with the text in what.
        for (i in 0 until 250) {
            idle()
            if (cond()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", cond())
    }

    /**
     * Only the children attached right now, so a list longer than the screen shows just its
     * laid-out rows.
     */
    private fun rows() = (0 until rv.childCount).map { rv.getChildAt(it) }

    /**
     * List rows carry item_files_list1_name and grid rows item_files_list2_name; the elvis uses
     * the second when the first is absent.
     */
    private fun nameOf(row: View) =
        (row.findViewById<TextView>(R.id.item_files_list1_name) ?: row.findViewById(R.id.item_files_list2_name)).text.toString()

    private fun names() = rows().map { nameOf(it) }

    /**
     * first throws when no row has the name, so a missing row fails the test at once instead of
     * timing out.
     */
    private fun row(name: String) = rows().first { nameOf(it) == name }

    private fun click(name: String, id: Int) {
        row(name).findViewById<View>(id).performClick()
        idle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Takes the next started intent off the shadow's queue, so each call consumes one launch; a
     * null from an empty queue fails on the declared Intent return type.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Writes a local copy into the download folder. As the share test shows, a record with such a
     * file shares the file, while one without shares a link.
     */
    private fun onDevice(name: String, bytes: ByteArray = byteArrayOf(1, 2, 3)) =
        File(App.APP_DOWN_PATH + name).apply { writeBytes(bytes) }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Walks the dialog's views level by level: generateSequence yields each level's children until
     * ifEmpty turns an empty level into null, which ends the sequence. It then returns the first
     * EditText in breadth-first order.
     */
    private fun editOf(d: Dialog): EditText = generateSequence(listOf(d.window!!.decorView)) { level ->
        level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }
            .ifEmpty { null }
    }.flatten().filterIsInstance<EditText>().first()

    /** The loading dialog is gone: the last request was answered. */
    private fun answered() = dialog().let { it !is ProgressDialog || !it.isShowing }

    private fun confirm(d: Dialog) {
        // Prompts come as either framework or support AlertDialogs; the two types are unrelated,
        // so each gets its own cast to reach getButton.
        val b = if (d is android.app.AlertDialog) d.getButton(DialogInterface.BUTTON_POSITIVE)
        else (d as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        b.performClick()
        idle()
    }

    /**
     * Opens a popup with its button, then measures and lays out the popup's list at 480 px wide by
     * hand so that view holders exist. findViewHolderForAdapterPosition returns null for a
     * position that has not been laid out, and the !! would fail.
     */
    private fun pick(pop: () -> android.widget.PopupWindow?, opener: Int, position: Int) {
        files.view!!.findViewById<View>(opener).performClick()
        idle()
        val list = pop()!!.contentView as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 480, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Positions 0, 1 and 2 of the sort popup; the paging and order tests show that picking the
     * same position again flips the direction.
     */
    private fun sortBy(position: Int) = pick({ files.paixugPop }, R.id.fragment_files_paixu, position)

    private fun swipeUp() {
        // An upward drag at the list's centre: down at y 300, moves to 200 and 100, and up a
        // second after the down. With the last row in view it asks for the next page.
        val t = SystemClock.uptimeMillis()
        val x = rv.width / 2f
        for ((dt, action, y) in listOf(Triple(0L, MotionEvent.ACTION_DOWN, 300f), Triple(10L, MotionEvent.ACTION_MOVE, 200f),
                Triple(20L, MotionEvent.ACTION_MOVE, 100f), Triple(1000L, MotionEvent.ACTION_UP, 100f))) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, y, 0))
        }
    }

    private fun pngBytes(): ByteArray {
        // A blank 4x4 PNG that still decodes, for records the tab opens as images.
        val out = ByteArrayOutputStream()
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    // ---- jobs ----

    @Test
    fun signedInListShowsTheRecordsAndOpensADocumentMarkingItRead() {
        val token = signIn()
        server.addRecord(token, imei, "report.pdf", "word2pdf", fileBytes = byteArrayOf(1, 2, 3))
        // A record under a second user's token must stay out of this user's list.
        server.addRecord(server.signIn("13800000009"), imei, "theirs.pdf", "word2pdf")
        onDevice("report.pdf")
        openTab()
        waitFor("the user's records") { names() == listOf("report.pdf") }
        val dot = row("report.pdf").findViewById<View>(R.id.item_files_list1_read_view)
        // The visible dot marks the record as unread before it is opened.
        assertEquals(View.VISIBLE, dot.visibility)

        click("report.pdf", R.id.item_files_list1_layout)
        val open = started()
        assertEquals(TbsWebviewActivity::class.java.name, open.component!!.className)
        assertEquals(App.APP_DOWN_PATH + "report.pdf", open.getStringExtra("path"))
        // Opening reports the read to the server off the main thread, so both the record and the
        // hidden dot are polled for.
        waitFor("read on the server and on the row") {
            server.records().first { it.name == "report.pdf" }.isread == 1 &&
                    row("report.pdf").findViewById<View>(R.id.item_files_list1_read_view).visibility == View.GONE
        }

        val tbs = Robolectric.buildActivity(TbsWebviewActivity::class.java, open).setup().get()
        assertEquals("文件库", tbs.findViewById<TextView>(R.id.simple_page_title).text.toString())
        assertTrue(tbs.findViewById<TextView>(R.id.simple_page_content).text.startsWith("report.pdf"))
        tbs.findViewById<View>(R.id.simple_page_back).performClick()
        assertTrue(tbs.isFinishing)
    }

    @Test
    fun openShowsImagesUnpacksZipsAndHandsCadAndVideoToViewers() {
        val token = signIn()
        // A zip with one PNG entry; opening it should unpack into a folder named after the archive
        // minus its extension.
        val zip = ByteArrayOutputStream().also { b ->
            ZipOutputStream(b).use { it.putNextEntry(ZipEntry("p1.png")); it.write(pngBytes()); it.closeEntry() }
        }.toByteArray()
        // One file per viewer path: image, zip, CAD drawing and video, each also written to the
        // device.
        for ((name, type, bytes) in listOf(Triple("photo.png", "imagecompress", pngBytes()), Triple("pages.zip", "pdf2jpg", zip),
                Triple("plan.dwg", "pdf2cad", byteArrayOf(1)), Triple("clip.mp4", "videocompress", byteArrayOf(1)))) {
            server.addRecord(token, imei, name, type, fileBytes = bytes)
            onDevice(name, bytes)
        }
        openTab()
        waitFor("four rows") { names().size == 4 }

        click("photo.png", R.id.item_files_list1_layout)
        // An image opens in a dialog rather than in a new activity.
        assertTrue(dialog().isShowing)
        dialog().dismiss()

        click("pages.zip", R.id.item_files_list1_layout)
        assertEquals("解压成功!", toast())
        assertTrue(File(App.APP_DOWN_PATH + "pages/p1.png").isFile)
        val yulan = started()
        assertEquals(ImageYuLanActivity::class.java.name, yulan.component!!.className)
        val images = Robolectric.buildActivity(ImageYuLanActivity::class.java, yulan).setup().get()
        assertEquals("pages", images.findViewById<TextView>(R.id.simple_page_title).text.toString())
        val list = images.findViewById<RecyclerView>(R.id.simple_list_rv)
        // Laid out by hand, at the same 480 px width as pick, so the first child exists to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 480, list.measuredHeight)
        assertEquals("p1.png", list.getChildAt(0).findViewById<TextView>(R.id.item_simple_list_name).text.toString())
        images.findViewById<View>(R.id.simple_page_back).performClick()
        assertTrue(images.isFinishing)

        click("plan.dwg", R.id.item_files_list1_layout)
        val cad = started()
        assertEquals(Intent.ACTION_VIEW, cad.action)
        assertEquals("image/*", cad.type)
        // The CAD file goes out as a FileProvider content URI under the app's authority, not as a
        // plain file path.
        assertEquals("com.example.yinleme.zhuanzhuandashi.fileprovider", cad.data!!.authority)

        // The video viewer is the grid's: the mode toggle shows the full grid over the same rows.
        files.view!!.findViewById<View>(R.id.fragment_files_moshi).performClick()
        idle()
        assertEquals(2, files.moshi)
        assertTrue(rv.layoutManager is GridLayoutManager)
        row("clip.mp4").performClick()
        idle()
        val video = started()
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertEquals("video/*", video.type)
    }

    @Test
    fun shareRenameAndDeleteReachTheServer() {
        val token = signIn()
        server.addRecord(token, imei, "kept.pdf", "word2pdf", fileBytes = byteArrayOf(1))
        server.addRecord(token, imei, "remote.pdf", "word2pdf", fileBytes = byteArrayOf(2))
        onDevice("kept.pdf")
        openTab()
        waitFor("two rows") { names().size == 2 }

        // kept.pdf has a local copy, so its share sends a stream; remote.pdf has none, so its
        // share sends a text download link.
        click("kept.pdf", R.id.item_files_list1_fenxiang)
        // The share chooser wraps the actual send intent in EXTRA_INTENT.
        val stream = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, stream.action)
        val uri = stream.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.example.yinleme.zhuanzhuandashi.fileprovider", uri.authority)

        click("remote.pdf", R.id.item_files_list1_fenxiang)
        val text = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", text.type)
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(server.url + "standin/download/"))
        // Each share is counted on the server, whether or not it was held locally.
        waitFor("both shares counted") { server.records().all { it.shares == 1 } }

        click("kept.pdf", R.id.item_files_list1_gaiming)
        val rename = dialog()
        val edit = editOf(rename)
        // The rename field starts with the name minus its extension, and confirming keeps the
        // extension, so renamed becomes renamed.pdf.
        assertEquals("kept", edit.text.toString())
        edit.setText("renamed")
        confirm(rename)
        waitFor("the new name") { server.records().any { it.name == "renamed.pdf" } && "renamed.pdf" in names() }

        click("remote.pdf", R.id.item_files_list1_delete)
        confirm(dialog())
        // The deleted row and its server record both go, leaving only the renamed one.
        waitFor("the row and the record gone") { names() == listOf("renamed.pdf") && server.records().size == 1 }
    }

    @Test
    fun localHistoryShowsInTheTouFangStateNewestFirstWithTheSimpleAdaptersOnToggle() {
        // In the toufang channel the tab reads local history instead of the server, which the
        // api/file/list check below confirms.
        App.getApp().appChannel = "toufang"
        // 86,400,000 ms is one day and 3,600,000 ms one hour, so the two saves are three days back
        // and an hour apart.
        val older = System.currentTimeMillis() - 86_400_000L * 3
        val newer = older + 3_600_000L
        // Saved out of order, as two tools might: the tab sorts by time.
        for ((name, time) in listOf("new.png" to newer, "old.png" to older)) {
            File(MyUtils.getSaveImagePath() + name).writeBytes(pngBytes())
            MyUtils.saveData(name, time, "4x4px")
        }
        openTab()
        waitFor("the local list") { names() == listOf("new.png", "old.png") }
        // The row shows the saved time to the minute, in local time.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(newer))
        assertEquals(date, row("new.png").findViewById<TextView>(R.id.item_files_list1_time).text.toString())
        assertTrue(server.requests.none { it == "api/file/list" })

        click("new.png", R.id.item_files_list1_layout)
        assertTrue(dialog().isShowing)
        dialog().dismiss()

        // The toggle picks the simple grid here, which reads the same times as milliseconds.
        files.view!!.findViewById<View>(R.id.fragment_files_moshi).performClick()
        idle()
        assertEquals(date, row("new.png").findViewById<TextView>(R.id.item_files_list2_time).text.toString())
        files.view!!.findViewById<View>(R.id.fragment_files_moshi).performClick()
        idle()
        assertEquals(date, row("new.png").findViewById<TextView>(R.id.item_files_list1_time).text.toString())

        // Showing the tab again rebuilds the local list; its delete drops the file and the record.
        activity.findViewById<RadioButton>(R.id.main_tab_home).performClick()
        activity.findViewById<RadioButton>(R.id.main_tab_files).performClick()
        idle()
        click("old.png", R.id.item_files_list1_delete)
        confirm(dialog())
        // A local delete is synchronous, so the rows are checked without waitFor.
        assertEquals(listOf("new.png"), names())
        assertFalse(File(MyUtils.getSaveImagePath() + "old.png").exists())
        // The delete also removes the record from local history, not just the file.
        assertEquals(listOf("new.png"), MyUtils.getLocalData().map { it.new_file_name })
        click("new.png", R.id.item_files_list1_delete)
        confirm(dialog())
        val v = files.view!!
        // With the last file gone, the no-file layout shows while the login prompt stays hidden.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.fragment_files_nofile_layout).visibility)
        assertEquals("您还没有作品哦~", v.findViewById<TextView>(R.id.fragment_files_hint_text).text.toString())
        assertEquals(View.GONE, v.findViewById<View>(R.id.fragment_files_login).visibility)
    }

    // ---- branches ----

    @Test
    fun eachOrderAndFilterAsksTheServerAgainAndAnEmptyFilterEmptiesTheList() {
        val token = signIn()
        // Sizes of 300, 100 and 200 bytes. The records are added b, a, c, so newest first is c, a,
        // b.
        server.addRecord(token, imei, "b.pdf", "word2pdf", fileBytes = ByteArray(300))
        server.addRecord(token, imei, "a.docx", "pdf2word", fileBytes = ByteArray(100))
        server.addRecord(token, imei, "c.xlsx", "pdf2excel", fileBytes = ByteArray(200))
        openTab()
        waitFor("newest first") { names() == listOf("c.xlsx", "a.docx", "b.pdf") }

        // Position 1 orders by size: the first pick gives largest first, and picking it again
        // gives smallest first.
        sortBy(1)
        waitFor("largest first") { names() == listOf("b.pdf", "c.xlsx", "a.docx") }
        sortBy(1)
        waitFor("smallest first") { names() == listOf("a.docx", "c.xlsx", "b.pdf") }
        sortBy(2)
        waitFor("names descending") { names() == listOf("c.xlsx", "b.pdf", "a.docx") }
        // Going back to time starts descending, and a second pick gives ascending.
        sortBy(0)
        waitFor("time descending") { names() == listOf("c.xlsx", "a.docx", "b.pdf") }
        sortBy(0)
        waitFor("time ascending") { names() == listOf("b.pdf", "a.docx", "c.xlsx") }

        // Type position 1 keeps only PDF records and writes that label on the type button.
        pick({ files.leixingPop }, R.id.fragment_files_type, 1)
        waitFor("only the pdf") { names() == listOf("b.pdf") }
        assertEquals("PDF", files.view!!.findViewById<TextView>(R.id.fragment_files_type).text.toString())

        // Status position 2 asks for read records; none is read, so the list empties and the
        // empty-answer toast shows.
        pick({ files.statusPop }, R.id.fragment_files_status, 2)
        waitFor("no read pdf") { rv.adapter!!.itemCount == 0 && toast() == "暂无相关文档!" }
        assertEquals("已读", files.view!!.findViewById<TextView>(R.id.fragment_files_status).text.toString())
    }

    @Test
    fun loadMoreAsksForTheNextPageAndStepsBackPastTheEndOrOnAFailure() {
        val token = signIn()
        // Twelve records give a full first page of ten and a second page of two.
        for (i in 1..12) server.addRecord(token, imei, "f$i.pdf", "word2pdf", fileBytes = byteArrayOf(1))
        openTab()
        waitFor("the first page") { rv.adapter?.itemCount == 10 }

        // The last row must be in view before a swipe asks for more.
        rv.scrollToPosition(9)
        idle()
        swipeUp()
        waitFor("the second page") { rv.adapter!!.itemCount == 12 && files.page == 2 }
        rv.scrollToPosition(11)
        idle()
        swipeUp()
        // The third page comes back empty, so the page number stays 2 and nothing is appended.
        waitFor("the end") { toast() == "没有更多数据!" }
        assertEquals(2, files.page)
        assertEquals(12, rv.adapter!!.itemCount)

        // A sort after paging starts again from the first page instead of appending to it.
        sortBy(2)
        waitFor("one page by name") { rv.adapter!!.itemCount == 10 && files.page == 1 }

        // With the server stopped the request fails, and page must step back to 1 rather than keep
        // the page that failed.
        server.stop()
        rv.scrollToPosition(9)
        idle()
        swipeUp()
        waitFor("the failure") { toast() == "服务异常!" }
        assertEquals(1, files.page)
    }

    @Test
    fun notSignedInShowsTheLoginHintAndSigningInThereShowsTheUsersList() {
        openTab()
        val v = files.view!!
        waitFor("the login hint") { v.findViewById<View>(R.id.fragment_files_login).visibility == View.VISIBLE }
        assertEquals("请登录后查看转换文档列表", v.findViewById<TextView>(R.id.fragment_files_hint_text).text.toString())
        // A sign-in dialog opens alongside the hint.
        val login = dialog()
        assertTrue(login.isShowing)

        // A new user has no records yet: the sign-in hint goes, the empty list stays.
        editOf(login).setText("13900000002")
        confirm(login)
        waitFor("the empty answer") { toast() == "暂无相关文档!" }
        assertEquals(View.GONE, v.findViewById<View>(R.id.fragment_files_nofile_layout).visibility)

        // The sign-in stored this user's token in App, so the record belongs to the new user.
        server.addRecord(App.getApp().token, imei, "mine.pdf", "word2pdf", fileBytes = byteArrayOf(1))
        // Leaving the tab and coming back makes it ask the server again.
        activity.findViewById<RadioButton>(R.id.main_tab_home).performClick()
        activity.findViewById<RadioButton>(R.id.main_tab_files).performClick()
        waitFor("the user's list") { names() == listOf("mine.pdf") }
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.fragment_files_list_layout).visibility)
    }

    @Test
    fun anExpiredSessionResetsTheFiltersAndAsksToSignIn() {
        val token = signIn()
        server.addRecord(token, imei, "x.pdf", "word2pdf", fileBytes = byteArrayOf(1))
        openTab()
        waitFor("the list") { names() == listOf("x.pdf") }
        pick({ files.statusPop }, R.id.fragment_files_status, 1)
        // answered() ensures the unread request has finished before the token changes, so the next
        // request is the one that fails.
        waitFor("unread only") { files.isread == 0 && answered() && names() == listOf("x.pdf") }

        // A token the server never issued makes the next list request come back as an expired
        // session.
        App.getApp().token = "expired"
        sortBy(2)
        val v = files.view!!
        waitFor("the sign-in state") { v.findViewById<View>(R.id.fragment_files_login).visibility == View.VISIBLE }
        // The rejection resets status to all (isread -1) and orderby to empty, hides the list, and
        // shows a support AlertDialog to sign in.
        assertEquals("全部", v.findViewById<TextView>(R.id.fragment_files_status).text.toString())
        assertEquals(-1, files.isread)
        assertEquals("", files.orderby)
        assertEquals(View.GONE, v.findViewById<View>(R.id.fragment_files_list_layout).visibility)
        assertTrue(dialog() is android.support.v7.app.AlertDialog && dialog().isShowing)
    }
}
