/*
 * An RxJava success consumer that writes a fixed key1 debug line under the tag upRecord and never
 * reads the received bean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils

import io.reactivex.functions.Consumer

object ImageCropUpRecordSuccessLogger : Consumer<BaseSocketBean>{
    override fun accept(t: BaseSocketBean) {
        MyLogUtils.d("upRecord", "更新结果的key1：")
    }
}
