/*
 * Reads owner.activity and owner.bm only when run, then does the redraw at once on the calling
 * thread through ImageCropActivityDrawRunnable.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

/**
 * Redraws the crop box at the typed size w x h, from the click listener's screen and bitmap.
 */
class CropSizeRunnable(private val owner: ImageCropClickListener, private val w: Int, private val h: Int) : Runnable {
    override fun run() {
        ImageCropActivityDrawRunnable(ImageCropDrawTarget(owner.activity, owner.bm), w, h).run()
    }
}
