package com.evdedex.infra.messaging_ui.activity;

import android.app.Activity;
import android.app.PictureInPictureParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's activity shadow, keeping the params that picture-in-picture was last entered or
 * updated with, so that a run can read the actions the window shows.
 */
@Implements(Activity.class)
public class ShadowPipActivity extends ShadowActivity {
    /**
     * Null until picture-in-picture is entered or updated; each call replaces the params, so only
     * the latest are kept.
     */
    private PictureInPictureParams pictureInPictureParams;

    @Implementation
    @Override
    protected boolean enterPictureInPictureMode(PictureInPictureParams params) {
        pictureInPictureParams = params;
        // Calls through so the base shadow still does its own bookkeeping for entering.
        return super.enterPictureInPictureMode(params);
    }

    @Implementation
    protected void setPictureInPictureParams(PictureInPictureParams params) {
        pictureInPictureParams = params;
    }

    public PictureInPictureParams getPictureInPictureParams() {
        return pictureInPictureParams;
    }
}
