/*
 * Single-method callback that hands a possibly null message string back to its caller.
 */
package com.quasalix.core.utils

interface CallBack {
	fun call(msg: String?)
}
