/*
 * Sends status 50 for the task's order under a progress dialog.
 */
package com.quasalix.driver.ui.order

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.CallBack
import com.quasalix.driver.HsbApplication

class ReachClickListener(val activity: TaskActivity) : View.OnClickListener {
	override fun onClick(v: View?) {
		ProgressDialog.show(activity)
		HsbApplication.instance.orderManager.updateOrderStatus(activity.orderId, 50, object : CallBack {
			override fun call(msg: String?) {
				ProgressDialog.close()
				if (!TextUtils.isEmpty(msg)) {
					// A failure stays on this screen, reloads and shows the message.
					activity.loadData()
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
				} else {
					// On success the order detail screen opens for the same order id and this
					// activity finishes, so back does not return to the task.
					var intent = Intent(activity, OrderDetailActivity::class.java)
					intent.putExtra(OrderDetailActivity.orderIdKey, activity.orderId)
					activity.startActivity(intent)
					activity.finish()
				}
			}
		})
	}
}
