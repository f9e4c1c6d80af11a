/*
 * Drives MZXingManager under Robolectric the way a host would: a plain activity holding a
 * SurfaceView, and a listener that records each callback as a string in results. Then wakeup runs
 * and the surface is created so the camera opens. ScanFixtures plays the device by feeding NV21
 * frames and PNG pictures that hold codes. idleUntil runs the main looper while the real decode
 * thread answers. The tests cover camera decoding with its beep, dormant and wakeup, the framing
 * rect, album decoding and its failure view, release during a decode, and album path parsing.
 */
package com.aliyun.iot.aep.sdk.scan.manager;

import static com.aliyun.iot.aep.sdk.scan.manager.ScanFixtures.idleUntil;
import static com.aliyun.iot.aep.sdk.scan.manager.ScanFixtures.picture;
import static com.aliyun.iot.aep.sdk.scan.manager.ScanFixtures.sendFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.aliyun.iot.aep.sdk.scan.R;
import com.aliyun.iot.aep.sdk.scan.manager.camera.CameraManager;
import com.aliyun.iot.aep.sdk.scan.utils.AlbumPathUtils;
import com.aliyun.iot.aep.sdk.scan.utils.MoUtils;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The manager as a library: a plain activity whose content holds a SurfaceView. */
@RunWith(RobolectricTestRunner.class)
public class MZXingManagerTest {

	private final List<String> results = new ArrayList<>();
	private Activity activity;
	private MZXingManager manager;
	private CameraManager cameraManager;

	@Before
	public void openCamera() {
		// The shadow camera list needs a back camera before the manager tries to open one.
		ScanFixtures.addBackCamera();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		SurfaceView surfaceView = new SurfaceView(activity);
		root.addView(surfaceView);
		activity.setContentView(root);
		manager = new MZXingManager(activity, surfaceView);
		manager.setOnDecodeResultListener(new OnDecodeOverListener() {
			@Override
			public void onDecodeSucess(String result) {
				results.add("camera:" + result);
			}

			@Override
			public void onDecodeFail() {
				results.add("camera failed");
			}

			@Override
			public void onDecodeSucessFormPic(String result) {
				results.add("picture:" + result);
			}

			@Override
			public void onDecodeFailFromPic() {
				results.add("picture failed");
			}
		});
		manager.wakeup();
		// Fires surfaceCreated on every callback the holder has, so whatever wakeup registered on
		// the holder runs now.
		ScanFixtures.createSurface(surfaceView);
		cameraManager = manager.getCameraManager();
	}

	@Test
	public void cameraFrameWithCodeBeepsAndReachesListenerAndWakeupReopensCamera() throws Exception {
		assertTrue(cameraManager.isOpen());
		sendFrame(cameraManager, "camera text");
		idleUntil(() -> !results.isEmpty());
		assertEquals(Arrays.asList("camera:camera text"), results);
		// Exactly one tone is expected, the beep for this single result.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

		// The Camera is taken before dormant: once it is closed the manager's field no longer
		// holds it, and the released flag can only be checked on the old instance.
		Camera camera = ScanFixtures.camera(cameraManager);
		manager.dormant();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(cameraManager.isOpen());
		manager.wakeup();
		assertTrue(cameraManager.isOpen());
	}

	@Test
	public void frameWithoutCodeGivesNoCallbackAndTheNextFrameDecodesAnUprightBarcode() throws Exception {
		// A blank frame yields DECODE_FAILED, which only asks the camera for another frame.
		sendFrame(cameraManager, null);
		idleUntil(() -> {
			// onPreviewFrame drops frames that arrive while no request is pending, so the frame is
			// sent again on each poll until one is taken. The CODE_128 frame is drawn upright for
			// the portrait page, which checks the quarter turn DecodeHandler applies.
			sendFrame(cameraManager, "next frame", BarcodeFormat.CODE_128);
			return !results.isEmpty();
		});
		assertEquals(Arrays.asList("camera:next frame"), results);
	}

	@Test
	public void framingRectIsCentredAcrossAndPlacedByVerticalPositionBeforeCameraOpens() {
		Point screen = MoUtils.getScreenSize(activity);
		// A fresh CameraManager starts at position 0.5, and getFramingRect does not need an open
		// camera.
		Rect centred = new CameraManager(activity).getFramingRect();
		assertEquals(centred.left, screen.x - centred.right);
		// The delta of 1 covers truncation when screen.y - side is odd. For example, 801 gives a
		// top of 400 and a bottom gap of 401.
		assertEquals(centred.top, screen.y - centred.bottom, 1);

		// top is (screen.y - side) * position, so 0 puts the top at 0 and 1 puts the bottom
		// exactly at the screen height.
		manager.scanAreaVerticalPosition(0f);
		assertEquals(0, cameraManager.getFramingRect().top);
		manager.scanAreaVerticalPosition(1f);
		assertEquals(screen.y, cameraManager.getFramingRect().bottom);
	}

	@Test
	public void albumPictureWithCodeReachesListenerAndOneWithoutShowsDescriptionUntilRestart() throws Exception {
		manager.decodefrompic(picture(activity.getCacheDir(), "album text").getPath());
		// ActionDistributionHandler posts DECODE_PIC_DONE again every 20 ms until the manager
		// reports the picture as showing, so the main looper has to keep running here.
		idleUntil(() -> !results.isEmpty());
		assertEquals(Arrays.asList("picture:album text"), results);
		assertFalse(manager.isShowingPicFromAlbum());

		manager.decodefrompic(picture(activity.getCacheDir(), null).getPath());
		idleUntil(() -> results.size() == 2);
		assertEquals("picture failed", results.get(1));
		// After a failed picture, the picture and its description view stay on screen.
		assertTrue(manager.isShowingPicFromAlbum());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_resultview_des).getVisibility());

		// The restart is expected to remove the picture and its description view and return to
		// camera scanning. The frame is again sent repeatedly until one is taken.
		manager.restartPreviewDecode(0);
		assertFalse(manager.isShowingPicFromAlbum());
		assertNull(activity.findViewById(R.id.textview_resultview_des));
		idleUntil(() -> {
			sendFrame(cameraManager, "camera again");
			return results.size() == 3;
		});
		assertEquals("camera:camera again", results.get(2));
	}

	@Test
	public void releaseWhileTheAlbumPictureIsScaledStopsItsThreadQuietly() throws Exception {
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on other threads would not fail the test by themselves, so a default handler
		// collects any that end a thread.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// Threads that exist before the call are noted, so only threads started after it are
			// waited for, up to 5 s each.
			Set<Thread> running = Thread.getAllStackTraces().keySet();
			manager.decodefrompic(picture(activity.getCacheDir(), "album text").getPath());
			// releaseSelf comes right after, while the decode thread may still be scaling the
			// picture.
			manager.releaseSelf();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!running.contains(thread)) {
					thread.join(5000);
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
		// Comparing with an empty list puts any collected crashes into the failure message.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void albumPathComesFromContentOrFileUriAndNoneFromOthers() {
		ContentValues picked = new ContentValues();
		picked.put(MediaStore.Images.Media.DISPLAY_NAME, "code.png");
		picked.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri content = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked);
		String path = AlbumPathUtils.decodeImagePathFromIntent(activity, new Intent().setData(content));
		// The regex allows any directory before Pictures and extra characters after code in the
		// stored file name.
		assertTrue(path, path.matches("/.*/Pictures/code.*\\.png"));
		// The path of a file: Uri comes back unchanged, without any query.
		assertEquals("/sdcard/code.png",
				AlbumPathUtils.decodeImagePathFromIntent(activity, new Intent().setData(Uri.parse("file:///sdcard/code.png"))));
		// Schemes other than file and content give null.
		assertNull(AlbumPathUtils.decodeImagePathFromIntent(activity, new Intent().setData(Uri.parse("https://host/code.png"))));
		// An intent without a data Uri gives null.
		assertNull(AlbumPathUtils.decodeImagePathFromIntent(activity, new Intent()));
	}
}
