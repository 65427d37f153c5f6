/*
 * Robolectric tests for the cobrowse call screen, run with a shadow that records
 * picture-in-picture params. Each test opens the activity with an intent from
 * CobrowseActivity.newIntent and idles the main looper so posted work runs. It then checks the
 * title, the page fragment, the picture-in-picture actions and the shared CoBrowseManager state.
 * The helpers find the fragment by its tag, read the latest params from the shadow and each
 * action's title, and fire an action's pending intent.
 */
package com.evdedex.infra.messaging_ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.evdedex.infra.messaging_ui.fragment.CobrowseFragment;
import com.evdedex.infra.messaging_ui.utils.cobrowse.CobrowseUtilsKt;
import com.evdedex.messaging.background.CoBrowseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPipActivity.class)
public class CobrowseActivityTest {

    /**
     * An asset URL, so loading it in the WebView needs no network; the tests compare the loaded
     * URL with it.
     */
    private static final String URL = "file:///android_asset/call.html";

    /**
     * The controller of the activity opened last; each open replaces it, so lifecycle calls act on
     * that activity.
     */
    private ActivityController<CobrowseActivity> controller;

    private CobrowseActivity open(String dialogId, boolean isVideoCall) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // String.valueOf turns a null id into the text null, so the extra is then removed to leave
        // the intent with no dialog id at all.
        Intent intent = CobrowseActivity.newIntent(caller, URL, String.valueOf(dialogId), "brand-1", isVideoCall);
        if (dialogId == null) {
            intent.removeExtra("cobrowse.dialog_id");
        }
        // setup runs create through resume and visible; idling the main looper then runs posted
        // work such as fragment transactions.
        controller = Robolectric.buildActivity(CobrowseActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Fragment page(CobrowseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("CobrowseFragment");
    }

    private static PictureInPictureParams pip(CobrowseActivity activity) {
        return ((ShadowPipActivity) Shadow.extract(activity)).getPictureInPictureParams();
    }

    private static List<String> titles(PictureInPictureParams params) {
        List<String> titles = new ArrayList<>();
        for (RemoteAction action : params.getActions()) {
            titles.add(action.getTitle().toString());
        }
        return titles;
    }

    private static void send(RemoteAction action) throws Exception {
        // Fires the action's pending intent, then idles so whatever it triggers runs before the
        // asserts.
        action.getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voiceCallShowsThePageAndEndsFromPictureInPicture() throws Exception {
        CobrowseActivity activity = open("dialog-1", false);
        assertEquals("Voice call", activity.getTitle().toString());
        assertTrue(page(activity) instanceof CobrowseFragment);
        assertEquals(URL, shadowOf((WebView) page(activity).requireView()).getLastLoadedUrl());
        assertTrue(CoBrowseManager.instance.isCobrowseActive("brand-1"));

        // userLeaving stands for the user leaving with Home; a voice call then enters
        // picture-in-picture with two actions in this order.
        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        assertEquals(Arrays.asList("End call", "Mute microphone"), titles(pip(activity)));

        send(pip(activity).getActions().get(0));
        assertTrue(activity.isFinishing());
        // Destroying the screen must clear the brand's cobrowse flag.
        controller.pause().stop().destroy();
        assertFalse(CoBrowseManager.instance.isCobrowseActive("brand-1"));
    }

    @Test
    public void videoCallAddsCameraActionsAndBackAndUpGoToPictureInPicture() {
        CobrowseActivity activity = open("dialog-1", true);
        assertEquals("Video call", activity.getTitle().toString());

        // Back enters picture-in-picture instead of finishing, and a video call adds two camera
        // actions after the voice ones.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isInPictureInPictureMode());
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("End call", "Mute microphone", "Switch camera", "Turn camera off"), titles(pip(activity)));

        CobrowseActivity again = open("dialog-2", true);
        // android.R.id.home is the Up button; true means the screen handled it.
        assertTrue(again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(again.isInPictureInPictureMode());
    }

    @Test
    public void withoutDialogIdThereIsNoPageAndLeavingCloses() {
        // Without a dialog id no page is added, and leaving closes the screen instead of shrinking
        // it.
        CobrowseActivity activity = open(null, false);
        assertNull(page(activity));

        controller.userLeaving();
        assertFalse(activity.isInPictureInPictureMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newDialogSwapsThePageAndItsActionsEvenAfterRecreationButTheSameDialogDoesNot() {
        CobrowseActivity activity = open("dialog-1", false);
        Fragment first = page(activity);

        // The same dialog id keeps the page instance; a new id replaces it.
        controller.newIntent(CobrowseActivity.newIntent(activity, URL, "dialog-1", "brand-1", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, page(activity));

        controller.newIntent(CobrowseActivity.newIntent(activity, URL, "dialog-2", "brand-1", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, page(activity));

        // After recreation, the end-call action still carries the newer dialog id in its dialog.id
        // extra.
        controller.recreate();
        activity = controller.get();
        controller.userLeaving();
        Intent endCall = shadowOf(pip(activity).getActions().get(0).getActionIntent()).getSavedIntent();
        assertEquals("dialog-2", endCall.getStringExtra("dialog.id"));
    }

    @Test
    public void closeBroadcastFinishesTheScreen() {
        CobrowseActivity activity = open("dialog-1", false);
        // The close broadcast is sent from the application context and takes effect once the
        // looper idles.
        CobrowseUtilsKt.closeCobrowseActivitySilently(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void micActionTogglesTheMicIconInPictureInPicture() throws Exception {
        CobrowseActivity activity = open("dialog-1", false);
        controller.userLeaving();

        // The second action toggles between the mute and unmute titles without closing, and the
        // params are read again after each send to see the update.
        send(pip(activity).getActions().get(1));
        assertEquals("Unmute microphone", titles(pip(activity)).get(1));
        assertFalse(activity.isFinishing());

        send(pip(activity).getActions().get(1));
        assertEquals("Mute microphone", titles(pip(activity)).get(1));
    }
}
