package com.quasalix.core.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
	/**
	 * True when the active network is connected (needs ACCESS_NETWORK_STATE).
	 */
	fun isNetworkConnected(context: Context): Boolean {
		val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val info = manager.activeNetworkInfo
		return info != null && info.isConnected
	}
}
