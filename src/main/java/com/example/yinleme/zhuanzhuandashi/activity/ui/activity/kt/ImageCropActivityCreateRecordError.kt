/*
 * Maps any Throwable to a new default BaseSocketBean and drops the error, so callers get a bean
 * instead of an exception.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import io.reactivex.functions.Function

internal object ImageCropActivityCreateRecordError : Function<Throwable, BaseSocketBean> {
    override fun apply(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
