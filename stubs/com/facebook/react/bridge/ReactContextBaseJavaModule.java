// Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to its
// ReactApplicationContext.
package com.facebook.react.bridge;

import android.app.Activity;

/**
 * Keeps the context passed at construction and looks up the current activity through it.
 */
public abstract class ReactContextBaseJavaModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    public abstract String getName();

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }
}
