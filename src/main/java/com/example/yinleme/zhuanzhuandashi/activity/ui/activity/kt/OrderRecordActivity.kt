/*
 * Shows the order-record page. The body is the member lines that PersonalInforActivity.userText
 * builds from this screen's intent extras, with the phone line left out. showSimplePage lays it
 * out under a title from resources.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

/**
 * Order records (My tab): shows the member state MyFragment hands it (name, isVip, vipTime,
 * vipTimeText, head, packName).
 */
class OrderRecordActivity : BaseActivity<BasePresent>() {

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSimplePage(getString(R.string.order_title), PersonalInforActivity.userText(intent, false))
    }
}
