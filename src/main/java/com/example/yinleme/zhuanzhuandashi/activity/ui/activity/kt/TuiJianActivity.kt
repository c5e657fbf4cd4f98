/*
 * Shows the recommend-to-friends page. Its body is the tuijian_content format string with the
 * title_name string filled in, laid out by showSimplePage.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

/**
 * Recommend the app to friends (My tab).
 */
class TuiJianActivity : BaseActivity<BasePresent>() {

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSimplePage(getString(R.string.tuijian_title), getString(R.string.tuijian_content, getString(R.string.title_name)))
    }
}
