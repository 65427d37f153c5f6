// Stand-in for React Native's DefaultReactActivityDelegate: the delegate with the new
// architecture's Fabric switch, which this JVM host only keeps.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {

    private final boolean mFabricEnabled;

    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        mFabricEnabled = fabricEnabled;
    }

    protected boolean isFabricEnabled() {
        return mFabricEnabled;
    }
}
