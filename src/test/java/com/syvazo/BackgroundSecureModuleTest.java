/*
 * Checks that the BackgroundSecure module sets and clears the secure window flag on the activity
 * its React context reports as current.
 */
package com.syvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.zaldatix.rx.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSecureModuleTest {

    @Test
    public void blocksAndUnblocksTheCurrentActivitysScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        // Marking the host resumed makes this activity the context's current one, whose window the
        // flag checks read.
        reactContext.onHostResume(activity);
        BackgroundSecureModule module = new BackgroundSecureModule(reactContext);
        assertEquals("BackgroundSecure", module.getName());

        module.blockScreen();
        // blockScreen() turns FLAG_SECURE on for that window; unblockScreen() below clears it
        // again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        module.unblockScreen();
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }
}
