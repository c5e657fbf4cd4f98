package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

/**
 * Customer service (My tab): how to reach it.
 */
class CustomerServiceActivity : BaseActivity<BasePresent>() {

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_page)
        findViewById<View>(R.id.simple_page_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.simple_page_title).text = getString(R.string.kefu_title)
        findViewById<TextView>(R.id.simple_page_content).text = getString(R.string.kefu_content)
    }
}
