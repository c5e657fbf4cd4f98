/*
 * Runnable that redraws the crop view. run uses the view's post to queue a setDrawable call with
 * the Bitmap in parent.bm at w by h, so run itself can be called from a worker thread.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.utils.imageucrop.CropImageView

class ImageCropActivityDrawRunnable(private val parent: ImageCropDrawTarget, private val w: Int, private val h: Int) : Runnable{
    override fun run() {
       parent.activity.findViewById<CropImageView>(R.id.activity_image_crop_image).post {
           parent.activity.findViewById<CropImageView>(R.id.activity_image_crop_image).setDrawable(parent.bm.element as Bitmap, w,h)
       }
    }
}
