/*
 * Turns an epoch-millisecond count into a Date by wrapping it in a java.sql.Timestamp, which is
 * itself a Date.
 */
package com.quasalix.core.utils

import java.sql.Timestamp
import java.util.Date

/**
 * 时间工具方法
 */
object DateUtil {
	fun TimestampToDate(stamp: Long): Date {
		val ts = Timestamp(stamp)
		var date = Date()
		try {
			// The Timestamp object itself is returned; its time equals the given milliseconds.
			date = ts
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return date
	}
}
