/*
 * Each timer tick only sends empty message 0 to a TimeDisplayHandler built with this task.
 */
package com.quasalix.driver.ui.order

import java.util.TimerTask


class TimeTickTask(val activity: TaskActivity, val startTime: Long, val diff: Long) : TimerTask() {
    private val displayHandler = TimeDisplayHandler(this)

    override fun run() {
        displayHandler.sendEmptyMessage(0)
    }

}
