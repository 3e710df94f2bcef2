/*
 * Runs the callback's runnable only when the dialog reports 1; other results do nothing.
 */
package com.quasalix.driver.ui.order

import com.quasalix.core.ui.widget.ConfirmDialog

class OnConfirmBookingListener(private val callBack: BookingListCallBack) : ConfirmDialog.OnConfirmListener {
	override fun onConfirm(result: Int) {
		if (result == 1) {
			callBack.runnable?.run()
		}
	}
}
