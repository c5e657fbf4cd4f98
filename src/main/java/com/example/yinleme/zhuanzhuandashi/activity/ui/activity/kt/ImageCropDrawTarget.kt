package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

/**
 * Holds what the crop redraw needs: the screen and the bitmap holder (element = Bitmap).
 */
class ImageCropDrawTarget(val activity: ImageCropActivity, val bm: Ref.ObjectRef<*>)
