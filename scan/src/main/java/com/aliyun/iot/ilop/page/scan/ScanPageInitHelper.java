/*
 * Registers the scan page with RouterExternal and opens ScanActivity when that route is requested.
 * initPageScanRouterConfig has to run before the route is used; PageUrlHandler then builds the
 * launch intent from the requested URL and extras.
 */
package com.aliyun.iot.ilop.page.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.BaseUrlHandler;
import com.aliyun.iot.aep.routerexternal.RouterExternal;

import java.util.ArrayList;
import java.util.List;

/**扫码页 router配置帮助类
 */
public class ScanPageInitHelper {

    /**注册当前模块使用的路由规则
     */
    public static void initPageScanRouterConfig() {
        List<String> urls = new ArrayList<>(2);

        // The same URL is registered as a native code URL under a short code and as the page
        // handled by PageUrlHandler.
        urls.add("https://com.aliyun.iot.ilop/page/scan");
        RouterExternal.getInstance().registerNativeCodeUrl("page/scan", "https://com.aliyun.iot.ilop/page/scan");

        RouterExternal.getInstance().registerNativePages(urls, new PageUrlHandler());
    }

    public static class PageUrlHandler extends BaseUrlHandler {
        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle
                , boolean useForResult, int requestCode) {
            //Uri 创建
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A URL that fails to parse ends the request without opening anything.
            if (null == uri) {
                return;
            }

            Intent intent = new Intent(context, ScanActivity.class);
            intent.setData(Uri.parse(url));

            if (null != bundle) {
                // Extras pass straight to ScanActivity, which reads KEY_ISNEED_RESULT and
                // pluginNameList from them.
                intent.putExtras(bundle);
            }

            // A result is only possible from an Activity context; any other context starts the
            // page normally, which needs FLAG_ACTIVITY_NEW_TASK outside an Activity.
            if (useForResult && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
                return;
            }

            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }
}
