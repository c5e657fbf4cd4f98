/*
 * Accepts a throwable and does nothing with it, so the error is dropped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object ImageSignCreateRecordErrorIgnorer : Consumer<Throwable>{
    override fun accept(t: Throwable) {
    }
}
