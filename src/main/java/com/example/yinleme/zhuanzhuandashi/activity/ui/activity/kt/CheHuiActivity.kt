/*
 * A static text page: showSimplePage from BaseActivity shows the chehui_title and chehui_content
 * resources, so the wording lives only in those resources.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

/**
 * Withdrawing consent to the privacy policy (My tab): how to do it.
 */
class CheHuiActivity : BaseActivity<BasePresent>() {

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSimplePage(getString(R.string.chehui_title), getString(R.string.chehui_content))
    }
}
