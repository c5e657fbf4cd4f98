/*
 * Shares one list item when its view is clicked, choosing the route by the activity's current tool
 * title.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager

class ShareClickListener(private val converter: PiLiangItemConverter, private val bean: FileInForBean) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Titles that FilesImageManager marks as local share the file directly; all others go
        // through the share dialog.
        if (FilesImageManager.getInstance().isLocal(converter.activity.getTitle_2())){
            converter.activity.localShare(bean)
        }else{
            converter.activity.showShareDialog(bean)
        }
    }
}
