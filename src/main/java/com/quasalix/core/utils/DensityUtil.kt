package com.quasalix.core.utils

import android.content.Context

object DensityUtil {
	/**
	 *  px = dp * (dpi / 160), rounded to the nearest pixel
	 */
	fun dip2px(context: Context, dpValue: Float): Int {
		val scale = context.resources.displayMetrics.density
		return (dpValue * scale + 0.5f).toInt()
	}
}
