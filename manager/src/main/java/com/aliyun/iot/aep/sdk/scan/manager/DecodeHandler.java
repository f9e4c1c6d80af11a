/*
 * Runs on the decode thread, takes frames and album picture paths from ActionDistributionHandler,
 * and answers on the manager's handler. A DECODE_PIC message becomes a bounded thumbnail and then
 * RGB luminance. Any other message is taken as a landscape camera frame, turned a quarter turn
 * into portrait and decoded. Both paths end in decode, which uses the one MultiFormatReader given
 * the hints in the constructor.
 */
package com.aliyun.iot.aep.sdk.scan.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.iot.aep.sdk.scan.utils.ImageUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.Map;

/**
 * On the decode thread: decodes camera frames and album pictures, and sends each answer to
 * MZXingManager.getHandler().
 */
final class DecodeHandler extends Handler {

	/** Album pictures are decoded at no more than about this many pixels a side. */
	private static final int MAX_PICTURE_SIDE = 1280;

	private final MZXingManager manager;
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(MZXingManager manager, Looper looper, Map<DecodeHintType, Object> hints) {
		super(looper);
		this.manager = manager;
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		// The reply handler is fetched again for each message rather than kept.
		Handler answer = manager.getHandler();
		if (message.what == ActionDistributionHandler.DECODE_PIC) {
			String text = decodePicture((String) message.obj);
			answer.obtainMessage(ActionDistributionHandler.DECODE_PIC_DONE, text).sendToTarget();
			return;
		}
		// The frame's luminance, turned upright as the portrait page shows it.
		byte[] data = (byte[]) message.obj;
		int width = message.arg1;
		int height = message.arg2;
		// Only the first width*height bytes are read, which is the NV21 Y plane; the chroma bytes
		// after them are ignored.
		byte[] upright = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Source pixel (x, y) goes to row x, column height-1-y of an image that is height
				// wide. With width 4 and height 2, (0,0) lands at index 1 and (3,1) lands at index
				// 6.
				upright[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		// The width and height are swapped to match the turned bytes.
		String text = decode(new PlanarYUVLuminanceSource(upright, height, width, 0, 0, height, width, false));
		if (text != null) {
			answer.obtainMessage(ActionDistributionHandler.DECODE_SUCCEEDED, text).sendToTarget();
		} else {
			answer.sendEmptyMessage(ActionDistributionHandler.DECODE_FAILED);
		}
	}

	private String decodePicture(String path) {
		Bitmap bitmap = ImageUtils.createThumbnail(new File(path), MAX_PICTURE_SIDE, MAX_PICTURE_SIDE, false);
		// When the file can't be decoded as a picture, the answer sent back is a null text.
		if (bitmap == null) {
			return null;
		}
		PicDataInfo picture = new PicDataInfo();
		picture.width = bitmap.getWidth();
		picture.height = bitmap.getHeight();
		picture.pixData = new int[picture.width * picture.height];
		bitmap.getPixels(picture.pixData, 0, picture.width, 0, 0, picture.width, picture.height);
		return decode(new RGBLuminanceSource(picture.width, picture.height, picture.pixData));
	}

	private String decode(LuminanceSource source) {
		try {
			// decodeWithState keeps the hints set in the constructor instead of passing them again
			// on each call.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// The reset runs after every attempt, whether a code was found or not.
			reader.reset();
		}
	}
}
