/*
 * Maps a Throwable to a new MyBean and sets its code to 401 only when the error's text contains
 * "401", so callers can tell that case apart.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

import io.reactivex.functions.Function

internal object ImageCropActivityGetInforError : Function<Throwable, MyBean> {
    override fun apply(throwable: Throwable): MyBean {
        val bean = MyBean()
        if (throwable.toString().contains("401")) bean.code =
            401
        return bean
    }
}
