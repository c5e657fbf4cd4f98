/*
 * Maps every throwable to a new BaseSocketBean built with no arguments, so a default value
 * replaces the error.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import io.reactivex.functions.Function

object ImageSignCreateRecordErrorMapper : Function<Throwable, BaseSocketBean>{
    override fun apply(t: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
