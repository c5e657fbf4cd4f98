/*
 * Consumer for create-record errors that accepts the Throwable and takes no action.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import io.reactivex.functions.Consumer

internal object ImageCropActivityCreateRecordFailure : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
