package com.aliyun.iot.aep.sdk.scan.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.aliyun.iot.aep.sdk.scan.manager.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * On the main thread: hands the camera's frames and the album's pictures to the decode thread, and
 * its answers to MZXingManager.
 */
public class ActionDistributionHandler extends Handler {

	/** To the decode thread: a preview frame, arg1 x arg2, obj its NV21 bytes. */
	static final int DECODE = 201;
	/** Decode the picture at the path in obj. */
	static final int DECODE_PIC = 202;
	/** From the decode thread: obj the frame's text. */
	static final int DECODE_SUCCEEDED = 203;
	static final int DECODE_FAILED = 204;
	/** From the decode thread: obj the picture's text, or null. */
	static final int DECODE_PIC_DONE = 205;
	static final int RESTART_PREVIEW = 209;

	private static final long PICTURE_WAIT_MS = 20L;

	private enum State {
		PREVIEW, SUCCESS, PICTURE
	}

	private final MZXingManager manager;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private State state;

	/**
	 * Starts the decode thread and the preview and asks for the first frame.
	 * @param decodeFormats null: the formats that ManagerConstants switches on
	 * @param baseHints     null: no hints beyond the formats
	 * @param characterSet  null: the decoder guesses it
	 */
	public ActionDistributionHandler(MZXingManager manager, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.manager = manager;
		this.cameraManager = cameraManager;
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats != null ? decodeFormats : defaultFormats());
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(manager, decodeThread.getLooper(), hints);
		restartPreviewAndDecode();
	}

	private static Collection<BarcodeFormat> defaultFormats() {
		Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		if (ManagerConstants.KEY_DECODE_1D_PRODUCT) {
			formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
		}
		if (ManagerConstants.KEY_DECODE_1D_INDUSTRIAL) {
			formats.addAll(EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
					BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		}
		if (ManagerConstants.KEY_DECODE_QR) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		if (ManagerConstants.KEY_DECODE_DATA_MATRIX) {
			formats.add(BarcodeFormat.DATA_MATRIX);
		}
		if (ManagerConstants.KEY_DECODE_AZTEC) {
			formats.add(BarcodeFormat.AZTEC);
		}
		if (ManagerConstants.KEY_DECODE_PDF417) {
			formats.add(BarcodeFormat.PDF_417);
		}
		return formats;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case RESTART_PREVIEW:
				restartPreviewAndDecode();
				break;
			case DECODE_SUCCEEDED:
				// After a text, frames wait for a restart.
				if (state == State.PREVIEW) {
					state = State.SUCCESS;
					manager.handleDecode((String) message.obj);
				}
				break;
			case DECODE_FAILED:
				if (state == State.PREVIEW) {
					cameraManager.requestPreviewFrame(decodeHandler, DECODE);
				}
				break;
			case DECODE_PIC:
				// Frames still on their way are dropped while the picture is decoded.
				state = State.PICTURE;
				decodeHandler.obtainMessage(DECODE_PIC, message.obj).sendToTarget();
				break;
			case DECODE_PIC_DONE:
				// The answer waits for the picture that it is about to be shown over.
				if (state == State.PICTURE && !manager.isShowingPicFromAlbum()) {
					sendMessageDelayed(Message.obtain(message), PICTURE_WAIT_MS);
				} else if (state == State.PICTURE) {
					manager.handleDecodeFromPic((String) message.obj);
				}
				break;
		}
	}

	private void restartPreviewAndDecode() {
		state = State.PREVIEW;
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeHandler, DECODE);
	}

	/**
	 * Stops the preview and the decode thread, and drops the answers still waiting.
	 */
	public void quitSynchronously() {
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// the thread ends by itself
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(DECODE_PIC_DONE);
	}
}
