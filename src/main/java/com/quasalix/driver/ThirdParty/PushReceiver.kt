/*
 * Handles broadcasts from the JPush SDK by matching the intent action against JPush action
 * constants in a single if/else chain, so only one branch runs per broadcast. Every broadcast
 * first has its extras logged through printBundle. A registration ID, a received notification, a
 * rich-push callback or a connection change is only logged. A custom message is logged and then
 * passed to processCustomMessage. An opened notification starts MsgActivity with the same extras.
 */
package com.quasalix.driver.ThirdParty

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.quasalix.driver.ui.msg.MsgActivity

import org.json.JSONException
import org.json.JSONObject

/**
 * 自定义接收器
 */
class PushReceiver : BroadcastReceiver() {

    /**
     * The extras are read directly by printBundle and by each branch, so each broadcast handled
     * here is expected to carry an extras bundle.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        val action = intent.action
        Log.d(TAG, "[MyReceiver] onReceive - " + action + ", extras: " + printBundle(bundle))

        if (JPushInterface.ACTION_REGISTRATION_ID == intent.action) {
            val regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID)
            // The !! throws if the registration broadcast carries no registration ID string.
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId!!)

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED == intent.action) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE)!!)
            processCustomMessage(context, bundle)

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == intent.action) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知")
            // Bundle.getInt returns 0 when the notification ID extra is absent.
            val notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId)

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent.action) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知")

            // All JPush extras are copied onto the new intent so that MsgActivity receives the
            // notification data.
            val i = Intent(context, MsgActivity::class.java)
            i.putExtras(bundle)
            // A receiver's context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
            // to start an activity from such a context.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(i)

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK == intent.action) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA)!!)

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE == intent.action) {
            // The connection state defaults to false when the extra is missing.
            val connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false)
            Log.w(TAG, "[MyReceiver]" + intent.action + " connected state change to " + connected)
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.action)
        }
    }

    private fun processCustomMessage(context: Context, bundle: Bundle) {
    }

    companion object {
        private var TAG = "JPush"

        // 打印所有的 intent extra 数据
        private fun printBundle(bundle: Bundle): String {
            // Builds one line per extra key and reads each value with the getter for its type: an
            // int for the notification ID, a boolean for the connection flag, a JSON expansion for
            // EXTRA_EXTRA, and a string for every other key.
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                if (JPushInterface.EXTRA_NOTIFICATION_ID == key) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                } else if (JPushInterface.EXTRA_CONNECTION_CHANGE == key) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                } else if (JPushInterface.EXTRA_EXTRA == key) {
                    // An empty extra string adds no line. The !! throws if the key is present but
                    // its value is null.
                    if (bundle.getString(JPushInterface.EXTRA_EXTRA)!!.length == 0) {
                        Log.i(TAG, "This message has no Extra data")
                        continue
                    }

                    try {
                        // Each JSON member becomes its own line under the outer key. For example,
                        // {"a":1,"b":"x"} gives "[a - 1]" and "[b - x]", because optString turns
                        // the number into "1".
                        val json = JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA))
                        val it = json.keys()

                        while (it.hasNext()) {
                            val myKey = it.next()
                            sb.append("\nkey:" + key + ", value: [" +
                                    myKey + " - " + json.optString(myKey) + "]")
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON drops only this key's lines, and the other keys are still
                        // printed.
                        Log.e(TAG, "Get message extra JSON error!")
                    }

                } else {
                    // Bundle.getString returns null for a non-string value, so such entries print
                    // as "null".
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key))
                }
            }
            return sb.toString()
        }
    }

}
