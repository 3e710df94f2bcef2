/*
 * Wraps ShareSDK for two jobs: sharing the app and reading a user's identity from a third-party
 * login. For sharing, the launcher icon is written as a PNG into AppConfig's image cache
 * directory. That file path is handed to sharedSpeed, which configures an OnekeyShare panel and
 * shows it on the application context. shareApp and the four-argument sharedSpeed both write the
 * icon first and then delegate to the five-argument overload. getThirdPartyMsg clears any stored
 * account, requests the user's profile, and delivers a ThirdPartyEntity to the caller on the main
 * thread.
 */
package com.quasalix.driver.ThirdParty

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.OnekeyShareTheme
import cn.sharesdk.wechat.friends.Wechat

import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R

import java.io.File
import java.io.FileOutputStream
import java.util.HashMap

object ShareSdkUtil {

    /**
     * Decodes the launcher icon and writes it as share.png in the image cache directory. Returns
     * the absolute path, or an empty string if any step throws.
     */
    private fun initImagePath(bitmap: Bitmap,res: Int): String {
        var path = ""
        try {
            // If imageCachePath is null, the !! throws, the exception is caught, and the method
            // returns an empty string.
            val cache = AppConfig.instance.imageCachePath!! + "/share.png"
            val file = File(cache)

            if(!file.exists()){
                file.createNewFile()
            }

            val pic = BitmapFactory.decodeResource(HsbApplication.instance.resources,R.mipmap.ic_launcher)

            val outputStream = FileOutputStream(file)
            // The PNG format is lossless, so Android ignores the quality value of 100.
            pic.compress(Bitmap.CompressFormat.PNG,100,outputStream)

            outputStream.flush()
            outputStream.close()

            path = file.absolutePath

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return path
    }

    /*
     分享appUrl
      */
    fun shareApp() {
        // Shares the app download URL with a fixed title and text, using the launcher icon saved
        // as appLogo.png as the image.
        val bitmap: Bitmap
        bitmap = BitmapFactory.decodeResource(HsbApplication.instance.resources, R.mipmap.ic_launcher)
        val path = initShareImage("appLogo.png",bitmap)

        val title = "我正在用广货宝司机  日接4单  轻松过万 邀请你体验！"
        val content = "自从用了广货宝司机   接单更容易 收入月过万，向你推荐体验！"

        sharedSpeed(HsbApplication.instance, title, content, AppConfig.instance.appDownloadUrl, path)
    }

    /**
     * Writes pic as a PNG named name in the image cache directory. The absolute path is returned
     * even if writing threw, so the file at that path may be missing or incomplete.
     */
    private fun initShareImage(name: String,pic: Bitmap): String {
        val filePath = ("${AppConfig.instance.imageCachePath}/$name")
        val file = File(filePath)
        try{
            // deleteOnExit only schedules removal at JVM shutdown. Any existing file is
            // overwritten by the output stream below.
            file.deleteOnExit()
            file.createNewFile()

            val outputStream = FileOutputStream(file)
            pic.compress(Bitmap.CompressFormat.PNG,100,outputStream)

            outputStream.flush()
            outputStream.close()
        }catch (e: Throwable){
            e.printStackTrace()
        }
        return file.absolutePath
    }

    /**
     * Saves the launcher icon as appLogo.png and then shares with that file as the image.
     */
    fun sharedSpeed(context: Context, title: String, content: String, website: String): OnekeyShare {
        val bitmap: Bitmap = BitmapFactory.decodeResource(HsbApplication.instance.resources, R.mipmap.ic_launcher)
        val path = initShareImage("appLogo.png", bitmap)
        return sharedSpeed(context, title, content, website, path)
    }

    fun sharedSpeed(context: Context, title: String, content: String?, website: String, icon: String): OnekeyShare {
        var content = content

        // Removes every space from the text, so "a b  c" becomes "abc". The !! throws on null
        // content.
        if (content!!.indexOf(" ") != -1) {
            content = content.replace(" ".toRegex(), "")
        }

        val oks = OnekeyShare()

        oks.title = title
        oks.text = content
        oks.url = website

        // The site name shown in the share is the app_name string resource.
        oks.site = context.resources.getString(R.string.app_name)

        oks.siteUrl = website

        oks.titleUrl = website
        oks.silent = true
        oks.titleUrl = website

        // The same local file path is set as both the image path and the image URL.
        oks.imagePath = icon
        oks.imageUrl = icon
        oks.theme = OnekeyShareTheme.CLASSIC
        // Errors and cancellations are passed back to the OnekeyShare instance, and any exception
        // they raise is only printed.
        oks.callback = object : PlatformActionListener {
            override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                try {
                    oks.onError(platform, action, throwable)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onComplete(platform: Platform, action: Int, res: HashMap<String, Any>) {
            }

            override fun onCancel(platform: Platform, action: Int) {
                try {
                    oks.onCancel(platform, action)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The panel is shown on the application context, not on the context argument.
        oks.show(HsbApplication.instance)

        return oks
    }


    /**
     * Holds the third-party user ID, the display name and the raw result map returned by the
     * platform.
     */
    class ThirdPartyEntity {
        var userId: String?=null
        var userName: String?=null
        var dataMap: HashMap<String, Any>?=null
    }

    /**
     * 获取第三方登录的相关信息
     */
    fun getThirdPartyMsg(platform: Platform, callback: ResultCallBack<ThirdPartyEntity>) {
        // Removes any stored account before requesting the user's profile.
        platform.removeAccount()
        platform.SSOSetting(false)
        platform.showUser(null)

        // Posting through a main-looper handler keeps the Toast and the caller's callback on the
        // UI thread, whatever thread the platform calls back on.
        val handler = Handler(Looper.getMainLooper())

        platform.platformActionListener = object : PlatformActionListener {
            override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
                // A failed authorization also clears the stored account, shows a short toast and
                // never calls the callback.
                platform!!.db.removeAccount()

                handler.post { Toast.makeText(BaseActivity.current, "授权失败", Toast.LENGTH_SHORT).show() }
            }

            override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>) {
                if (platform == null || platform.db == null) {
                    // This handler has no message handling, so a null platform or db ends the
                    // request without calling the callback.
                    handler.sendEmptyMessage(0)
                    return
                }

                var userId = platform.db.userId
                // For WeChat, a unionid in the result replaces the stored user ID.
                if ((platform.name.equals(Wechat.NAME, ignoreCase = true))) {
                    if (res.containsKey("unionid"))
                        userId = res["unionid"].toString()
                }

                val loginName = platform.db.userName
                // The account is cleared right after the ID and name are read, so nothing stays
                // stored between logins.
                platform.db.removeAccount()

                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(loginName)) {
                    // A missing ID or name is treated like a failure: the account is cleared, the
                    // toast is shown and the callback is skipped.
                    onError(platform, 0, null)
                    return
                }

                val entity = ThirdPartyEntity()
                entity.userId = userId
                entity.userName = loginName
                entity.dataMap = res

                handler.post { callback.call(null, entity) }
            }

            override fun onCancel(platform: Platform, action: Int) {
                // Cancelling clears the account and shows nothing, and the callback is not called.
                platform.db.removeAccount()
            }
        }

    }

}
