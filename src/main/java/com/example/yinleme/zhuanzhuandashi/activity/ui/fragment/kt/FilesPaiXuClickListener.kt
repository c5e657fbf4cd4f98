/*
 * Handles a tap on one row of the sort popup. It sets that row's sort direction, relabels the row
 * and stores the direction and sort code on FilesFragment. It then closes the popup and reloads
 * from the first page. The row is found by viewHolder.layoutPosition, which indexes both
 * newPaiXuList and fragment.paixuCodeList, so the two lists must stay in the same order.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean

class FilesPaiXuClickListener internal constructor(
    private val adapter: BaseQuickAdapter<*, *>,
    private val fragment: FilesFragment,
    private val newPaiXuList: MutableList<FilesPaiXuBean>,
    private val item: FilesPaiXuBean?,
    private val viewHolder: BaseViewHolder?
) : View.OnClickListener {
    override fun onClick(view: View?) {

        // 如果该选项尚未设置排序方向
        if (item?.dec == "") {
            fragment.orderway = "desc"
            if (item?.name!!.contains("时间")) {
                newPaiXuList[viewHolder?.layoutPosition!!]?.name = "按时间(升序)"
            } else if (item.name!!.contains("大小")) {
                newPaiXuList[viewHolder?.layoutPosition!!]?.name = "按大小(升序)"
            } else {
                newPaiXuList[viewHolder?.layoutPosition!!]?.name = "按名称(升序)"
            }
        } else if (item?.dec == "desc") {
            //如果该选项当前为降序
            fragment.orderway = "asc"
            if (item?.name!!.contains("时间")) {
                newPaiXuList.get(viewHolder?.layoutPosition!!)?.name = "按时间(降序)"
            } else if (item?.name!!.contains("大小")) {
                newPaiXuList.get(viewHolder?.layoutPosition!!)?.name = "按大小(降序)"
            } else {
                newPaiXuList.get(viewHolder?.layoutPosition!!)?.name = "按名称(降序)"
            }
        } else {
            fragment.orderway = "desc"
            if (item?.name!!.contains("时间")) {
                newPaiXuList.get(viewHolder?.layoutPosition!!)?.name = "按时间(升序)"
            } else if (item?.name!!.contains("大小")) {
                newPaiXuList.get(viewHolder?.layoutPosition!!)?.name = "按大小(升序)"
            } else {
                newPaiXuList.get(viewHolder?.layoutPosition!!)?.name = "按名称(升序)"
            }
        }
        // Only the tapped row's dec changes; other rows keep the direction they had.
        fragment.orderby = fragment.paixuCodeList[viewHolder?.layoutPosition!!]
        newPaiXuList.get(viewHolder?.layoutPosition!!)?.dec = fragment.orderway
        //更新adapter数据
        adapter.notifyDataSetChanged()
        fragment.paixugPop?.dismiss()
        // Paging is reset to page 1 with isLoadMore false before the dialog is shown and getList
        // runs.
        fragment.page = 1
        fragment.isLoadMore = false
        fragment.showDialog()
        fragment.getList()
    }


}
