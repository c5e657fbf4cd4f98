/*
 * Shows one legal text chosen by the "title" intent extra, picking which string resource to load
 * and which phrases to rewrite from flags read through AdUtils. The whole flow runs once in
 * onCreate: size the status-bar spacer, wire the back button, set the title, fill the content
 * TextView, then enable link handling. Every content branch starts from getString and chains
 * String.replace calls, so each replacement works on the output of the one before it. Some
 * branches pass the result through Html.fromHtml, while others set the raw string.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

class LookTextActivity:BaseActivity<BasePresent>() {



    /**
     * Returns a plain BasePresent, which nothing in this screen calls into.
     */
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun  onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_text)
        val statusbar =
            findViewById<View>(R.id.layout_status_height)
        val mParams =
            statusbar.layoutParams
        // Sets the spacer's height to the status bar height so the page content starts below the
        // status bar.
        mParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.acitvity_look_text_back).setOnClickListener {
            finish()
        }
        // If the extra is missing, type is null, so no branch below matches and the content view
        // keeps what the layout gives it.
        val type = intent.getStringExtra("title")
        val text = findViewById<TextView>(R.id.acitvity_look_text_title)
        text.setText(type)
        // Branches that rewrite the text swap the default app name in the resource for this
        // title_name string.
        var stringright = getString(R.string.title_name)

        if (type == "用户协议") {
            // In Kotlin, && binds tighter than ||, so this reads as (isCADMaJia and Huawei and
            // checkTestData) or (isPDFMaJia and Huawei and checkTestData).
            if (AdUtils.isCADMaJia(this)&& AdUtils.isHuaWeiChannel() && AdUtils.checkTestData() || AdUtils.isPDFMaJia(this)&& AdUtils.isHuaWeiChannel() && AdUtils.checkTestData() ) {

                findViewById<TextView>(R.id.acitvity_look_text_content).setText(getString(R.string.xieyi).replace("转转大师PDF转换器", stringright).replace("本公司","我们"))
            } else {
                findViewById<TextView>(R.id.acitvity_look_text_content).setText(getString(R.string.xieyi).replace("转转大师PDF转换器", stringright))

            }

        } else if (type == "隐私政策")
        {
            if (AdUtils.isTuPianGeShi())
            {

                // The full company sentence is replaced before its address and name fragments.
                // Running the shorter replaces first would alter that sentence so the long pattern
                // no longer matches. The later calls then catch the same fragments wherever else
                // they appear.
                findViewById<TextView>(R.id.acitvity_look_text_content).setText(Html.fromHtml(getString(R.string.zhengce).replace("转转大师PDF转换器", stringright).replace("（1）某某甲企业，成立于2021年11月26日，公司地址：示例地址一，联系电话10000000001；如您想更详细了解我们的公司、平台，您可以通过本政策提供的联系方式或本应用内置的联系窗口，与我们取得联系。","（1）某某乙企业，成立于2018年11月29日，公司地址：示例地址二，联系电话10000000003；如您想更详细了解我们的公司、平台，您可以通过本政策提供的联系方式或本应用内置的联系窗口，与我们取得联系。").replace("示例地址一，联系电话10000000001","示例地址二，联系电话10000000003").replace("某某甲企业","某某乙企业")))

                    // On this channel, the text set just above is overwritten by the same chain
                    // plus one extra phrase, so two setText calls happen in a row.
                    if (AdUtils.isYingYongBaoChannel())
                    {

                        findViewById<TextView>(R.id.acitvity_look_text_content).setText(Html.fromHtml(getString(R.string.zhengce).replace("转转大师PDF转换器", stringright).replace("（1）某某甲企业，成立于2021年11月26日，公司地址：示例地址一，联系电话10000000001；如您想更详细了解我们的公司、平台，您可以通过本政策提供的联系方式或本应用内置的联系窗口，与我们取得联系。","（1）某某乙企业，成立于2018年11月29日，公司地址：示例地址二，联系电话10000000003；如您想更详细了解我们的公司、平台，您可以通过本政策提供的联系方式或本应用内置的联系窗口，与我们取得联系。").replace("示例地址一，联系电话10000000001","示例地址二，联系电话10000000003").replace("某某甲企业","某某乙企业").replace("设备硬件序列号）","设备硬件序列号）、获取运行中进程信息")))

                    }
            }
            else   if (AdUtils.isCADMaJia(this) && AdUtils.isHuaWeiChannel() && AdUtils.checkTestData())
            {
                // This text is shown as stored, with no app-name replacement.
                findViewById<TextView>(R.id.acitvity_look_text_content).setText(getString(R.string.cadzhengce))
            } else if (AdUtils.isPDFMaJia(this)){

               // Compares the title_name resource with a fixed literal, so this path depends on
               // which string resources are packaged into the build.
               if(resources.getString(R.string.title_name) =="图片格式转换手机版" && AdUtils.isHuaWeiChannel()) {
                findViewById<TextView>(R.id.acitvity_look_text_content).setText(getString(R.string.zhengce).replace("转转大师PDF转换器", stringright).replace("张三","某某甲企业"))
               } else {
                findViewById<TextView>(R.id.acitvity_look_text_content).setText(getString(R.string.cadzhengce).replace("转转大师CAD转换",stringright).replace("张三","李四"))
                // When true, the text just set is replaced by the same chain with one more
                // sentence swapped.
                if (AdUtils.isViVoChannel())
                {
                    findViewById<TextView>(R.id.acitvity_look_text_content).setText(getString(R.string.cadzhengce).replace("转转大师CAD转换",stringright).replace("张三","李四").replace("本协议约定李四与用户之间关于软件或服务的权利义务。如果您有其他问题和建议，请告知我们。","示例地址一"))

                }
               }
            } else if (AdUtils.isImageGeShiMaJia(this)) {

                    findViewById<TextView>(R.id.acitvity_look_text_content).setText(Html.fromHtml(getString(R.string.zhengce).replace("转转大师PDF转换器", stringright).replace("某某甲企业","某某丙企业")))

            } else if (AdUtils.isPhoneImageGeShiMaJia(this)) {

                // The Huawei path runs a longer chain than the other path. It also swaps "张三" and
                // the account-cancellation steps, and it matches the company sentence without its
                // leading "（1）".
                if (AdUtils.isHuaWeiChannel())
                {
                    findViewById<TextView>(R.id.acitvity_look_text_content).setText(Html.fromHtml(getString(R.string.zhengce).replace("转转大师PDF转换器", stringright).replace("张三","某某甲企业").replace("2022年2月21日","2021年05月24日").replace("2022年3月1日","2021年10月01日").replace("某某甲企业，成立于2021年11月26日，公司地址：示例地址一，联系电话10000000001；如您想更详细了解我们的公司、平台，您可以通过本政策提供的联系方式或本应用内置的联系窗口，与我们取得联系","某某甲企业，成立于2013年10月23日，公司地址：示例地址一，联系电话10000000002；如您想更详细了解我们的公司、平台，您可以通过本政策提供的联系方式或本应用内置的联系窗口，与我们取得联系").replace("进入APP切换至我的页面，点击头像进入个人信息页面，在个人信息页面点击页面下方的注销账号按钮进行账号注销操作。","点击我的页面的个人信息，进入个人信息页面，点击页面下方的注销账号进行账号注销。").replace("示例地址一，联系电话10000000001","示例地址一，联系电话10000000002")))

                }
                else
                findViewById<TextView>(R.id.acitvity_look_text_content).setText(Html.fromHtml(getString(R.string.zhengce).replace("转转大师PDF转换器", stringright).replace("2022年2月21日","2021年05月24日").replace("2022年3月1日","2021年10月01日").replace("（1）某某甲企业，成立于2021年11月26日，公司地址：示例地址一，联系电话10000000001；如您想更详细了解我们的公司、平台，您可以通过本政策提供的联系方式或本应用内置的联系窗口，与我们取得联系。","（1）某某甲企业，成立于2013年10月23日，公司地址：示例地址一，联系电话10000000002；如您想更详细了解我们的公司、平台，您可以通过本政策提供的联系方式或本应用内置的联系窗口，与我们取得联系。").replace("10000000001","10000000002")))

            }   else {

                findViewById<TextView>(R.id.acitvity_look_text_content).setText(Html.fromHtml(getString(R.string.zhengce).replace("转转大师PDF转换器", stringright)))

        }


        } else if (type == "注销协议")
        {
            // In both Huawei test-data cases, the full app name is swapped first and every
            // remaining short name prefix is then deleted. Deleting the prefix first would break
            // the longer match.
            if (AdUtils.isCADMaJia(this) && AdUtils.isHuaWeiChannel() && AdUtils.checkTestData())
            {
                findViewById<TextView>(R.id.acitvity_look_text_content).setText(getString(R.string.logout).replace("转转大师PDF转换器", stringright).replace("转转大师",""))
            } else if (AdUtils.isPDFMaJia(this) && AdUtils.isHuaWeiChannel()&& AdUtils.checkTestData()){
                findViewById<TextView>(R.id.acitvity_look_text_content).setText(getString(R.string.logout).replace("转转大师PDF转换器", stringright).replace("转转大师",""))

            } else
            {
                findViewById<TextView>(R.id.acitvity_look_text_content).setText(getString(R.string.logout).replace("转转大师PDF转换器", stringright))

            }


        }

        var textview = findViewById<TextView>(R.id.acitvity_look_text_content)
        // LinkMovementMethod only acts on clickable spans, so links become tappable only for text
        // built with Html.fromHtml. Raw strings set by the other branches carry no spans.
        textview.setMovementMethod(LinkMovementMethod.getInstance()) //开启Html的Url功能


    }
}
