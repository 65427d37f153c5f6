// Stand-in for react-native-branch's RNBranchModule (a React Native module; cannot compile without
// React Native): hands the activity's link on to the real Branch library, once the host
// application has set Branch up with its key (Branch.getAutoInstance).
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.branch.referral.Branch;

import java.lang.ref.WeakReference;

public final class RNBranchModule {

    private static final String TAG = "RNBranchModule";
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    private RNBranchModule() {}

    public static void initSession(Uri uri, Activity activity) {
        Log.d(TAG, "initSession: " + uri);
        sActivity = new WeakReference<>(activity);
        if (Branch.getInstance() != null) {
            // No callback is set, so link data reaches no listener, unlike react-native-branch.
            Branch.sessionBuilder(activity).withData(uri).init();
        }
    }

    public static void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: " + intent.getData());
        Activity activity = sActivity.get();
        if (activity != null && Branch.getInstance() != null) {
            activity.setIntent(intent);
            Branch.sessionBuilder(activity).withData(intent.getData()).reInit();
        }
    }
}
