/*
 * Applies the file type chosen in the type popup. It shows typeName on fragment_files_type and
 * takes file_type from fragment.typeCodeList at the row's layout position. It then closes the
 * popup and reloads from page 1.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R

class FilesTypeClickListener internal constructor(
    private val fragment: FilesFragment,
    private val typeName: String,
    private val viewHolder: BaseViewHolder?
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val type = fragment.view!!.findViewById<TextView>(R.id.fragment_files_type)
        type.text = typeName
        // typeCodeList must be ordered like the popup rows, since layoutPosition indexes it
        // directly.
        fragment.file_type = fragment.typeCodeList[viewHolder?.layoutPosition!!]
        fragment.leixingPop?.dismiss()
        fragment.page = 1
        fragment.isLoadMore = false
        fragment.showDialog()
        fragment.getList()
    }

}
