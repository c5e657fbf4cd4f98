/*
 * Opens the preview of one list item by handing its bean to the activity's goToYuLan when the view
 * is clicked.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean

class PreviewClickListener(private val converter: PiLiangItemConverter, private val bean: FileInForBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        converter.activity.goToYuLan(bean)
    }
}
