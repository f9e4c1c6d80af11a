package com.aliyun.iot.aep.sdk.scan.manager;

/**
 * Decode a picture or picture data
 */
public class PicDataInfo {
	/**
	 * Image as raw bytes or as int pixels, with its width and height.
	 */
	public byte[] data;
	public int width;
	public int height;
	public int[] pixData;
}
