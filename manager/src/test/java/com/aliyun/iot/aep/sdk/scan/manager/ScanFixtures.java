package com.aliyun.iot.aep.sdk.scan.manager;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aliyun.iot.aep.sdk.scan.manager.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * Plays the device for the tests: a back camera, the surface, codes in frames and pictures.
 */
public final class ScanFixtures {

	private ScanFixtures() {
	}

	/** text null: blank. */
	private static BitMatrix code(String text, BarcodeFormat format, int width, int height) throws Exception {
		return text == null ? new BitMatrix(width, height) : new MultiFormatWriter().encode(text, format, width, height);
	}

	public static void addBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
	}

	public static void createSurface(SurfaceView surfaceView) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
	}

	public static Camera camera(CameraManager cameraManager) throws Exception {
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(cameraManager);
	}

	public static void sendFrame(CameraManager cameraManager, String text) throws Exception {
		sendFrame(cameraManager, text, BarcodeFormat.QR_CODE);
	}

	/**
	 * The camera's next preview frame (NV21, its preview size) holding a code of text, or none, upright
	 * as the portrait page shows it: a quarter turn from the sensor's landscape frame.
	 */
	public static void sendFrame(CameraManager cameraManager, String text, BarcodeFormat format) throws Exception {
		Camera camera = camera(cameraManager);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = code(text, format, size.height, size.width);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				if (code.get(size.height - 1 - y, x)) {
					frame[y * size.width + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** A PNG in dir holding a QR code of text, or a blank one. */
	public static File picture(File dir, String text) throws Exception {
		BitMatrix code = code(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				bitmap.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		File file = File.createTempFile("code", ".png", dir);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds, while the decode thread works; 10 s at most. */
	public static void idleUntil(Condition condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}
}
