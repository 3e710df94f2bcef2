package com.quasalix.driver.ui.submit

import android.content.Context
import java.io.File

/**
 * Where the OCR camera writes a captured photo: a file of the given name in the app's own files
 * folder. The same path is later overwritten with the compressed copy and uploaded from there.
 */
object FileUtil {
    fun getSaveFile(context: Context, fileName: String): File {
        return File(context.filesDir, fileName)
    }
}
