package com.quasalix.driver.ui.order

import java.util.TimerTask

import kotlin.jvm.internal.Ref

/**
 * Runs on the Timer thread and only posts a message, so that the handler can update the view.
 */
class StartTimeDisplayTimerTask(val activity: TaskActivity, val startTime: Long, val diff: Ref.LongRef) : TimerTask() {
    private val secondshaHandler = TimeDisplayHandler(this)

    override fun run() {
        secondshaHandler.sendEmptyMessage(0)
    }

}
