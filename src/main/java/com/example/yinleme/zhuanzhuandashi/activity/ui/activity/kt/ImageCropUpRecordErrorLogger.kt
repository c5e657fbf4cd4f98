/*
 * An RxJava error consumer that writes a fixed debug line under the tag upRecord and never reads
 * the throwable.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils

import io.reactivex.functions.Consumer

object ImageCropUpRecordErrorLogger : Consumer<Throwable>{
    override fun accept(t: Throwable) {
        MyLogUtils.d("upRecord", "更新结果的key2：")
    }
}
