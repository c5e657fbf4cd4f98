/*
 * Binds each image-tool MenuInforBean to a grid tile with its name and a shared icon. The tile's
 * click action is chosen by its type.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean
import kotlin.jvm.internal.Ref

/**
 * The Home tab's image-tool grid. Each tile opens HomeImageToolClickListener; 图片裁剪 and
 * 图片尺寸修改, which that listener does not name, go straight to the image picker.
 */
class HomeImageToolAdapter(val fragment: HomeFragment, layoutResId: Int, data: MutableList<MenuInforBean>) :
    BaseQuickAdapter<MenuInforBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: MenuInforBean?) {
        // Each bind makes a new Ref, so the listener set below is tied to this item only.
        val bean = Ref.ObjectRef<MenuInforBean>()
        bean.element = item
        helper!!.setText(R.id.item_home_menu_name, item!!.name)
        helper.setImageResource(R.id.item_home_menu_icon, R.drawable.home_menu_icon)
        // Matched by type, not name, so these two tiles never reach HomeImageToolClickListener. A
        // rename keeps the picker; a changed type sends the tile into the listener's name checks.
        if (item.type == "imagecrop" || item.type == "imagesize") {
            helper.itemView.setOnClickListener {
                fragment.mActivity?.showSelectXiangCeDialog(item.name)
            }
        } else {
            helper.itemView.setOnClickListener(HomeImageToolClickListener(this, bean))
        }
    }
}
