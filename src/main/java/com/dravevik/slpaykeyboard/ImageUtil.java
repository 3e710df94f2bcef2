/*
 * Loads a bitmap from the app's assets by file name; try-with-resources closes the stream. A
 * missing asset throws IOException, which each shown caller catches and logs, and data that cannot
 * be decoded yields null.
 */
package com.dravevik.slpaykeyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
	public static Bitmap getImageBitmap(Context c, String fileName) throws IOException {
		try (InputStream in = c.getAssets().open(fileName)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
