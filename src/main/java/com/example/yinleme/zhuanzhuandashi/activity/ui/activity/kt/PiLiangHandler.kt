/*
 * Finishes one item of a locally processed batch job on the thread this Handler was created on,
 * driven by a message whose obj is the item's FileInForBean. Only what 1 is handled: the
 * compression disposable is cancelled, and the activity's isSuccess flag chooses between success
 * and failure. On success the item is marked done and its row refreshed, the activity's save path
 * is saved and added to the gallery, status 3 is reported and DelayedTask runs after 1.5 seconds.
 * On failure the hint is shown and status 2 is reported.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Handler
import android.os.Message
import android.view.View
import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

class PiLiangHandler(private val activity: PiLiangActivity) : Handler() {
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        // The cast runs before the what check, so every message sent here must carry a
        // FileInForBean.
        val bean = msg?.obj as FileInForBean
        if (msg.what == 1) {
            activity.cancelDisposable(activity.getYasuoDisposable())
            if (activity.isSuccess) {
                activity.setProgressNumber(360)//设置进度为100
                bean.setProgress(activity.getProgressNumber())
                bean.setStatus(2)
                // The result is local, so the bean's own key becomes its file key and the download
                // URL is left empty.
                bean.setFilekey(bean.getKey())
                bean.setDownUrl("")
                bean.setNewSize(FileUtils.getFileLength(bean.getNewFilePath()))
                MyLogUtils.testLog("index=" + bean.getMindex())
                activity.mAdapter?.notifyItemChanged(bean.getMindex()!!)//刷新列表
                activity.setStart(false)
                activity.modifyprogressbar()

                //投放渠道的非会员，图片格式转换和压缩的结果保存到本地
                if (AdUtils.isTouFangChannel(activity)){
                    if (activity.getTitle_2() == "图片格式转换" || activity.getTitle_2() == "图片压缩") {
                        if (App.isVip == "0") {
                            //判断不是搜狗渠道
                            val resultChannel = App.getApp().getAppChannel()
                            if(!resultChannel.contains("搜狗")){
                                //保存到本地数据库
                                MyUtils.saveLocalData(bean.getFilekey(),if (activity.getTitle_2() == "图片格式转换") "imagegeshi" else "imagecompress",activity.getSavePath())
                            }
                        }
                    }
                }

                // Gallery and local record use the activity's save path, while the size above is
                // taken from the bean's new file path.
                MyUtils.updateGallery(activity, activity.getSavePath())
                activity.upRecord("3", bean.getKey())

                //延时1.5秒再执行后续任务
                Handler().postDelayed(DelayedTask(activity), 1500)
            } else {
                // A fresh View is passed because no item view is at hand in this handler.
                activity.failHint(View(activity), bean)
                activity.modifyprogressbar()
                //处理失败结果到服务器
                activity.upRecord("2", bean.getKey())
            }
        }
    }
}
