/*
 * Runs the membership purchase screen, which offers two modes: a package list (the default,
 * requested at startup) and buying a single package by count, where the total is the unit price
 * times the count. The user picks WeChat or Alipay, and either confirm button checks the login
 * token, packId and paytype before getBuyInFor asks the server for payment parameters. WeChat
 * parameters go to the WeChat SDK through a PayReq. Alipay runs PayTask on a worker thread and
 * posts the result to mHandler, which announces success over EventBus. The screen's fields and the
 * static App goods fields (goodsId, goodsName, goodsNumber, payMoney, isSuperPack) share the
 * purchase state, and packId must be non-empty before any purchase request is sent.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.bean.PingJiaBean
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean
import com.example.yinleme.zhuanzhuandashi.bean.WechatBackInForBean
import com.example.yinleme.zhuanzhuandashi.event.MainEvent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.utils.PayResult
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.Calendar
import java.util.HashMap
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Network calls go straight through ApiManage rather than the presenter. Views are looked up with
 * findViewById each time they are used, so no view reference is held in a field.
 */
class OpenVipActivity : BaseActivity<BasePresent>() {

    /**
     * Gives BaseActivity a new plain BasePresent as this screen's presenter.
     */
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * These four drawables are loaded once in onCreate and reused by the payment-method group,
     * which swaps the right-hand select or unselect mark on the two radio buttons.
     */
    var drawableRightSelect: Drawable?= null
    var drawableRightNoSelect: Drawable?= null
    var wechatDrawable: Drawable?= null
    var aliDrawable: Drawable?= null
    var vipTime = ""
    var name = ""
    var isVip = "0"
    var vipTimeText = "您尚不是会员"
    var head = ""
    /**
     * Holds the unit price string from the single-package response. While it is empty, the count
     * watcher updates only the count label and computes no total. Switching to package mode clears
     * it, and it must parse as a decimal because BigDecimal(singlePrice) throws otherwise.
     */
    var singlePrice = ""
    /**
     * The purchase-mode handler in mainEvent filters these package entries, re-selects the
     * recommended one and then refreshes mAdapter.
     */
    var packList = mutableListOf<PackageListBean.Data>()
    var packList2 = mutableListOf<PackageListBean.Data>()
    /**
     * Holds the id of the package to buy. While it is empty, every purchase path stops with a
     * toast. getSinglePack and mainEvent set it, and each mode switch clears it.
     */
    var packId = ""
    /**
     * Sent unchanged to buyPack. getBuyInFor compares it only with "wechat", so any other value
     * takes the Alipay path. The default matches the payment option shown first.
     */
    var paytype = "wechat"
    /**
     * Only mainEvent refreshes this adapter, through a safe call, so nothing happens while it is
     * null.
     */
    var mAdapter:  BaseQuickAdapter<PackageListBean.Data,BaseViewHolder>? = null
    var pingjiaList = mutableListOf<PingJiaBean>()

    /**
     * These four lists are combined index by index into pingjiaList in onCreate. The loop runs
     * over nameList's indices, so the other lists must be at least as long.
     */
    var nameList = mutableListOf<String>("小鱼","青柠","13*******00","Echo","KK-","晚风")
    var tagList = mutableListOf<String>("在校学生","白领","设计工程师","程序员","大学老师","房产中介")
    var contentList = mutableListOf<String>("APP支持的功能都是办公常见的功能，几乎所有格式都能转！建议后面可以加入PS等功能，让这款APP更加完美！",
        "之前一直都是在电脑上进行文件格式转换，现在一想到文件格式转换就拿起手机用这款APP，推荐推荐~",
        "不仅功能齐全操作还简单，外出也能转换文件格式，帮我节约了不少工作时间。",
        "这款APP既能实现文件格式之间的转换，还能将多个文件合并成1份，真是太赞了！",
        "非常给力的一款文档格式转换APP，转换迅速，大大的提升了我的办公效率。",
        "文件格式互转可以在手机在实现了！终于不用局限在电脑上转换文件，手机转换更方便。")
    /**
     * Holds drawable resource ids rather than URLs; each id is stored as PingJiaBean.url and
     * passed to ImageLoadUtils.
     */
    var headList = mutableListOf<Int>(R.drawable.head6, R.drawable.head1, R.drawable.head2, R.drawable.head3, R.drawable.head4,R.drawable.head5)

    /**
     * The setup order is layout, flag reset, status-bar spacer, drawables, flavour-dependent
     * visibility, package text from App, list setup, listeners, and finally the first package-list
     * request with a progress dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)

        // Clears a flag a previous visit may have left on. Only mainEvent sets it back to true,
        // when the recommended package has id "13".
        App.isSuperPack = false

        val statusHeightView = findViewById<View>(R.id.layout_status_height)
        val layoutParams = statusHeightView.layoutParams
        // Changes the spacer's existing layout params in place before the first layout pass, so
        // the status-bar height takes effect without a setLayoutParams call.
        layoutParams.height = MyUtils.getStatusBarHeight(this)

        drawableRightSelect = ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.yuan_select_12)
        drawableRightNoSelect = ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.yuan_noselect_12)
        wechatDrawable = ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.wechat2)
        aliDrawable = ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.alipay2)

        // When AdUtils.isPhoneImageGeShiMaJia returns true, the alternate top block is shown and
        // the total price is drawn bold. When isTouFangChannel is also true, the review and
        // payment-method sections are hidden and the second confirm button ok1 appears. Because
        // the method picker is hidden, paytype then stays at its "wechat" default.
        if (AdUtils.isPhoneImageGeShiMaJia(this@OpenVipActivity)){
            findViewById<LinearLayout>(R.id.vip_layout_vip_top1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vip_layout_vip_top).visibility = View.VISIBLE

            findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).typeface = Typeface.DEFAULT_BOLD

            if (AdUtils.isTouFangChannel(this)){
                findViewById<LinearLayout>(R.id.activity_open_vip_pingjia_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_open_vip_pay_layout).visibility = View.GONE
                findViewById<TextView>(R.id.activity_open_vip_ok1).visibility = View.VISIBLE
            }
        }

        // Each package card exists twice, once without and once with the "1" suffix, one copy for
        // each top block, so both copies are filled from the same App fields. Sizes show as "≤" +
        // size + "M"; for example, a YearSize of "100" shows "≤100M".
        findViewById<TextView>(R.id.activity_open_vip_yeartitle).text = App.Yeartitle
        findViewById<TextView>(R.id.activity_open_vip_year_number).text = App.YearNumber

        findViewById<TextView>(R.id.activity_open_vip_year_size).text = "≤"+App.YearSize + "M"
        findViewById<TextView>(R.id.activity_open_vip_niandu).text = App.YearTime

        findViewById<TextView>(R.id.activity_open_vip_yeartitle1).text = App.Yeartitle
        findViewById<TextView>(R.id.activity_open_vip_year_number1).text = App.YearNumber
        findViewById<TextView>(R.id.activity_open_vip_year_size1).text =  "≤"+App.YearSize + "M"
        findViewById<TextView>(R.id.activity_open_vip_year_time1).text = App.YearTime

        findViewById<TextView>(R.id.activity_open_vip_cjtitle).text = App.CJtitle
        findViewById<TextView>(R.id.activity_open_vip_cj_number).text = App.CJNumber
        findViewById<TextView>(R.id.activity_open_vip_cj_year).text = App.CJTime
        findViewById<TextView>(R.id.activity_open_vip_sup_size).text = "≤"+App.CJSize +"M"

        findViewById<TextView>(R.id.activity_open_vip_cjtitle1).text = App.CJtitle
        findViewById<TextView>(R.id.activity_open_vip_sup_size1).text =  "≤"+App.CJSize + "M"
        findViewById<TextView>(R.id.activity_open_vip_cj_number1).text = App.CJNumber
        findViewById<TextView>(R.id.activity_open_vip_sup_time1).text = App.CJTime

        findViewById<TextView>(R.id.activity_open_vip_week_size).text = "≤"+App.WeekSize+"M"
        findViewById<TextView>(R.id.activity_open_vip_cj_week).text = App.WeekDay
        findViewById<TextView>(R.id.activity_open_vip_week_number).text = App.WeekNumber
        findViewById<TextView>(R.id.activity_open_vip_weektitle).text = App.WeekName


        findViewById<TextView>(R.id.activity_open_vip_week_size1).text =  "≤"+App.WeekSize+"M"
        findViewById<TextView>(R.id.activity_open_vip_week_number1).text = App.WeekNumber
        findViewById<TextView>(R.id.activity_open_vip_weektitle1).text = App.WeekName
        findViewById<TextView>(R.id.activity_open_vip_weekDay1).text = App.WeekDay

        // The back arrow simply closes the screen.
        findViewById<ImageView>(R.id.activity_open_vip_back).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Both managers override canScrollVertically to return false, so lists using them never
        // scroll vertically on their own.
        var layoutManager = object : GridLayoutManager(this@OpenVipActivity,2){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        var layoutManager2 = object : LinearLayoutManager(this@OpenVipActivity){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // The review list takes the non-scrolling linear manager and a 1dp divider in the theme
        // background colour.
        findViewById<RecyclerView>(R.id.activity_open_vip_pingjia_rv).layoutManager = layoutManager2
        findViewById<RecyclerView>(R.id.activity_open_vip_pingjia_rv).addItemDecoration(
            MyRecyclerViewDivider(
                this@OpenVipActivity,
                LinearLayoutManager.HORIZONTAL
                ,ConvertUtils.dp2px(1f)
                ,ContextCompat.getColor(this@OpenVipActivity, R.color.theme_bg)))

        // The package list scrolls horizontally and gets an 8dp white divider between items.
        var linearLayoutManager = LinearLayoutManager(this@OpenVipActivity, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.activity_open_vip_rv).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.activity_open_vip_rv).addItemDecoration(
            MyRecyclerViewDivider(
                this@OpenVipActivity,
                LinearLayoutManager.VERTICAL
            ,ConvertUtils.dp2px(8f)
                ,ContextCompat.getColor(this@OpenVipActivity, R.color.white)))


        // Builds the six fixed review entries. 0..size-1 is an inclusive range that covers every
        // index of nameList exactly once.
        for (i in 0..nameList.size-1){
            val bean = PingJiaBean()
            bean.name = nameList[i]
            bean.tag = tagList[i]
            bean.content = contentList[i]
            bean.url = headList[i]

            pingjiaList.add(bean)
        }

        // helper and item are nullable because the Java base class gives platform types, so every
        // binding uses safe calls. A null helper skips the row's binding.
        findViewById<RecyclerView>(R.id.activity_open_vip_pingjia_rv).adapter = object : BaseQuickAdapter<PingJiaBean,BaseViewHolder>(R.layout.item_open_vip_pingjia,pingjiaList){
            override fun convert(helper: BaseViewHolder?, item: PingJiaBean?) {
                helper?.setText(R.id.item_open_vip_pingjia_name,item?.name)
                helper?.setText(R.id.item_open_vip_pingjia_tag,item?.tag)
                helper?.setText(R.id.item_open_vip_pingjia_content,item?.content)

                val image = helper?.getView<ImageView>(R.id.item_open_vip_pingjia_image);

                // Passes the stored drawable id as the image source, along with
                // R.drawable.head_icon.
                ImageLoadUtils.loadImage(item?.url,image,R.drawable.head_icon)

            }
        }

        // The minus button resets an empty field to "1". Otherwise it lowers the count by one
        // while it is above 1; for example, 3 becomes 2, and 1 only shows a toast. Setting the
        // text fires the watcher below, which recomputes the total.
        findViewById<TextView>(R.id.activity_open_vip_cishu_minus).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString().length > 0){
                    if (findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString().toInt() > 1){
                        var p = findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString().toInt() -1
                        findViewById<EditText>(R.id.activity_open_vip_cishu_number).setText(p.toString())
                        // Moves the cursor to the end of the new text so further typing appends.
                        findViewById<EditText>(R.id.activity_open_vip_cishu_number).setSelection(findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString().length)
                    }else{
                        MyToastUtils.showLongToast("最少购买一次!")
                    }
                }else{
                    findViewById<EditText>(R.id.activity_open_vip_cishu_number).setText("1")
                    findViewById<EditText>(R.id.activity_open_vip_cishu_number).setSelection(findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString().length)
                }

            }
        })

        // The plus button mirrors the minus button, with an upper bound of 999: 998 becomes 999,
        // and 999 only shows a toast. An empty field is reset to "1".
        findViewById<TextView>(R.id.activity_open_vip_cishu_add).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString().length > 0){
                    if (findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString().toInt() < 999){
                        var p = findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString().toInt() +1
                        findViewById<EditText>(R.id.activity_open_vip_cishu_number).setText(p.toString())
                        findViewById<EditText>(R.id.activity_open_vip_cishu_number).setSelection(findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString().length)
                    }else{
                        MyToastUtils.showLongToast("一次最多购买999份!")
                    }
                }else{
                    findViewById<EditText>(R.id.activity_open_vip_cishu_number).setText("1")
                    findViewById<EditText>(R.id.activity_open_vip_cishu_number).setSelection(findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString().length)
                }
            }
        })

        // Recomputes the totals on every edit, including setText calls from the buttons and the
        // mode switch. An empty field blanks both labels but leaves App.goodsNumber and
        // App.payMoney as they were.
        findViewById<EditText>(R.id.activity_open_vip_cishu_number).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s?.toString()?.length!! > 0){
                    // Html.fromHtml renders the count inside a coloured font span.
                    findViewById<TextView>(R.id.activity_open_vip_buy_alltime).text = Html.fromHtml("可使用共<font color=\"#FA991B\">"+s.toString()+"份</font>")
                    // Computes a total only in count mode, after getSinglePack has filled
                    // singlePrice. In package mode only the count label changes.
                    if (singlePrice.length > 0){
                        var singleM = BigDecimal(singlePrice)
                        var sNum = BigDecimal(s.toString())
                        App.goodsNumber = s.toString().toInt()
                        // Rounds to one decimal place with the legacy int 4,
                        // BigDecimal.ROUND_HALF_UP. For example, 3 copies at "1.99" give 5.97,
                        // which becomes 6.0. The result stays in App.payMoney for the success
                        // events.
                        App.payMoney = sNum.multiply(singleM).setScale(1,4)
                        findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = App.payMoney.toString()

                    }


                }else{
                    findViewById<TextView>(R.id.activity_open_vip_buy_alltime).text = ""
                    findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // The purchase-mode switch clears the displayed totals and packId first, so no purchase
        // can go through until the new mode's data arrives.
        findViewById<RadioGroup>(R.id.activity_open_vip_radiogroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when(checkedId){
                    R.id.activity_open_vip_radiocishu->{
                        packId = ""
                        App.isSuperPack = false
                        findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = ""
                        findViewById<TextView>(R.id.activity_open_vip_buy_alltime).text = ""
                        // Resetting the count to "1" triggers the watcher. singlePrice is normally
                        // empty at this point, so only the count label updates until getSinglePack
                        // responds.
                        findViewById<EditText>(R.id.activity_open_vip_cishu_number).setText("1")

                        findViewById<LinearLayout>(R.id.activity_open_vip_rv_layout).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.activity_open_vip_cishu_layout).visibility = View.VISIBLE
                        showDialog()
                        // The response to this request sets packId, singlePrice and the App goods
                        // fields, which re-enables purchasing.
                        getSinglePack()

                        var map = HashMap<String,String>()
                        map.put("page","按次数购买")
                        // Records an analytics event for the switch to count mode through
                        // MobclickAgent.
                        MobclickAgent.onEvent(this@OpenVipActivity,"page_vip_number",map)
                    }
                    R.id.activity_open_vip_radiotc->{
                        App.isSuperPack = false
                        findViewById<LinearLayout>(R.id.activity_open_vip_rv_layout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.activity_open_vip_cishu_layout).visibility = View.GONE
                        findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = ""
                        findViewById<TextView>(R.id.activity_open_vip_buy_alltime).text = ""
                        // Clearing singlePrice stops the count watcher from producing totals while
                        // the package list is shown.
                        singlePrice = ""
                        packId = ""

                        hidden()
                        showDialog()
                        getPackageList()
                    }
                }
            }
        })

        // Keeps paytype in step with the checked payment button and moves the select mark to that
        // button.
        findViewById<RadioGroup>(R.id.activity_open_vip_typegroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when(checkedId){
                    R.id.activity_open_vip_weixin->{
                        paytype = "wechat"

                        MyUtils.setTextDrawable((findViewById<RadioButton>(R.id.activity_open_vip_weixin)),wechatDrawable,drawableRightSelect)
                        MyUtils.setTextDrawable((findViewById<RadioButton>(R.id.activity_open_vip_alipay)),aliDrawable,drawableRightNoSelect)
                    }
                    R.id.activity_open_vip_alipay->{
                        paytype = "alipay"

                        MyUtils.setTextDrawable((findViewById<RadioButton>(R.id.activity_open_vip_weixin)),wechatDrawable,drawableRightNoSelect)
                        MyUtils.setTextDrawable((findViewById<RadioButton>(R.id.activity_open_vip_alipay)),aliDrawable,drawableRightSelect)
                    }
                }
            }
        })

        // Both confirm buttons run the same sequence. Without a token, the login dialog opens.
        // Otherwise packId and then paytype must be set. Package mode (count block hidden) buys
        // quantity "1", and count mode sends the field text, which must not be empty.
        findViewById<TextView>(R.id.activity_open_vip_ok1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (mApp.token.length > 0){
                    if (packId.isEmpty()){
                        MyToastUtils.showToast("请先选择购买的套餐!")
                        return
                    }
                    if (paytype.isEmpty()){
                        MyToastUtils.showToast("请选择支付方式!")
                        return
                    }

                    if ((findViewById<LinearLayout>(R.id.activity_open_vip_cishu_layout)as LinearLayout).visibility == View.GONE){
                        showDialog()
                        getBuyInFor("1")
                    }else{
                        if ((findViewById<EditText>(R.id.activity_open_vip_cishu_number) as EditText).text.toString().length == 0){
                            MyToastUtils.showToast("请填写购买份数!")
                        }else{
                            showDialog()
                            getBuyInFor(findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString())
                        }
                    }


                }else{

                    showloginDialog()
                }

            }
        })

        // Same checks and request as ok1, for the confirm button in the default layout.
        findViewById<TextView>(R.id.activity_open_vip_ok).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                if (mApp.token.length > 0){
                    if (packId.isEmpty()){
                        MyToastUtils.showToast("请先选择购买的套餐!")
                        return
                    }
                    if (paytype.isEmpty()){
                        MyToastUtils.showToast("请选择支付方式!")
                        return
                    }

                    if ((findViewById<LinearLayout>(R.id.activity_open_vip_cishu_layout)as LinearLayout).visibility == View.GONE){
                        showDialog()
                        getBuyInFor("1")
                    }else{
                        if ((findViewById<EditText>(R.id.activity_open_vip_cishu_number) as EditText).text.toString().length == 0){
                            MyToastUtils.showToast("请填写购买份数!")
                        }else{
                            showDialog()
                            getBuyInFor(findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString())
                        }
                    }

                }else{
                    showloginDialog()
                }
            }
        })

        // Opens LookTextActivity with a "title" extra for the user agreement.
        findViewById<TextView>(R.id.activity_open_vip_tiaokuan).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@OpenVipActivity, LookTextActivity::class.java)
                intent.putExtra("title" , "用户协议")
                startActivity(intent)
            }

        })

        // The screen starts in package mode. The dialog shown here covers the first package-list
        // request, and the error path in getPackageList dismisses it.
        showDialog()
        getPackageList()

    }

    /**获取套餐列表*/
    fun getPackageList(){
        // Sends the app's package name as the channel, along with the token and appChannel.
        // onErrorReturn replaces an upstream failure with the PackageListErrorReturn item, so
        // failures also reach OpenVipPackageListConsumer, which receives this activity. The
        // doOnError placed after it receives exceptions thrown inside that consumer.
        var channel = AppUtils.getAppPackageName()
        ApiManage.getApi().getPackageList(mApp.token,mApp.appChannel,channel).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(PackageListErrorReturn)
            .doOnNext(OpenVipPackageListConsumer(this))
            .doOnError(object : Consumer<Throwable>{
                override fun accept(t: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }).subscribe()
    }

    /**
     * Takes the current year from a GMT+08:00 calendar and writes it into a calendar in the
     * default zone. For tag 1 it sets the month to January and returns that month's length, which
     * is 31. Any other tag returns 0.
     */
    fun date(tag: Int):Int{
        var calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"))
        val year = calendar.get(Calendar.YEAR)
        val calendar2 = Calendar.getInstance()
        calendar2.set(Calendar.YEAR,year)
        var days = 0
        if(tag == 1) {
            calendar2.set(Calendar.MONTH,0)
            days = calendar2.getActualMaximum(Calendar.DATE)
        }
        return days
    }

    fun modifiy(name:String){
    }

    fun getSinglePack(){
        // Requests the single-package entry for count mode. Any response, including the
        // SinglePackErrorReturn fallback, first dismisses the progress dialog.
        ApiManage.getApi().getSinglePackage(mApp.token).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(SinglePackErrorReturn)
            .doOnNext(object : Consumer<SinglePackageBean>{
                override fun accept(t: SinglePackageBean?) {
                    dismissDialog()
                    if (t != null){
                        if (t.code == 1){
                            if (t.data != null){
                                // The unit price is shown directly as the total because the count
                                // was just reset to "1", matching App.goodsNumber = 1 below.
                                singlePrice = t.data.price;
                                findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = singlePrice
                                App.payMoney = BigDecimal(singlePrice)

                                App.goodsId = t.data.id
                                App.goodsName = t.data.name
                                App.goodsNumber = 1
                                // Setting packId is what unblocks the confirm buttons in count
                                // mode.
                                packId = t.data.id
                            }else{
                                MyToastUtils.showToast("没有获取到套餐信息!")
                            }
                        }else{
                            // A non-1 code shows the server's message as a toast.
                            MyToastUtils.showToast(t.msg)
                        }
                    }else{
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            }).doOnError(object : Consumer<Throwable>{
                override fun accept(t: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }).subscribe()
    }

    /**
     * Sends packId, the quantity string, paytype, appChannel and the package name to buyPack. On
     * code 1 with data, the WeChat path first requires an installed and supported WeChat. Every
     * other paytype passes data.toString() to zhifubaoPay as the Alipay order string.
     */
    fun getBuyInFor(num: String){
        var channel = AppUtils.getAppPackageName()
        ApiManage.getApi().buyPack(packId,num,paytype,mApp.appChannel,channel).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(BuyPackErrorReturn)
            .doOnNext(object : Consumer<BuyPackBean>{
                override fun accept(t: BuyPackBean?) {
                    dismissDialog()
                    if (t != null){
                        if (t.code == 1){
                            if (t.data != null){
                                if (paytype == "wechat"){
                                    if (MyUtils.isWXAppInstalled()){
                                        if (MyUtils.isWXSupport()){
                                            // data.toString() must be JSON text that Gson can map
                                            // onto WechatBackInForBean. Its fields are copied one
                                            // by one into the SDK's PayReq.
                                            val bean = Gson().fromJson(t.data.toString(),WechatBackInForBean::class.java)
                                            val msgApi = mApp.msgApi

                                            val req = PayReq()
                                            req.appId = bean.appid
                                            req.partnerId = bean.partnerid
                                            req.prepayId = bean.prepayid
                                            req.packageValue = bean.mPackage
                                            req.nonceStr = bean.noncestr
                                            req.timeStamp = bean.timestamp
                                            req.sign = bean.sign

                                            // Only hands the request to WeChat through the
                                            // app-wide msgApi. mHandler below receives only the
                                            // Alipay outcome posted by zhifubaoPay.
                                            msgApi.sendReq(req)

                                        }else{
                                            MyToastUtils.showToast("当前微信版本不支持支付功能,请升级!")
                                        }
                                    }else{
                                        MyToastUtils.showToast("该设备没有安装微信!")
                                    }
                                }else{
                                    zhifubaoPay(t.data.toString())
                                }
                            }else{
                                MyToastUtils.showToast("获取支付信息失败!")
                            }
                        }else{
                            MyToastUtils.showToast(t.msg)
                        }
                    }else{
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            }).doOnError(object : Consumer<Throwable>{
                override fun accept(t: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }).subscribe()
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being built on the
     * main thread, so handleMessage runs there. It does not check msg.what, and it casts msg.obj
     * to the string map that payV2 returns.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val payResult = PayResult(msg.obj as Map<String, String>)
            payResult.result
            val resultStatus = payResult.resultStatus
            // Only result status "9000" counts as success. Any other status shows PayResult.memo
            // and logs the result.
            if (TextUtils.equals(resultStatus, "9000")) {
                MyToastUtils.showToast("支付成功")
                App.isVip = "1"
                // The events read App.payMoney and the goods fields before finish(). finish()
                // leads to onDestroy, which zeroes payMoney.
                EventBus.getDefault().post(MainEvent("updata",App.payMoney.toString(),"alibaba",App.goodsId,App.goodsName,App.goodsNumber))
                EventBus.getDefault().post(OrderRecordEvent("pay"))

                EventBus.getDefault().post(MyEvent("pay",App.goodsName))

                finish()

            } else {
                MyToastUtils.showToast(payResult.memo)
                MyLogUtils.testLog("支付失败"+payResult.toString())
            }
        }
    }

    fun zhifubaoPay(orderInfo: String){
        val runnable = Runnable {
            val alipay = PayTask(this@OpenVipActivity)
            // payV2 blocks until the payment flow ends, so it runs on a new thread, and its result
            // is handed to mHandler so that UI work happens on the main thread.
            val result = alipay.payV2(orderInfo, true)

            val msg = Message()
            msg.what = 1
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * Delivered on the main thread. "exit" closes the screen. "login" resumes the purchase the
     * user started before logging in, using the same packId, paytype and mode checks as the
     * confirm buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: OpenVipEvent){
        if (mainEvent.type == "exit"){
            finish()
        }else if(mainEvent.type == "login"){
            // The extra branch runs only when AdUtils.isPDFMaJia returns true and App.buySingPack
            // is not "0". It adds the check on the goods name before the usual purchase.
            if (AdUtils.isPDFMaJia(this@OpenVipActivity)){
                if (App.buySingPack != "0"){
                    if (packId.isEmpty()){
                        MyToastUtils.showToast("请先选择购买的套餐!")
                        return
                    }
                    if (paytype.isEmpty()){
                        MyToastUtils.showToast("请选择支付方式!")
                        return
                    }
                    // When the current goods name contains 天会员, the request is not sent. Matching
                    // entries are removed, the recommended package is selected instead, and the
                    // user has to confirm again.
                    if(App.goodsName.contains("天会员")){
                        MyToastUtils.showToast("你已购买过天会员请选择其它套餐!")
                        var pos = 0
                        // Uses an explicit iterator because removing inside a for-each loop over a
                        // MutableList throws ConcurrentModificationException.
                        var iterator = packList.iterator()
                        while (iterator.hasNext()){
                            if (iterator.next().name.contains("天会员")){
                                iterator.remove()
                            }
                        }
                        pos = 0
                        // Every entry with recommend "1" overwrites packId and the App goods
                        // fields, so the last match wins. If no entry matches, packId keeps its
                        // earlier value.
                        for (bean in packList){
                            when (bean.recommend) {
                                "1" -> {
                                    bean.ischeck = true
                                    packId = bean.id
                                    findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = bean.money
                                    App.payMoney = BigDecimal(bean.money)
                                    // Id "13" is the only id that turns App.isSuperPack on.
                                    if (bean.id == "13"){
                                        App.isSuperPack = true
                                    }
                                    App.goodsId = bean.id
                                    App.goodsName = bean.name
                                    App.goodsNumber = 1

                                    // Shows the chosen package's expdate inside a coloured font
                                    // span.
                                    findViewById<TextView>(R.id.activity_open_vip_buy_alltime).text = Html.fromHtml("购买至<font color=\"#FA991B\">"+bean.expdate+"</font>")

                                    modifiy(bean!!.name)
                                }
                            }
                            pos ++
                        }
                        // Redraws the whole list because removals shift positions and ischeck
                        // changed.
                        mAdapter?.notifyDataSetChanged()

                        return
                    }
                    // Same mode-dependent request as the confirm buttons: quantity "1" in package
                    // mode, or the field text in count mode.
                    if ((findViewById<LinearLayout>(R.id.activity_open_vip_cishu_layout)as LinearLayout).visibility == View.GONE){
                        showDialog()
                        getBuyInFor("1")
                    }else{
                        if ((findViewById<EditText>(R.id.activity_open_vip_cishu_number) as EditText).text.toString().length == 0){
                            MyToastUtils.showToast("请填写购买份数!")
                        }else{
                            showDialog()
                            getBuyInFor(findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString())
                        }
                    }
                }else{
                    if (packId.isEmpty()){
                        MyToastUtils.showToast("请先选择购买的套餐!")
                        return
                    }
                    if (paytype.isEmpty()){
                        MyToastUtils.showToast("请选择支付方式!")
                        return
                    }

                    if ((findViewById<LinearLayout>(R.id.activity_open_vip_cishu_layout)as LinearLayout).visibility == View.GONE){
                        showDialog()
                        getBuyInFor("1")
                    }else{
                        if ((findViewById<EditText>(R.id.activity_open_vip_cishu_number) as EditText).text.toString().length == 0){
                            MyToastUtils.showToast("请填写购买份数!")
                        }else{
                            showDialog()
                            getBuyInFor(findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString())
                        }
                    }
                }
            }else{
                // Outside the isPDFMaJia flavour, login always continues straight into the usual
                // purchase checks.
                if (packId.isEmpty()){
                    MyToastUtils.showToast("请先选择购买的套餐!")
                    return
                }
                if (paytype.isEmpty()){
                    MyToastUtils.showToast("请选择支付方式!")
                    return
                }

                if ((findViewById<LinearLayout>(R.id.activity_open_vip_cishu_layout)as LinearLayout).visibility == View.GONE){
                    showDialog()
                    getBuyInFor("1")
                }else{
                    if ((findViewById<EditText>(R.id.activity_open_vip_cishu_number) as EditText).text.toString().length == 0){
                        MyToastUtils.showToast("请填写购买份数!")
                    }else{
                        showDialog()
                        getBuyInFor(findViewById<EditText>(R.id.activity_open_vip_cishu_number).text.toString())
                    }
                }
            }

        }
    }

    /**
     * Zeroes App.payMoney when the screen is destroyed. The other App goods fields keep their last
     * values.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.payMoney = BigDecimal(0)
    }

}
