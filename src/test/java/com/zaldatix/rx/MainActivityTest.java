/*
 * Robolectric tests of MainActivity's startup: the React component behind a splash dialog, the
 * proxy and root alerts on create and resume, the root check, link and analytics calls seen
 * through log tags, and the configuration broadcast. Alerts are read from Robolectric's list of
 * shown dialogs, keeping only AlertDialogs still showing. Log checks read the messages ShadowLog
 * recorded under one tag. Proxy and root state are set on shadows before the activity is built,
 * because the tests expect the checks to run during setup() and again on resume.
 */
package com.zaldatix.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import io.branch.referral.PrefHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected alert titles; the tests compare them to the titles of AlertDialogs that are still
     * showing, in the order they were shown.
     */
    private static final String PROXY_TITLE = "Insecure Connection Detected";
    private static final String ROOT_TITLE = "Unsupported Device";

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Counts only dialogs still showing, so an alert dismissed on pause, or closed with a
     * destroyed activity, drops out of the list even though ShadowDialog still records it.
     */
    private static List<String> alertTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
            }
        }
        return titles;
    }

    /**
     * Returns the messages logged under one tag, in logging order, so tests can check a call's
     * position by index.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void setProxy() {
        ConnectivityManager cm = application.getSystemService(ConnectivityManager.class);
        // A null network makes this the default proxy in the shadow ConnectivityManager, which the
        // activity's proxy check is expected to see.
        shadowOf(cm).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("localhost", 8888));
    }

    private static void setRooted() {
        // Build tags that include "test-keys" are one of the root signs the RootUtil test below
        // relies on.
        ShadowBuild.setTags("release-keys,test-keys");
    }

    @Test
    public void startsTheReactComponentBehindTheSplashWithNightModeOff() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("ZaldatixRx", activity.getReactActivityDelegate().getMainComponentName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("ZaldatixRx", ((TextView) content.getChildAt(0)).getText().toString());
        // The splash is the first dialog shown; it is not an AlertDialog, so the check at the end
        // still expects no alerts.
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        assertTrue(splash.isShowing());
        assertFalse(shadowOf(splash).isCancelable());
        // The splash's content view holds the launch screen layout, whose background must be the
        // splashBgColor resource.
        ViewGroup launchScreen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(application.getColor(R.color.splashBgColor), ((ColorDrawable) launchScreen.getBackground()).getColor());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertTrue(alertTitles().isEmpty());
    }

    @Test
    public void proxyAloneShowsTheInsecureConnectionAlertOnCreateAndOnEachResume() {
        setProxy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Collections.singletonList(PROXY_TITLE), alertTitles());

        // Pause then resume must leave exactly one proxy alert showing, not a second one stacked
        // on the first.
        controller.pause().resume();
        assertEquals(Collections.singletonList(PROXY_TITLE), alertTitles());
        controller.pause().stop().destroy();
        assertTrue(alertTitles().isEmpty());

        // The proxy set above is still in effect for this second activity, so setup() shows only
        // the proxy alert. The root tags are set afterwards, and the next resume must add the root
        // alert after it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        setRooted();
        controller.pause().resume();
        assertEquals(Arrays.asList(PROXY_TITLE, ROOT_TITLE), alertTitles());
    }

    @Test
    public void rootedDeviceShowsOnlyTheUnsupportedDeviceAlert() {
        setRooted();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Collections.singletonList(ROOT_TITLE), alertTitles());
    }

    @Test
    public void proxyOnRootedDeviceShowsBothAlerts() {
        setProxy();
        setRooted();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList(PROXY_TITLE, ROOT_TITLE), alertTitles());
    }

    @Test
    public void rootSignsAreTestKeysOrAnInstalledSuperuserManager() {
        // Robolectric's default build tags hold no "test-keys" and no superuser package is
        // installed, so the device must read as not rooted.
        assertFalse(RootUtil.isDeviceRooted(application));

        PackageInfo superuser = new PackageInfo();
        superuser.packageName = "eu.chainfire.supersu";
        // Installing a package with this name through the shadow PackageManager must be enough on
        // its own to mark the device rooted.
        shadowOf(application.getPackageManager()).installPackage(superuser);
        assertTrue(RootUtil.isDeviceRooted(application));
    }

    @Test
    public void startHandsTheLinkToBranchAndANewIntentToo() {
        Intent intent = new Intent(application, MainActivity.class).setData(Uri.parse("https://zaldatix.app.link/refill"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Exactly one message: the link from the launch intent's data is passed to initSession
        // during setup.
        assertEquals(Collections.singletonList("initSession: https://zaldatix.app.link/refill"), logs("RNBranchModule"));
        assertEquals("https://protected-api.branch.io", PrefHelper.getInstance(application).getAPIBaseUrl());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://zaldatix.app.link/orders")));
        // Index 1 because initSession's message from setup comes first.
        assertEquals("onNewIntent: https://zaldatix.app.link/orders", logs("RNBranchModule").get(1));
    }

    @Test
    public void resumeStartsTheAnalyticsLifecycleAndPausePausesIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() must log the application's package and then lifecycleStart with the context-data
        // map, in that order.
        assertEquals(Arrays.asList("setApplication: com.zaldatix.rx",
                "lifecycleStart: {pd.content.appname=example app, pd.content.apptype=Android_4.48.0}"), logs("MobileCore"));

        controller.pause();
        // Index 2 because setApplication and lifecycleStart were logged first, during setup.
        assertEquals("lifecyclePause", logs("MobileCore").get(2));
    }

    @Test
    public void configurationChangeIsBroadcast() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Configuration landscape = new Configuration(application.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Drives onConfigurationChanged with only the orientation changed from the current
        // configuration.
        controller.configurationChange(landscape);

        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        // The last broadcast is taken because other broadcasts may come before it.
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("onConfigurationChanged", broadcast.getAction());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE,
                broadcast.getParcelableExtra("newConfig", Configuration.class).orientation);
    }
}
