/*
 * Connects a camera preview surface to barcode decoding, and also decodes a picture chosen from
 * the album. The constructor builds the beep, ambient-light and camera helpers. wakeup then either
 * opens the camera at once, if the surface already exists, or registers a MySurfaceHolderCallback
 * that calls initCamera once the surface is created. initCamera creates the
 * ActionDistributionHandler on the first open and restarts the preview through it on later opens.
 * Results arrive through handleDecode and handleDecodeFromPic and are passed on to the
 * OnDecodeOverListener. dormant stops the helpers and closes the camera, and releaseSelf also
 * quits the handler.
 */
package com.aliyun.iot.aep.sdk.scan.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.scan.R;
import com.aliyun.iot.aep.sdk.scan.manager.camera.CameraManager;
import com.aliyun.iot.aep.sdk.scan.scansurface.AScanView;
import com.aliyun.iot.aep.sdk.scan.utils.ImageUtils;
import com.aliyun.iot.aep.sdk.scan.utils.MoUtils;
import com.aliyun.iot.aep.sdk.scan.utils.MoZXingLog;

import java.io.File;
import java.io.IOException;

/**
 * Tools for camera interaction.
 *
 */
@SuppressWarnings({ "deprecation", "unused" })
public class MZXingManager {

	private static final String TAG = MZXingManager.class.getSimpleName();

	private CameraManager mCameraManager;
	private AmbientLightManager mAmbientLightManager;
	private BeepManager mBeepManager;
	private ActionDistributionHandler mHandler;
	private AScanView mViewFinderView;
	// True only from the moment the album overlay is added on the UI thread until
	// removeView2ShowPic takes it away, so removeView2ShowPic never removes a view that was not
	// added.
	private boolean mIsShowingPicFromAlbum = false;
	// Inflated once and reused for every album picture.
	private View mView2ShowPicRoot;
	// Container that receives both the scan view and the album overlay.
	private ViewGroup mRootview;
	
	private Activity activity;
	private Context context;

	// Package-private so MySurfaceHolderCallback can set it. It is true while the preview surface
	// exists, and wakeup uses it to choose between opening the camera now and waiting for the
	// callback.
	boolean hasSurface = false;
	private MySurfaceHolderCallback mSurfaceHolderCallback;
	private SurfaceHolder mSurfaceViewHolder;

	public void setSurfaceViewHolder(SurfaceHolder holder){
		this.mSurfaceViewHolder = holder;
	}
	
	// The root is the first child of the window's content frame, which is the layout the activity
	// set.
	public MZXingManager(Activity activity,SurfaceView surfaceView){
		mSurfaceViewHolder = surfaceView.getHolder();
		this.activity = activity;
		this.context = activity == null?null:activity.getApplicationContext();
		if(mRootview == null){
			mRootview = (ViewGroup) ((ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		}
		startup();
	}
	
	public void setViewScanView(AScanView view){
		if(view == null){
			MoZXingLog.Loge(TAG, "viewFinderView == null！");
			return;
		}
		mViewFinderView = view;
		mViewFinderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if(mRootview == null && activity !=null){
			mRootview = (ViewGroup) ((ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		}
		mRootview.addView(mViewFinderView);
	}


	// If the fragment has no view yet, mRootview stays null, and later view additions fall back to
	// the activity's content layout.
	public MZXingManager(Fragment fragment,SurfaceView surfaceView){
		mSurfaceViewHolder = surfaceView.getHolder();
		this.activity  = fragment.getActivity();
		this.context = activity == null?null:activity.getApplicationContext();
		mRootview = (ViewGroup) fragment.getView();
		startup();
	}
	
	// Each helper is created only when absent, so a repeated call keeps the existing instances.
	// hasSurface is reset so that wakeup waits for a surface callback.
	private void startup() {
		hasSurface = false;

		if (mBeepManager == null)
			mBeepManager = new BeepManager(activity);

		if (mAmbientLightManager == null)
			mAmbientLightManager = new AmbientLightManager(context);

		if (mCameraManager == null)
			mCameraManager = new CameraManager(context);
	}
	public void scanAreaVerticalPosition(float verticalPosition){
		if(mCameraManager != null){
			mCameraManager.setScanViewVerticalPosition(verticalPosition);
		}
	}
	/**
	 * 唤醒
	 */
	public void wakeup() {
		// Without a holder there is nothing to preview on, so wakeup does nothing at all, not even
		// the orientation lock.
		if(mSurfaceViewHolder == null)
			return ;

		if(mViewFinderView != null)
			mViewFinderView.setCameraManager(mCameraManager);

		initScreenOrientation();

		// 声音设置
		mBeepManager.updatePrefs();
		// 光亮速度设置
		mAmbientLightManager.start(mCameraManager);

		// If the surface still exists, for example after dormant while the surface stayed alive,
		// the camera is opened directly. Otherwise any earlier callback is replaced, so only one
		// callback calls initCamera.
		if (hasSurface) {
			initCamera(mSurfaceViewHolder);
		} else {
			if (mSurfaceHolderCallback != null)
				mSurfaceViewHolder.removeCallback(mSurfaceHolderCallback);
			mSurfaceHolderCallback = new MySurfaceHolderCallback();
			mSurfaceHolderCallback.setZxingManager(this);
			mSurfaceViewHolder.addCallback(mSurfaceHolderCallback);
		}
	}

	/**
	 * 锁定屏幕方向：竖屏
	 */
	private void initScreenOrientation(){
		if(activity !=null)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	/**
	 * 摄像头初始化
	 * @param surfaceViewHolder
	 */
	public void initCamera(SurfaceHolder surfaceViewHolder) {
		Log.d(TAG, "initCamera");
		if (surfaceViewHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A late surfaceCreated after the camera is already open would otherwise open the driver
		// twice.
		if (mCameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			mCameraManager.openDriver(surfaceViewHolder);
			// On the first open only the handler is created. On later opens the handler already
			// exists, so the preview is started and a restart message is sent with a delay of 0.
			if (mHandler == null)
				mHandler = new ActionDistributionHandler(this, null, null, null, mCameraManager);
			else {
				mCameraManager.startPreview();
				restartPreviewDecode(0);
			}
		} catch (IOException e) {
			// On IOException no handler is created, so album decoding is skipped; the listener
			// hears of it as a camera failure.
			e.printStackTrace();
			if (onDecodeOverListener != null)
				onDecodeOverListener.onDecodeFail();
		}
	}

	/**
	 * 让zxing进入休眠状态
	 */
	public void dormant() {
		Log.d(TAG, "dormant");
		if(mAmbientLightManager != null){
			mAmbientLightManager.stop();
		}
		if(mBeepManager != null)
			mBeepManager.close();
		if(mCameraManager != null)
			mCameraManager.closeDriver();
		// While the surface exists the callback stays registered, so its surfaceDestroyed can
		// still reset hasSurface.
		if (mSurfaceViewHolder != null &&  !hasSurface) {
			mSurfaceViewHolder.removeCallback(mSurfaceHolderCallback);
		}
	}


	// Clearing activity makes the album-scaling thread stop before it touches the UI. Dropping the
	// handler makes later decodefrompic and restartPreviewDecode calls do nothing.
	public void releaseSelf(){
			dormant();
			activity = null;
			if (mHandler != null) {
				mHandler.quitSynchronously();
				mHandler = null;
			}
			if (mSurfaceViewHolder != null && mSurfaceHolderCallback != null) {
				mSurfaceViewHolder.removeCallback(mSurfaceHolderCallback);
			}
	}

	public CameraManager getCameraManager() {
		return mCameraManager;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 从相册解码
	 */
    public void decodefrompic(final String imagePath){
    	// Clears the overlay left by a previous picture before a new one is shown.
    	removeView2ShowPic();
    	
    	// 1、显示相册的照片
    	if(mHandler !=null){
    		addUI4AlbumPic(imagePath);
    		// The DECODE_PIC message carries the image path to the handler.
    		mHandler.obtainMessage(ActionDistributionHandler.DECODE_PIC, imagePath).sendToTarget();
    	}else{
    		Log.e(TAG, "mHandler==null");
    	}
    }
	/**
	 * 创建添加UI
	 */
    private void addUI4AlbumPic(final String imagePath){
    	if(mRootview == null && activity != null){
    		mRootview = (ViewGroup) ((ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    	}
    	if(mView2ShowPicRoot == null){
			mView2ShowPicRoot = LayoutInflater.from(context).inflate(R.layout.view_showalbumpic, null);
    	}
		 // Scaling runs off the UI thread, and the view changes are posted back with runOnUiThread
		 // because views may only be touched on the UI thread.
		 new Thread(new Runnable() {

        	 @Override
        	 public void run() {
        		 final Point size = MoUtils.getScreenSize(context);
        		 // The thumbnail is bounded by the screen width and height.
        		 final Bitmap bitmap = ImageUtils.createThumbnail(new File(imagePath), size.x, size.y, false);
        		 // releaseSelf may have dropped the activity while the picture was scaled.
        		 final Activity host = activity;
        		 if (host == null)
        			 return;
        		 host.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						 mView2ShowPicRoot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						 ImageView iv = mView2ShowPicRoot.findViewById(R.id.imageview_resultview_view);
						 View tv = mView2ShowPicRoot.findViewById(R.id.textview_resultview_des);
						 
						 iv.setImageBitmap(bitmap);
						 iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
						 tv.setVisibility(View.GONE);
						 mRootview.addView(mView2ShowPicRoot);
						 // The flag is set only after addView, on the UI thread.
						 mIsShowingPicFromAlbum = true;
					}
				});
        	 }
         }).start(); 
    }
    

    private OnDecodeOverListener onDecodeOverListener;
	
	/**
	 * 处理从相册图片上的解码
	 * @param result
	 */
	public void handleDecodeFromPic(String result){
		// With no listener, the result is dropped and the overlay stays unchanged.
		if(onDecodeOverListener == null)
			return;
		// A null result means failure: the overlay stays and its description text becomes visible.
		// On success the overlay is removed and the beep plays before the listener is called.
		if(result == null){
			onDecodeOverListener.onDecodeFailFromPic();
			TextView tv = mView2ShowPicRoot.findViewById(R.id.textview_resultview_des);
			if(tv != null)
				tv.setVisibility(View.VISIBLE);
		}else{
			removeView2ShowPic();
			mBeepManager.playBeepSoundAndVibrate();
			onDecodeOverListener.onDecodeSucessFormPic(result);
		}
	}

	/**
	 * 处理解码
	 * @param result
	 */
	public void handleDecode(String result){
		if(onDecodeOverListener == null)
			return;
		// A null camera result is ignored. In this file onDecodeFail is called only when opening
		// the camera fails.
		if (result != null) {
				mBeepManager.playBeepSoundAndVibrate();
				onDecodeOverListener.onDecodeSucess(result);
				Log.d(TAG, result);
		}
	}
	
	/**
	 * 重新预览
	 */
	public void restartPreviewDecode(long delayMS){
		// A restart also takes down any album overlay.
		removeView2ShowPic();
        // Before a handler exists this does nothing. Otherwise the restart is sent after delayMS.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(ActionDistributionHandler.RESTART_PREVIEW, delayMS);
        }
	}

	/**
	 * 设置解码结果回调接口
	 * @param onDecodeOverListener
	 */
	public void setOnDecodeResultListener(OnDecodeOverListener onDecodeOverListener){
		this.onDecodeOverListener = onDecodeOverListener;
	}
	
	/**
	 * 移除显示从相册找出照片UI
	 */
	public void removeView2ShowPic(){
		// After the first call the flag is false, so further calls do nothing.
		if(mRootview != null && isShowingPicFromAlbum()){
			mRootview.removeView(mView2ShowPicRoot);
			mIsShowingPicFromAlbum = false;
		}
	}

    /**
     * @return 是否显示了来自相册的图片
     */
	public boolean isShowingPicFromAlbum() {
		return mIsShowingPicFromAlbum;
	}
}
