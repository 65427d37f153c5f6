// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture is not loaded
// on the JVM, so Fabric is off.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {

    private DefaultNewArchitectureEntryPoint() {}

    public static boolean getFabricEnabled() {
        return false;
    }
}
