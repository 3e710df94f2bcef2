/*
 * Opens or closes the soft keyboard after a 50 ms delay, running on a one-shot Timer thread.
 * KeyBoard schedules the task. For "open" the task toggles the input method; for any other status
 * it calls hideKeyBoard, but only if the manager reports that it is active.
 */
package com.quasalix.driver.ui.me

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import java.util.Timer
import java.util.TimerTask

/**
 * Function: 键盘switch
 **/

object SoftKeyboardUtil {
    fun KeyBoard(activity: Activity, status: String) {
        //status  open打开键盘     close关闭键盘
        var timer: Timer? = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (status == "open") {
                    //打开键盘
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                } else {
                    if (imm.isActive) {
                        //关闭键盘
                        hideKeyBoard(imm, activity)
                    }
                }
                // The task cancels its own timer, so the timer's thread stops after this single
                // run.
                if (timer != null) {
                    timer!!.cancel()
                    timer = null
                }
            }
        }, 50)
    }

    fun hideKeyBoard(imm: InputMethodManager, activity: Activity) {
        // With no focused view there is no window token, and nothing is hidden.
        imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
    }
}
