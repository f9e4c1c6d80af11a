package com.aliyun.iot.ilop.page.scan;

import static com.aliyun.iot.aep.sdk.scan.manager.ScanFixtures.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;

import com.aliyun.iot.aep.routerexternal.RouterExternal;
import com.aliyun.iot.aep.sdk.scan.manager.MZXingManager;
import com.aliyun.iot.aep.sdk.scan.manager.ScanFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The start: opens the scan page as the host app does, plays the device and prints what the page
 * gives back. Run by the README's command, not by the default test run:
 * -Dscan.text=TEXT, a camera frame holding a QR code of TEXT; or -Dscan.picture=FILE, the album
 * picker's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPageStart {

    static final String SCAN_URL = "https://com.aliyun.iot.ilop/page/scan";

    /** The app's start, then the page opened from a caller activity for a result, its surface created. */
    static ActivityController<ScanActivity> openPage(Bundle extras) {
        ScanPageInitHelper.initPageScanRouterConfig();
        ScanFixtures.addBackCamera();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RouterExternal.getInstance().open(caller, SCAN_URL, extras, true, 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<ScanActivity> page = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        ScanFixtures.createSurface((SurfaceView) page.get().findViewById(R.id.scan_preview_surfaceview));
        return page;
    }

    static MZXingManager decoder(ScanActivity page) throws Exception {
        Field field = ScanFragment.class.getDeclaredField("decodeManager");
        field.setAccessible(true);
        return (MZXingManager) field.get(page.getFragmentManager().findFragmentById(R.id.scan_fragment));
    }

    /** The album text, then the picker's answer. */
    static void pickPicture(ScanActivity page, File picture) {
        page.findViewById(R.id.scanactivity_album_textview).performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void start() throws Exception {
        ScanActivity page = openPage(null).get();
        String picture = System.getProperty("scan.picture");
        if (picture != null) {
            pickPicture(page, new File(picture));
        } else {
            ScanFixtures.sendFrame(decoder(page).getCameraManager(), System.getProperty("scan.text", "hello"));
        }
        idleUntil(page::isFinishing);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent result = shadowOf(page).getResultIntent();
        System.out.println("finished: " + page.isFinishing() + ", result code: " + shadowOf(page).getResultCode()
                + ", result: " + (result == null ? null : result.getStringExtra("result")));
    }
}
