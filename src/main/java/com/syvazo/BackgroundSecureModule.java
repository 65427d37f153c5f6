/*
 * The two calls from JavaScript set and clear the flag on whichever activity is current at call
 * time, and the change itself runs later on React's UI queue thread rather than the calling
 * thread. With no current activity the call is dropped, and an activity that opens afterwards is
 * not flagged.
 */
package com.syvazo;

import android.app.Activity;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Keeps the current activity's screen content out of screenshots and the recent-apps preview
 * (FLAG_SECURE) while JavaScript asks for it.
 */
public class BackgroundSecureModule extends NativeBackgroundSecureSpec {

    public BackgroundSecureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void blockScreen() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            getReactApplicationContext().runOnUiQueueThread(
                    () -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE));
        }
    }

    @Override
    public void unblockScreen() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            getReactApplicationContext().runOnUiQueueThread(
                    () -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE));
        }
    }
}
