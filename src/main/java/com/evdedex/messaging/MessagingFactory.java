package com.evdedex.messaging;

import android.content.Context;

import com.evdedex.infra.callbacks.InitEvdeDexCallBack;
import com.evdedex.infra.configuration.Configuration;
import com.evdedex.infra.log.LPLog;
import com.evdedex.infra.messaging_ui.MessagingUiInitData;
import com.evdedex.infra.statemachine.InitProcess;

/**
 * Holds the messaging controller and initializes the SDK for its caller.
 */
public class MessagingFactory {
    private static final String TAG = "MessagingFactory";
    private static MessagingFactory sInstance;

    private final Messaging mController = new Messaging();

    /**
     * Synchronized, so concurrent first calls still create one instance.
     */
    public static synchronized MessagingFactory getInstance() {
        if (sInstance == null) {
            sInstance = new MessagingFactory();
        }
        return sInstance;
    }

    public Messaging getController() {
        return mController;
    }

    /**
     * Keeps the application context for the SDK's settings, marks the controller initialized,
     * runs the module's init step and tells the caller's callback.
     */
    public void init(Context context, MessagingUiInitData initData, InitProcess initProcess) {
        LPLog.INSTANCE.d(TAG, "init: brand " + initData.getBrandId() + ", app " + initData.getAppId());
        // Keeps the application context rather than the caller's, so a short-lived activity is
        // never held.
        Configuration.setAppContext(context.getApplicationContext());
        // Marked initialized before the init step. If initProcess.init throws, the controller
        // stays initialized and the callback never runs.
        mController.setInitialized(true);
        initProcess.init();
        InitEvdeDexCallBack callBack = initProcess.getInitCallback();
        // The callback is optional.
        if (callBack != null) {
            callBack.onInitSucceed();
        }
    }
}
