/*
 * On click, shows the progress dialog and sends status 30 for the activity's order through
 * orderManager. When the reply comes, it closes the dialog, reloads through activity.loadData, and
 * toasts any error message.
 */
package com.quasalix.driver.ui.order

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.CallBack
import com.quasalix.driver.HsbApplication

class LoadClickListener(val activity: TaskActivity) : View.OnClickListener {
	override fun onClick(v: View?) {
		ProgressDialog.show(activity)
		HsbApplication.instance.orderManager.updateOrderStatus(activity.orderId, 30, object : CallBack {
			override fun call(msg: String?) {
				ProgressDialog.close()
				if (!TextUtils.isEmpty(msg)) {
					// Reload on both error and success so the screen reflects the server's actual
					// status.
					activity.loadData()
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
				} else {
					activity.loadData()
				}
			}
		})
	}
}
