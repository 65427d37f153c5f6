package com.evdedex.infra.messaging_ui.fragment;

/**
 * What a fragment nested in the conversation screen asks of its parent.
 */
public interface NestedFragmentsContainerCallbacks {
    void setCaptionPreviewMode(boolean isCaptionPreviewMode, String title);

    /**
     * Asks the parent to slide this nested fragment off screen.
     */
    void slideOutFragment();
}
