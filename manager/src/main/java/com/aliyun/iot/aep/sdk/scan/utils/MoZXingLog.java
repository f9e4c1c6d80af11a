/*
 * Passes the scan engine's debug and error lines straight to android.util.Log.
 */
package com.aliyun.iot.aep.sdk.scan.utils;

import android.util.Log;

/**
 * Log of the scan engine.
 */
public class MoZXingLog {

	public static void Logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void Loge(String tag, String msg) {
		Log.e(tag, msg);
	}
}
