/*
 * Its Throwable-to-value shape fits RxJava's onErrorReturn, so a failed request reaches the
 * success consumer as an ordinary bean and the throwable itself is dropped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean

import io.reactivex.functions.Function

/**
 * Any throwable becomes an empty BuyPackBean (code not 1) carrying the service-error text, which the
 * next consumer shows as its toast.
 */
internal object BuyPackErrorReturn : Function<Throwable, BuyPackBean> {
    override fun apply(throwable: Throwable): BuyPackBean {
        val bean = BuyPackBean()
        bean.msg = "服务异常!"
        return bean
    }
}
