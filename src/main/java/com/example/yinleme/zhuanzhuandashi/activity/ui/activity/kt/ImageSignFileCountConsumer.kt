/*
 * Handles a file-count response for ImageSizeActivity. On code 1 it stores the count in
 * App.mianfeiwenjian, and it decides the next step only when the type is "2". Users with a token
 * have their info fetched. Users with no token who are under both guest limits go on to conversion
 * or to a page-limit hint, and all others get a VIP hint.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager

import io.reactivex.functions.Consumer

class ImageSignFileCountConsumer(
    private val activity: ImageSizeActivity,
    private val mType: String
) : Consumer<FileCountBean?> {
    @Throws(Exception::class)
    override fun accept(fileCountBean: FileCountBean?) {
        // The dialog is dismissed first, so it closes even when the bean is null or the code is
        // not 1.
        activity.dismissDialog()
        if (fileCountBean != null) {
            if (fileCountBean.code == 1) {
                App.mianfeiwenjian = fileCountBean.data
                if (mType == "2") {
                    val mApp = activity.mApp
                    if (mApp!!.token.isNotEmpty()) {
                        activity.showDialog()
                        activity.getInfor()
                    } else if (activity.spUtils.getInt("youkecishu", 0) < App.youkecishu && App.mianfeiwenjian <= App.youkecishu - 1) {
                        // This is the guest path. The stored use count is below App.youkecishu and
                        // mianfeiwenjian is at most youkecishu - 1; with a limit of 3, counts 0 to
                        // 2 pass. Files over 104,857,600 bytes are refused.
                        if (FileUtils.getFileLength(activity.mBean?.path) > 100 * 1024 * 1024) {
                            activity.showDecodeHintDialog(
                                "您的文件大小已超过100M,<br />请选择其他文件。",
                                null,
                                null
                            )
                            return
                        }
                        // When isPDFMaJia is true, direct conversion is replaced by a hint about
                        // the App.OtherFreePage page limit.
                        if (AdUtils.isPDFMaJia(activity)) {
                            activity.showDecodeHintDialog(
                                "非会员用户仅支持转换文档前" + App.OtherFreePage + "页,<br />如需转换全部内容请开通会员。",
                                SignFileListener(activity),
                                SignFileListener2(activity)
                            )
                        } else {
                            activity.showDialog()
                            activity.getService()
                        }
                    } else {
                        // The VIP event is sent before the size check, so it fires even for files
                        // over 100 MB.
                        YouMengManager.getInstance()
                            .sendVipHint(activity, activity.type)
                        if (FileUtils.getFileLength(activity.mBean?.path) > 100 * 1024 * 1024) {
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
}
