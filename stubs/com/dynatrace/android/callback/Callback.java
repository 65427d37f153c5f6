// Stand-in for Dynatrace's Callback (monitoring; not served): records the menu item actions in the
// log.
package com.dynatrace.android.callback;

import android.util.Log;
import android.view.MenuItem;

public final class Callback {

    private static final String TAG = "Dynatrace";

    private Callback() {}

    /**
     * Only logs; Dynatrace's tracks the action.
     */
    public static void onOptionsItemSelected_enter(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected_enter: " + item.getItemId());
    }

    public static void onOptionsItemSelected_exit() {
        Log.d(TAG, "onOptionsItemSelected_exit");
    }
}
