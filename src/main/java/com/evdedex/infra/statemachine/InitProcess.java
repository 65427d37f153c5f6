package com.evdedex.infra.statemachine;

import com.evdedex.infra.callbacks.InitEvdeDexCallBack;

/**
 * The init step that a module adds to MessagingFactory.init, and the callback to tell when it is
 * done.
 */
public abstract class InitProcess {
    /**
     * The callback to be told when this init step finishes.
     */
    public abstract InitEvdeDexCallBack getInitCallback();

    public abstract void init();
}
