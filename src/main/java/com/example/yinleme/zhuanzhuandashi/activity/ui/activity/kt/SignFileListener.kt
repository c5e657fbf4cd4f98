/*
 * Click handler bound to an ImageSizeActivity: each click starts OpenVipActivity from that
 * activity, and the clicked view is ignored.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.view.View

/**
 * "Open VIP" button of the free-page hint: opens the membership screen.
 */
class SignFileListener(private val activity: ImageSizeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, OpenVipActivity::class.java))
    }
}
