/*
 * Each message this Handler receives recomputes the time elapsed since timer.startTime, minus
 * timer.diff, and writes it zero-padded into timer.activity's tvExpectValue1, so the display
 * refreshes only when messages arrive.
 */
package com.quasalix.driver.ui.order

import android.os.Handler
import android.os.Message
import android.widget.TextView

import com.quasalix.driver.R

class TimeDisplayHandler(private val timer: TimeTickTask) : Handler() {
    // shows the elapsed time as HH:mm:ss
    override fun handleMessage(msg: Message) {

        // Elapsed time with the device-to-server clock offset in diff taken off.
        var totalMilliSeconds: Long = System.currentTimeMillis() - timer.startTime - timer.diff
        // Integer division truncates at each step, so 3,725,000 ms gives 1 hour, then 2 minutes
        // from the remainder, then 5 seconds, shown as "01:02:05".
        val totalHours = totalMilliSeconds / (60 * 60 * 1000)
        val totalMinutes = (totalMilliSeconds - totalHours * 60 * 60 * 1000) / (60 * 1000)
        val totalSeconds = (totalMilliSeconds - totalHours * 60 * 60 * 1000 - totalMinutes * 60 * 1000) / 1000

        // Hours are not wrapped at 24, so 100 hours or more shows three digits.
        timer.activity.findViewById<TextView>(R.id.tvExpectValue1).text =
                (if(totalHours > 9 ) totalHours.toString() else "0" + totalHours.toString()) +
                ":" +
                (if(totalMinutes > 9) totalMinutes.toString() else "0" + totalMinutes.toString()) +
                ":" +
                (if(totalSeconds > 9) totalSeconds.toString() else "0" + totalSeconds.toString())

    }
}
