package com.zaldatix.rx

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate

import com.adobe.marketing.mobile.MobileCore
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import io.branch.referral.Branch
import io.branch.rnbranch.RNBranchModule

import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {

    /**
     * Returns the name of the main component registered from JavaScript. This
     * is used to schedule rendering of the component.
     */

    override fun getMainComponentName(): String? {
        return "ZaldatixRx"
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only on first creation, passing the current intent's data to
        // Branch.
        RNBranchModule.initSession(intent.data, this)
        Branch.setAPIUrl("https://protected-api.branch.io")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Lets Branch handle a link delivered to the running activity, since onStart alone reads
        // the intent it was started with.
        RNBranchModule.onNewIntent(intent);
    }

    /**
     * Returns the instance of the [ReactActivityDelegate]. Here we use [DefaultReactActivityDelegate],
     * with Fabric enabled as configured by [DefaultNewArchitectureEntryPoint].
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.getFabricEnabled())

    }
    private val alertDialogs = HashMap<String, AlertDialog>()

    private fun showAlertDialog(context: Context, value:String) {
        // The uncancelable dialog of a kind stays up; a later check opens no second one over it.
        if (alertDialogs[value]?.isShowing == true) return
        val builder = AlertDialog.Builder(this)
        if(value == "SSL") {
            builder.setTitle("Insecure Connection Detected")
                .setMessage("Running this app with wifi proxy settings is not supported")
                .setCancelable(false)
        } else {
            builder.setTitle("Unsupported Device")
                .setMessage("Running this app on a rooted device is not supported")
                .setCancelable(false)

        }
        val alertDialog = builder.create()
        alertDialog.show()
        alertDialogs[value] = alertDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SplashScreen.show(this, true)
        val context: Context = this
        if (ProxyUtils.checkProxySettings(context)) {
            showAlertDialog(context, "SSL");
        }
        if (RootUtil.isDeviceRooted(context)) {
            showAlertDialog(context, "Root");
        }
        // Passes null instead of savedInstanceState, so saved state is not restored into the React
        // activity.
        super.onCreate(null)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

      override fun onPause() {
            super.onPause()
          MobileCore.lifecyclePause();

      }

        override fun onResume() {
            super.onResume()
            val context: Context = this
            // The same checks repeat on each resume, so a dialog opens when a proxy or root is
            // found only after the activity returns to the foreground.
            if (ProxyUtils.checkProxySettings(context)) {
                showAlertDialog(context, "SSL");
            }
            if (RootUtil.isDeviceRooted(context)) {
                showAlertDialog(context, "Root");
            }
            // Setting the application and starting the lifecycle here pairs with lifecyclePause in
            // onPause.
            MobileCore.setApplication(application);
            val contextData: MutableMap<String, String> = LinkedHashMap()
            contextData["pd.content.appname"] = "example app"
            contextData["pd.content.apptype"] = "Android_4.48.0"
            MobileCore.lifecycleStart(contextData);
        }

    override fun onDestroy() {
        alertDialogs.values.forEach { it.dismiss() }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Broadcasts the new configuration under the "onConfigurationChanged" action so receivers
        // registered for it can react.
        val intent = Intent("onConfigurationChanged")
        intent.putExtra("newConfig", newConfig)
        this.sendBroadcast(intent)
    }

}
