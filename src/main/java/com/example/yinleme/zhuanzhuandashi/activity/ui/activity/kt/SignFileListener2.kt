/*
 * Click handler for ImageSizeActivity: every click shows its dialog first and then calls
 * getService.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

/**
 * "Continue" button of the free-page hint: goes on with the service request.
 */
class SignFileListener2(private val activity: ImageSizeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showDialog()
        activity.getService()
    }
}
