package com.evdedex.infra.callbacks;

/**
 * Tells the SDK's caller that initialization is done.
 */
public interface InitEvdeDexCallBack {
    /**
     * Called when initialization is done; this interface carries no failure callback.
     */
    void onInitSucceed();
}
