/*
 * Ends the loading state of the task screen's button: the indicator fades out, and 500 ms later
 * btnLoading is hidden and btnOk shown; nothing happens once the activity is destroyed.
 */
package com.quasalix.driver.ui.order

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.quasalix.driver.R
import com.wang.avi.AVLoadingIndicatorView

class LoadingRunnable(val activity: TaskActivity) : Runnable {
	override fun run() {
		if (!activity.isDestroyed) {
			activity.findViewById<AVLoadingIndicatorView>(R.id.loadingView).smoothToHide()
			activity.findViewById<FrameLayout>(R.id.btnLoading).postDelayed({
				activity.findViewById<Button>(R.id.btnOk).visibility = View.VISIBLE
				activity.findViewById<FrameLayout>(R.id.btnLoading).visibility = View.GONE
			}, 500)
		}
	}
}
