/*
 * Drives the Home tab's image tools (crop, single resize and batch resize) under Robolectric with
 * native graphics, so bitmaps hold real pixels and saved PNGs can be decoded and checked.
 * openFromHome builds MainActivity, taps a tile, answers the picker with PNGs from the cache dir,
 * and builds the screen the app then launches. Each test works that screen's controls, presses
 * save or start, and reads the result through saved, which waits for the server records to reach
 * status 3 and decodes the matching files. The shown field records the last dialog seen, so
 * nextDialog only returns one opened after it. Free counts, member day counts and size caps are
 * checked against a StandInServer created for each test.
 */
package com.example.yinleme.zhuanzhuandashi

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.SpannableStringBuilder
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageCropActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageCropActivityHeightWatcher
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageCropActivityWidthWatcher
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSizeActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSizePiLiangActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.standin.StandInServer
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.utils.imageucrop.CropImageView
import com.google.gson.Gson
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.time.Duration
import kotlin.jvm.internal.Ref

/** The image tools (crop, resize, batch resize), reached from the Home tab, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageToolsTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // A new server per test, so record counts start at zero and earlier sign-ins are gone.
        server = StandInServer().start()
        App.mianfeiwenjian = 0 // as at a fresh start
    }

    @After
    fun tearDown() = server.close()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (its clock too) until cond holds, up to ~5 s. */
    private fun waitFor(cond: () -> Boolean) {
        // Checks before idling and uses idleFor, which moves the looper clock 50 ms a round so
        // delayed posts run too. 250 rounds with 20 ms sleeps give the ~5 s.
        for (i in 0 until 250) {
            if (cond()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue("timed out", cond())
    }

    /** A PNG whose pixel (x, y) is rgb(x, y, 128); length > 0 pads the file (sparse) to that size. */
    private fun png(name: String, w: Int, h: Int, length: Long = 0): File {
        val bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // Pixel (40, 20) comes out as rgb(40, 20, 128), so a crop's corner pixels show where the
        // box lay; these tests keep x and y below 256 so each fits a channel.
        for (x in 0 until w) for (y in 0 until h) bm.setPixel(x, y, Color.rgb(x, y, 128))
        val f = File(App.getApp().cacheDir, name)
        FileOutputStream(f).use { bm.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // setLength leaves a hole past the PNG data, so the file reports the padded length, for
        // example 101 MiB, while the data written stays small.
        if (length > 0) RandomAccessFile(f, "rw").use { it.setLength(length) }
        return f
    }

    /** Taps the Home tile, answers the picker with the files and returns the screen the app opens. */
    private inline fun <reified T : Activity> openFromHome(tile: String, vararg files: File): T {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val rv = main.findViewById<RecyclerView>(R.id.fragment_home_rv1)
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_home_menu_name).text == tile }.performClick()
        // The tile starts a picker for a result; keeping its intent lets receiveResult route the
        // answer back to MainActivity.
        val picker = shadowOf(main).nextStartedActivityForResult
        val result = Intent()
        // One file goes back as data and several as ClipData items, the two ways a picker result
        // carries its choice.
        if (files.size == 1) result.data = Uri.fromFile(files[0]) else {
            result.clipData = ClipData.newRawUri("", Uri.fromFile(files[0]))
            files.drop(1).forEach { result.clipData!!.addItem(ClipData.Item(Uri.fromFile(it))) }
        }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        assertEquals(tile, intent.getStringExtra("title"))
        val a = Robolectric.buildActivity(T::class.java, intent).setup().get()
        idle()
        // Whatever dialog is latest now counts as seen, so nextDialog waits for one opened after
        // the screen came up.
        shown = ShadowDialog.getLatestDialog()
        return a
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun type(a: Activity, id: Int, text: String) =
        a.findViewById<EditText>(id).run { requestFocus(); setText(text); idle() }

    private var shown: Dialog? = null

    /** Waits for the next AlertDialog to show. */
    private fun nextDialog(): AlertDialog {
        // !== compares identity, so a dialog already returned, or the one that was open when the
        // screen came up, does not count.
        waitFor { ShadowDialog.getLatestDialog().let { it !== shown && it is AlertDialog && it.isShowing } }
        shown = ShadowDialog.getLatestDialog()
        return shown as AlertDialog
    }

    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun press(d: AlertDialog, which: Int) {
        // The pressed button must close the dialog; the assert fails if it stays open.
        d.getButton(which).performClick()
        idle()
        assertFalse(d.isShowing)
    }

    /** The saved record's PNG: status 3 on the server, the file, and the local history entry. */
    private fun saved(type: String, skip: Int = 0): List<Bitmap> {
        // skip drops records made before this step, seeded ones or an earlier batch. Only the new
        // records must reach status 3, and each must carry the tool's type and appear by name in
        // local history.
        waitFor { server.records().drop(skip).let { r -> r.isNotEmpty() && r.all { it.status == "3" } } }
        val history = MyUtils.getLocalData().map { it.new_file_name }
        return server.records().drop(skip).map {
            assertEquals(type, it.type)
            assertTrue(it.name in history)
            BitmapFactory.decodeFile(MyUtils.getSaveImagePath() + it.name)
        }
    }

    /**
     * Only the in-memory App token is set here, which is enough for the tools to send it.
     */
    private fun signIn(mobile: String): String = server.signIn(mobile).also { App.getApp().token = it }

    @Test
    fun cropFromHome_boxPresetsDragTypedSize_guestSavesOnceThenVipHint() {
        val a = openFromHome<ImageCropActivity>("图片裁剪", png("a.png", 200, 100))
        assertEquals("imagecrop", a.intent.getStringExtra("type"))
        val text = a.findViewById<TextView>(R.id.activity_image_crop_text)
        val crop = a.findViewById<CropImageView>(R.id.activity_image_crop_image)
        fun box() = crop.cropImage.run { "${width}x$height" }
        // first layout: a square box of the short edge
        assertEquals("当前宽高：100x100", text.text.toString())
        assertEquals("100x100", box())
        // drag the right edge of the centred square 20 image pixels left
        val s = minOf(crop.width / 200f, crop.height / 100f)
        val x0 = (crop.width - 200 * s) / 2 + 150 * s
        val y = crop.height / 2f
        val t = SystemClock.uptimeMillis()
        // Dragging that edge 20 image pixels left leaves the box 80x100.
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0))
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x0 - 20 * s, y, 0))
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x0 - 20 * s, y, 0))
        assertEquals("当前宽高：80x100", text.text.toString())
        assertEquals("80x100", box())
        // Each preset resizes the box to its ratio within the image, e.g. 1:1 back to 100x100, and
        // 1:2 and 2:1 to 50x100 and 100x50.
        for ((id, size) in listOf(R.id.activity_image_crop_xz_16bi9 to "100x54", R.id.activity_image_crop_xz_9bi16 to "54x100",
                R.id.activity_image_crop_xz_1bi1 to "100x100", R.id.activity_image_crop_xz_1bi2 to "50x100",
                R.id.activity_image_crop_xz_2bi1 to "100x50")) {
            click(a, id)
            assertEquals("当前宽高：$size", text.text.toString())
            assertEquals(size, box())
        }

        val tabs = a.findViewById<android.view.ViewGroup>(R.id.activity_image_crop_tab_layout)
        // Tab 1 shows the free-size panel and hides the ratio panel.
        tabs.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.activity_image_crop_ziyoubili).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.activity_image_crop_anbili).visibility)
        tabs.getChildAt(1).performClick() // reselecting toggles the panel
        assertEquals(View.GONE, a.findViewById<View>(R.id.activity_image_crop_ziyoubili).visibility)
        tabs.getChildAt(1).performClick()
        // A typed side larger than the 200x100 image posts a toast and leaves the box as it was.
        type(a, R.id.activity_image_crop_width, "300")
        assertEquals("裁剪宽度不能大于200", toast())
        // a number too long for an int is too large, in the screen's watchers and in the watcher classes
        type(a, R.id.activity_image_crop_width, "99999999999")
        ImageCropActivityWidthWatcher(a, Ref.ObjectRef<Bitmap>()).afterTextChanged(SpannableStringBuilder("99999999999"))
        assertEquals("宽不能超过200", toast())
        type(a, R.id.activity_image_crop_width, "80")
        type(a, R.id.activity_image_crop_height, "150")
        assertEquals("裁剪高度不能大于100", toast())
        type(a, R.id.activity_image_crop_height, "99999999999")
        ImageCropActivityHeightWatcher(a, Ref.ObjectRef<Bitmap>()).afterTextChanged(SpannableStringBuilder("99999999999"))
        assertEquals("高不能超过100", toast())
        // Confirming while the height field still holds 99999999999 repeats the height toast, so
        // nothing changes.
        click(a, R.id.activity_image_crop_sure)
        assertEquals("裁剪高度不能大于100", toast())
        type(a, R.id.activity_image_crop_height, "60")
        assertEquals("80x60", box())
        type(a, R.id.activity_image_crop_height, "")
        a.findViewById<View>(R.id.activity_image_crop_height).clearFocus()
        a.findViewById<EditText>(R.id.activity_image_crop_width).setText("")
        click(a, R.id.activity_image_crop_sure)
        // With both fields empty, confirm asks for a width or height.
        assertEquals("请输入宽或高!", toast())
        a.findViewById<EditText>(R.id.activity_image_crop_width).setText("120")
        click(a, R.id.activity_image_crop_sure)
        // Width 120 with the earlier height of 60 gives a 120x60 box.
        assertEquals("120x60", box())
        a.findViewById<EditText>(R.id.activity_image_crop_height).setText("3")
        click(a, R.id.activity_image_crop_sure)
        // A height below 5 is refused and the box keeps its last size.
        assertEquals("裁剪高度不能小于5", toast())
        assertEquals("120x60", box())

        // a guest within the free count saves the box's pixels
        click(a, R.id.activity_image_crop_save)
        val ok = nextDialog()
        val out = saved("imagecrop").single()
        assertEquals(120 to 60, out.width to out.height)
        // A centred 120x60 box in 200x100 starts at image (40, 20), so the corners read rgb(40,
        // 20, 128) and, 119 and 59 further on, rgb(159, 79, 128).
        assertEquals(Color.rgb(40, 20, 128), out.getPixel(0, 0))
        assertEquals(Color.rgb(159, 79, 128), out.getPixel(119, 59))
        // The success dialog names the saved file's full path.
        assertTrue(message(ok).contains(MyUtils.getSaveImagePath() + server.records()[0].name))
        press(ok, DialogInterface.BUTTON_POSITIVE)

        // past it: the membership hint, which opens OpenVipActivity
        click(a, R.id.activity_image_crop_save)
        val hint = nextDialog()
        press(hint, DialogInterface.BUTTON_POSITIVE)
        assertEquals(OpenVipActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Past the free count no record is made.
        assertEquals(1, server.records().size)
        click(a, R.id.activity_image_crop_back)
        assertTrue(a.isFinishing)
    }

    @Test
    fun resizeFromHome_proportionalCapFreeSize_signedInNonMemberSaves() {
        // Signed in without membership, which the save at the end shows is still allowed.
        signIn("13800000002")
        val a = openFromHome<ImageSizeActivity>("图片尺寸修改", png("b.png", 200, 100))
        val text = a.findViewById<TextView>(R.id.activity_image_size_text)
        val w = a.findViewById<EditText>(R.id.activity_image_size_width)
        val h = a.findViewById<EditText>(R.id.activity_image_size_height)
        assertEquals("当前宽高：200X100", text.text.toString())
        // Checked, the box hides confirm and each typed side updates the other at once, keeping
        // 2:1: width 100 sets height 50, and height 20 sets width 40.
        click(a, R.id.activity_image_size_checkbox)
        assertEquals(View.GONE, a.findViewById<View>(R.id.activity_image_size_sure).visibility)
        // 4000 is the cap per side; a refused value leaves the last good size in place.
        type(a, R.id.activity_image_size_width, "5000")
        assertEquals("宽不能超过4000", toast())
        type(a, R.id.activity_image_size_width, "100")
        assertEquals("当前宽高：100X50", text.text.toString())
        assertEquals("50", h.text.toString())
        type(a, R.id.activity_image_size_height, "20")
        assertEquals("当前宽高：40X20", text.text.toString())
        assertEquals("40", w.text.toString())
        type(a, R.id.activity_image_size_height, "5000")
        assertEquals("高不能超过4000", toast())
        assertEquals("当前宽高：40X20", text.text.toString())
        type(a, R.id.activity_image_size_width, "99999999999")
        assertEquals("宽不能超过4000", toast())

        // Unchecking restores 200X100 and brings confirm back, where a 0 side is refused.
        click(a, R.id.activity_image_size_checkbox)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.activity_image_size_sure).visibility)
        assertEquals("当前宽高：200X100", text.text.toString())
        w.setText("0"); h.setText("40")
        click(a, R.id.activity_image_size_sure)
        assertEquals("请输入有效宽高", toast())
        w.setText("60")
        click(a, R.id.activity_image_size_sure)
        assertEquals("当前宽高：60X40", text.text.toString())

        click(a, R.id.activity_image_size_save)
        nextDialog()
        // Records from this screen carry the type imagesign.
        val out = saved("imagesign").single()
        assertEquals(60 to 40, out.width to out.height)
        click(a, R.id.activity_image_size_back)
        assertTrue(a.isFinishing)
    }

    @Test
    fun batchFromHome_percentPreviewReorderDeleteAdd_guestStarts() {
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val fa = png("a.png", 200, 100)
        val fb = png("b.png", 100, 200)
        val a = openFromHome<ImageSizePiLiangActivity>("图片尺寸修改", fa, fb)
        // The picks arrive as JSON in the data extra; the TypeToken keeps the generic List type
        // for Gson.
        val data: List<FileInForBean> = Gson().fromJson(a.intent.getStringExtra("data"),
            object : com.google.gson.reflect.TypeToken<List<FileInForBean>>() {}.type)
        assertEquals(listOf(fa.path, fb.path), data.map { it.path })
        val rv = a.findViewById<RecyclerView>(R.id.activity_image_size_piliang_rv)
        fun sizes() = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.item_image_to_pdf_size).text.toString() }
        // At the default 70%, 200x100 shows as 140x70. The empty third cell is the add tile.
        assertEquals(listOf("140x70", "70x140", ""), sizes())
        a.findViewById<SeekBar>(R.id.activity_image_size_piliang_seekbar).progress = 50
        idle()
        assertEquals("50%", a.findViewById<TextView>(R.id.activity_image_size_piliang_number).text.toString())
        // 50% halves each side.
        assertEquals(listOf("100x50", "50x100", ""), sizes())

        // preview: the big image closes on a tap
        rv.getChildAt(0).performClick()
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing)
        preview.findViewById<View>(R.id.view_left).performClick()
        assertFalse(preview.isShowing)

        // reorder by drag; the add tile stays last
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        fun holder(i: Int) = rv.findViewHolderForAdapterPosition(i)!!
        // A move onto the add tile at position 2 is refused, while swapping the two images
        // succeeds.
        assertFalse(callback.onMove(rv, holder(1), holder(2)))
        assertTrue(callback.onMove(rv, holder(0), holder(1)))
        idle()
        assertEquals(listOf(fb.path, fa.path, ""), a.fileInForBean1.map { it.path })

        // delete by dragging the first image onto the start button
        val start = a.findViewById<TextView>(R.id.activity_image_size_piliang_start_zhuanhuan)
        val cell = holder(0).itemView
        // The start button reads the dragged cell from the event's local state.
        fun drag(action: Int) = start.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(cell).build())
        drag(DragEvent.ACTION_DRAG_STARTED)
        assertEquals("拖动到此处删除", start.text.toString())
        drag(DragEvent.ACTION_DRAG_ENTERED)
        assertEquals("松手即可删除", start.text.toString())
        drag(DragEvent.ACTION_DROP)
        drag(DragEvent.ACTION_DRAG_ENDED)
        idle()
        // After the drop the label returns and the first image is removed.
        assertEquals("开始转换", start.text.toString())
        assertEquals(listOf(fa.path, ""), a.fileInForBean1.map { it.path })

        // add through the add tile and the picker; new images come at 70%
        rv.getChildAt(1).performClick()
        val picker = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png("c.png", 150, 150))))
        idle()
        // After the add, a.png shows 140x70 again and c.png 105x105, so the sizes are back at 70%
        // rather than the earlier 50%.
        assertEquals(listOf("140x70", "105x105", ""), sizes())

        start.performClick()
        nextDialog()
        // Compared as a set, since the order of the saved records is not asserted.
        assertEquals(setOf(140 to 70, 105 to 105), saved("imagesize").map { it.width to it.height }.toSet())
        click(a, R.id.activity_image_size_piliang_back)
        assertTrue(a.isFinishing)
    }

    @Test
    fun batchMemberAtZeroPercentGetsOnePixelAndStartsAgain() {
        server.makeMember(signIn("13800000006"), "12") // 年会员: batches, 50 a day
        val a = openFromHome<ImageSizePiLiangActivity>("图片尺寸修改", png("a.png", 40, 20), png("b.png", 20, 40))
        // At 0% each side would be zero, yet every saved image comes out 1x1.
        a.findViewById<SeekBar>(R.id.activity_image_size_piliang_seekbar).progress = 0
        idle()
        click(a, R.id.activity_image_size_piliang_start_zhuanhuan)
        press(nextDialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(1 to 1, 1 to 1), saved("imagesize").map { it.width to it.height })
        // A second start runs on the same list; skip 2 checks only the new records.
        click(a, R.id.activity_image_size_piliang_start_zhuanhuan)
        nextDialog()
        assertEquals(listOf(1 to 1, 1 to 1), saved("imagesize", 2).map { it.width to it.height })
    }

    @Test
    fun aPayPerUseMemberIsReadByEachTool() {
        // Three pay-per-use credits; each tool must read the remaining count into vipTimeText.
        server.giveUses(signIn("13800000005"), 3)
        fun read(a: Activity, start: Int) {
            // Cleared before each tool, so the wait proves that this tool set the text again.
            App.vipTimeText = ""
            click(a, start)
            waitFor { App.vipTimeText == "会员：<font color=\"#FB4F4B\">剩余3次</font>" }
        }
        read(openFromHome<ImageSizeActivity>("图片尺寸修改", png("a.png", 20, 20)), R.id.activity_image_size_save)
        read(openFromHome<ImageCropActivity>("图片裁剪", png("b.png", 20, 20)), R.id.activity_image_crop_save)
        read(openFromHome<ImageSizePiLiangActivity>("图片尺寸修改", png("c.png", 20, 20), png("d.png", 20, 20)),
            R.id.activity_image_size_piliang_start_zhuanhuan)
    }

    @Test
    fun memberWithinThenPastDayCount() {
        val token = signIn("13800000003")
        server.makeMember(token, "11") // 周会员: 10 a day
        // Nine records plus one save reach the day count of ten, so the next save is refused with
        // a hint and makes no record.
        repeat(9) { server.addRecord(token, App.getApp().imei, "old$it.png", "imagecrop") }
        val a = openFromHome<ImageCropActivity>("图片裁剪", png("a.png", 120, 80))
        click(a, R.id.activity_image_crop_save)
        press(nextDialog(), DialogInterface.BUTTON_POSITIVE)
        saved("imagecrop", 9)
        assertEquals(10, server.records().size)
        click(a, R.id.activity_image_crop_save)
        val hint = nextDialog()
        assertEquals("今日的10次转换已用完，请明天再来。", message(hint))
        press(hint, DialogInterface.BUTTON_POSITIVE)
        assertEquals(10, server.records().size)
    }

    @Test
    fun fileOverMemberLimitThenOver100M() {
        val token = signIn("13800000004")
        server.makeMember(token, "11") // 周会员: 20 MB
        // Padded to 101 MiB, which the dialog shows as 101.00M against the member limit.
        val a = openFromHome<ImageSizeActivity>("图片尺寸修改", png("big.png", 100, 100, 101L * 1024 * 1024))
        click(a, R.id.activity_image_size_save)
        val size = nextDialog()
        assertEquals("文件大小为101.00M，超过了会员可处理的20M上限，请选择其他文件。", message(size))
        press(size, DialogInterface.BUTTON_POSITIVE)
        server.setExptime(token, 0) // membership over: the 100 MB cap of non-members
        click(a, R.id.activity_image_size_save)
        val cap = nextDialog()
        assertEquals("您的文件大小已超过100M,请选择其他文件。", message(cap).replace("\n", ""))
        press(cap, DialogInterface.BUTTON_POSITIVE)
        // Neither refusal makes a record.
        assertTrue(server.records().isEmpty())
    }

    @Test
    fun batchGuestPastFreeCount() {
        // An earlier guest record for this imei already uses up the free count.
        server.addRecord(null, App.getApp().imei, "old.png", "imagesize")
        val a = openFromHome<ImageSizePiLiangActivity>("图片尺寸修改", png("a.png", 50, 50), png("b.png", 60, 60))
        click(a, R.id.activity_image_size_piliang_start_zhuanhuan)
        press(nextDialog(), DialogInterface.BUTTON_POSITIVE)
        // The hint's positive button opens OpenVipActivity, and no new record is made.
        assertEquals(OpenVipActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(1, server.records().size)
    }
}
