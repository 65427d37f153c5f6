// Stand-in for React Native's ReactActivityDelegate: loads the main component into the activity.
// With no JS runtime on the JVM, the component's root view is a plain view that names it.
package com.facebook.react;

import android.os.Bundle;
import android.widget.TextView;

public class ReactActivityDelegate {

    private final ReactActivity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            loadApp(mMainComponentName);
        }
    }

    protected void loadApp(String appKey) {
        TextView rootView = new TextView(mActivity);
        rootView.setText(appKey);
        mActivity.setContentView(rootView);
    }
}
