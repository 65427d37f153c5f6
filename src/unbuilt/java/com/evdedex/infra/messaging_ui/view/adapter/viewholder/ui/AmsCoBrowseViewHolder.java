/*
 * Renders a voice or video call invitation bubble from an agent and turns its two buttons into
 * call actions. The constructor looks up the child views once, and setMetadata fills the icons,
 * colors and text from a CoBrowseMetadata and installs both click listeners. Join sends a local
 * broadcast at once, then after DELAY rewrites the metadata JSON to a joined, accepted state and
 * redraws the bubble. Reject reads the current metadata for the dialog from CoBrowseManager and
 * broadcasts an end or decline action. setupMessageContent must run before
 * updateInvitationContentDescription, because the latter reads the text and button descriptions
 * that the former sets.
 */
package com.evdedex.infra.messaging_ui.view.adapter.viewholder.ui;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.dynatrace.android.callback.Callback;
import com.evdedex.infra.configuration.Configuration;
import com.evdedex.infra.log.LPLog;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.agent.AmsAgentViewHolder;
import com.evdedex.infra.model.Message;
import com.evdedex.infra.ui.view.utils.picasso.CircleTransform;
import com.evdedex.infra.utils.LocalBroadcast;
import com.evdedex.infra.utils.PicassoUtils;
import com.evdedex.messaging.background.CoBrowseManager;
import com.evdedex.messaging.model.CoBrowseMetadata;

import org.json.JSONException;
import org.json.JSONObject;

public class AmsCoBrowseViewHolder extends AmsAgentViewHolder {

    private static final String TAG = "AmsCoBrowseViewHolder";

    protected ImageView mAgentAvatar;
    private ImageView mJoinBtn;
    private CardView mRejectBtnContainer;
    private CardView mJoinBtnContainer;
    private CardView mBubbleCard;
    private LinearLayout mInvitationLayout;
    /**
     * Milliseconds the join click waits before switching the bubble to its joined look; the
     * broadcast itself is not delayed.
     */
    private static final int DELAY = 1000;

    private ImageView mRejectBtn;
    private TextView mCustomTextView;
    private ImageView mImageIcon;

    public AmsCoBrowseViewHolder(View rootView) {
        super(rootView);

        mAgentAvatar = rootView.findViewById(R.id.lpui_agent_bubbleAvatar);
        // Default avatar shown until applyChanges supplies a profile URL.
        mAgentAvatar.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar);
        mJoinBtn = rootView.findViewById(R.id.btn_join);
        mRejectBtn = rootView.findViewById(R.id.btn_reject);
        mRejectBtnContainer = rootView.findViewById(R.id.btn_reject_container);
        mJoinBtnContainer = rootView.findViewById(R.id.btn_join_container);
        mCustomTextView = rootView.findViewById(R.id.message_text);
        mImageIcon = rootView.findViewById(R.id.image_icon);
        mBubbleCard = rootView.findViewById(R.id.cardview);
        mInvitationLayout = rootView.findViewById(R.id.initiation_layout);

        applyColors();
    }

    @Override
    public void applyColors() {
        // do nothing
    }

    @Override
    public void applyChanges(Bundle bundle, Message message) {
        super.applyChanges(bundle, message);
        // The avatar and its spoken description are only refreshed when the bundle carries the
        // key; a missing or null value leaves the current image as it is.
        String agentAvatar = bundle.getString("EXTRA_PROFILE_AVATAR", null);
        if (agentAvatar != null) {
            setParticipantAvatar(agentAvatar);
            updateContentDescription();
        }

    }

    @Override
    public void onBind() {
        super.onBind();
        // applyColors is empty here, so all colors of this bubble come from setMetadata instead.
        applyColors();
    }

    @Override
    public void setParticipantAvatar(String url) {
        setImage(url);
    }


    /**
     * An empty or null URL gives the tinted default avatar; any other URL starts a Picasso load
     * into the same view.
     */
    private void setImage(String url) {
        if (TextUtils.isEmpty(url)) {
            mAgentAvatar.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar);
            mAgentAvatar.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.agent_avatar_icon_color), PorterDuff.Mode.MULTIPLY);

        } else {
            // Holders are reused, so a tint left from an earlier empty-URL bind must be cleared
            // before a real photo is shown.
            mAgentAvatar.setColorFilter(null);
            mAgentAvatar.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar);
            // noPlaceholder keeps the default drawable set above on screen while loading, and
            // CircleTransform crops the result to a circle.
            PicassoUtils.get(mAgentAvatar.getContext())
                    .load(url)
                    .noPlaceholder()
                    .transform(new CircleTransform())
                    .into(mAgentAvatar);
        }
    }

    @Override
    public void updateContentDescription() {
        String agentPrefix = itemView.getContext().getString(R.string.lp_accessibility_agent);
        final String sendTimeMessage = getStatusText();
        // Joins the agent prefix, nickname, bubble text, status text and timestamp, for example
        // "Agent Sam: Join video call, sent 10:30".
        String contentDescription = agentPrefix + " " + getNickName() + ": " + mCustomTextView.getText() + ", " + sendTimeMessage + " " + mTimestampAccessibilityString;
        setContentDescription(contentDescription);
    }

    /**
     * Set co-browse message content
     *
     * @param message Message to be set
     */
    private void setMessage(String message) {
        mCustomTextView.setText(message);
    }


    /**
     * Sets metadata to the view.
     *
     * @param metadata Formatting attributes
     */
    public void setMetadata(CoBrowseMetadata metadata, String brandId) {
        // brandId is only used later by the reject listener to look up the latest metadata for
        // this dialog.
        Resources resources = itemView.getResources();


        setupMessageContent(metadata, resources);
        // Must follow setupMessageContent so the layout description reads the new heading and
        // button descriptions.
        updateInvitationContentDescription();

        // These colors are applied on every call, whether the invite or the joinable branch below
        // draws the content.
        mJoinBtnContainer.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_accept_button_background_color));
        mRejectBtnContainer.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_decline_button_background_color));
        mBubbleCard.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_invitation_bubble_background_color));
        mCustomTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_text_color));


        int imageRes = metadata.isVideoCall() ? R.drawable.lp_video_call_image_icon : R.drawable.lp_voice_call_image_icon;
        Drawable image = ContextCompat.getDrawable(itemView.getContext(), imageRes);
        mImageIcon.setImageDrawable(image);
        // The tint is only applied when configuration asks not to show the original artwork; it is
        // never cleared otherwise.
        if (!Configuration.getBoolean(R.bool.lp_voice_video_invite_icon_render_original_image)) {
            mImageIcon.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_invite_icon_tint));
        }

        // Listeners are replaced on each setMetadata call, so the closures always capture the
        // latest metadata and brandId.
        mJoinBtn.setOnClickListener(v -> {
            Callback.onClick_enter(v);
            try {
                // after a short delay, switch the bubble to the joined state
                mJoinBtn.postDelayed(() -> {
                    // The returned JSON is edited in place and then wrapped in a new
                    // CoBrowseMetadata, which goes back through setupMessageContent to pick icons
                    // and text.
                    JSONObject metaJson = metadata.getJsonObject();
                    try {
                        metaJson.put("notificationKey", CoBrowseManager.NOTIFICATION_KEY_JOINED);
                        metaJson.put("sessionState", CoBrowseManager.STATUS_ACCEPTED);
                    } catch (JSONException e) {
                        LPLog.INSTANCE.d(TAG, "Failed to set notificationKey", e);
                    }

                    // If the rebuilt metadata is neither an invite nor joinable,
                    // setupMessageContent returns early and the bubble keeps its invite look.
                    setupMessageContent(new CoBrowseMetadata(metaJson), resources);
                    updateInvitationContentDescription();
                }, DELAY);


                // The receiver gets the call type, link and dialog id plus join=true, so it can
                // open the call.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_video", metadata.isVideoCall());
                bundle.putString("url", metadata.callLink);
                bundle.putString("dialogId", metadata.dialogId);
                bundle.putBoolean("join", true);
                LocalBroadcast.sendBroadcast("BROADCAST_COBROWSE_WEBVIEW", bundle);
            } finally {
                Callback.onClick_exit();
            }
        });

        // The action is chosen from the metadata CoBrowseManager holds now, not the metadata
        // captured at bind time, so a call joined since then is ended rather than declined.
        mRejectBtn.setOnClickListener(v -> {
            Callback.onClick_enter(v);
            try {
                Bundle bundle = new Bundle();
                bundle.putBoolean("join", false);

                CoBrowseMetadata meta = CoBrowseManager.instance.getMetadata(brandId, metadata.dialogId);
                // With no stored metadata for the brand and dialog, the click sends nothing.
                if (meta != null) {
                    // only notify when metadata is known for this dialog
                    bundle.putString("url", meta.callLink);
                    if (meta.isJoined()) {
                        bundle.putString("action", "endCall");
                    } else {
                        bundle.putString("action", "declineCall");
                    }
                    bundle.putString("dialogId", meta.dialogId);
                    LocalBroadcast.sendBroadcast("BROADCAST_COBROWSE_WEBVIEW", bundle);
                }
            } finally {
                Callback.onClick_exit();
            }
        });
    }

    /**
     * Sets visibility to the shared card
     *
     * @param visible True if visible, False otherwise
     */
    public void setVisibility(boolean visible) {
        // itemView must already have layout params; a height of 0 collapses the row while it stays
        // in the list.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();

        if (visible) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = 0;
        }

        itemView.setLayoutParams(params);
    }

    /**
     * Chooses icons, spoken labels and heading from the metadata: invite gives accept/decline,
     * joinable gives return/end, anything else leaves the views untouched.
     */
    private void setupMessageContent(CoBrowseMetadata metadata, Resources resources) {
        int acceptIcon, declineIcon;
        int accessibilityAccept, accessibilityDecline;
        int messageString;
        if (metadata.isInvite()) {
            acceptIcon = R.drawable.lp_voice_video_accept_call_button_image;
            declineIcon = R.drawable.lp_voice_video_decline_call_button_image;
            accessibilityAccept = R.string.lp_accessibility_accept_call_button;
            accessibilityDecline = R.string.lp_accessibility_decline_call_button;
            messageString = metadata.isVideoCall() ? R.string.video_cobrowseInvitationHeading : R.string.voice_cobrowseInvitationHeading;
        } else {
            if (!metadata.isJoinable()) {
                // neither an invite nor joinable: leave the content unchanged
                return;
            }
            acceptIcon = R.drawable.lp_voice_video_join_call_button_image;
            // The integer resource selects the end button artwork: 0 reuses the decline image, any
            // other value uses the dedicated end-call image.
            if (resources.getInteger(R.integer.lp_voice_video_end_call_button_type) == 0) {
                declineIcon = R.drawable.lp_voice_video_decline_call_button_image;
            } else {
                declineIcon = R.drawable.lp_voice_video_end_call_button_image;
            }
            accessibilityAccept = R.string.lp_accessibility_return_to_call_button;
            accessibilityDecline = R.string.lp_accessibility_end_call_button;
            messageString = metadata.isVideoCall() ? R.string.video_cobrowseActiveCallTooltip : R.string.voice_cobrowseActiveCallTooltip;
        }

        // accept button
        mJoinBtn.setImageResource(acceptIcon);
        mJoinBtn.setContentDescription(resources.getString(accessibilityAccept));

        // decline button
        mRejectBtn.setImageResource(declineIcon);
        mRejectBtn.setContentDescription(resources.getString(accessibilityDecline));

        // As with the call icon, the tint is only applied when the configuration flag says not to
        // keep the original image.
        if (!Configuration.getBoolean(R.bool.lp_voice_video_accept_button_render_original_image)) {
            mJoinBtn.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_accept_button_tint));
        }

        if (!Configuration.getBoolean(R.bool.lp_voice_video_decline_button_render_original_image)) {
            mRejectBtn.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.lp_voice_video_decline_button_tint));
        }

        // message text
        setMessage(resources.getString(messageString));
    }


    private void updateInvitationContentDescription() {
        // Produces one spoken string such as heading, then accept label, then decline label,
        // separated by single spaces.
        StringBuilder description = new StringBuilder();
        description.append(mCustomTextView.getText());
        description.append(" ");

        CharSequence contentDescription = mJoinBtn.getContentDescription();
        description.append(contentDescription);
        description.append(" ");

        contentDescription = mRejectBtn.getContentDescription();
        description.append(contentDescription);

        mInvitationLayout.setContentDescription(description.toString());
    }

    /**
     * Rounds dp to pixels with the system display density; at density 2.0, 8dp gives 16px.
     */
    private int dpToPx(float valueInDp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, Resources.getSystem().getDisplayMetrics()));
    }
}
