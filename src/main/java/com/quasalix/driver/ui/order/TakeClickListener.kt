/*
 * Accepts the order after a car type check: the status-20 request is wrapped in a Runnable and
 * handed to activity.showBooking. When the driver's car type id differs from the order's, the
 * request goes ahead only if CarTypeDiffDialog closes with isOK.
 */
package com.quasalix.driver.ui.order

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.CallBack
import com.quasalix.driver.HsbApplication

class TakeClickListener(val activity:TaskActivity) : View.OnClickListener{
	override fun onClick(v: View?) {
		val takeOrderRun = Runnable {
			ProgressDialog.show(activity);
			HsbApplication.instance.orderManager.updateOrderStatus(activity.orderId, 20, object : CallBack {
				override fun call(msg: String?) {
					ProgressDialog.close()
					// A failed accept only shows a toast; the task is not reloaded.
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
					} else {
						activity.loadData()
					}
				}
			})
		}
		// Ask for confirmation first when the driver's car type differs from the ordered one
		if(activity.driverEntity!!.carType!!.id!=activity.orderEntity!!.orderCarType!!.id){
			val dialog=CarTypeDiffDialog(activity,activity.orderEntity!!,activity.driverEntity!!.carType!!)
			dialog.show()
			dialog.setOnDismissListener {
				if(dialog.isOK){
					activity.showBooking(takeOrderRun)
				}
			}
		}else{
			activity.showBooking(takeOrderRun)
		}
	}

}
