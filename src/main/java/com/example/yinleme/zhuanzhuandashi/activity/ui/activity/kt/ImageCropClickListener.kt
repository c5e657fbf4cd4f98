/*
 * Handles a click that crops to a typed size. It checks that the width and height fields both hold
 * text and that the activity's panduan() returns true. It then shows the new size and hands the
 * cropping to CropSizeRunnable on a new thread.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.example.yinleme.zhuanzhuandashi.R

import kotlin.jvm.internal.Ref

class ImageCropClickListener(
    val activity: ImageCropActivity,
    val bm: Ref.ObjectRef<Bitmap>
) : View.OnClickListener {
    override fun onClick(v: View) {
        when {
            // An empty field stops the click with a toast. Width is checked first, so only one
            // toast shows even when both fields are empty.
            activity.findViewById<EditText>(R.id.activity_image_crop_width).text.isEmpty() ->
                Toast.makeText(activity, "请输入裁剪宽高", Toast.LENGTH_SHORT).show()
            activity.findViewById<EditText>(R.id.activity_image_crop_height).text.isEmpty() ->
                Toast.makeText(activity, "请输入裁剪宽高", Toast.LENGTH_SHORT).show()
            else -> {
                if(activity.panduan()) {
                    // Clears the size choice in the radio group before the typed size is applied.
                    activity.findViewById<RadioGroup>(R.id.activity_image_crop_xz_radiogroup)
                        .clearCheck()
                    val widthS: Int =
                        activity.findViewById<EditText>(R.id.activity_image_crop_width).text.toString().toInt()
                    val heightS: Int =
                        activity.findViewById<EditText>(R.id.activity_image_crop_height).text.toString().toInt()
                    // For width 640 and height 480 the label reads 当前宽高：640x480.
                    activity.findViewById<TextView>(R.id.activity_image_crop_text).text =
                        "当前宽高：" + widthS.toString() + "x" + heightS.toString()
                    // Crop to the entered size off the UI thread
                    Thread(CropSizeRunnable(this, widthS, heightS)).start()
                }
            }
        }
    }
}
