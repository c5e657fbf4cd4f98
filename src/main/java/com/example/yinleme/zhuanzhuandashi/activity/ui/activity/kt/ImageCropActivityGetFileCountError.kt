/*
 * Maps any Throwable to a new default FileCountBean and drops the error, so callers receive a bean
 * rather than an exception.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

import io.reactivex.functions.Function

internal object ImageCropActivityGetFileCountError : Function<Throwable, FileCountBean> {
    override fun apply(throwable: Throwable): FileCountBean {
        return FileCountBean()
    }
}
