// Stand-in for the host app's router component, which no registry serves: the handler that
// RouterExternal calls to open a registered page.
package com.aliyun.iot.aep.component.router;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseUrlHandler {

    public abstract void onUrlHandle(Context context, String url, Bundle bundle, boolean useForResult,
                                     int requestCode);
}
