/*
 * Base activity that keeps a shared, lock-guarded list of live activities, ordered so the most
 * recently resumed one is last, and relays its lifecycle to global status listeners. Back
 * navigation from the back key, the home menu item or a left-edge swipe all goes through goBack,
 * which lets registered go-back listeners claim the event before the activity finishes.
 * Activity-result and permission-result events are fanned out to per-instance listener lists, and
 * every add method skips duplicates. getCurrent and getActivityCount read the shared list, and
 * finishAllActivity finishes every entry and empties it.
 */
package com.quasalix.core.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.MotionEvent

import com.quasalix.core.android.PermissionsManager

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set once a swipe has triggered goBack. It makes the rest of that gesture be swallowed until
     * ACTION_UP.
     */
    private var swipeGoback: Boolean = false
    /**
     * X where an edge swipe began; 0 means no swipe is being tracked.
     */
    private var touchX: Float = 0f
    /**
     * When false, dispatchTouchEvent skips all swipe handling and passes every event on.
     */
    private var canGestureFinish = true

    private val onGoBackListeners: MutableList<OnGoBackListener> = ArrayList()
    private val mOnActivityResultListener: MutableList<PreferenceManager.OnActivityResultListener> = ArrayList()
    private val onRequestPermissionsResultCallbacks: MutableList<ActivityCompat.OnRequestPermissionsResultCallback> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added at creation so getCurrent can return this activity even before it first resumes.
        synchronized(activityStack) {
            activityStack.add(this)
        }
        for (listener in mOnActivityStatusListener.toTypedArray()) {
            listener.onCreate(this)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        if (canGestureFinish) {
            if (swipeGoback) {
                if (ev.actionMasked == MotionEvent.ACTION_UP) {
                    swipeGoback = false
                }
                return true
            }
            // Edge zone and trigger distance scale with screen width. At 1080 px, swipeStart is 72
            // and swipeDistance is 270, so a press at x=40 that moves to x=320 (distance 280)
            // triggers goBack.
            val swipeStart = resources.displayMetrics.widthPixels / 15
            val swipeDistance = resources.displayMetrics.widthPixels / 4
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> if (ev.x < swipeStart) {
                    touchX = ev.x
                }

                MotionEvent.ACTION_UP -> touchX = 0f

                MotionEvent.ACTION_MOVE -> {
                    // A move that did not start tracking on ACTION_DOWN can still start it once
                    // the pointer lies below swipeStart, and that move is consumed.
                    if (touchX > 0) {
                        val dis = Math.abs(ev.x - touchX)
                        if (dis > swipeDistance) {

                            // The flag makes later events of this gesture return true at the top,
                            // without reaching the views.
                            swipeGoback = true
                            goBack()
                            touchX = 0f
                            return true
                        }
                    } else if (ev.x < swipeStart) {
                        touchX = ev.x
                        return true
                    }
                }
                MotionEvent.ACTION_CANCEL -> touchX = 0f
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setGestureFinishEnable(enable: Boolean) {
        canGestureFinish = enable
    }

    /**
     * Go-back listeners are asked in registration order. The first one to return true consumes the
     * event, and onGoBack is then not called.
     */
    fun goBack() {
        for (item in onGoBackListeners) {
            if (item.onGoBack(this))
                return
        }
        onGoBack()
    }

    /**
     * Default action when no listener consumes go-back; subclasses may override it to do something
     * other than finish.
     */
    protected open fun onGoBack() {
        this@BaseActivity.finish()
    }

    override fun onDestroy() {
        synchronized(activityStack) {
            if (activityStack.contains(this)) {
                activityStack.remove(this)
            }
        }


        super.onDestroy()
        // These loops iterate a snapshot array, so a listener can add or remove listeners while it
        // is being notified.
        val listeners = mOnActivityStatusListener.toTypedArray()
        for (listener in listeners) {
            listener.onDestroy(this)
        }
    }

    override fun onStart() {
        super.onStart()
        val listeners = mOnActivityStatusListener.toTypedArray()
        for (listener in listeners) {
            listener.onStart(this)
        }
    }

    override fun onStop() {
        super.onStop()
        val listeners = mOnActivityStatusListener.toTypedArray()
        for (listener in listeners) {
            listener.onStop(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeping the list ordered by last resume lets getCurrent return the foreground activity.
        synchronized(activityStack) {
            // 移动到最后一位
            activityStack.remove(this)
            activityStack.add(this)

        }
        val listeners = mOnActivityStatusListener.toTypedArray()
        for (listener in listeners) {
            listener.onResume(this)
        }
    }

    override fun onPause() {
        super.onPause()
        val listeners = mOnActivityStatusListener.toTypedArray()
        for (listener in listeners) {
            listener.onPause(this)
        }
    }

    /**
     * Removing the activity here, before onDestroy, makes getCurrent stop returning it at once.
     */
    override fun finish() {
        synchronized(activityStack) {
            if (activityStack.contains(this)) {
                activityStack.remove(this)
            }
        }
        super.finish()
    }

    fun startActivity(activity: Class<out Activity>) {
        this.startActivity(Intent(this@BaseActivity, activity))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (item in mOnActivityResultListener) {
            item.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionsManager is told before the per-activity callbacks.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults)
        for (item in onRequestPermissionsResultCallbacks) {
            item.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button goes through the same goBack path as the back key; the super
            // result is still returned.
            android.R.id.home -> goBack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The default back handling is never called, so finishing happens only through onGoBack.
     */
    override fun onBackPressed() {
        goBack()
    }


    fun addOnGoBackListener(listener: OnGoBackListener) {
        if (!onGoBackListeners.contains(listener)) {
            onGoBackListeners.add(listener)
        }
    }

    fun removeOnGoBackListener(listener: OnGoBackListener) {
        if (onGoBackListeners.contains(listener)) {
            onGoBackListeners.remove(listener)
        }
    }

    fun addOnActivityResultListener(listener: PreferenceManager.OnActivityResultListener) {
        if (!mOnActivityResultListener.contains(listener)) {
            mOnActivityResultListener.add(listener)
        }
    }

    fun removeOnActivityResultListener(listener: PreferenceManager.OnActivityResultListener) {
        if (mOnActivityResultListener.contains(listener)) {
            mOnActivityResultListener.remove(listener)
        }
    }

    fun addOnRequestPermissionsResultCallback(listener: ActivityCompat.OnRequestPermissionsResultCallback) {
        if (!onRequestPermissionsResultCallbacks.contains(listener)) {
            onRequestPermissionsResultCallbacks.add(listener)
        }
    }

    fun removeOnRequestPermissionsResultCallback(listener: ActivityCompat.OnRequestPermissionsResultCallback) {
        if (onRequestPermissionsResultCallbacks.contains(listener)) {
            onRequestPermissionsResultCallbacks.remove(listener)
        }
    }


    /**
     * Return true to consume the go-back event and skip later listeners and onGoBack.
     */
    interface OnGoBackListener {
        fun onGoBack(activity: Activity): Boolean
    }


    interface OnActivityStatusListener {
        fun onCreate(activity: Activity)

        fun onStart(activity: Activity)

        fun onResume(activity: Activity)

        fun onPause(activity: Activity)

        fun onStop(activity: Activity)

        fun onDestroy(activity: Activity)
    }

    companion object {

        /**
         * Shared by all BaseActivity instances and guarded by synchronizing on the list itself.
         * The last element is the current activity.
         */
        var activityStack: MutableList<BaseActivity> = ArrayList()
        /**
         * Global lifecycle listeners, called from every BaseActivity's lifecycle methods.
         */
        private val mOnActivityStatusListener = ArrayList<OnActivityStatusListener>()

        /**
         * Throws NullPointerException when the list is empty, so callers such as ActionCallBack
         * need at least one live activity.
         */
        val current: BaseActivity @JvmName("current") get() = getCurrent()

        fun getCurrent(): BaseActivity {
            synchronized(activityStack) {
                val length = activityStack.size
                if (length >= 1) {
                    return activityStack[length - 1]
                } else {
                    throw NullPointerException()
                }
            }
        }

        /**
         * 获取当前已打开的activity数量
         */
        fun getActivityCount(): Int {
            synchronized(activityStack) {
                return activityStack.size
            }
        }


        fun finishAllActivity() {
            synchronized(activityStack) {
                // A copy is iterated because each finish() removes its activity from
                // activityStack. The lock is re-entrant, so that removal does not block, and
                // clear() then drops anything left.
                val activitys = activityStack.toTypedArray()
                for (activity in activitys) {
                    activity.finish()
                }
                activityStack.clear()
            }
        }

        fun addOnActivityStatusListener(listener: OnActivityStatusListener) {
            if (!mOnActivityStatusListener.contains(listener)) {
                mOnActivityStatusListener.add(listener)
            }
        }

        fun clearOnActivityStatusListener() {
            mOnActivityStatusListener.clear()
        }

        fun removeOnActivityStatusListener(listener: OnActivityStatusListener) {
            if (mOnActivityStatusListener.contains(listener)) {
                mOnActivityStatusListener.remove(listener)
            }
        }
    }

}
