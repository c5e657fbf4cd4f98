/*
 * Watches the height field of the crop screen and, on the tab at position 1, redraws the crop view
 * at the typed width and height. It acts only while activity.heightFocus is set and checks the
 * value against heightImage. It then needs a non-empty width field and a true activity.panduan().
 * Only then does it clear the radio group, update the size label and post setDrawable with the
 * Bitmap held in bm.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.imageucrop.CropImageView
import com.example.yinleme.zhuanzhuandashi.widget.TabLayout

import kotlin.jvm.internal.Ref

class ImageCropActivityHeightWatcher(private val activity: ImageCropActivity, private val bm : Ref.ObjectRef<*>) : TextWatcher{

    override fun afterTextChanged(s: Editable) {
        // Any edit made while activity.heightFocus is false is ignored, including text set from
        // code.
        if(activity.heightFocus) {
            var selectPosition = activity.findViewById<TabLayout>(R.id.activity_image_crop_tab_layout).getSelectedTabPosition()
            if (selectPosition == 1 ) {
                if (s.toString().length > 0) {
                    // Text too long for an int, such as 99999999999, counts as too high. A height
                    // above heightImage shows a toast and stops, while an equal height is allowed.
                    if ((s.toString().toIntOrNull() ?: Int.MAX_VALUE) > activity.heightImage) {
                        MyToastUtils.showToast("高不能超过" + activity.heightImage)
                        return
                    }
                    if (activity.findViewById<EditText>(R.id.activity_image_crop_width).getText().toString().length > 0) {
                        if(activity.panduan()) {
                            // A typed size replaces any radio choice, so the group's check is
                            // cleared before the redraw.
                            activity.findViewById<RadioGroup>(R.id.activity_image_crop_xz_radiogroup).clearCheck()
                            var w = Integer.valueOf(activity.findViewById<EditText>(R.id.activity_image_crop_width).getText().toString())
                            var h = Integer.valueOf(activity.findViewById<EditText>(R.id.activity_image_crop_height).getText().toString())
                            // For example, width 300 and height 200 give a label ending in 300x200
                            // and the call setDrawable(bitmap, 300, 200).
                            activity.findViewById<TextView>(R.id.activity_image_crop_text).setText("当前宽高：" + w.toString() + "x" + h.toString())
                                // The new thread only posts to the view, so setDrawable runs on
                                // the UI thread, and bm.element must hold a Bitmap by then.
                                Thread(Runnable {
                                    activity.findViewById<CropImageView>(R.id.activity_image_crop_image).post {
                                        activity.findViewById<CropImageView>(R.id.activity_image_crop_image).setDrawable(bm.element as Bitmap, w, h)
                                    }
                                }).start()
                        }
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
