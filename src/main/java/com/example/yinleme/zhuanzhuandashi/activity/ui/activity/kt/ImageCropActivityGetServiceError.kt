/*
 * Maps any Throwable to a new default ServiceAddressBean and drops the error, so callers receive a
 * bean rather than an exception.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

import io.reactivex.functions.Function

internal object ImageCropActivityGetServiceError : Function<Throwable, ServiceAddressBean> {
    override fun apply(throwable: Throwable): ServiceAddressBean {
        return ServiceAddressBean()
    }
}
