package com.aliyun.iot.aep.sdk.scan.scansurface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.iot.aep.sdk.scan.manager.camera.CameraManager;

/**
 * The view drawn over the preview; MZXingManager.wakeup hands it the camera manager, whose
 * framing rect tells where the scan frame is.
 */
public abstract class AScanView extends View {

	public AScanView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public abstract void setCameraManager(CameraManager cameraManager);
}
