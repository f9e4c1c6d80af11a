/*
 * Owns the camera preview surface and the MZXingManager that decodes from it, and ties the manager
 * to the fragment's lifecycle: it is created once the view exists, woken in onResume, made dormant
 * in onPause and released in onDestroy. The decode listener and overlay view given by the activity
 * are stored and forwarded whenever the manager exists, so the listener may be set before or after
 * the manager is created. Album picking runs through startActivityForResult with request code 1,
 * and the chosen image's path is passed to the manager for decoding.
 */
package com.aliyun.iot.ilop.page.scan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.aep.sdk.scan.manager.MZXingManager;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;
import com.aliyun.iot.aep.sdk.scan.utils.AlbumPathUtils;

import org.jetbrains.annotations.Nullable;

public class ScanFragment extends Fragment{

    private MZXingManager decodeManager;

    private ViewGroup rootView;
    private SurfaceView previewSurface;

    //未设置，使用默认值
    private ScanOverlayView scanView;

    private OnDecodeOverListener decodeListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.scan_frgment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initPreview();
        // initPreview must run first, because the manager is built on the surface it finds.
        createDecoder();
    }

    /**
     * 初始化预览用的 previewSurface
     */
    private void initPreview() {
        previewSurface = rootView.findViewById(R.id.scan_preview_surfaceview);
    }

    private void createDecoder() {
        decodeManager = new MZXingManager(this, previewSurface);
        // A listener set before the view existed is attached here; setDecodeListener covers the
        // opposite order.
        if(null != decodeListener){
            decodeManager.setOnDecodeResultListener(decodeListener);
        }
    }

    public void setDecodeListener(OnDecodeOverListener decodeListener) {
        this.decodeListener = decodeListener;
        if(null != decodeManager){
            decodeManager.setOnDecodeResultListener(decodeListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindBackKey();
        // These lifecycle calls use decodeManager without a check, so they rely on onViewCreated
        // having created it.
        decodeManager.wakeup();
    }

    /**
     * 返回按键
     */
    private void bindBackKey() {
        if (getView() != null) {
            // The root view has to be focusable in touch mode and focused for its key listener to
            // receive the back key; this is redone on every resume.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // While an album picture is shown, back returns to live preview and is
                        // consumed; otherwise returning false leaves back to the activity, which
                        // then closes.
                        if (decodeManager.isShowingPicFromAlbum()) {
                            decodeManager.restartPreviewDecode(0);
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        decodeManager.dormant();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        decodeManager.releaseSelf();
        super.onDestroy();
    }

    public void openAlbum() {
        Intent intent;
        if (Build.VERSION.SDK_INT > 19) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        startActivityForResult(intent, 1); // 打开相册选取图片识别二维码
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick for request code 1 from openAlbum is handled; a cancelled pick, or
        // a path that cannot be resolved, does nothing here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 将返回的数据转换成图片的真实路径
            String imagePath = AlbumPathUtils.decodeImagePathFromIntent(getActivity(), data);
            if(null!=imagePath){
                decodeManager.decodefrompic(imagePath);
            }
        }
    }

    /**
     * 作用：定制手机的扫描效果，0~1之间 扫描区域的上下位置
     */
    public void setScanAreaPosition(float top) {
        // top is a fraction of the height from 0 to 1; when no manager exists yet the value is not
        // kept.
        if (decodeManager != null) {
            decodeManager.scanAreaVerticalPosition(top);
        }
    }

    public void setScanView(ScanOverlayView scanView) {
        this.scanView = scanView;
        if (null != decodeManager) {
            decodeManager.setViewScanView(scanView);
        }
    }
}
