/*
 * Hosts the scanner screen: it applies the app's locale, styles a ScanOverlayView and hands it to
 * the ScanFragment declared in its layout, then listens for decode results. A successful decode,
 * from the camera or from an album picture, goes through handleResult. handleResult lets
 * ScanManager try to open a matching plugin and, when needResult is set, returns the text to the
 * caller and closes. The album link and the back button are routed through onClick.
 */
package com.aliyun.iot.ilop.page.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.aep.component.scan.ScanPluginBean;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;

import java.util.ArrayList;

public class ScanActivity extends Activity implements View.OnClickListener {

    private View backLayout;
    private TextView albumTextView;
    private ScanFragment scanFragment;
    private ScanOverlayView scanView;

    private boolean needResult; //扫描结果，是否需要返回上个页面
    private ArrayList<ScanPluginBean> pluginBeans; //可导航的插件对应的name

    //使用应用配置的语言
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(applyLocale(newBase));
    }

    /**
     * On API 24 and above, builds a context whose configuration carries the application context's
     * locale, so resources loaded by this activity use that locale; on older versions the incoming
     * context is returned unchanged.
     */
    private Context applyLocale(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            Configuration appConfiguration = context.getApplicationContext().getResources().getConfiguration();
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(appConfiguration.locale);
            context = context.createConfigurationContext(configuration);
        }

        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);

        // Order matters: initViews looks up the fragment and views in the layout just set, and
        // bindListeners uses what initViews found.
        initIntentData();
        initViews();
        bindListeners();
    }

    /**
     * 初始化 Intent 数据
     */
    private void initIntentData() {
        Intent intent = getIntent();
        // Defaults to true when the caller passes no flag, so results go back unless the caller
        // opts out. If reading the plugin list throws, the error is printed and pluginBeans stays
        // null, which is then what ScanManager receives.
        needResult = intent.getBooleanExtra("KEY_ISNEED_RESULT", true);

        try {
            pluginBeans = intent.getParcelableArrayListExtra("pluginNameList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化 View
     */
    private void initViews() {
        String hintText = getString(R.string.ilop_page_scan_hint_text);
        scanFragment = (ScanFragment) this.getFragmentManager().findFragmentById(R.id.scan_fragment);

        //定制性升级, 设置扫码的样式和效果
        scanView = new ScanOverlayView(this);
        scanView.setCornerStyle(Color.parseColor("#FFFFFF"), 8, 0.15f);  //场景四角十字样式
        scanView.setBorderStyle(Color.parseColor("#CCCCCC"), 2); //边框颜色和边框宽度
        scanView.setScanStyle(2);   //扫描效果样式：网格
        scanView.setScancolor(Color.parseColor("#1f00C1DE")); //设置扫描栅格的效果
        scanView.setHintText(hintText, DensityUtils.dp2px(this, 40), Color.WHITE, (int) DensityUtils.dp2px(this, 14));

        // Both calls forward to the fragment's decoder only if it already exists; setScanView also
        // keeps the view, while the area position (0.5, mid-height) is not stored anywhere
        // otherwise.
        scanFragment.setScanAreaPosition(0.5f);
        scanFragment.setScanView(scanView);

        backLayout = findViewById(R.id.scanactivity_back_linearlayout);
        albumTextView = findViewById(R.id.scanactivity_album_textview);
    }

    private void bindListeners() {
        albumTextView.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        scanFragment.setDecodeListener(new DecodeListener());
    }

    /**
     * 处理扫描结果
     * @param resultCode    返回的结果码
     * @param result        根据这个编码去获取想搞事的插件
     */
    private void handleResult(int resultCode, String result) {
        // Empty or null text skips the plugin lookup. Examples: with needResult true and a plugin
        // that handled the text, the text is still returned and the page finishes; with needResult
        // false and a handled text, the method returns at once; with needResult false and no
        // plugin matched, nothing happens and the page stays open.
        if(!TextUtils.isEmpty(result)) {
            boolean skip = ScanManager.getInstance().executePlugin(this, result, pluginBeans);

            //插件管理器内部进行了跳转，返回结果不需要包含数据，则直接返回
            if(skip && needResult == false) {
                return;
            }
        }

        //不论有没有执行跳转，只要needResult，则把结果返回给上一页
        if(needResult) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scanactivity_album_textview) {
            scanFragment.openAlbum();
        } else if (id == R.id.scanactivity_back_linearlayout) {
            // Closes without setting a result.
            finish();
        }
    }

    /**
     * 解析数据的监听，解码后的数据不做显示
     */
    class DecodeListener implements OnDecodeOverListener {

        @Override
        public void onDecodeSucess(String result) {
            handleResult(100, result);
        }

        @Override
        public void onDecodeSucessFormPic(String result) {
            handleResult(100, result);
        }

        @Override
        public void onDecodeFailFromPic() {
            String toastStr = getString(R.string.ilop_page_scan_nobarcode_in_pic);
            Toast.makeText(getApplicationContext(), toastStr, Toast.LENGTH_SHORT).show();

            // Passes null, so no plugin is tried; with needResult set, the caller still gets
            // RESULT_OK with a null "result" extra and the page closes.
            handleResult(200, null);
        }

        @Override
        public void onDecodeFail() {
            //扫码失败就不做什么了
        }
    }
}
