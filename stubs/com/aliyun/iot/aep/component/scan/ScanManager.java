// Stand-in for the host app's scan-plugin component, which no registry serves: keeps the app's scan
// plugins by name and hands a scanned text to the one that a page's beans name.
package com.aliyun.iot.aep.component.scan;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScanManager {

    /** A scan plugin of the app. */
    public interface ScanPlugin {
        /**
         * @return true when the plugin takes the text and has navigated to its page
         */
        boolean execute(Context context, String result);
    }

    private static final ScanManager INSTANCE = new ScanManager();

    private final Map<String, ScanPlugin> plugins = new HashMap<>();

    public static ScanManager getInstance() {
        return INSTANCE;
    }

    public void registerPlugin(String name, ScanPlugin plugin) {
        plugins.put(name, plugin);
    }

    /**
     * Hands the text to the plugins that the beans name, in their order, until one takes it.
     * @return whether a plugin took it and navigated; false with no beans
     */
    public boolean executePlugin(Context context, String result, ArrayList<ScanPluginBean> beans) {
        if (beans == null) {
            return false;
        }
        for (ScanPluginBean bean : beans) {
            ScanPlugin plugin = plugins.get(bean.getName());
            if (plugin != null && plugin.execute(context, result)) {
                return true;
            }
        }
        return false;
    }
}
