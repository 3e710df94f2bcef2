/*
 * Shows a CallDialog for a sender and a receiver, then checks its header text and that each of its
 * three buttons starts a tel: intent. The third button dials a hotline number that the dialog
 * supplies itself.
 */
package com.quasalix.driver.ui.order

import android.view.View
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CallDialogTest : JobTest() {
    @Test
    fun theCallDialogDialsTheSenderTheReceiverOrTheHotline() {
        val dialog = CallDialog(RuntimeEnvironment.getApplication(), "王先生", "13600000001", "陈女士", "13700000001")
        dialog.show()
        assertTrue(dialog.texts(), dialog.texts().contains("发货人: 王先生 收货人: 陈女士"))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for ((button, number) in listOf(R.id.btnSender to "13600000001", R.id.btnReceive to "13700000001", R.id.btnService to "01055500000")) {
            dialog.findViewById<View>(button).performClick()
            // nextStartedActivity takes each intent off the queue, so each pass of the loop reads
            // only its own button's call.
            assertEquals("tel:$number", app.nextStartedActivity.data.toString())
        }
    }
}
