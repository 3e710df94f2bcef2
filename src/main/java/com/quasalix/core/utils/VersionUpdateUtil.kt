/*
 * Offers an app update through a dialog, downloads the APK on a background thread and opens the
 * system installer for it. Tapping the dialog's update button starts the download and opens a
 * progress dialog; the worker thread sends progress to the private handler, which updates that
 * dialog. Once the file is ready, installation is posted to the main looper. The shared flag
 * updating stops a second download from starting, and percent holds the last integer progress
 * sent. installApk only opens the installer for an archive that the package manager can parse.
 */
package com.quasalix.core.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CoreConfig
import com.quasalix.core.ui.widget.DownLoadProgressDialog
import cz.msebera.android.httpclient.client.methods.HttpGet
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Description 版本更新相关的Util
 *
 */
object VersionUpdateUtil {

    /**
     * Created on each tap of the update button and read by mHandler, so progress goes to the most
     * recently shown dialog.
     */
    var downLoadProgressDialog: DownLoadProgressDialog? = null

    /**
     * 是否正在更新
     */
    var updating = false

    /**
     * 展示（强制时）更新dialog
     * <p>
     *     1、暂不更新
     *     2、立即更新
     * </p>
     *
     * @param context 上下文
     * @param url 下载地址
     * @param intro 版本介绍
     * @param forceUpdate 是否强制更新
     * @param notUpdateClickCallBack 暂不更新点击回调
     * @param downingBtn 更新中按钮
     * @param downingBtnClickListener 更新中按钮点击事件
     */
    fun showUpdateDialog(context: Context, url: String, intro: String, forceUpdate: Boolean = false, notUpdateClickCallBack: Runnable? = null, downingBtn: String? = null, downingBtnClickListener: Runnable? = null) {
        // The dialog cannot be dismissed with back or an outside tap, so the user must pick one of
        // its buttons.
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setTitle("版本升级")
        builder.setMessage("发现新版本，是否马上升级\n$intro")
        builder.setPositiveButton("立即更新") { dialog, _ ->
            dialog.dismiss()
            // The download starts before the progress dialog exists; the handler checks for null,
            // so early progress messages are simply dropped.
            startDownloadApk(context, url, mHandler)
            downLoadProgressDialog = DownLoadProgressDialog(context)
            downLoadProgressDialog!!.setCancelable(false)
            downLoadProgressDialog!!.setTitle("版本升级")
            downLoadProgressDialog!!.setMsg("正在更新，请稍等")
            if (forceUpdate) {
                downLoadProgressDialog!!.setCancelText("退出")
                downLoadProgressDialog!!.setOnConfirmListener {

                    // The listener gets 0 for the cancel button, which here quits the app, and 1
                    // for the OK button, which runs the caller's callback.
                    if (it == 0) {
                        downLoadProgressDialog!!.cancel()
                        dialog.dismiss()
                        BaseActivity.finishAllActivity()
                        System.exit(0)
                    }

                    if (it == 1) {
                        if (downingBtnClickListener != null) {
                            downingBtnClickListener.run()
                        }
                    }
                }
                // The OK button's text changes only when downingBtn is non-empty.
                if (!TextUtils.isEmpty(downingBtn)) {
                    downLoadProgressDialog!!.setOkText(downingBtn!!)
                }
            } else {
                downLoadProgressDialog!!.setCancelText("暂不更新")
            }
            downLoadProgressDialog!!.show()
        }

        // With a forced update the only other choice is to finish every activity and end the
        // process.
        if (forceUpdate) {
            builder.setNeutralButton("退出") { dialog, _ ->
                dialog.dismiss()
                BaseActivity.finishAllActivity()
                System.exit(0)
            }
        } else {
            builder.setNeutralButton("暂不更新") { dialog, _ ->
                if (notUpdateClickCallBack != null) {
                    notUpdateClickCallBack.run()
                }
                dialog.dismiss()
            }
        }
        builder.create().show()
    }

    /**
     * Last integer percentage reported for the current download, reset to -1 so the first chunk
     * always reports, even at 0%.
     */
    var percent = -1
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that first initialises this object.
     */
    private val mHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {

                // Both message kinds carry an Int percentage in obj.
                UPDATE_IS_DOWNING -> if (downLoadProgressDialog != null) {
                    downLoadProgressDialog?.setCurrentProgress(msg.obj as Int)
                }
                UPDATE_DOWNLOAD_SUCCESSED -> if (downLoadProgressDialog != null) {
                    downLoadProgressDialog?.setCurrentProgress(msg.obj as Int)
                }

                else -> {
                }
            }
        }
    }

    /**
     * Message codes used by the worker thread and mHandler; they must match on both sides.
     */
    private const val UPDATE_IS_DOWNING = 1002
    private const val UPDATE_DOWNLOAD_SUCCESSED = 1003

    /**
     * 开启异步线程去下载
     * @param url       下载的路径
     * @param mHandler  回调接口
     */
    fun startDownloadApk(context: Context, url: String, mHandler: Handler?) {

        // A second call while a download runs only shows a toast and never starts another thread.
        if (updating) {
            Toast.makeText(context, "正在后台下载，请等待下载完成...", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "正在后台下载，完成后提示安装...", Toast.LENGTH_SHORT).show()
            //标识已经开始更新
            updating = true
            percent = -1
            Thread(Runnable {
                var inputStream: InputStream? = null
                var fos: FileOutputStream? = null
                try {

                    var size = 0f
                    // The file name is the text after the last slash, for example "a/b/c.apk"
                    // gives "c.apk".
                    val pos = url.lastIndexOf("/") + 1
                    val apkName = url.substring(pos)
                    val hGet = HttpGet(url)
                    val hResponse = DefaultHttpClient().execute(hGet)
                    // For any status other than 200, nothing is written or installed, and updating
                    // is cleared below.
                    if (hResponse.statusLine.statusCode == 200) {
                        // 获取后台返回的数据
                        // 创建文件
                        val file = File(CoreConfig.instance.cachePath + "/" + apkName)
                        // 已下载的apk文件不存在或不完整时才重新下载
                        if (!file.exists() || file.length() != hResponse.entity.contentLength) {
                            inputStream = hResponse.entity.content
                            size = 0.0f
                            var downsize = 0.0f
                            if (mHandler != null) {

                                Log.e(this@VersionUpdateUtil.javaClass.simpleName, "hResponse.getEntity().getContentLength():" + hResponse.entity.contentLength)
                                Log.e(this@VersionUpdateUtil.javaClass.simpleName, "hResponse.getEntity().getContentType():" + hResponse.entity.contentType)
                                // The total size is read only when a handler is present, because
                                // progress is worked out only in that case.
                                size = hResponse.entity.contentLength.toFloat()

                            }
                            fos = FileOutputStream(file)
                            val buffer = ByteArray(1024 * 8)
                            while (true) {
                                var count = inputStream.read(buffer)
                                if (count == -1) {
                                    // 停止读写
                                    fos.close()
                                    inputStream.close()
                                    break
                                }
                                if (mHandler != null) {
                                    downsize += count.toFloat()
                                    // A message is sent only when the integer percentage goes up.
                                    // With a size of 1,000,000 the first 8,192-byte read gives 0,
                                    // which is greater than -1, so 0% is sent; the next 8,192
                                    // bytes make 1.6384, which rounds down to 1, so 1% is sent.
                                    if (percent < (downsize / size * 100).toInt()) {

                                        Log.e("lisi", "下载进度" + (downsize / size * 100).toInt() + "% downsize=" + downsize + " size=" + size)
                                        mHandler.obtainMessage(UPDATE_IS_DOWNING, (downsize / size * 100).toInt())?.sendToTarget()
                                        percent = (downsize / size * 100).toInt()
                                    }
                                }

                                fos.write(buffer, 0, count)
                            }
                        }

                        // Completion is reported as 100 both after a fresh download and when the
                        // cached file was reused.
                        if (mHandler != null) {
                            mHandler.obtainMessage(UPDATE_DOWNLOAD_SUCCESSED, 100)?.sendToTarget()
                        }

                        val filePath = file.absolutePath

                        // Posted to the main looper because installApk shows toasts and starts an
                        // activity.
                        Handler(Looper.getMainLooper()).post { installApk(context, filePath) }
                    }
                    // Clearing the flag in both the normal path and the catch lets a later call
                    // start a new download.
                    updating = false
                } catch (e: Exception) {
                    updating = false
                    e.printStackTrace()
                } finally {
                    // A read or write that fails midway leaves both open; they are closed here.
                    try {
                        fos?.close()
                        inputStream?.close()
                    } catch (e: IOException) {
                    }
                }
            }).start()
        }
    }


    //安装应用
    fun installApk(context: Context, fileName: String) {
        // Parsing the archive first means a partly written or damaged file leads to a toast
        // instead of the installer.
        val isInstallPackage = getUninatllApkInfo(context, fileName)// 验证apk文件是否可解析
        if (isInstallPackage) {
            val updateFile = File(fileName)
            /**
             * Build.VERSION.SDK_INT 当前系统版本
             * Build.VERSION_CODES.N（7.0）
             * */
            try {
                // Mode 604 gives the owner read and write access and other users read access, so
                // the installer process can read the file.
                val cmd = arrayOf("chmod", "604", updateFile.path)
                Runtime.getRuntime().exec(cmd)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val intent = Intent(Intent.ACTION_VIEW)
            // The new-task flag lets this start from a non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // From Android N on, the file is shared through a content URI from FileProvider under
            // the authority packageName + ".fileprovider", with read permission granted to the
            // receiver. Older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", updateFile)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            } else {
                intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive")
            }

            context.startActivity(intent)

        } else {
            Toast.makeText(context, "文件还没下载完成，请耐心等待。", Toast.LENGTH_SHORT).show()
        }
    }

    //验证apk文件是否可解析
    fun getUninatllApkInfo(context: Context, filePath: String): Boolean {
        // Returns true only when getPackageArchiveInfo gives a non-null result. A null result or
        // any exception gives false.
        var result = false
        try {
            val pm = context.packageManager
            val info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES)
            if (info != null) {//说明apk文件完整
                result = true
            }
        } catch (e: Exception) {
            result = false
            Log.e("lisi", "*****  解析未安装的 apk 出现异常 *****" + e.message, e)
        }

        return result
    }
}
