package com.quasalix.driver.ui.submit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks a captured photo before upload: getimage decodes it scaled down, saveFile writes the
 * result back as JPEG.
 */
object ImageUtil {
    // 较长边的上限(像素)
    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    fun getimage(path: String): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // Halves the size until the longer side fits, e.g. 4000x3000 decodes as 1000x750.
        var sampleSize = 1
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options)
    }

    fun saveFile(bitmap: Bitmap, path: String): File {
        val file = File(path)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        return file
    }
}
