/*
 * Fits onErrorReturn on PackageListBean streams by mapping any throwable to a fresh bean with the
 * service-error msg. The throwable itself is dropped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean

import io.reactivex.functions.Function

/**
 * Any throwable becomes an empty PackageListBean (code not 1) carrying the service-error text, which the
 * next consumer shows as its toast.
 */
internal object PackageListErrorReturn : Function<Throwable, PackageListBean> {
    override fun apply(throwable: Throwable): PackageListBean {
        val bean = PackageListBean()
        bean.msg = "服务异常!"
        return bean
    }
}
