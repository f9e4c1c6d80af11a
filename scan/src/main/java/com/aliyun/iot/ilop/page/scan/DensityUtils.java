package com.aliyun.iot.ilop.page.scan;

import android.content.Context;

public class DensityUtils {

    /**
     * @return dp in pixels on this screen
     */
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
