/*
 * Binds each document-tool MenuInforBean to a grid tile. Each tile gets the item's name as its
 * label, the same icon as every other tile, and a click listener that holds the item in a new Ref.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean
import kotlin.jvm.internal.Ref

/**
 * The Home tab's document-tool grid. Each tile opens HomeDocumentToolClickListener.
 */
class HomeDocumentToolAdapter(val fragment: HomeFragment, layoutResId: Int, data: MutableList<MenuInforBean>) :
    BaseQuickAdapter<MenuInforBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: MenuInforBean?) {
        // Each bind makes a new Ref and a new listener. A recycled row's old listener is replaced,
        // so it never acts on an item it showed before.
        val bean = Ref.ObjectRef<MenuInforBean>()
        bean.element = item
        helper!!.setText(R.id.item_home_menu_name, item!!.name)
        helper.setImageResource(R.id.item_home_menu_icon, R.drawable.home_menu_icon2)
        helper.itemView.setOnClickListener(HomeDocumentToolClickListener(this, bean))
    }
}
