package com.quasalix.core.utils

/**
 * Text encodings used by the server's messages.
 */
object DesUtil {
	object Base64 {
		/**
		 * Plain Base64 text to bytes.
		 */
		@JvmStatic
		fun decode(data: String): ByteArray = android.util.Base64.decode(data, android.util.Base64.DEFAULT)
	}
}
