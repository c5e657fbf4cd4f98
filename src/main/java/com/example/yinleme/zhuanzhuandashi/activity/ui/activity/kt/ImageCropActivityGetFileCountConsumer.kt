/*
 * Handles the file-count result on the image crop screen. It closes the loading dialog, stores
 * bean.getData() in App.mianfeiwenjian when the code is 1, and goes further only for mType "2".
 * There a user with a token goes on to getInfor, a user within the guest limits can reach
 * getService, and anyone else gets a VIP hint. Both tokenless paths reject files over 100 MB
 * first.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager

import io.reactivex.functions.Consumer

internal class ImageCropActivityGetFileCountConsumer(
    private val activity: ImageCropActivity,
    private val mType: String
) : Consumer<FileCountBean?> {

    override fun accept(bean: FileCountBean?) {
        // The dialog is dismissed first, so a null bean or a code other than 1 ends with no dialog
        // and no message.
        activity.dismissDialog()
        if (bean != null && bean.getCode() == 1) {
            App.mianfeiwenjian = bean.getData()
            if (mType == "2") {
                // For a tokenless user, both counters gate the free path. With App.youkecishu 3, a
                // stored youkecishu of 2 and a mianfeiwenjian of 2 pass, but a mianfeiwenjian of 3
                // does not.
                if (activity.mApp.token.length > 0) {
                    activity.showDialog()
                    activity.getInfor()
                } else if (activity.spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= App.youkecishu - 1) {
                    // 100 MB limit
                    if (FileUtils.getFileLength(activity.mBean?.path) > 104857600) {
                        activity.showDecodeHintDialog(
                            "您的文件大小已超过100M,<br />请选择其他文件。",
                            null,
                            null
                        )
                        return
                    }
                    if (AdUtils.isPDFMaJia(activity as Context)) {

                        activity.showDecodeHintDialog(
                            "非会员用户仅支持转换文档前${App.OtherFreePage}页,<br />如需转换全部内容请开通会员。",
                            {
                                val intent = Intent(activity as Context, OpenVipActivity::class.java)
                                activity.startActivity(intent)
                            },
                            {
                                activity.showDialog()
                                activity.getService()
                            })
                    } else {
                        activity.showDialog()
                        activity.getService()
                    }

                } else {
                    // The VIP hint is reported before the size check, so the report is sent even
                    // when the file is then rejected.
                    YouMengManager.getInstance().sendVipHint(activity as Context, activity.type)
                    if (FileUtils.getFileLength(activity.mBean?.path) > 104857600) {
                        activity.showDecodeHintDialog(
                            "您的文件大小已超过100M,<br />请选择其他文件。",
                            null,
                            null
                        )
                        return
                    }
                    activity.showVipHintDialog(activity.type)
                }
            }
        }
    }
}
