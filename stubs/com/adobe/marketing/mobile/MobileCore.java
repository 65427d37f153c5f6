// Stand-in for Adobe's MobileCore (analytics; not served): records the lifecycle calls in the log.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public final class MobileCore {

    private static final String TAG = "MobileCore";

    private MobileCore() {}

    /**
     * Only logs; Adobe's registers the application.
     */
    public static void setApplication(Application application) {
        Log.d(TAG, "setApplication: " + application.getPackageName());
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        Log.d(TAG, "lifecycleStart: " + additionalContextData);
    }

    public static void lifecyclePause() {
        Log.d(TAG, "lifecyclePause");
    }
}
