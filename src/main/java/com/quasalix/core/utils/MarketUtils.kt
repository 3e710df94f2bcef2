package com.quasalix.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

object MarketUtils {
	/**
	 * Opens the app store page of appPkg; marketPkg, when not empty, picks which store app opens
	 * it, otherwise the user's default store does.
	 */
	fun launchAppDetail(context: Context?, appPkg: String, marketPkg: String) {
		try {
			val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPkg"))
			if (!TextUtils.isEmpty(marketPkg)) {
				intent.setPackage(marketPkg)
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			context!!.startActivity(intent)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
