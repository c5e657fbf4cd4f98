/*
 * Consumer for a create-record BaseSocketBean result that accepts the bean and takes no action on
 * it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import io.reactivex.functions.Consumer

internal object ImageCropActivityCreateRecordSuccess : Consumer<BaseSocketBean> {
    override fun accept(bean: BaseSocketBean) {
    }
}
