/*
 * Tests the scan page end to end: the page is opened through the router, camera frames or album
 * pictures are fed to its decoder, and the test checks the result Intent, toasts, started
 * activities and overlay drawing. The ScanPageStart and ScanFixtures helpers open the activity,
 * reach its decoder, feed input and poll until a condition holds. RouterExternal and ScanManager
 * are singletons, so the page and plugin registrations made in one test stay in them for later
 * calls.
 */
package com.aliyun.iot.ilop.page.scan;

import static com.aliyun.iot.aep.sdk.scan.manager.ScanFixtures.idleUntil;
import static com.aliyun.iot.aep.sdk.scan.manager.ScanFixtures.picture;
import static com.aliyun.iot.aep.sdk.scan.manager.ScanFixtures.sendFrame;
import static com.aliyun.iot.ilop.page.scan.ScanPageStart.decoder;
import static com.aliyun.iot.ilop.page.scan.ScanPageStart.openPage;
import static com.aliyun.iot.ilop.page.scan.ScanPageStart.pickPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.aep.component.scan.ScanPluginBean;
import com.aliyun.iot.aep.routerexternal.RouterExternal;
import com.aliyun.iot.aep.sdk.scan.manager.MZXingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The page as the host app joins it: opened through the router, the device played by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ScanPageTest {

    /**
     * Extras that turn off returning a result, so the page may stay open after a scan.
     */
    private static Bundle noResultWanted() {
        Bundle extras = new Bundle();
        extras.putBoolean("KEY_ISNEED_RESULT", false);
        return extras;
    }

    /**
     * Sends a whole press, down then up, because the default back handling acts on the release of
     * a tracked down event.
     */
    private static void pressBack(Activity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void routerOpensPageForResultFromActivityAndAsNewTaskFromOtherContexts() {
        // Registers the page with the router; without it, open finds no handler and returns false.
        ScanPageInitHelper.initPageScanRouterConfig();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(RouterExternal.getInstance().open(caller, "page/scan", noResultWanted(), true, 7));
        // From an Activity with useForResult true, the page is started for a result under the
        // given request code 7.
        ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertEquals(ScanActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // The extras passed to open reach the page's Intent unchanged.
        assertFalse(forResult.intent.getBooleanExtra("KEY_ISNEED_RESULT", true));

        Application app = RuntimeEnvironment.getApplication();
        // An Application is not an Activity and cannot start one for a result, so the handler
        // starts the page as a new task instead.
        assertTrue(RouterExternal.getInstance().open(app, ScanPageStart.SCAN_URL, null, true, 7));
        Intent newTask = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), newTask.getComponent().getClassName());
        // Masks the flags so only the NEW_TASK bit is compared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, newTask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void cameraCodeReturnsResultAndClosesPageAfterPauseAndResume() throws Exception {
        ActivityController<ScanActivity> page = openPage(null);
        MZXingManager decoder = decoder(page.get());
        // Pausing must release the camera and resuming must reopen it, so decoding still works
        // afterwards.
        page.pause();
        assertFalse(decoder.getCameraManager().isOpen());
        page.resume();
        assertTrue(decoder.getCameraManager().isOpen());

        // Sends a frame on each poll, so a frame that arrives before the decoder is ready is not
        // the only one.
        idleUntil(() -> {
            sendFrame(decoder.getCameraManager(), "camera text");
            return page.get().isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
        assertEquals("camera text", shadowOf(page.get()).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void albumPictureReturnsItsTextOrToastsAndReturnsNullWithoutCode() throws Exception {
        ScanActivity page = openPage(null).get();
        pickPicture(page, picture(page.getCacheDir(), "album text"));
        idleUntil(page::isFinishing);
        assertEquals("album text", shadowOf(page).getResultIntent().getStringExtra("result"));

        page = openPage(null).get();
        // A picture with no code gives a toast and still finishes with RESULT_OK, but with no text
        // in the result.
        pickPicture(page, picture(page.getCacheDir(), null));
        idleUntil(page::isFinishing);
        assertEquals(page.getString(R.string.ilop_page_scan_nobarcode_in_pic), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertNull(shadowOf(page).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void backControlClosesPageAndBackKeyLeavesAlbumPictureFirst() throws Exception {
        ScanActivity page = openPage(null).get();
        // The back control finishes the page at once, without waiting for a key.
        page.findViewById(R.id.scanactivity_back_linearlayout).performClick();
        assertTrue(page.isFinishing());

        // With no result wanted, the page stays on the album picture after the toast, so the test
        // waits for the toast and not for finishing.
        page = openPage(noResultWanted()).get();
        pickPicture(page, picture(page.getCacheDir(), null));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        MZXingManager decoder = decoder(page);
        assertTrue(decoder.isShowingPicFromAlbum());
        // The first back only leaves the album picture and returns to the camera; the second one
        // closes the page.
        pressBack(page);
        assertFalse(decoder.isShowingPicFromAlbum());
        assertFalse(page.isFinishing());
        pressBack(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void overlayDrawsFrameCornersGridAndHintAtFramingRect() throws Exception {
        ScanActivity page = openPage(null).get();
        ViewGroup root = (ViewGroup) page.getFragmentManager().findFragmentById(R.id.scan_fragment).getView();
        // The overlay is the fragment root's last child, so it draws on top of the camera view.
        ScanOverlayView overlay = (ScanOverlayView) root.getChildAt(root.getChildCount() - 1);
        Rect frame = decoder(page).getCameraManager().getFramingRect();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);

        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Each drawing is checked against the camera manager's framing rect, so the overlay
        // follows the frame's size.
        assertEquals(new RectF(frame), drawn.getDrawnRect(0).rect);
        RectF corners = new RectF();
        drawn.getDrawnPath(0).computeBounds(corners, true);
        // The corner marks reach 4 px beyond each edge of the frame.
        assertEquals(new RectF(frame.left - 4, frame.top - 4, frame.right + 4, frame.bottom + 4), corners);
        RectF grid = new RectF();
        drawn.getDrawnPath(1).computeBounds(grid, true);
        assertEquals(new RectF(frame), grid);
        assertEquals(page.getString(R.string.ilop_page_scan_hint_text), drawn.getDrawnTextEvent(0).text);
        // The hint baseline is 40 dp below the frame's bottom; the 0.5 tolerance allows for
        // rounding in the dp conversion.
        assertEquals(frame.bottom + DensityUtils.dp2px(page, 40), drawn.getDrawnTextEvent(0).y, 0.5f);
    }

    @Test
    public void pluginTakesTextAndNavigatesWhileThePageStaysWhenNoResultIsWanted() throws Exception {
        ScanManager.getInstance().registerPlugin("device", (context, result) -> {
            if (!result.startsWith("device:")) {
                return false;
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://device/" + result.substring(7))));
            return true;
        });
        Bundle extras = noResultWanted();
        // ScanManager only tries the plugins that the page's bean list names, so the page needs
        // this bean to reach the plugin.
        extras.putParcelableArrayList("pluginNameList", new ArrayList<>(Arrays.asList(new ScanPluginBean("device"))));
        ScanActivity page = openPage(extras).get();
        // Clears the activities started while the page opened, so the peek below sees only the
        // plugin's start.
        shadowOf(page).clearNextStartedActivities();

        sendFrame(decoder(page).getCameraManager(), "device:42");
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("https://device/42"), shadowOf(page).getNextStartedActivity().getData());
        // The plugin has already navigated and no result is wanted, so the page stays open.
        assertFalse(page.isFinishing());
    }
}
