// Stand-in for the host app's router, which no registry serves: it keeps the pages and native codes
// that modules register, and opens a page by its URL or code through the page's handler.
package com.aliyun.iot.aep.routerexternal;

import android.content.Context;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.BaseUrlHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterExternal {

    private static final RouterExternal INSTANCE = new RouterExternal();

    private final Map<String, String> codeUrls = new HashMap<>();
    private final Map<String, BaseUrlHandler> pageHandlers = new HashMap<>();

    public static RouterExternal getInstance() {
        return INSTANCE;
    }

    public void registerNativeCodeUrl(String code, String url) {
        codeUrls.put(code, url);
    }

    public void registerNativePages(List<String> urls, BaseUrlHandler handler) {
        for (String url : urls) {
            pageHandlers.put(url, handler);
        }
    }

    /**
     * Opens the page registered under this URL, or under the URL of this native code.
     * @return false when no page is registered for it
     */
    public boolean open(Context context, String urlOrCode, Bundle bundle, boolean useForResult, int requestCode) {
        String url = codeUrls.containsKey(urlOrCode) ? codeUrls.get(urlOrCode) : urlOrCode;
        BaseUrlHandler handler = pageHandlers.get(url);
        if (handler == null) {
            return false;
        }
        handler.onUrlHandle(context, url, bundle, useForResult, requestCode);
        return true;
    }
}
