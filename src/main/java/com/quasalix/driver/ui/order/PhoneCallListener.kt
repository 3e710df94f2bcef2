/*
 * A tap shows a bottom sheet with the contact's name and number and a cancel button; the number
 * button opens the dialer with the number filled in, so the driver still places the call.
 */
package com.quasalix.driver.ui.order

import android.content.Intent
import android.net.Uri
import android.view.View
import com.quasalix.core.ui.comm.BottomSelectDialog

class PhoneCallListener(val activity: TaskActivity, val phoneName: String?, val phone: String?) : View.OnClickListener {
	override fun onClick(v: View?) {
		BottomSelectDialog(activity)
				.addButton("$phoneName $phone", 0xFFFF5555.toInt(), object : View.OnClickListener {
					override fun onClick(view: View?) {
						var callTelIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone}"))
						callTelIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
						activity.startActivity(callTelIntent)
					}
				}).addButton("取消", null)
				.show()
	}

}
