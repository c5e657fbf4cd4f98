/*
 * Binds one FileInForBean to a batch row. The status code picks the label, the stored progress
 * fills the bar, and the preview and share buttons exist only for finished rows. Row state lives
 * in the beans that PiLiangActivity changes before it calls notifyItemChanged.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import android.widget.ProgressBar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean

/**
 * One row of the batch screen: file name, progress (0-360), status, and once done the preview and
 * share buttons.
 */
class PiLiangItemConverter(val activity: PiLiangActivity, data: MutableList<FileInForBean>) :
        BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_piliang, data) {
    override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
        if (helper == null || item == null) return
        helper.setText(R.id.item_piliang_name, item.name)
        // Progress is read as stored: 120 after upload, 240 after conversion.
        helper.getView<ProgressBar>(R.id.item_piliang_progress).progress = item.progress
        // Status 0 and any unknown code both show the waiting label.
        helper.setText(R.id.item_piliang_status, when (item.status) {
            1 -> "转换中..."
            2 -> "转换成功"
            3 -> "转换失败"
            else -> "等待转换"
        })
        // setGone shows the view when its flag is true and hides it otherwise, so both buttons
        // appear only at status 2.
        helper.setGone(R.id.item_piliang_yulan, item.status == 2)
        helper.setGone(R.id.item_piliang_share, item.status == 2)
        // Listeners are rebound on every bind, so a recycled row always acts on its current item.
        helper.getView<View>(R.id.item_piliang_yulan).setOnClickListener(PreviewClickListener(this, item))
        helper.getView<View>(R.id.item_piliang_share).setOnClickListener(ShareClickListener(this, item))
    }
}
