package com.quasalix.core.utils

/**
 * Input rules for mainland phone numbers, bank card numbers and resident ID card numbers.
 */
object VerifyUtil {
	/**
	 * 11 digits starting 13 to 19.
	 */
	fun isMobileMatch(mobile: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(mobile)

	/**
	 * A bank card number: 16 to 19 digits.
	 */
	fun isAccountMatch(account: String): Boolean = Regex("^\\d{16,19}$").matches(account)

	/**
	 * An 18-character ID number: 17 digits, then a check character (0-9 or X) that must equal the
	 * weighted sum of the first 17 digits mod 11 mapped through "10X98765432".
	 */
	fun isIDCardMatch(idCard: String): Boolean {
		if (!Regex("^\\d{17}[\\dXx]$").matches(idCard)) {
			return false
		}
		val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
		var sum = 0
		for (i in 0 until 17) {
			sum += (idCard[i] - '0') * weights[i]
		}
		return "10X98765432"[sum % 11] == idCard[17].uppercaseChar()
	}
}
