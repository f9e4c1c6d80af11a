/*
 * Passes SurfaceHolder events to an MZXingManager. On creation it opens the camera once and marks
 * hasSurface; on destruction it clears hasSurface. setZxingManager must be called before the
 * callback is registered, as wakeup does.
 */
package com.aliyun.iot.aep.sdk.scan.manager;

import android.view.SurfaceHolder;

import com.aliyun.iot.aep.sdk.scan.utils.MoZXingLog;

public class MySurfaceHolderCallback implements SurfaceHolder.Callback {

	private MZXingManager mZxingManager;
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		MoZXingLog.Logd("surfacecallback", "--surfaceCreated");
		if (mZxingManager != null) {
			try {
				if (mZxingManager != null && !mZxingManager.hasSurface) {
					mZxingManager.initCamera(holder);
					// initCamera handles IOException itself, so hasSurface becomes true even when
					// opening failed. Other exceptions are caught and logged, leaving it false.
					mZxingManager.hasSurface = true;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		MoZXingLog.Logd("surfacecallback", "--surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		MoZXingLog.Logd("surfacecallback", "--surfaceDestroyed");
		mZxingManager.hasSurface = false;
	}

	public void setZxingManager(MZXingManager mZxingManager) {
		this.mZxingManager = mZxingManager;
	}

}
