/*
 * Sends status 40 for the task's order when the driver taps end. Order type 2 first collects a
 * loading choice and an actual cloths amount in a CirculationCommitDialog and sends them with the
 * status. Other types send the status alone. Either way a progress dialog covers the request, and
 * the task is reloaded afterwards.
 */
package com.quasalix.driver.ui.order

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.CallBack
import com.quasalix.driver.HsbApplication
import com.torravex.ui.Express.CirculationCommitDialog

class EndClickListener(val activity:TaskActivity) : View.OnClickListener{
	override fun onClick(v: View?) {
		// Order type 2 needs the loading choice and the actual cloths amount before updating
		if (activity.orderEntity!!.type == 2) {
			val dialog = CirculationCommitDialog(activity)
			dialog.setData(activity.orderEntity!!.clothsAmount)
			// Read once the dialog closes; with no loading choice, or an amount of zero or less,
			// nothing is sent.
			dialog.setOnDismissListener {
				activity.needLoading = dialog.needLoading
				activity.actualClothsAmount = dialog.actualClothsAmount
				if (activity.needLoading != null && activity.actualClothsAmount > 0) {
					ProgressDialog.show(activity)
					HsbApplication.instance.orderManager.updateOrderStatus(activity.orderId, 40, activity.needLoading!!, activity.actualClothsAmount, object : CallBack {
						override fun call(msg: String?) {
							ProgressDialog.close()
							if (!TextUtils.isEmpty(msg)) {
								// Reloaded on failure too, so the screen shows the order's current
								// state beside the error.
								activity.loadData()
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
							} else {
								activity.loadData()
							}
						}
					})
				}
			}
			dialog.show()
		} else {
			ProgressDialog.show(activity)
			HsbApplication.instance.orderManager.updateOrderStatus(activity.orderId, 40, object : CallBack {
				override fun call(msg: String?) {
					ProgressDialog.close()
					if (!TextUtils.isEmpty(msg)) {
						activity.loadData()
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
					} else {
						activity.loadData()
					}
				}
			})
		}
	}
}
