package com.aliyun.iot.aep.sdk.scan.manager;

import android.content.Context;

import com.aliyun.iot.aep.sdk.scan.manager.camera.CameraManager;

/**
 * The front light by the ambient light. ManagerConstants.KEY_FRONT_LIGHT_MODE is fixed "OFF", so
 * no light is watched and the torch stays off.
 */
public class AmbientLightManager {

	public AmbientLightManager(Context context) {
	}

	public void start(CameraManager cameraManager) {
	}

	public void stop() {
	}
}
