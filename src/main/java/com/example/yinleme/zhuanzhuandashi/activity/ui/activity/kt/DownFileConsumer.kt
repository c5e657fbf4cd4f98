/*
 * Handles the server's reply to a request for a converted file's download address for one list
 * item of PiLiangActivity, then downloads the result and updates that item. accept picks one of
 * two paths: a non-empty fileurl is downloaded under its own file name, otherwise downloadurl is
 * downloaded as a zip named after the item's original file. Both paths start a download through
 * the shared DownLoadManager instance and register a listener. Its callbacks write the outcome
 * into the FileInForBean, refresh the adapter row and report to the activity. A null reply, a code
 * other than 1 or missing data all lead to the same failure handling, and nothing is downloaded.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Consumer
import java.io.File
import java.util.HashMap

/**
 * Bound to one activity, one list item bean and that item's view; the view is only passed on to
 * failHint so the failure is shown for this item.
 */
class DownFileConsumer(private val activity: PiLiangActivity, private val fileInForBean: FileInForBean, private val layout: View) : Consumer<DownFileInForBean> {

    override fun accept(downFileInForBean: DownFileInForBean?) {
        if (downFileInForBean != null) {
            // Only code 1 with data counts as a usable reply; any other code, or a null data
            // field, falls to the failure branch below.
            if (downFileInForBean.code == 1 && downFileInForBean.data != null) {
                // A non-empty fileurl means a single output file; an empty one means the result is
                // fetched from downloadurl as a zip archive.
                if(downFileInForBean.data.fileurl.length > 0) {

                    val newFileName = MyUtils.getUrlFileName(downFileInForBean.data.fileurl)
                    // Expects the name to contain a dot: the part before the last dot is the base
                    // name used for the clash-free name below.
                    val index = newFileName.lastIndexOf(".")
                    val fileNameLeft = newFileName.substring(0, index)
                    val type = MyUtils.getFileType(newFileName)
                    var newFilePath = App.APP_DOWN_PATH + newFileName
                    //这里可能出现一个bug，同名文件被保存到了同一个目录下，这样会导致打开的时候弹出不止一个文件，需要判断一下，如果已经存在文件的话，
                    // 就在后面拼接id和时间戳
                    if (File(newFilePath).exists()) {
                        // On a name clash the id and createtime are appended, e.g. base photo, id
                        // 42 and type png give photo_42_<createtime>.png in the same download
                        // folder, so an earlier result with the same name is kept.
                        val fileName = "${fileNameLeft}_${downFileInForBean.data.id}_${downFileInForBean.data.createtime}.$type"
                        newFilePath = App.APP_DOWN_PATH + fileName
                    }
                    // The target path and the source URL are handed to the shared manager;
                    // completion is reported to the listener registered next.
                    DownLoadManager.getInstance().startDown(newFilePath, downFileInForBean.data.fileurl)

                    DownLoadManager.getInstance().setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen {
                        // The path passed in by the manager shadows the outer newFilePath, so the
                        // bean stores and measures whatever path the manager reports.
                        override fun onSuccess(newFilePath: String?) {//保存路径，更新图库
                            // Cancels the activity's download disposable first, then marks the
                            // item done: full progress, status 2, result path, file key, download
                            // URL and the result's byte length.
                            activity.cancelDisposable(activity.getDownDisposable())
                            activity.setProgressNumber(360)//设置进度为100
                            // The progress is read back from the activity so the item and the
                            // activity hold the same number.
                            fileInForBean.setProgress(activity.getProgressNumber())
                            fileInForBean.setStatus(2)//转换成功
                            fileInForBean.setNewFilePath(newFilePath)
                            fileInForBean.setFilekey(downFileInForBean.data.file_key)
                            fileInForBean.setDownUrl(downFileInForBean.data.downloadurl)
                            fileInForBean.setNewSize(FileUtils.getFileLength(newFilePath))

                            MyLogUtils.testLog("index=" + fileInForBean.getMindex())
                            // Requires the bean's list index to be set, since the !! throws
                            // otherwise; only that one row is redrawn.
                            activity.mAdapter?.notifyItemChanged(fileInForBean.getMindex()!!)//刷新列表
                            activity.setStart(false)

                            //投放渠道的非会员，图片格式转换和压缩的结果保存到本地（搜狗渠道除外）
                            if (AdUtils.isTouFangChannel(activity)){
                                // Titles are matched as exact text, and the tag below is
                                // imagegeshi for the format-conversion title and imagecompress for
                                // the compression title; the record is keyed by the server's
                                // file_key and points at the downloaded path.
                                if (activity.getTitle_2() == "图片格式转换" || activity.getTitle_2() == "图片压缩") {
                                    if (App.isVip == "0") {
                                        val resultChannel = App.getApp().getAppChannel()
                                        if(!resultChannel.contains("搜狗")){
                                            //保存到本地数据库
                                            MyUtils.saveLocalData(downFileInForBean.data.file_key,if (activity.getTitle_2() == "图片格式转换") "imagegeshi" else "imagecompress",newFilePath)
                                        }
                                    }
                                }
                            }

                            // Status code 3 reports success for the activity's current file key;
                            // every failure path in this file reports 2 instead.
                            activity.upRecord("3", activity.getFileKey())

                            // The new file is registered with the gallery before getGoToFile
                            // continues the activity's flow.
                            MyUtils.updateGallery(activity, newFilePath)
                            activity.getGoToFile()
                        }

                        // The whole reply is serialized with Gson for the log, together with the
                        // exception text, so the failing address can be traced.
                        override fun onError(e: Throwable) {
                            val jsonData = Gson().toJson(downFileInForBean)
                            activity.upLog(jsonData, "下载文件错误==" + e.toString())

                            activity.upRecord("2", activity.getFileKey())
                            MyLogUtils.d("tag", "6")

                            activity.cancelDisposable(activity.getDownDisposable())
                            // failHint receives this item's view and bean so the failure is shown
                            // on the right row.
                            activity.failHint(layout, fileInForBean)

                            // An analytics event under the id click_error_event records the error
                            // kind, the current time in milliseconds and the tool title.
                            val event = HashMap<String, String>()
                            event["event"] = "下载文件错误"
                            event["time"] = System.currentTimeMillis().toString()
                            event["title"] = activity.getTitle_2()
                            MobclickAgent.onEvent(activity, "click_error_event", event)
                        }
                    })
                }else{
                    // For zip results the name comes from the item's original file rather than the
                    // URL: report.docx becomes report.zip, or report_42_<createtime>.zip if that
                    // file already exists; the original name must contain a dot.
                    val originalFileName = fileInForBean.getName()
                    val underline = originalFileName.lastIndexOf(".")
                    val fileName = originalFileName.substring(0, underline)
                    val newZipFilename = "$fileName.zip"
                    var newZipFilenamePath = App.APP_DOWN_PATH + newZipFilename

                    if (File(newZipFilenamePath).exists()){
                        //压缩包文件路径
                        val newFileName = "${fileName}_${downFileInForBean.data.id}_${downFileInForBean.data.createtime}.zip"
                        newZipFilenamePath = App.APP_DOWN_PATH+newFileName
                    }

                    // This branch downloads from downloadurl, because fileurl is empty here.
                    DownLoadManager.getInstance().startDown(newZipFilenamePath, downFileInForBean.data.downloadurl)

                    DownLoadManager.getInstance().setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen {
                        // Same completion steps as the single-file listener, except that here the
                        // gallery is updated before the success record is sent.
                        override fun onSuccess(newFilePath: String?) {
                            activity.cancelDisposable(activity.getDownDisposable())
                            activity.setProgressNumber(360)//设置进度为100
                            fileInForBean.setProgress(activity.getProgressNumber())
                            fileInForBean.setStatus(2)//转换成功
                            fileInForBean.setNewFilePath(newFilePath)
                            fileInForBean.setFilekey(downFileInForBean.data.file_key)
                            fileInForBean.setDownUrl(downFileInForBean.data.downloadurl)
                            fileInForBean.setNewSize(FileUtils.getFileLength(newFilePath))

                            MyLogUtils.testLog("index=" + fileInForBean.getMindex())
                            activity.mAdapter?.notifyItemChanged(fileInForBean.getMindex()!!)//刷新列表


                            activity.setStart(false)

                            //投放渠道的非会员，图片格式转换和压缩的结果保存到本地（搜狗渠道除外）
                            if (AdUtils.isTouFangChannel(activity)){
                                if (activity.getTitle_2() == "图片格式转换" || activity.getTitle_2() == "图片压缩") {
                                    if (App.isVip == "0") {
                                        val resultChannel = App.getApp().getAppChannel()
                                        if(!resultChannel.contains("搜狗")){
                                            //保存到本地数据库
                                            MyUtils.saveLocalData(downFileInForBean.data.file_key,if (activity.getTitle_2() == "图片格式转换") "imagegeshi" else "imagecompress", newFilePath)
                                        }
                                    }
                                }
                            }

                            MyUtils.updateGallery(activity, newFilePath)
                            activity.upRecord("3", activity.getFileKey())
                            activity.getGoToFile()
                        }

                        // Failure handling matches the single-file listener apart from the debug
                        // tag, which tells the two paths apart in the log.
                        override fun onError(e: Throwable) {
                            val jsonData = Gson().toJson(downFileInForBean)
                            activity.upLog(jsonData, "下载文件错误==" + e.toString())

                            activity.upRecord("2", activity.getFileKey())
                            MyLogUtils.d("tag", "11")

                            activity.cancelDisposable(activity.getDownDisposable())
                            activity.failHint(layout, fileInForBean)

                            val event = HashMap<String, String>()
                            event["event"] = "下载文件错误"
                            event["time"] = System.currentTimeMillis().toString()
                            event["title"] = activity.getTitle_2()
                            MobclickAgent.onEvent(activity, "click_error_event", event)
                        }

                    })
                }
            } else {
                // Reached when code is not 1 or data is null: nothing is downloaded, and the reply
                // is logged, reported with status 2 and shown as a failure for this item.
                val jsonData = Gson().toJson(downFileInForBean)
                activity.upLog(jsonData, "获取下载地址错误==数据为空")

                activity.upRecord("2", activity.getFileKey())
                MyLogUtils.d("tag", "7")

                activity.cancelDisposable(activity.getDownDisposable())
                activity.failHint(layout, fileInForBean)

                val event = HashMap<String, String>()
                event["event"] = "获取下载地址错误"
                event["time"] = System.currentTimeMillis().toString()
                event["title"] = activity.getTitle_2()
                MobclickAgent.onEvent(activity, "click_error_event", event)
            }
        } else {
            // A null reply takes the same failure steps; Gson serializes null as the text null, so
            // the log still gets an entry.
            val jsonData = Gson().toJson(downFileInForBean)
            activity.upLog(jsonData, "获取下载地址错误==数据为空")

            activity.upRecord("2", activity.getFileKey())
            MyLogUtils.d("tag", "8")

            activity.cancelDisposable(activity.getDownDisposable())
            activity.failHint(layout, fileInForBean)

            val event = HashMap<String, String>()
            event["event"] = "获取下载地址错误"
            event["time"] = System.currentTimeMillis().toString()
            event["title"] = activity.getTitle_2()
            MobclickAgent.onEvent(activity, "click_error_event", event)
        }
    }
}
