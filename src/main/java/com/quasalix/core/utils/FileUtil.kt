/*
 * Stand-alone file helpers for deleting, copying, measuring sizes, counting directory entries and
 * turning a byte count into readable text. The size and count methods recurse through listFiles on
 * subdirectories, and FormetFileSize formats what they return. No method depends on state from
 * another.
 */
package com.quasalix.core.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat

object FileUtil {
	/**
	 * * 通用删除方法
	 * @param file 删除的文件
	 * @return  成功返回真，否则为假
	 */
	fun DeleteFile(file: File): Boolean {
		// True only when a plain file was found (the delete result is ignored) or a directory is
		// empty or unlistable; for a non-empty directory the children are deleted, the directory
		// itself stays, and false is returned.
		var flag = false
		if (file.exists()) {
			if (file.isFile) {
				file.delete()
				flag = true
			} else if (file.isDirectory) {
				val childFile = file.listFiles()
				if (childFile == null || childFile.size == 0) {
					flag = true
				} else {
					for (i in childFile.indices) {
						DeleteFile(childFile[i])
					}
				}
			}
		}
		return flag

	}

	fun copyFile(context: Context, sourceFile: String, copyToPath: String): String {
		var input: FileInputStream? = null
		var fs: FileOutputStream? = null
		try {
			val oldFile = File(sourceFile)

			// A missing source copies nothing yet still falls through to return copyToPath, while
			// any exception returns an empty string.
			if (oldFile.exists()) {//从sd卡上查找
				input = FileInputStream(oldFile)
				fs = FileOutputStream(copyToPath)
				// Copies in 1024-byte chunks until read reports -1 for end of stream.
				val buffer = ByteArray(1024)
				while (true) {
					val byteread = input.read(buffer)
					if (byteread == -1) break
					fs.write(buffer, 0, byteread)
				}
				fs.flush()
				fs.close()
				input.close()
				return copyToPath
			}


		} catch (e: Exception) {
			e.printStackTrace()
			return ""
		} finally {
			// A copy that fails midway leaves both open; they are closed here.
			try {
				fs?.close()
				input?.close()
			} catch (e: IOException) {
			}
		}

		return copyToPath
	}


	fun getFileSizes(f: File): Long {
		var size: Long = 0
		if (f.exists()) {
			val fis: FileInputStream?
			fis = FileInputStream(f)
			// available() is used as the size, i.e. the bytes readable without blocking; a missing
			// file is created empty and reported as 0.
			size = fis.available().toLong()
			fis.close()
		} else {
			f.createNewFile()
			println("文件不存在")
		}
		return size
	}

	//递归求取目录文件个数
	fun getlist(file: File): Long {
		// Needs a listable directory, as a null listFiles makes size throw; each subdirectory adds
		// its own count minus one, so directories themselves are not counted, e.g. 2 files plus a
		// subdirectory of 3 files gives 3 + 3 - 1 = 5.
		var counts: Long
		var fileList = file.listFiles()
		counts = fileList.size.toLong()
		for (child in fileList) {
			if (child.isDirectory) {
				counts = counts + getlist(child)
				counts--
			}
		}
		return counts
	}

	fun getFileSize(f: File): Long {
		// Adds length() of every plain file at any depth; like getlist it needs a listable
		// directory.
		var size: Long = 0
		var flist = f.listFiles()
		for (i in flist.indices) {
			if (flist[i].isDirectory) {
				size = size + getFileSize(flist[i])

			} else {
				size = size + flist[i].length()

			}
		}
		return size

	}

	//转换单位
	fun FormetFileSize(fileS: Long): String {
		var df = DecimalFormat("0.00")
		var fileSizeString = ""
		// Steps are powers of 1024 with two decimals, e.g. 1536 gives 1536 / 1024 = "1.50K", while
		// zero or negative gives "0K".
		if (fileS <= 0) {
			fileSizeString = "0K"
		} else if (fileS < 1024) {
			fileSizeString = df.format(fileS.toDouble()) + "B"
		} else if (fileS < 1048576) {
			fileSizeString = df.format(fileS.toDouble() / 1024) + "K"
		} else if (fileS < 1073741824) {
			fileSizeString = df.format(fileS.toDouble() / 1048576) + "M"
		} else {
			fileSizeString = df.format(fileS.toDouble() / 1073741824) + "G"
		}
		return fileSizeString
	}
}
