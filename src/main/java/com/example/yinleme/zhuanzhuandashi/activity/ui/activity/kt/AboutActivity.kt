/*
 * Shows a fixed page through BaseActivity's showSimplePage, with its title and text taken from
 * string resources.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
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
        // about_content is formatted with two arguments in this order: the app name from
        // title_name, then the installed version name from AppUtils.
        showSimplePage(getString(R.string.about_title), getString(R.string.about_content, getString(R.string.title_name), AppUtils.getAppVersionName()))
    }
}
