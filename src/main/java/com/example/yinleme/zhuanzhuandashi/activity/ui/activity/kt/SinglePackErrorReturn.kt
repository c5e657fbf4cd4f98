/*
 * Fits onErrorReturn on SinglePackageBean streams by mapping any throwable to a fresh bean whose
 * msg is the service-error text. The throwable is dropped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean

import io.reactivex.functions.Function

/**
 * Any throwable becomes an empty SinglePackageBean (code not 1) carrying the service-error text, which the
 * next consumer shows as its toast.
 */
internal object SinglePackErrorReturn : Function<Throwable, SinglePackageBean> {
    override fun apply(throwable: Throwable): SinglePackageBean {
        val bean = SinglePackageBean()
        bean.msg = "服务异常!"
        return bean
    }
}
