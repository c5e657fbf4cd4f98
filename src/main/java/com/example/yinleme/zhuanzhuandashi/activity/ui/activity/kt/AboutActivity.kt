package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

/**
 * About (My tab, 关于我们): the app name and the installed version.
 */
class AboutActivity : BaseActivity<BasePresent>() {

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_page)
        findViewById<View>(R.id.simple_page_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.simple_page_title).text = getString(R.string.about_title)
        findViewById<TextView>(R.id.simple_page_content).text = getString(R.string.about_content, getString(R.string.title_name), AppUtils.getAppVersionName())
    }
}
