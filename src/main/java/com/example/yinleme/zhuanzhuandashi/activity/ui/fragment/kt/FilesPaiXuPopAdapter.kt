/*
 * Fills each sort-option row of a popup with the option's name and hands clicks to a
 * FilesPaiXuClickListener. That listener gets this adapter, the owning fragment, the list
 * currently held in the newPaiXuList cell, the row's item and its holder, so all selection logic
 * lives outside the adapter. The constructor must supply both the fragment and the cell before any
 * row binds.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean
import kotlin.jvm.internal.Ref

/**
 * Adapter for the sort (排序) popup list; each row shows a FilesPaiXuBean name.
 */
class FilesPaiXuPopAdapter : BaseQuickAdapter<FilesPaiXuBean, BaseViewHolder> {
    private var fragment: FilesFragment? = null
    /**
     * Holds the Ref.ObjectRef cell itself, not its element, so a later read sees whatever the cell
     * holds then.
     */
    private var newPaiXuList: Ref.ObjectRef<MutableList<FilesPaiXuBean>>? = null

    constructor(fragment: FilesFragment, newPaiXuList: Ref.ObjectRef<MutableList<FilesPaiXuBean>>, layoutResId: Int, data: List<FilesPaiXuBean>?) : super(layoutResId, data) {
        this.fragment = fragment
        this.newPaiXuList = newPaiXuList
    }


    /**
     * fragment and newPaiXuList are unwrapped with !! here. The list passed on is the one in the
     * cell at this bind, so rows already bound keep the earlier list until they are bound again.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesPaiXuBean?) {
        helper?.setText(R.id.item_files_type_list_text, item?.name)

        // A new listener is set on every bind and replaces the old one, so a recycled row acts on
        // its current item.
        helper?.itemView?.setOnClickListener(FilesPaiXuClickListener(this@FilesPaiXuPopAdapter, fragment!!, newPaiXuList!!.element, item, helper)
        )
    }
}
