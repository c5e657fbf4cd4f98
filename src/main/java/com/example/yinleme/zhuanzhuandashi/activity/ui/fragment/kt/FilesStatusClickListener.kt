/*
 * Applies the status chosen in the status popup. It takes the code at the row's layout position
 * from fragment.statusCodeList as isread and shows the row's name on the fragment_files_status
 * CheckBox. It then closes the popup and reloads from page 1 with isLoadMore cleared.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean

class FilesStatusClickListener internal constructor(private val fragment: FilesFragment, private val viewHolder: BaseViewHolder?, private val item: FilesPaiXuBean?) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.isread = fragment.statusCodeList[viewHolder?.layoutPosition!!]
        //改变文字
        val status = fragment.view!!.findViewById<CheckBox>(R.id.fragment_files_status)
        status.text = item?.name
        fragment.statusPop?.dismiss()
        fragment.page = 1
        fragment.isLoadMore = false
        fragment.showDialog()
        fragment.getList()
    }

}
