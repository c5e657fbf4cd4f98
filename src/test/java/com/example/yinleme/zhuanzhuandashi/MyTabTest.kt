/*
 * Drives MainActivity's My tab, and the screens it opens, under Robolectric, with a local
 * StandInServer that answers the app's requests and logs each path it was asked for. The helpers
 * pump the main looper: idle runs one short step, waitFor repeats until a condition holds, and
 * settle repeats until the server's request log stops growing. Each test puts state on the server
 * (sign-in, membership package, expiry, uses), posts MyEvent or OpenVipEvent through EventBus,
 * then reads texts, visibility and App's static fields. Every activity opened through the helpers
 * is recorded and destroyed in tearDown before the server closes, and setUp resets the statics
 * that would otherwise carry over between tests.
 */
package com.example.yinleme.zhuanzhuandashi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CheHuiActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FeedBackActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.IssueActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipPackageListAdapter
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PackListAdapter
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PackageListAdapter
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TuiJianActivity
import com.example.yinleme.zhuanzhuandashi.event.MainEvent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent
import com.example.yinleme.zhuanzhuandashi.standin.StandInServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/**
 * The My tab as MainActivity shows it, the membership purchase it opens and the legal texts,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class MyTabTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own server and its own
     * request log.
     */
    private val server = StandInServer()
    /**
     * Every controller built by open, openAs or next is added here so tearDown can destroy it.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        // The server is started before the logout event and before any screen exists, because
        // screens send requests as soon as they are created.
        server.start()
        // App's statics outlive a test; a logout clears the user's, the purchase fields are reset here.
        EventBus.getDefault().post(MyEvent("logout", null))
        App.goodsName = ""
        App.goodsId = ""
    }

    @After
    fun tearDown() {
        // Screens are destroyed before the server closes, so none of them is left running against
        // a closed server.
        opened.forEach { it.destroy() }
        server.close()
    }

    /**
     * idleFor moves the looper clock forward 20 ms and runs every task that falls due, including
     * delayed posts within that window.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun waitFor(what: String, cond: () -> Boolean) {
        // The deadline is five seconds. Each round sleeps 20 ms of real time so background threads
        // can answer, then idles the looper so their callbacks run; fail throws, which ends the
        // loop.
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timed out: $what")
            Thread.sleep(20)
            idle()
        }
    }

    /** Runs the main looper until the server has had no new request for a while. */
    private fun settle() {
        // -1 never equals a size, so at least one round always runs. For example, if the count
        // goes from 2 to 3 during a round, the loop runs again, and it stops only after a full
        // round of eight 20 ms steps adds no request.
        var n = -1
        while (n != server.requests.size) {
            n = server.requests.size
            repeat(8) { Thread.sleep(20); idle() }
        }
    }

    /**
     * setup drives the screen through create, start and resume before it is returned.
     */
    private fun <T : Activity> open(c: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(c, intent).also { opened.add(it) }.setup().get()

    /**
     * Opens [c] as the sister-app flavour whose package name is [pkg] (AdUtils tells the flavours
     * by it): the app's package name is swapped while the screen is made and [block] runs.
     */
    private fun <T : Activity, R> openAs(pkg: String, c: Class<T>, intent: Intent, block: (T) -> R): R {
        // The controller is only built here, without setup, so the screen is created inside the
        // window in which the package name is swapped.
        val controller = Robolectric.buildActivity(c, intent).also { opened.add(it) }
        // Reads the package info object held by the app's base context and keeps its current
        // package name, so the name can be put back afterwards.
        val apk = ReflectionHelpers.getField<Any>(App.getApp().baseContext, "mPackageInfo")
        val old = ReflectionHelpers.getField<String>(apk, "mPackageName")
        ReflectionHelpers.setField(apk, "mPackageName", pkg)
        try {
            return block(controller.setup().get())
        } finally {
            // The name is restored in finally, so a failing block cannot leave later tests running
            // under another package name.
            ReflectionHelpers.setField(apk, "mPackageName", old)
        }
    }

    /** The started screen: its intent's activity, opened. */
    private fun next(from: Activity): Activity {
        // nextStartedActivity removes the intent from the shadow's queue, so each start is seen
        // only once; the same intent is handed on so the new screen receives its extras.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** A user signed in earlier (the token kept), a member of [pack] when given. */
    private fun signIn(pack: String? = null, mobile: String = "13800000001"): String {
        // The server issues the token and membership is granted before any screen asks; setting
        // the token on App makes the app behave as signed in without going through the dialog.
        val token = server.signIn(mobile)
        if (pack != null) server.makeMember(token, pack)
        App.getApp().token = token
        return token
    }

    private fun myTab(): MainActivity {
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.main_tab_my).performClick()
        // settle lets the tab's own requests (profile, conversion count, version) finish before
        // the caller reads anything.
        settle()
        return main
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.vis(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Takes a timestamp in seconds and multiplies it by 1000 for Date. For example, now() plus 365
     * × 86400 formats as the day one year from now.
     */
    private fun date(seconds: Long) = SimpleDateFormat("yyyy-MM-dd").format(Date(seconds * 1000))
    private fun now() = System.currentTimeMillis() / 1000

    /**
     * The cast throws if the latest dialog is not a support AlertDialog.
     */
    private fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types the phone into the sign-in dialog and presses its button. */
    private fun signInThroughDialog(mobile: String) {
        val d = dialog()
        assertTrue(d.isShowing)
        // findAll walks the views depth-first, so index 0 is the first EditText in layout order,
        // which is the phone field.
        findAll(d.window!!.decorView, EditText::class.java)[0].setText(mobile)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    /**
     * Each view is listed before its children, and the result is an empty list when nothing
     * matches.
     */
    private fun <T : View> findAll(v: View, c: Class<T>): List<T> =
        (if (c.isInstance(v)) listOf(c.cast(v)) else emptyList()) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { findAll(v.getChildAt(it), c) } else emptyList()

    /** My tab → 立即开通 → the membership screen, its list loaded. */
    private fun openVip(main: MainActivity): OpenVipActivity {
        main.click(R.id.fragment_my_vip)
        val vip = next(main) as OpenVipActivity
        settle()
        return vip
    }

    private fun rows(vip: OpenVipActivity): RecyclerView {
        val rv = vip.findViewById<RecyclerView>(R.id.activity_open_vip_rv)
        // An item count of three alone does not mean the rows exist; childCount above zero means
        // at least one row has been laid out.
        waitFor("package rows") { rv.adapter?.itemCount == 3 && rv.childCount > 0 }
        return rv
    }

    /** Row [i] of the package list, scrolled into view. */
    private fun row(rv: RecyclerView, i: Int): View {
        // A view holder exists only for a laid-out position, so the list is scrolled and then
        // polled until findViewHolderForAdapterPosition stops returning null.
        rv.scrollToPosition(i)
        waitFor("row $i") { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Records the purchase events nothing in the app subscribes to. */
    class Posted {
        /**
         * Events are appended in the order they are posted. The instance receives them only while
         * it is registered.
         */
        val events = ArrayList<Any>()
        @Subscribe fun main(e: MainEvent) { events.add(e) }
        @Subscribe fun order(e: OrderRecordEvent) { events.add(e) }
    }

    @Test
    fun profileFetchFillsTheHeaderWithTodaysConversions() {
        // A package-12 member with one record today for this device's imei, so the daily count
        // starts one below the limit.
        val token = signIn("12")
        server.addRecord(token, App.getApp().imei, "a.pdf", "pdftoword")
        val main = myTab()
        assertEquals("用户0001", main.text(R.id.fragment_my_name))
        // 365 days in seconds is added to now(), matching the year package's expiry.
        val exp = date(now() + 365 * 86400)
        assertEquals(exp + "到期", main.text(R.id.fragment_my_time))
        assertEquals("年度会员", main.text(R.id.fragment_my_vip_tag2))
        assertEquals("续费会员", main.text(R.id.fragment_my_vip1))
        assertEquals("1", App.isVip)
        assertEquals("年会员", App.vipName)
        assertEquals(50, App.VipDayCiShu)
        // getFileCount follows the fetch: 50 a day, one used today.
        assertEquals("今日剩余转换次数：49次", main.text(R.id.fragment_my_cishu))
    }

    @Test
    fun packageListPreselectsTheRecommendedAndATapChoosesAnother() {
        val vip = openVip(myTab())
        val rv = rows(vip)
        assertTrue(rv.adapter is OpenVipPackageListAdapter)
        assertEquals("年会员", row(rv, 1).findViewById<TextView>(R.id.item_buy_pack_list_title).text.toString())
        // Before any tap, package 12 (row 1) is preselected and its price fills the total.
        assertEquals("98.00", vip.text(R.id.activity_open_vip_buy_allmoney))
        assertEquals("12", vip.packId)
        // Row 2 is package 11. Tapping it sets a total of 9.90 and an end date seven days from
        // now.
        row(rv, 2).performClick()
        idle()
        assertEquals("11", vip.packId)
        assertEquals("9.90", vip.text(R.id.activity_open_vip_buy_allmoney))
        assertEquals("购买至" + date(now() + 7 * 86400), vip.text(R.id.activity_open_vip_buy_alltime))
        // After the tap only the tapped row is checked, so the preselection has been cleared.
        assertEquals(listOf(false, false, true), vip.packList.map { it.isIscheck })
        assertEquals("周会员", App.goodsName)
    }

    @Test
    fun payPerUseCountsTheQuantityAndItsTotal() {
        val vip = openVip(myTab())
        // Switching to pay per use sets packId to 20, with a unit price of 3.00 and a quantity of
        // one.
        vip.click(R.id.activity_open_vip_radiocishu)
        settle()
        assertEquals("20", vip.packId)
        assertEquals("3.00", vip.text(R.id.activity_open_vip_buy_allmoney))
        assertEquals("可使用共1份", vip.text(R.id.activity_open_vip_buy_alltime))
        vip.click(R.id.activity_open_vip_cishu_add)
        vip.click(R.id.activity_open_vip_cishu_add)
        assertEquals("3", vip.text(R.id.activity_open_vip_cishu_number))
        // The total is quantity times unit price, 3 × 3.00 = 9.0, printed without the two-decimal
        // form the package prices use.
        assertEquals("9.0", vip.text(R.id.activity_open_vip_buy_allmoney))
        assertEquals(3, App.goodsNumber)
        // Below one: the minus button stops at one and says so.
        vip.click(R.id.activity_open_vip_cishu_minus)
        vip.click(R.id.activity_open_vip_cishu_minus)
        vip.click(R.id.activity_open_vip_cishu_minus)
        assertEquals("1", vip.text(R.id.activity_open_vip_cishu_number))
        assertEquals("最少购买一次!", toast())
        // Three presses from 3 give 2, then 1, then stay at 1, so the total returns to 1 × 3.00.
        assertEquals("3.0", vip.text(R.id.activity_open_vip_buy_allmoney))
        // Back to the packages: the list again.
        vip.click(R.id.activity_open_vip_radiotc)
        settle()
        assertEquals("12", vip.packId)
        // rows waits again because the package list is loaded anew after the switch back.
        assertEquals(3, rows(vip).adapter!!.itemCount)
    }

    @Test
    fun buyingGoesToWechatOrAlipayAndAnUnpaidOrderShowsTheMemo() {
        signIn()
        val vip = openVip(myTab())
        vip.click(R.id.activity_open_vip_ok)
        settle()
        // The first press uses the default pay type; its order request still reaches the server,
        // and the toast follows.
        assertEquals("该设备没有安装微信!", toast())
        vip.click(R.id.activity_open_vip_alipay)
        assertEquals("alipay", vip.paytype)
        vip.click(R.id.activity_open_vip_ok)
        settle()
        waitFor("Alipay's answer") { toast().startsWith("支付宝支付在此版本中不可用") }
        // Both presses reached the order endpoint, and the failed payment leaves the screen open
        // and isVip at "0".
        assertTrue(server.requests.count { it == "api/pay/order" } == 2)
        assertFalse(vip.isFinishing)
        assertEquals("0", App.isVip)
    }

    @Test
    fun aPaidAlipayOrderMakesAMember() {
        val token = signIn()
        val main = myTab()
        val vip = openVip(main)
        row(rows(vip), 2).performClick()
        vip.click(R.id.activity_open_vip_alipay)
        val posted = Posted()
        // EventBus.getDefault is shared by the whole process, so the recorder is unregistered in
        // finally and does not outlive the test even if the wait fails.
        EventBus.getDefault().register(posted)
        try {
            server.makeMember(token, "11") // what the real server does once paid
            PayTask.setNextResultForTest("9000")
            vip.click(R.id.activity_open_vip_ok)
            // The screen finishing marks the end of the paid path; waitFor fails the test after
            // five seconds if it never finishes.
            waitFor("paid") { vip.isFinishing }
        } finally {
            EventBus.getDefault().unregister(posted)
        }
        assertEquals("支付成功", toast())
        assertEquals("1", App.isVip)
        // single() throws on zero events or on more than one, so exactly one MainEvent must have
        // been posted.
        val m = posted.events.filterIsInstance<MainEvent>().single()
        assertEquals(listOf("updata", "9.90", "alibaba", "11", "周会员"), listOf(m.type, m.money, m.payType, m.goodsId, m.goodsName))
        assertEquals("pay", posted.events.filterIsInstance<OrderRecordEvent>().single().type)
        // MyEvent("pay"): the header takes the package at once, then refetches.
        assertEquals("周卡会员", main.text(R.id.fragment_my_vip_tag2))
        assertEquals("", main.text(R.id.fragment_my_time))
        waitFor("refetch") { main.text(R.id.fragment_my_time) == date(now() + 7 * 86400) + "到期" }
    }

    @Test
    fun signingInFromTheMembershipScreenGoesOnBuyingAndExitCloses() {
        val main = myTab()
        val vip = openVip(main)
        vip.click(R.id.activity_open_vip_ok)
        signInThroughDialog("13800000002")
        // A single order request shows that the buy press which asked for sign-in is carried on
        // once after the sign-in.
        assertEquals(1, server.requests.count { it == "api/pay/order" })
        assertEquals("该设备没有安装微信!", toast())
        assertEquals("用户0002", main.text(R.id.fragment_my_name))
        // The exit event alone closes the membership screen, with no click on it.
        EventBus.getDefault().post(OpenVipEvent("exit"))
        assertTrue(vip.isFinishing)
    }

    @Test
    fun eachPackageHasItsHeaderStyle() {
        val token = signIn()
        val main = myTab()
        assertEquals("您尚不是会员", main.text(R.id.fragment_my_time))
        assertEquals("立即开通", main.text(R.id.fragment_my_vip))
        assertFalse(main.vis(R.id.fragment_my_vip_tag2))
        // The same token moves through each package in turn; updataInfor makes the tab fetch
        // again, and settle waits for that fetch.
        for ((pack, tag) in listOf("11" to "周卡会员", "12" to "年度会员", "20" to "1天会员", "13" to "超级会员")) {
            server.makeMember(token, pack)
            EventBus.getDefault().post(MyEvent("updataInfor", null))
            settle()
            assertEquals(tag, main.text(R.id.fragment_my_vip_tag2))
            assertTrue(main.vis(R.id.fragment_my_vip_tag))
            // The tag is passed as the assertion message, so a failure names the package; the
            // rights hint shows only for 11 and 20.
            assertEquals(tag, pack == "11" || pack == "20", main.vis(R.id.fragment_my_quanyi_hint))
            // The day's count for packages with a daily limit (超级 has none).
            assertEquals(tag, pack != "13", main.vis(R.id.fragment_my_cishu))
        }
        // 超级 hides the button; once the membership has run out it shows again.
        assertFalse(main.vis(R.id.fragment_my_vip))
        // An expiry one minute in the past counts as no membership on the next fetch.
        server.setExptime(token, now() - 60)
        EventBus.getDefault().post(MyEvent("updataInfor", null))
        settle()
        assertFalse(main.vis(R.id.fragment_my_vip_tag2))
        assertTrue(main.vis(R.id.fragment_my_vip))
        assertEquals("立即开通", main.text(R.id.fragment_my_vip))
        // Pay per use: a member without a vip object has the uses left.
        server.giveUses(token, 3)
        EventBus.getDefault().post(MyEvent("updataInfor", null))
        settle()
        assertEquals("会员：剩余3次", main.text(R.id.fragment_my_time))
    }

    @Test
    fun leavingBeforeTheAnswersComeShowsNothingOfThem() {
        signIn("12")
        synchronized(server) { // the server answers once this lets go
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            main.get().click(R.id.main_tab_my)
            // The screen is destroyed while the server is still blocked, so every answer arrives
            // after it is gone; the null toast then shows that none of them surfaced. This
            // controller is not added to opened because it is destroyed here.
            main.pause().stop().destroy()
        }
        settle()
        assertEquals(null, toast())
    }

    @Test
    fun theRenewalPromptShowsWithinADayOrForYearAndSuperWithinAWeek() {
        val token = signIn("11")
        // A week package with one hour left falls within a day, so the tab shows the renewal
        // prompt and the end hint.
        server.setExptime(token, now() + 3600)
        val main = myTab()
        assertEquals("立即续费", main.text(R.id.fragment_my_vip))
        assertEquals("续费会员权益", main.text(R.id.my_open_vip_text1))
        assertTrue(main.vis(R.id.fragment_my_end_hint))
        fun expiring(pack: String, days: Int) {
            server.makeMember(token, pack)
            server.setExptime(token, now() + days * 86400)
            EventBus.getDefault().post(MyEvent("updataInfor", null))
            settle()
        }
        // Worked cases: 11 with three days left is more than a day, so the tab offers an upgrade;
        // 12 with three days is within a week, so it offers renewal; 12 with thirty days offers an
        // upgrade; 13 with three days shows the button again along with the hint.
        expiring("11", 3)
        assertEquals("立即升级", main.text(R.id.fragment_my_vip))
        assertFalse(main.vis(R.id.fragment_my_end_hint))
        expiring("12", 3)
        assertEquals("立即续费", main.text(R.id.fragment_my_vip))
        assertTrue(main.vis(R.id.fragment_my_end_hint))
        expiring("12", 30)
        assertEquals("立即升级", main.text(R.id.fragment_my_vip))
        expiring("13", 3)
        assertTrue(main.vis(R.id.fragment_my_vip))
        assertTrue(main.vis(R.id.fragment_my_end_hint))
    }

    @Test
    fun theVersionHintAndTheManualCheck() {
        val main = myTab()
        assertTrue(main.vis(R.id.fragment_updata_hint))
        assertFalse(main.vis(R.id.fragment_updata_hint2))
        main.click(R.id.fragment_updata)
        settle()
        assertEquals("当前已是最新版本", toast())
        // The server now reports a newer version code. Switching to home and back to my runs the
        // tab's version check again.
        server.latestVersionCode = 2
        main.click(R.id.main_tab_home)
        main.click(R.id.main_tab_my)
        settle()
        assertTrue(main.vis(R.id.fragment_updata_hint2))
        assertFalse(main.vis(R.id.fragment_updata_hint))
        main.click(R.id.fragment_updata1)
        settle()
        assertEquals("新版本 1.0.2 已发布，是否立即更新？", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theUpdateSwitchIsKeptInThePreferences() {
        val sw = myTab().findViewById<Switch>(R.id.fragment_my_switch)
        assertTrue(sw.isChecked)
        sw.performClick()
        // Tapping the switch stores false under the key isUpDataHint.
        assertFalse(SPUtils.getInstance().getBoolean("isUpDataHint", true))
        val asked = server.requests.count { it == "api/version" }
        // A second MainActivity is opened, and its switch reads the stored value.
        val again = myTab()
        assertFalse(again.findViewById<Switch>(R.id.fragment_my_switch).isChecked)
        // Only the tab's own hints asked; the start's reminder is off.
        assertEquals(asked + 2, server.requests.count { it == "api/version" })
    }

    @Test
    fun signInAndTheRefreshAndLogoutEvents() {
        val token = server.signIn("13800000003")
        server.makeMember(token, "12")
        val main = myTab()
        assertEquals("立即登录", main.text(R.id.fragment_my_name))
        main.click(R.id.fragment_my_head)
        // The same number as the token made above, so the sign-in lands on that year member.
        signInThroughDialog("13800000003")
        // "login" redraws from what the sign-in stored.
        assertEquals("用户0003", main.text(R.id.fragment_my_name))
        assertEquals("年度会员", main.text(R.id.fragment_my_vip_tag2))
        assertEquals(date(now() + 365 * 86400) + "到期", main.text(R.id.fragment_my_time))
        // "updata" redraws from the cache, "updataInfor" asks the server.
        server.makeMember(token, "11")
        EventBus.getDefault().post(MyEvent("updata", null))
        // updata does not ask the server, so the header keeps the year package even though the
        // server now holds the week package.
        assertEquals("年度会员", main.text(R.id.fragment_my_vip_tag2))
        EventBus.getDefault().post(MyEvent("updataInfor", null))
        settle()
        assertEquals("周卡会员", main.text(R.id.fragment_my_vip_tag2))
        assertTrue(main.vis(R.id.fragment_my_cishu))
        EventBus.getDefault().post(MyEvent("logout", null))
        assertEquals("立即登录", main.text(R.id.fragment_my_name))
        assertEquals("登录后畅享更多功能", main.text(R.id.fragment_my_time))
        assertEquals("立即开通", main.text(R.id.fragment_my_vip))
        assertFalse(main.vis(R.id.fragment_my_vip_tag2))
        assertFalse(main.vis(R.id.fragment_my_cishu))
        assertEquals("", App.getApp().token)
    }

    @Test
    fun eachEntryOpensItsScreenAndProfileAndOrdersAskToSignIn() {
        var main = myTab()
        val heads = listOf(R.id.fragment_my_head_layout, R.id.fragment_my_head_layout1, R.id.fragment_my_head_layout2,
            R.id.fragment_my_head, R.id.fragment_my_head1, R.id.fragment_my_head2)
        // While signed out, every head entry and the orders entry open the sign-in dialog and
        // start no screen. Each dialog is dismissed so the next click shows a new one.
        for (id in heads + R.id.fragment_my_dingdan) {
            main.click(id)
            // A null result means no intent was queued by the click.
            assertEquals(null, shadowOf(main).nextStartedActivity)
            assertEquals("手机号登录", dialog().findViewById<TextView>(R.id.alertTitle)!!.text.toString())
            dialog().dismiss()
        }
        val screens = linkedMapOf(R.id.fragment_my_guanyu to AboutActivity::class.java, R.id.fragment_my_chehui to CheHuiActivity::class.java,
            R.id.fragment_my_fenxiang to TuiJianActivity::class.java, R.id.fragment_my_kefu to CustomerServiceActivity::class.java,
            R.id.fragment_my_kefu1 to CustomerServiceActivity::class.java, R.id.fragment_my_fankui to FeedBackActivity::class.java,
            R.id.fragment_my_wenti to IssueActivity::class.java)
        for ((id, screen) in screens) {
            main.click(id)
            // next consumes the intent. Every one of these screens shows a title, and its back
            // button finishes it.
            val opened = next(main)
            assertEquals(screen, opened.javaClass)
            assertTrue(opened.text(R.id.simple_page_title).isNotEmpty())
            opened.click(R.id.simple_page_back)
            assertTrue(opened.isFinishing)
        }
        // Only the started intent's class is checked, and reading it consumes the intent, so the
        // next click starts with an empty queue.
        for (id in listOf(R.id.fragment_my_vip, R.id.fragment_my_vip1, R.id.fragment_my_vip2, R.id.fragment_my_quanyi_hint)) {
            main.click(id)
            assertEquals(OpenVipActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // The token is set first and a new MainActivity is opened, so the head entries now lead to
        // the profile screen.
        signIn("12")
        main = myTab()
        for (id in heads) {
            main.click(id)
            assertEquals(PersonalInforActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // The profile screen's text is built from the fetched profile: the nickname, the phone
        // number and the package name.
        main.click(R.id.fragment_my_head)
        val profile = next(main).text(R.id.simple_page_content)
        assertTrue(profile, profile.contains("昵称：用户0001") && profile.contains("手机号：13800000001") && profile.contains("会员套餐：年会员"))
        main.click(R.id.fragment_my_dingdan)
        val orders = next(main)
        assertTrue(orders is OrderRecordActivity && orders.text(R.id.simple_page_content).contains("会员：是"))
    }

    @Test
    fun legalTextsOpenWithLiveLinks() {
        val main = myTab()
        // For each entry, the title, the opening heading of the text and a LinkMovementMethod are
        // checked; that movement method is what makes links in the text respond to taps.
        for ((id, title, head) in listOf(Triple(R.id.fragment_my_yinsi1, "隐私政策", "转转大师PDF转换器隐私政策"),
                Triple(R.id.fragment_my_xieyi1, "用户协议", "转转大师PDF转换器用户协议"))) {
            main.click(id)
            val look = next(main)
            assertEquals(title, look.text(R.id.acitvity_look_text_title))
            assertTrue(look.text(R.id.acitvity_look_text_content).startsWith(head))
            assertTrue(look.findViewById<TextView>(R.id.acitvity_look_text_content).movementMethod is LinkMovementMethod)
            look.click(R.id.acitvity_look_text_back)
            assertTrue(look.isFinishing)
        }
        val vip = openVip(main)
        vip.click(R.id.activity_open_vip_tiaokuan)
        assertEquals("用户协议", next(vip).text(R.id.acitvity_look_text_title))
        // Opened directly with only the title extra, so this text is reached without going through
        // a tab entry.
        val logout = open(LookTextActivity::class.java, Intent(main, LookTextActivity::class.java).putExtra("title", "注销协议"))
        assertTrue(logout.text(R.id.acitvity_look_text_content).startsWith("转转大师PDF转换器账号注销协议"))
    }

    @Test
    fun theFlavourPicksThePrivacyPolicyVariant() {
        fun policy(pkg: String, channel: String): String {
            // The channel is set before the screen is built, and the text is read inside the block
            // while the package name is still swapped.
            App.getApp().appChannel = channel
            val intent = Intent(App.getApp(), LookTextActivity::class.java).putExtra("title", "隐私政策")
            return openAs(pkg, LookTextActivity::class.java, intent) { it.text(R.id.acitvity_look_text_content) }
        }
        // Each package-and-channel pair is checked for markers found only in its own variant, and
        // for the absence of another variant's markers.
        val tuPian = policy("com.example.tupiangeshi", "yingyongbao")
        assertTrue(tuPian.contains("某某乙企业") && tuPian.contains("获取运行中进程信息") && !tuPian.contains("某某甲企业"))
        val pdf = policy("com.example.pdf", "vivo")
        assertTrue(pdf.startsWith("转转大师PDF转换器隐私政策") && pdf.contains("李四") && pdf.contains("示例地址一"))
        assertTrue(policy("com.example.imagegeshi", "other").contains("某某丙企业"))
        val phone = policy("com.example.phoneimage", "huawei")
        assertTrue(phone.contains("2021年05月24日") && phone.contains("10000000002") && !phone.contains("10000000001"))
    }

    @Test
    fun theChannelPicksThePackageRowAdapter() {
        // With the channel set to toufang, the list uses PackListAdapter, which adds a price per
        // month to each row.
        App.getApp().appChannel = "toufang"
        val vip = openVip(myTab())
        val rv = rows(vip)
        assertTrue(rv.adapter is PackListAdapter)
        // The price a month: 198.00 for ten years, 98.00 for twelve months; a week has none.
        fun month(i: Int) = row(rv, i).findViewById<TextView>(R.id.item_buy_pack_list_youhui2).text.toString()
        // Worked values: 198.00 / 120 months = 1.65, and 98.00 / 12 = 8.1666…, shown as 8.17; the
        // week row leaves the field empty.
        assertEquals(listOf("1.65", "8.17", ""), listOf(month(0), month(1), month(2)))
        row(rv, 0).performClick()
        idle()
        // Row 0 is package 13, and choosing it sets App.isSuperPack.
        assertEquals("13", vip.packId)
        assertTrue(App.isSuperPack)
        App.getApp().appChannel = "other"
        // Channel other together with the phoneimage package name selects the first top layout and
        // PackageListAdapter. settle runs inside the block, so the list loads while the name is
        // still swapped.
        openAs("com.example.phoneimage", OpenVipActivity::class.java, Intent(vip, OpenVipActivity::class.java)) { phone ->
            settle()
            assertTrue(phone.vis(R.id.vip_layout_vip_top) && !phone.vis(R.id.vip_layout_vip_top1))
            val list = rows(phone)
            assertTrue(list.adapter is PackageListAdapter)
            row(list, 2).performClick()
            idle()
            assertEquals("11", phone.packId)
            // Tapping row 2 leaves only that row checked, the same as with the default adapter.
            assertEquals(listOf(false, false, true), phone.packList.map { it.isIscheck })
        }
    }
}
