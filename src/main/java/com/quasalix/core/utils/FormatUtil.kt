/*
 * Formats money amounts as text, either always with two decimals or with only as many decimals as
 * the value needs. Each call builds its own DecimalFormat, so nothing is shared between calls.
 */
package com.quasalix.core.utils

import android.text.TextUtils
import java.text.DecimalFormat

object FormatUtil {
	/**
	 * 格式化输出金额数字，保留两位小数
	 * @param money 金额
	 */
	fun moneyFormat(money: Double?): String {
		val myformat = DecimalFormat()
		myformat.applyPattern("0.00")
		// The "0.00" pattern rounds to two places and pads, e.g. 3.5 gives "3.50".
		return myformat.format(money)
	}

	/**
	 * 格式化输出金额数字，保留两位小数
	 * @param money 金额
	 */
	fun moneyFormat(money: Float?): String {
		val myformat = DecimalFormat()
		myformat.applyPattern("0.00")
		return myformat.format(money)
	}

	/**
	 * 格式化输出金额数字，如果整数，则不保留两位小数
	 * @param money 金额
	 */
	fun moneyFloatDisplayFormat(money: Float?): String {
		var result = ""
		if (money == null) return result
		// Trailing zeros are trimmed from the fraction of Float.toString and a pattern with that
		// many zeros is built, e.g. 2.50f gives "2.5" with pattern "0.0", while 3.0f trims to
		// nothing and returns "3"; null returns an empty string.
		var moneyStr = money.toString()
		val pointIndex = moneyStr.indexOf(".")
		var pointLen = 0
		if (pointIndex >= 0) {
			var pointStr = moneyStr.substring((pointIndex + 1), moneyStr.length)
			while (!TextUtils.isEmpty(pointStr) && pointStr.last() == '0') {
				if (pointStr.length < 2) {
					pointStr = ""
					break
				}
				pointStr = pointStr.substring(0, pointStr.length - 1)
			}
			pointLen = pointStr.length
		}
		val myformat = DecimalFormat()
		result = "0"
		if (pointLen > 0) {
			result += "."
			for (i in 0 until pointLen) {
				result += "0"
			}
			myformat.applyPattern(result)
			result = myformat.format(money)
		} else {
			result = money.toInt().toString()
		}
		return result
	}
}
