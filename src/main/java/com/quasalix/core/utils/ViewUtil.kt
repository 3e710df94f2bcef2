/*
 * Two view helpers. hideSoftInput asks InputMethodManager to close the keyboard for the view's
 * window. createQRImage has ZXing's QRCodeWriter encode the text into a bit matrix, then copies
 * that matrix pixel by pixel into an ARGB bitmap.
 */
package com.quasalix.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object ViewUtil {
	/**
	 * Hides the soft keyboard shown for view's window.
	 */
	fun hideSoftInput(view: View) {
		val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.hideSoftInputFromWindow(view.windowToken, 0)
	}

	/**
	 * A width x height black-on-white QR code of content; null when it cannot be encoded.
	 */
	fun createQRImage(content: String, width: Int, height: Int): Bitmap? {
		try {
			if (content.isEmpty() || width < 1 || height < 1) {
				return null
			}
			val hints = mapOf(EncodeHintType.CHARACTER_SET to "utf-8")
			val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
			// Row-major buffer: pixel (x, y) sits at y * width + x, so (3, 2) in a 100-wide image
			// is index 203.
			val pixels = IntArray(width * height)
			for (y in 0 until height) {
				for (x in 0 until width) {
					pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
				}
			}
			val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
			// The stride equals width because the buffer has no padding between rows.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
			return bitmap
		} catch (e: Exception) {
			e.printStackTrace()
			return null
		}
	}
}
