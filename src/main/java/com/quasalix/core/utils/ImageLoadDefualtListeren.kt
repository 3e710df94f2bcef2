/*
 * Image-loading listener that centers the image while loading, then stretches the loaded bitmap to
 * fill the view; failure and cancellation leave the scale type unchanged.
 */
package com.quasalix.core.utils

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

public class ImageLoadDefualtListeren : ImageLoadingListener {
	/**
	 * The view must be an ImageView, or the cast throws.
	 */
	override fun onLoadingStarted(imageUri: String, view: View) {

		(view as ImageView).setScaleType(ImageView.ScaleType.CENTER)
	}

	override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {

	}

	override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {

		(view as ImageView).setScaleType(ImageView.ScaleType.FIT_XY)

	}

	override fun onLoadingCancelled(imageUri: String, view: View) {

	}

}
