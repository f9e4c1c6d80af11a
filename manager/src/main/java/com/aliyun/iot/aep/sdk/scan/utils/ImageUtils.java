package com.aliyun.iot.aep.sdk.scan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {

	/**
	 * Decodes the picture no larger than it needs: halved while half of it still covers maxWidth x
	 * maxHeight.
	 * With exactSize it is then scaled to exactly maxWidth x maxHeight.
	 * @return the bitmap, or null when the file is no picture
	 */
	public static Bitmap createThumbnail(File file, int maxWidth, int maxHeight, boolean exactSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null || !exactSize) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
	}
}
