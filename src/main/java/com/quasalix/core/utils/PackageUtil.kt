package com.quasalix.core.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads this app's own package information: manifest application meta-data and the installed
 * version name and code.
 */
object PackageUtil {
	/**
	 * The application meta-data value under key, as a string; an empty string when it is not set.
	 */
	fun getMetaDataValue(context: Context, key: String): String {
		val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
		return info.metaData?.get(key)?.toString() ?: ""
	}

	fun getAppVersionName(context: Context?): String {
		return context!!.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
	}

	fun getAppVersionCode(context: Context?): Int {
		return context!!.packageManager.getPackageInfo(context.packageName, 0).versionCode
	}
}
