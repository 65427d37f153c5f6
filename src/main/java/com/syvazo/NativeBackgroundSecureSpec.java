/*
 * Declares the abstract React Native module that JavaScript reaches as BackgroundSecure, leaving
 * both screen methods to a concrete subclass.
 */
package com.syvazo;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

// This class is the base for TurboModule specification of the BackgroundSecure.
public abstract class NativeBackgroundSecureSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * ReactMethod exposes this to JavaScript, and DoNotStrip keeps it from being removed by
   * shrinking.
   */
  public abstract @ReactMethod @DoNotStrip void blockScreen();

  public abstract @ReactMethod @DoNotStrip void unblockScreen();

  public NativeBackgroundSecureSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * The registered name comes from the single NAME constant, so JavaScript lookups and this class
   * stay in step.
   */
  @Override public String getName() {
    return NAME;
  }

  public static final String NAME = "BackgroundSecure";
}
