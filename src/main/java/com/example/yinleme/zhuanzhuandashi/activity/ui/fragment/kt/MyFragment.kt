/*
 * Drives the account page shown inside MainActivity: a profile header that exists as three copies
 * of the name, avatar and time views, member styling, menu rows that open other activities, and an
 * update hint. Profile data flows from the getMy request in getInfor into the fragment's own
 * fields, which are passed as extras to the profile and order screens. The same data also goes
 * into App-wide statics and the "isVip" preference, which updataView, checkVipName and
 * onHiddenChanged read back. checkVipName must run after the expiry text is stored, because it
 * reads App.vipTimeText to decide on the renewal state. EventBus events and each return to
 * visibility trigger a redraw from the cache or the server, or a reset to the logged-out look;
 * EventBus registration and network subscriptions live from onViewCreated to onDestroyView, which
 * undoes both.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CheHuiActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FeedBackActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.IssueActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TuiJianActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every UI method below resolves its views through requireView, so each may only run while the
 * fragment has a view; the host must be MainActivity, whose login dialog and version check it
 * calls.
 */
class MyFragment : BaseFragment() {
    var isAdShow = false
    var mHasShowDownloadActive = false
    /**
     * Set in onViewCreated by casting the host; used only to open the login dialog and to start
     * the manual version check.
     */
    var mainActivity: MainActivity? = null
    var startTime: Long = 0
    /**
     * name, isVip, vipTime, vipTimeText and head hold the last profile drawn; getInfor and
     * updataView fill them, and the logged-out resets in onHiddenChanged and mainEvent put these
     * initial values back.
     */
    var name = ""
    /**
     * Kept as the strings "0" and "1" as the server sends them; every member test in this class
     * compares against "1".
     */
    var isVip = "0"
    var vipTime = ""
    /**
     * Same text the non-member branches write into the time labels; for members it becomes either
     * a yyyy-MM-dd date followed by 到期 or an HTML string with the remaining count.
     */
    var vipTimeText = "您尚不是会员"
    var head = ""
    /**
     * Copied from the profile's mobile; the head click handlers pass App.mobile instead, which
     * getInfor and updataView keep equal to this field.
     */
    var phone = ""
    /**
     * Written only by checkVipName with the name it styles for, so after a logout reset it holds
     * 立即登录; forwarded as an extra to the profile and order screens.
     */
    var packName = ""
    /** The requests whose answers change this view; cleared with the view. */
    private val requests = CompositeDisposable()


    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    /**
     * Wires the page once per created view: host cast and EventBus registration first, then click
     * handlers, analytics, the first profile and version requests, the update switch, and last the
     * layout variant. The cast requires MainActivity as host; any other activity throws
     * ClassCastException here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // Registration here and unregistration in onDestroyView bracket the only period in which
        // mainEvent can be delivered and touch the view.
        EventBus.getDefault().register(this)
        requireView().findViewById<LinearLayout>(R.id.fragment_my_guanyu).setOnClickListener {
            val intent = Intent(activity, AboutActivity::class.java)
            startActivity(intent)
        }
        // This handler is repeated verbatim on fragment_my_head_layout1, fragment_my_head_layout2
        // and the three avatar ImageViews: with no token the host shows its login dialog,
        // otherwise PersonalInforActivity opens with the cached profile fields. Any change to the
        // extras has to be made in all six copies.
        requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout).setOnClickListener {
            // An empty token is the only logged-out test used anywhere in this class.
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) {
                    name = ""
                }
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                // phone comes from App.mobile rather than the phone field; getInfor and updataView
                // copy one into the other, so they agree after either has run.
                intent.putExtra("phone", App.mobile)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout1).setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) {
                    name = ""
                }
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", App.mobile)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout2).setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) {
                    name = ""
                }
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", App.mobile)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }
        // These two analytics events fire once per created view here and again in onHiddenChanged
        // each time the page is shown.
        MobclickAgent.onEvent(activity, "enter_my_page")
        val maps = HashMap<String, String>()
        maps["page"] = "我的"
        MobclickAgent.onEvent(activity, "page_my", maps)
        requireView().findViewById<ImageView>(R.id.fragment_my_head).setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) {
                    name = ""
                }
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", App.mobile)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }
        requireView().findViewById<ImageView>(R.id.fragment_my_head1).setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) {
                    name = ""
                }
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", App.mobile)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }
        requireView().findViewById<ImageView>(R.id.fragment_my_head2).setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                if (name.isEmpty()) {
                    name = ""
                }
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", App.mobile)
                intent.putExtra("packName", packName)
                startActivity(intent)
            }
        }
        // Both text rows open the same LookTextActivity; the title extra is the only thing that
        // tells the two apart.
        requireView().findViewById<LinearLayout>(R.id.fragment_my_yinsi1).setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "隐私政策")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_xieyi1).setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_chehui).setOnClickListener {
            val intent = Intent(activity, CheHuiActivity::class.java)
            startActivity(intent)
        }
        // The three vip buttons and the rights row share this handler; none of them checks login,
        // so a logged-out user reaches OpenVipActivity directly, with a page_my_vip event logged
        // first.
        requireView().findViewById<TextView>(R.id.fragment_my_vip).setOnClickListener {
            val map = HashMap<String, String>()
            map["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(activity, "page_my_vip", map)
            val intent = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.fragment_my_vip2).setOnClickListener {
            val map = HashMap<String, String>()
            map["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(activity, "page_my_vip", map)
            val intent = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.fragment_my_vip1).setOnClickListener {
            val map = HashMap<String, String>()
            map["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(activity, "page_my_vip", map)
            val intent = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        // In channels whose name contains other, the label shows the app title with every 器
        // removed, since String.replace replaces all occurrences; a title A器B器 would show as AB.
        if (mApp.appChannel.contains("other")) {
            requireView().findViewById<TextView>(R.id.fragment_my_hutong_text).text =
                resources.getString(R.string.title_name).replace("器", "")
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_quanyi_hint).setOnClickListener {
            val map = HashMap<String, String>()
            map["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(activity, "page_my_vip", map)
            val intent = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_fenxiang).setOnClickListener {
            val intent = Intent(activity, TuiJianActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_kefu).setOnClickListener {
            val intent = Intent(activity, CustomerServiceActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_kefu1).setOnClickListener {
            val intent = Intent(activity, CustomerServiceActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_fankui).setOnClickListener {
            val intent = Intent(activity, FeedBackActivity::class.java)
            startActivity(intent)
        }
        // Unlike the profile handlers this one passes no phone extra, and it tests for a present
        // token, opening the login dialog only in the else branch.
        requireView().findViewById<LinearLayout>(R.id.fragment_my_dingdan).setOnClickListener {
            if (mApp.token.isNotEmpty()) {
                val intent = Intent(activity, OrderRecordActivity::class.java)
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("packName", packName)
                startActivity(intent)
            } else {
                mainActivity?.showloginDialog()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_wenti).setOnClickListener {
            val intent = Intent(activity, IssueActivity::class.java)
            startActivity(intent)
        }
        // Both update rows ask the host to check again with the argument "2"; the fragment's own
        // checkVersion below only toggles the hint labels.
        requireView().findViewById<LinearLayout>(R.id.fragment_updata).setOnClickListener {
            mainActivity?.checkVersion("2")
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_updata1).setOnClickListener {
            mainActivity?.checkVersion("2")
        }
        // Logged-out users get no request here, so the header keeps its layout defaults until
        // onHiddenChanged or a login event redraws it.
        if (mApp.token.isNotEmpty()) {
            getInfor()
        }
        // Runs regardless of login, since the version endpoint takes only the channel.
        checkVersion()
        // The saved flag is applied before the listener is attached, so restoring the state does
        // not write it back; a missing key reads as true.
        requireView().findViewById<Switch>(R.id.fragment_my_switch).isChecked =
            spUtils.getBoolean("isUpDataHint", true)
        requireView().findViewById<Switch>(R.id.fragment_my_switch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                spUtils.put("isUpDataHint", true)
            } else {
                spUtils.put("isUpDataHint", false)
            }
        }
        // Chooses between two page layouts: when the check holds, the title, the new header and
        // list1 appear while head_layout2 and bottom_list1 go away; otherwise only the new header
        // is hidden and the page gets the mg_bg background. getInfor and updataView fill all three
        // name, avatar and time copies, so either layout shows the same data.
        if (AdUtils.isPhoneImageGeShiMaJia(activity)) {
            requireView().findViewById<TextView>(R.id.fragment_my_title_text).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.fragment_my_title_view).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.fragment_my_head_layout_new).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.fragment_my_list_layout1).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.fragment_head_layout2).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.fragment_my_bottom_list1).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.fragment_my_head_layout_new).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.fragment_my_layout)
                .setBackgroundResource(R.drawable.mg_bg)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Compares the server's version_code for this channel with the installed version code and
     * flips two pairs of hints, one pair per layout: a newer server build shows hint2 and hint2_1
     * and hides hint and hint1, anything else does the reverse. Server 12 against installed 11
     * shows the update hints; 11 against 11 shows the others. Nothing changes unless code is 1 and
     * data is present.
     */
    fun checkVersion() {
        // Added to requests, so clearing it in onDestroyView disposes the subscription and
        // doOnNext, which calls requireView, cannot run after the view is gone. subscribe gets
        // empty handlers, so an error stops here instead of reaching RxJava's global error
        // handler.
        requests.add(ApiManage.getApi().checkVersion(mApp.appChannel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext { bean ->
                bean?.let { its ->
                    if (its.code == 1 && its.data != null) {
                        its.data?.let {
                            if (it.version_code > AppUtils.getAppVersionCode()) {
                                requireView().findViewById<TextView>(R.id.fragment_updata_hint).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.fragment_updata_hint2).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.fragment_updata_hint1).visibility =
                                    View.GONE
                                requireView().findViewById<TextView>(R.id.fragment_updata_hint2_1).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.fragment_updata_hint).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.fragment_updata_hint2).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.fragment_updata_hint1).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.fragment_updata_hint2_1).visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            }
            .doOnError { }
            .subscribe({}, {}))
    }

    /**
     * Fetches the profile with the token and is the only method that fills both this fragment's
     * fields and the App statics from the server. On code 1 with data it writes names, avatars and
     * member state, styles the header through checkVipName and, for members with a positive daily
     * limit, chains getFileCount. It may run with or without a loading dialog shown; both the
     * success and error callbacks call dismissDialog.
     */
    fun getInfor() {
        requests.add(ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext { bean ->
                dismissDialog()
                // A null bean ends in the run block at the bottom, which shows the generic failure
                // toast and changes nothing on screen.
                bean?.let {
                    if (it.code == 1) {
                        if (it.data != null) {
                            App.getApp().userId = it.data?.user_id
                            // The !! asserts that nickname, isvip, avatar and mobile are present;
                            // a null one throws NullPointerException inside doOnNext, which
                            // travels down to doOnError and shows the failure toast, leaving
                            // whatever was already written above in place.
                            name = it.data?.nickname!!
                            isVip = it.data?.isvip!!
                            requireView().findViewById<TextView>(R.id.fragment_my_name).text = name
                            requireView().findViewById<TextView>(R.id.fragment_my_name1).text = name
                            requireView().findViewById<TextView>(R.id.fragment_my_name2).text = name
                            head = it.data?.avatar!!
                            phone = it.data?.mobile!!
                            // Each avatar copy has its own fallback image: the main head uses
                            // no_login_head, the other two head_icon.
                            ImageLoadUtils.loadCircleCropImage(
                                it.data?.avatar,
                                requireView().findViewById(R.id.fragment_my_head),
                                R.mipmap.no_login_head
                            )
                            ImageLoadUtils.loadCircleCropImage(
                                it.data?.avatar,
                                requireView().findViewById(R.id.fragment_my_head1),
                                R.drawable.head_icon
                            )
                            ImageLoadUtils.loadCircleCropImage(
                                it.data?.avatar,
                                requireView().findViewById(R.id.fragment_my_head2),
                                R.drawable.head_icon
                            )
                            // The time label is made visible unless all three AdUtils checks hold;
                            // the same triple condition picks 欢迎使用 over the non-member text
                            // further down and in updataView.
                            if (!(AdUtils.isMaJia() && AdUtils.isHuaWeiChannel() && AdUtils.checkTestData())) {
                                requireView().findViewById<TextView>(R.id.fragment_my_time).visibility = View.VISIBLE
                            }
                            // These App statics are the cache that updataView redraws from;
                            // App.isVip is also persisted under "isVip" so onHiddenChanged can set
                            // the ad visibility without a request.
                            App.isVip = it.data?.isvip
                            App.vip_type = it.data?.vip_type
                            App.vip_times = it.data?.vip_times
                            App.free_times = it.data?.free_times
                            App.buySingPack = it.data?.have_singleday_package
                            App.name = name
                            App.head = head
                            App.mobile = phone
                            spUtils.put("isVip", App.isVip)
                            // Member path. App.vipName is stored before checkVipName runs, so a
                            // later updataView styles the same package from the cache.
                            if (it.data?.isvip == "1") {
                                // A member without a vip object (paying per use) has no package
                                // name.
                                App.vipName = it.data?.vip?.name ?: ""
                                // Members never see the ad container; onHiddenChanged makes the
                                // same choice from the saved flag.
                                requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
                                // The package limits are parsed through toString, so a value whose
                                // text is not a plain integer, such as 2.0, makes parseInt throw
                                // NumberFormatException, which ends this pass in doOnError.
                                // Without package_auth these statics keep the values an earlier
                                // response set.
                                if (it.data?.vip != null && it.data?.vip?.package_auth != null) {
                                    App.Viplimit =
                                        Integer.parseInt(it.data?.vip?.package_auth?.file_maxsize.toString())
                                    App.VipDayCiShu =
                                        Integer.parseInt(it.data?.vip?.package_auth?.file_limit_num.toString())
                                    App.VipShuiYin =
                                        Integer.parseInt(it.data?.vip?.package_auth?.have_watermark.toString())
                                    App.VipHeBing =
                                        Integer.parseInt(it.data?.vip?.package_auth?.table_merge.toString())
                                    App.VipPiLiang =
                                        Integer.parseInt(it.data?.vip?.package_auth?.batch_process.toString())
                                }
                                // Date-based members (vip_type "1" with a vip object) get an
                                // expiry text: exptime is read as seconds, multiplied by 1000 into
                                // milliseconds, formatted as yyyy-MM-dd and suffixed with 到期. That
                                // suffix is what checkVipName looks for before running its renewal
                                // check.
                                if (it.data?.vip != null && App.vip_type == "1") {
                                    val d = SimpleDateFormat("yyyy-MM-dd")
                                    val date = TimeUtils.millis2String(
                                        java.lang.Long.parseLong(it.data?.vip?.exptime.toString()) * 1000,
                                        d
                                    )
                                    // vipTime keeps the raw seconds value, not the formatted date;
                                    // that raw value is what goes into the vipTime extra.
                                    vipTime = it.data?.vip?.exptime.toString()
                                    vipTimeText = "${date}到期"
                                    App.vipTime = vipTime
                                    App.vipTimeText = vipTimeText
                                    // Html.fromHtml is used for both kinds of member text because
                                    // the count-based one carries a font tag; the plain date text
                                    // passes through unchanged.
                                    requireView().findViewById<TextView>(R.id.fragment_my_time).text =
                                        Html.fromHtml(vipTimeText)
                                    requireView().findViewById<TextView>(R.id.fragment_my_time1).text =
                                        Html.fromHtml(vipTimeText)
                                    requireView().findViewById<TextView>(R.id.fragment_my_time2).text =
                                        Html.fromHtml(vipTimeText)
                                } else {
                                    // Count-based members see the remaining uses from
                                    // App.vip_times inside a coloured font tag, so vip_times 5
                                    // reads 剩余5次. This text has no 到期, so checkVipName skips its
                                    // expiry check for them.
                                    vipTimeText = "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                    App.vipTimeText = vipTimeText
                                    requireView().findViewById<TextView>(R.id.fragment_my_time).text =
                                        Html.fromHtml(vipTimeText)
                                    requireView().findViewById<TextView>(R.id.fragment_my_time1).text =
                                        Html.fromHtml(vipTimeText)
                                    requireView().findViewById<TextView>(R.id.fragment_my_time2).text =
                                        Html.fromHtml(vipTimeText)
                                }
                                if (it.data?.vip != null) {
                                    // checkVipName reads App.vipTimeText, so it has to come after
                                    // the assignments above. Members without a vip object are
                                    // styled with 按次购买, which matches none of checkVipName's
                                    // keywords and therefore gets the default look.
                                    checkVipName(it.data!!.vip!!.name)
                                } else {
                                    checkVipName("按次购买")
                                }
                                requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "续费会员"
                                // Only a positive daily limit has a remaining count to show; when
                                // package_auth was absent, App.VipDayCiShu still holds the value
                                // from an earlier response.
                                if (App.VipDayCiShu > 0) getFileCount()
                            } else {
                                // Non-member path: the time labels get the non-member text, or
                                // 欢迎使用 on the first label only under the triple AdUtils condition,
                                // and the empty name sends checkVipName to its default branch.
                                if (AdUtils.isMaJia() && AdUtils.isHuaWeiChannel() && AdUtils.checkTestData()) {
                                    requireView().findViewById<TextView>(R.id.fragment_my_time).text = "欢迎使用"
                                } else {
                                    requireView().findViewById<TextView>(R.id.fragment_my_time).text = "您尚不是会员"
                                    requireView().findViewById<TextView>(R.id.fragment_my_time1).text = "您尚不是会员"
                                    requireView().findViewById<TextView>(R.id.fragment_my_time2).text = "您尚不是会员"
                                }
                                checkVipName("")
                                requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "开通会员"
                            }
                        } else {
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    } else if (it.code == 401) {
                        // A 401 only asks for a new login through a toast; the token and the
                        // profile on screen stay as they are.
                        MyToastUtils.showToast("请重新登录!")
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                } ?: run {
                    MyToastUtils.showToast("获取我的信息失败!")
                }
            }
            .doOnError {
                // Also reached when doOnNext throws, for example on a missing field, so the dialog
                // is closed and the failure toast shown in that case too.
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }
            .subscribe({}, {}))
    }

    // Styles the member header according to the package name
    fun checkVipName(name: String) {
        // The branch is chosen by the first keyword found, in this order: 周, 月 or 季, then 年, then
        // 超级, then 会员, then 登录, else the default. So 超级月卡 lands in the first branch because 月 is
        // tested first, 年度会员 takes the year branch before 会员 is reached, and "" or 按次购买 fall to
        // the default.
        packName = name
        // Every style starts from the plain header: no expiry note or day count, button and rights row shown.
        requireView().findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.fragment_my_quanyi_hint).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.fragment_my_cishu).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.fragment_my_cishu1).visibility = View.GONE
        // Week, month and quarter share one colour set and the one-day renewal window; inside, the
        // icon is picked again by the same 周, 月, 季 order, and the tag2 text falls back to 季度会员 for
        // anything that is neither 周 nor 月.
        if (name.contains("周") || name.contains("月") || name.contains("季")) {
            requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).visibility = View.VISIBLE
            if (name.contains("周")) {
                requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageDrawable(
                    ActivityCompat.getDrawable(
                        activity!!,
                        R.drawable.my_week_vip_iocn
                    )
                )
            } else if (name.contains("月")) {
                requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageDrawable(
                    ActivityCompat.getDrawable(
                        activity!!,
                        R.drawable.my_month_vip_icon
                    )
                )
            } else if (name.contains("季")) {
                requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageDrawable(
                    ActivityCompat.getDrawable(
                        activity!!,
                        R.drawable.my_ji_vip_icon
                    )
                )
            }
            requireView().findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#354C84"))
            requireView().findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#143B5A"))
            requireView().findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#FFFFFF"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#FCFEFF"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#E8EFF5"))
            // Runs only for date-based members, whose App.vipTimeText is a date plus 到期. The date
            // is parsed back with yyyy-MM-dd, giving the start of that day in local time. Within
            // 1000*60*60*24 = 86,400,000 ms of it the renewal texts and the end hint appear,
            // otherwise the upgrade texts; 20 hours left is 72,000,000 ms and counts as expiring.
            // Count-based members skip this block, so these texts keep whatever an earlier call
            // set.
            if (App.vipTimeText.contains("到期")) {
                val d = SimpleDateFormat("yyyy-MM-dd")
                val endTime =
                    TimeUtils.string2Millis(App.vipTimeText.replace("到期", ""), d)
                val nowTime = System.currentTimeMillis()
                if (endTime - nowTime < 1000 * 60 * 60 * 24) {
                    requireView().findViewById<TextView>(R.id.my_open_vip_text1).text = "续费会员权益"
                    requireView().findViewById<TextView>(R.id.my_open_vip_text2).text = "权益将失效,续费畅享VIP特权"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "立即续费"
                    requireView().findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.fragment_my_vip2).text = "立即续费"
                } else {
                    requireView().findViewById<TextView>(R.id.my_open_vip_text1).text = "升级会员权益"
                    requireView().findViewById<TextView>(R.id.my_open_vip_text2).text = "解锁更多特权，畅享VIP特权"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "立即升级"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip2).text = "立即升级"
                }
            }
            requireView().findViewById<TextView>(R.id.fragment_my_vip)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_bg2))
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).visibility = View.VISIBLE
            if (name.contains("周")) {
                requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).text = "周卡会员"
            } else if (name.contains("月")) {
                requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).text = "月度会员"
            } else {
                requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).text = "季度会员"
            }
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2)
                .setBackgroundResource(R.drawable.bg_eeeeee_10)
            requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_week_vip_bg))
        } else if (name.contains("年")) {
            // Year and 超级 members both hide the rights row that the reset at the top of this
            // method had shown.
            requireView().findViewById<LinearLayout>(R.id.fragment_my_quanyi_hint).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageDrawable(
                ActivityCompat.getDrawable(
                    activity!!,
                    R.drawable.my_year_vip_icon
                )
            )
            requireView().findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#874506"))
            requireView().findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#874705"))
            requireView().findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#864108"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#874208"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#9C5605"))
            if (App.vipTimeText.contains("到期")) {
                val d = SimpleDateFormat("yyyy-MM-dd")
                val endTime =
                    TimeUtils.string2Millis(App.vipTimeText.replace("到期", ""), d)
                val nowTime = System.currentTimeMillis()
                // Year members get a wider window: 1000*60*60*24*7 = 604,800,000 ms, still within
                // Int range. Anything under seven days before the expiry date's midnight shows the
                // renewal state; three days left is 259,200,000 ms and qualifies.
                if (endTime - nowTime < 1000 * 60 * 60 * 24 * 7) {
                    requireView().findViewById<TextView>(R.id.my_open_vip_text1).text = "续费会员权益"
                    requireView().findViewById<TextView>(R.id.my_open_vip_text2).text = "权益将失效,续费畅享VIP特权"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "立即续费"
                    requireView().findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.fragment_my_vip2).text = "立即续费"
                } else {
                    requireView().findViewById<TextView>(R.id.my_open_vip_text1).text = "升级会员权益"
                    requireView().findViewById<TextView>(R.id.my_open_vip_text2).text = "解锁更多特权，畅享VIP特权"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "立即升级"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip2).text = "立即升级"
                }
            }
            requireView().findViewById<TextView>(R.id.fragment_my_vip)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_bg3))
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).text = "年度会员"
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2)
                .setBackgroundResource(R.drawable.bg_bae0ff_10)
            requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_year_vip_bg))
        } else if (name.contains("超级")) {
            // The action button is hidden for 超级 members; the near-expiry case below shows it again.
            requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageDrawable(
                ActivityCompat.getDrawable(
                    activity!!,
                    R.drawable.my_sup_vip_icon
                )
            )
            requireView().findViewById<LinearLayout>(R.id.fragment_my_quanyi_hint).visibility = View.GONE
            // The button label is fixed to 立即续费 here; only its visibility depends on the expiry
            // check below.
            requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "立即续费"
            requireView().findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#202020"))
            requireView().findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#FBDEC3"))
            requireView().findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#FBDEC3"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#FFF7C9"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#FCEFDB"))
            if (App.vipTimeText.contains("到期")) {
                val d = SimpleDateFormat("yyyy-MM-dd")
                val endTime =
                    TimeUtils.string2Millis(App.vipTimeText.replace("到期", ""), d)
                val nowTime = System.currentTimeMillis()
                // Same seven-day window as the year branch; inside it the button hidden above is
                // shown again together with the end hint, outside it only the two text lines and
                // fragment_my_vip2 change.
                if (endTime - nowTime < 1000 * 60 * 60 * 24 * 7) {
                    requireView().findViewById<TextView>(R.id.my_open_vip_text1).text = "续费会员权益"
                    requireView().findViewById<TextView>(R.id.my_open_vip_text2)?.text = "权益将失效,续费畅享VIP特权"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.fragment_my_vip2).text = "立即续费"
                } else {
                    requireView().findViewById<TextView>(R.id.my_open_vip_text1).text = "超级会员权益"
                    requireView().findViewById<TextView>(R.id.my_open_vip_text2).text = "畅享所有VIP特权"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip2).text = "续费会员"
                }
            }
            requireView().findViewById<TextView>(R.id.fragment_my_vip)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_bg4))
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).text = "超级会员"
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2)
                .setBackgroundResource(R.drawable.bg_ffcd92_10)
            requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_sup_vip_bg))
        } else if (name.contains("会员")) {
            // Any other name containing 会员 gets the week/month colours and the one-day window, and
            // tag2 shows the name verbatim instead of a fixed label.
            requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#354C84"))
            requireView().findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#143B5A"))
            requireView().findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#FFFFFF"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#FCFEFF"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#E8EFF5"))
            if (App.vipTimeText.contains("到期")) {
                val d = SimpleDateFormat("yyyy-MM-dd")
                val endTime =
                    TimeUtils.string2Millis(App.vipTimeText.replace("到期", ""), d)
                val nowTime = System.currentTimeMillis()
                if (endTime - nowTime < 1000 * 60 * 60 * 24) {
                    requireView().findViewById<TextView>(R.id.my_open_vip_text1).text = "续费会员权益"
                    requireView().findViewById<TextView>(R.id.my_open_vip_text2).text = "权益将失效,续费畅享VIP特权"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "立即续费"
                    requireView().findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.fragment_my_vip2).text = "立即续费"
                } else {
                    requireView().findViewById<TextView>(R.id.my_open_vip_text1).text = "升级会员权益"
                    requireView().findViewById<TextView>(R.id.my_open_vip_text2).text = "解锁更多特权，畅享VIP特权"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "立即升级"
                    requireView().findViewById<TextView>(R.id.fragment_my_vip2).text = "立即升级"
                }
            }
            requireView().findViewById<TextView>(R.id.fragment_my_vip)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_bg2))
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).text = name
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2)
                .setBackgroundResource(R.drawable.bg_eeeeee_10)
            requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_week_vip_bg))
        } else if (name.contains("登录")) {
            // Reached from the logged-out resets, which pass 立即登录. It styles the header like the
            // default branch but also sets the vip button visible explicitly and hides both tags.
            requireView().findViewById<TextView>(R.id.fragment_my_vip2).text = "开通VIP"
            requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "立即开通"
            requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#54311A"))
            requireView().findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#382E25"))
            requireView().findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#9094A6"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#5A351C"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text1).text = "开通会员权益"
            requireView().findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#AF6207"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text2).text = "解锁更多特权，畅享VIP特权"
            requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fragment_my_vip)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_bg1))
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_user_bg_icon))
        } else {
            // Default for non-members, the empty name and names without any keyword; it matches
            // the 登录 branch except that it leaves the button visibility to the reset at the top.
            requireView().findViewById<TextView>(R.id.fragment_my_vip2).text = "开通VIP"
            requireView().findViewById<TextView>(R.id.fragment_my_vip).text = "立即开通"
            requireView().findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#54311A"))
            requireView().findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#382E25"))
            requireView().findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#9094A6"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#5A351C"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text1).text = "开通会员权益"
            requireView().findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#AF6207"))
            requireView().findViewById<TextView>(R.id.my_open_vip_text2).text = "解锁更多特权，畅享VIP特权"
            requireView().findViewById<ImageView>(R.id.fragment_my_vip_tag).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fragment_my_vip)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_bg1))
            requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout)
                .setBackground(ActivityCompat.getDrawable(activity!!, R.drawable.my_user_bg_icon))
            requireView().findViewById<TextView>(R.id.fragment_my_vip_tag2).visibility = View.GONE
        }
    }

    /**
     * Called when the host shows or hides this fragment. Each time the fragment becomes visible it
     * logs the entry events and sets the ad container from the saved flag. It then either
     * refetches the profile behind a loading dialog that getInfor dismisses, or resets the header
     * and fields to the logged-out state; the version hint is refreshed in both cases.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            MobclickAgent.onEvent(activity, "enter_my_page")
            // Reads the flag getInfor saves; anything but "1", including a missing value, shows
            // the ad row.
            if ("1" == spUtils.getString("isVip")) {
                requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.VISIBLE
            }
            if (mApp.token.isNotEmpty()) {
                showDialog()
                getInfor()
            } else {
                // This logged-out reset writes only the first time label, while the one in
                // mainEvent writes all three.
                requireView().findViewById<TextView>(R.id.fragment_my_time).text = "登录后畅享更多功能"
                requireView().findViewById<TextView>(R.id.fragment_my_name).text = "立即登录"
                requireView().findViewById<TextView>(R.id.fragment_my_name1).text = "立即登录"
                requireView().findViewById<TextView>(R.id.fragment_my_name2).text = "立即登录"
                ImageLoadUtils.loadCircleCropImage(
                    R.mipmap.no_login_head,
                    requireView().findViewById(R.id.fragment_my_head),
                    R.mipmap.no_login_head
                )
                ImageLoadUtils.loadCircleCropImage(
                    R.drawable.head_icon,
                    requireView().findViewById(R.id.fragment_my_head1),
                    R.drawable.head_icon
                )
                ImageLoadUtils.loadCircleCropImage(
                    R.drawable.head_icon,
                    requireView().findViewById(R.id.fragment_my_head2),
                    R.drawable.head_icon
                )
                // 立即登录 contains 登录 and none of the earlier keywords, so it selects the logged-out
                // style. The fields below then go back to their initial values; phone is not
                // reset, and packName now holds 立即登录.
                checkVipName("立即登录")
                name = ""
                isVip = "0"
                vipTime = ""
                vipTimeText = "您尚不是会员"
                head = ""
            }
            val maps = HashMap<String, String>()
            maps["page"] = "我的"
            MobclickAgent.onEvent(activity, "page_my", maps)
            checkVersion()
        }
    }

    /**
     * Delivered on the main thread, so every branch may touch views directly. login and updata
     * redraw from the App cache, updataInfor refetches, pay switches to member styling at once and
     * refetches half a second later, and every other type resets to the logged-out state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(event: MyEvent) {
        if (event.type == "login" || event.type == "updata") {
            updataView()
        } else if (event.type == "updataInfor") {
            getInfor()
        } else if (event.type == "pay") {
            // Provisional member state: the ad row is emptied and hidden, the header is styled
            // from event.name, and the time label is blanked until getInfor fills it.
            isVip = "1"
            requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
            checkVipName(event.name)
            requireView().findViewById<TextView>(R.id.fragment_my_time).text = ""
            showDialog()
            // The no-argument Handler binds to the looper of the calling thread, here the main
            // thread, so getInfor runs there after 500 ms and then replaces the provisional
            // styling and dismisses the dialog.
            Handler().postDelayed({
                getInfor()
            }, 500)
        } else {
            // Every other event type resets all three time, name and avatar copies, then the
            // fields, the same way onHiddenChanged does when there is no token.
            requireView().findViewById<TextView>(R.id.fragment_my_time).text = "登录后畅享更多功能"
            requireView().findViewById<TextView>(R.id.fragment_my_time1).text = "登录后畅享更多功能"
            requireView().findViewById<TextView>(R.id.fragment_my_time2).text = "登录后畅享更多功能"
            requireView().findViewById<TextView>(R.id.fragment_my_name).text = "立即登录"
            requireView().findViewById<TextView>(R.id.fragment_my_name1).text = "立即登录"
            requireView().findViewById<TextView>(R.id.fragment_my_name2).text = "立即登录"
            ImageLoadUtils.loadCircleCropImage(
                R.mipmap.no_login_head,
                requireView().findViewById(R.id.fragment_my_head),
                R.mipmap.no_login_head
            )
            ImageLoadUtils.loadCircleCropImage(
                R.drawable.head_icon,
                requireView().findViewById(R.id.fragment_my_head1),
                R.drawable.head_icon
            )
            ImageLoadUtils.loadCircleCropImage(
                R.drawable.head_icon,
                requireView().findViewById(R.id.fragment_my_head2),
                R.drawable.head_icon
            )
            checkVipName("立即登录")
            name = ""
            isVip = "0"
            vipTime = ""
            vipTimeText = "您尚不是会员"
            head = ""
        }
    }

    /**
     * Redraws from the App-wide cache that was filled by login or by the last getInfor, without a
     * network call. Member styling comes from the member package name, App.vipName.
     */
    fun updataView() {
        name = App.name
        isVip = App.isVip
        requireView().findViewById<TextView>(R.id.fragment_my_name).text = name
        requireView().findViewById<TextView>(R.id.fragment_my_name1).text = name
        requireView().findViewById<TextView>(R.id.fragment_my_name2).text = name
        head = App.head
        phone = App.mobile
        ImageLoadUtils.loadCircleCropImage(
            head,
            requireView().findViewById(R.id.fragment_my_head),
            R.mipmap.no_login_head
        )
        ImageLoadUtils.loadCircleCropImage(
            head,
            requireView().findViewById(R.id.fragment_my_head1),
            R.drawable.head_icon
        )
        ImageLoadUtils.loadCircleCropImage(
            head,
            requireView().findViewById(R.id.fragment_my_head2),
            R.drawable.head_icon
        )
        // Unlike getInfor, this makes the time label visible without the triple AdUtils check.
        requireView().findViewById<TextView>(R.id.fragment_my_time).visibility = View.VISIBLE
        // Members get the cached expiry or count text and the style of App.vipName; the ad
        // container is emptied with removeAllViews as well as hidden.
        if (App.isVip == "1") {
            requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
            vipTime = App.vipTime
            vipTimeText = App.vipTimeText
            requireView().findViewById<TextView>(R.id.fragment_my_time).text = Html.fromHtml(App.vipTimeText)
            requireView().findViewById<TextView>(R.id.fragment_my_time1).text = Html.fromHtml(App.vipTimeText)
            requireView().findViewById<TextView>(R.id.fragment_my_time2).text = Html.fromHtml(App.vipTimeText)
            checkVipName(App.vipName)
        } else {
            if (AdUtils.isMaJia() && AdUtils.isHuaWeiChannel() && AdUtils.checkTestData()) {
                requireView().findViewById<TextView>(R.id.fragment_my_time).text = "欢迎使用"
            } else {
                requireView().findViewById<TextView>(R.id.fragment_my_time).text = "您尚不是会员"
                requireView().findViewById<TextView>(R.id.fragment_my_time1).text = "您尚不是会员"
                requireView().findViewById<TextView>(R.id.fragment_my_time2).text = "您尚不是会员"
            }
            requireView().findViewById<TextView>(R.id.fragment_my_vip1).text = "开通会员"
            checkVipName("")
            requireView().findViewById<TextView>(R.id.fragment_my_cishu).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fragment_my_cishu1).visibility = View.GONE
        }
    }

    /**
     * Pairs with the register in onViewCreated, so a recreated view can register again without a
     * duplicate registration. Answers still on their way are dropped with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // clear disposes every pending request but leaves the container usable. The fragment
        // object and this field outlive the view, so a recreated view's onViewCreated adds new
        // requests to the same container; after dispose, new additions would be disposed at once.
        requests.clear()
    }

    /**
     * A fixed 344 by 68 dp size converted to pixels, so 1032 by 204 px at a density of 3; the !!
     * requires an attached activity.
     */
    private val unifiedBannerLayoutParams: LinearLayout.LayoutParams
        get() {
            val s = Point()
            activity!!.windowManager.defaultDisplay.getSize(s)
            return LinearLayout.LayoutParams(ConvertUtils.dp2px(344f), ConvertUtils.dp2px(68f))
        }

    /**
     * Asks the server for the used count with mApp.imei and fixed arguments, then shows the
     * remainder in both count labels as App.VipDayCiShu minus the returned number. A limit of 10
     * with 3 used reads 今日剩余转换次数：7次. Only getInfor calls it, and only for members with a positive
     * limit.
     */
    fun getFileCount() {
        requests.add(ApiManage.getApi().getCount(mApp.imei, "0", "0", "1", "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext { bean ->
                dismissDialog()
                // A null bean or a code other than 1 only shows a toast, so the count labels stay
                // hidden as checkVipName left them.
                bean?.let {
                    if (it.code == 1) {
                        MyLogUtils.d("upRecord", "已用次数：" + it.data)
                        val shengyu = App.VipDayCiShu - it.data
                        requireView().findViewById<TextView>(R.id.fragment_my_cishu).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.fragment_my_cishu1).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.fragment_my_cishu).text =
                            Html.fromHtml("今日剩余转换次数：<font color=\"#333333\">${shengyu}次</font>")
                        requireView().findViewById<TextView>(R.id.fragment_my_cishu1).text =
                            Html.fromHtml("今日剩余转换次数：<font color=\"#333333\">${shengyu}次</font>")
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                } ?: run {
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
            .subscribe({}, {}))
    }
}
