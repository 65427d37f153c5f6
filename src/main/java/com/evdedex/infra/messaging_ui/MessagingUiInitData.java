package com.evdedex.infra.messaging_ui;

import com.evdedex.infra.callbacks.InitEvdeDexCallBack;

/**
 * What the host app gives the messaging UI to initialize: its brand, its app id and the callback
 * to tell when initialization is done.
 */
public class MessagingUiInitData {
    /**
     * All three values are fixed at construction; there are no setters, and nulls are kept as
     * given.
     */
    private final String mBrandId;
    private final String mAppId;
    private final InitEvdeDexCallBack mInitCallBack;

    public MessagingUiInitData(String brandId, String appId, InitEvdeDexCallBack initCallBack) {
        mBrandId = brandId;
        mAppId = appId;
        mInitCallBack = initCallBack;
    }

    public String getBrandId() {
        return mBrandId;
    }

    public String getAppId() {
        return mAppId;
    }

    public InitEvdeDexCallBack getInitCallBack() {
        return mInitCallBack;
    }
}
