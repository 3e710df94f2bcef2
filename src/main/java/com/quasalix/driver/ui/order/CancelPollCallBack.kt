/*
 * Handles one poll answer about the task's order: when the polled status is -10, it fetches the
 * full order detail and redraws the task screen with it.
 */
package com.quasalix.driver.ui.order

import android.text.TextUtils
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.model.OrderDetailEntity

class CancelPollCallBack(private val activity: TaskActivity) : ResultCallBack<OrderDetailEntity>() {
	override fun call(msg: String?, result: OrderDetailEntity?) {
		if (TextUtils.isEmpty(msg) && result != null) {
			// The order was cancelled: reload its details and refresh the view
			if (result.status == -10) {
				HsbApplication.instance.orderManager.getOrderDetail(activity.orderId, object : ResultCallBack<OrderDetailEntity>() {
					override fun call(msg: String?, detailResult: OrderDetailEntity?) {
						if (TextUtils.isEmpty(msg)) {
							activity.orderEntity = detailResult
							activity.initDataView()
						}
					}
				})
			}
		}
		// Reset on every answer, failed or not, and before the detail request returns.
		activity.ischecking = false
	}

}
