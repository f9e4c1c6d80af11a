package com.aliyun.iot.aep.sdk.scan.manager.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.iot.aep.sdk.scan.manager.ManagerConstants;
import com.aliyun.iot.aep.sdk.scan.utils.MoUtils;

import java.io.IOException;

/**
 * The back camera: opens it on the preview surface, runs the preview with focus as
 * ManagerConstants says, hands one preview frame at a time to the decoder, and tells where the scan
 * frame lies on the screen.
 */
@SuppressWarnings("deprecation")
public class CameraManager implements Camera.PreviewCallback, Camera.AutoFocusCallback {

	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

	private final Context context;
	private final Handler focusHandler = new Handler(Looper.getMainLooper());
	private final Runnable focusAgain = new Runnable() {
		@Override
		public void run() {
			if (previewing) {
				camera.autoFocus(CameraManager.this);
			}
		}
	};
	private Camera camera;
	private Camera.Size previewSize;
	private boolean previewing;
	private float scanViewVerticalPosition = 0.5f;
	private Handler previewHandler;
	private int previewMessage;

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * @param position 0..1, where the scan frame sits between the screen's top and bottom; 0.5
	 *                 centres it
	 */
	public void setScanViewVerticalPosition(float position) {
		scanViewVerticalPosition = position;
	}

	public boolean isOpen() {
		return camera != null;
	}

	/**
	 * Opens the back camera (the first camera when none faces back) and shows its preview on the
	 * holder's surface, at the supported size nearest the screen's.
	 * @throws IOException when there is no camera or the surface can't take the preview
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			int count = Camera.getNumberOfCameras();
			if (count == 0) {
				throw new IOException("No camera");
			}
			int id = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = count - 1; i >= 0; i--) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					id = i;
				}
			}
			camera = Camera.open(id);
		}
		camera.setPreviewDisplay(holder);
		// The page is held in portrait, the sensor gives landscape frames.
		camera.setDisplayOrientation(90);

		Camera.Parameters parameters = camera.getParameters();
		Point screen = MoUtils.getScreenSize(context);
		previewSize = parameters.getPreviewSize();
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (Math.abs(size.width * size.height - screen.x * screen.y)
					< Math.abs(previewSize.width * previewSize.height - screen.x * screen.y)) {
				previewSize = size;
			}
		}
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		// KEY_DISABLE_CONTINUOUS_FOCUS: focus is asked for again and again in auto mode instead.
		if (ManagerConstants.KEY_AUTO_FOCUS
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
				camera.autoFocus(this);
			}
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			focusHandler.removeCallbacks(focusAgain);
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * The next preview frame goes to handler as message: arg1 width, arg2 height, obj the NV21
	 * bytes. Nothing is sent while the preview is stopped.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (previewHandler != null) {
			previewHandler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data).sendToTarget();
			previewHandler = null;
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		focusHandler.postDelayed(focusAgain, AUTO_FOCUS_INTERVAL_MS);
	}

	/**
	 * The scan frame in screen pixels: a square of 5/8 of the screen's shorter side, centred across,
	 * placed between top and bottom by the vertical position.
	 */
	public Rect getFramingRect() {
		Point screen = MoUtils.getScreenSize(context);
		int side = Math.min(screen.x, screen.y) * 5 / 8;
		int left = (screen.x - side) / 2;
		int top = (int) ((screen.y - side) * scanViewVerticalPosition);
		return new Rect(left, top, left + side, top + side);
	}
}
