/*
 * Provides the UI-layer entry points for starting, shutting down and logging out of messaging,
 * showing and hiding the conversation, and handling agent avatar taps. The lifecycle calls go to
 * the MessagingFactory singleton, each with a process object whose callbacks this class fills in:
 * init stores the brand id, and the logout step clears notifications through clear().
 * showConversation starts ConversationActivity with its extras and sets up the image service
 * pending intent once. hideConversation either sends a hide action to the activity or records the
 * request in ConversationStateHandler.
 */
package com.evdedex.infra.messaging_ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.evdedex.infra.Clearable;
import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.ForegroundService;
import com.evdedex.infra.PushUnregisterType;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.auth.LPAuthenticationType;
import com.evdedex.infra.callbacks.InitEvdeDexCallBack;
import com.evdedex.infra.callbacks.LogoutEvdeDexCallBack;
import com.evdedex.infra.errors.ErrorCode;
import com.evdedex.infra.log.LPLog;
import com.evdedex.infra.messaging_ui.fragment.ConversationFragment;
import com.evdedex.infra.messaging_ui.notification.NotificationController;
import com.evdedex.infra.messaging_ui.utils.ConversationStateHandler;
import com.evdedex.infra.sdkstatemachine.logout.PreLogoutCompletionListener;
import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener;
import com.evdedex.infra.statemachine.InitProcess;
import com.evdedex.infra.statemachine.LogoutProcess;
import com.evdedex.infra.statemachine.ShutDownProcess;
import com.evdedex.messaging.MessagingFactory;
import com.evdedex.messaging.model.AgentData;

public class MessagingUi implements IMessagingUi, Clearable {

    protected static final String TAG = "MessagingUi";
    /**
     * Written only inside the InitProcess init callback, so it stays null until the factory runs
     * that callback.
     */
    private String mInitBrandId;

    @Override
    public void init(Context context, MessagingUiInitData initData) {
        LPLog log = LPLog.INSTANCE;
        log.d(TAG, "init: Infra module version = 5.25.1");
        log.d(TAG, "init: UI module version = 5.25.1");
        log.d(TAG, "init: Messaging module version = 5.25.1");
        log.d(TAG, "init: MessagingUi module version = 5.25.1");
        // The process object hands the factory the caller's init callback and stores the brand id
        // when its init() runs.
        MessagingFactory.getInstance().init(context, initData,
                new InitProcess() {
                    @Override
                    public InitEvdeDexCallBack getInitCallback() {
                        return initData.getInitCallBack();
                    }

                    @Override
                    public void init() {
                        LPLog.INSTANCE.d(TAG, "Initializing...");
                         mInitBrandId = initData.getBrandId();
                    }
                });
    }

    public String getInitBrandId(){
        return mInitBrandId;
    }

    @Override
    public void shutDown(ShutDownCompletionListener shutDownCompletionListener) {
        // Shutdown is refused while a brand is in the foreground: the caller's listener, if any,
        // gets shutDownFailed, and the factory is never called.
        if (ForegroundService.getInstance().isBrandForeground()) {
            LPLog.INSTANCE.e(TAG, ErrorCode.ERR_0000010C, "shutDown: messaging is in the foreground. Cannot shutdown");
            if (shutDownCompletionListener != null){
                shutDownCompletionListener.shutDownFailed();
            }
            return;
        }
        MessagingFactory.getInstance().shutDown(new ShutDownProcess() {
            @Override
            public void shutDown(ShutDownCompletionListener listener) {
                LPLog.INSTANCE.d(TAG, "Shutting down...");
                listener.shutDownCompleted();
                if (shutDownCompletionListener != null){
                    shutDownCompletionListener.shutDownCompleted();
                }
            }
        });
    }

    @Override
    public void clear() {
        // Also run as the logout step of logout's process object, so logging out clears
        // notifications.
        NotificationController.instance.clear();
    }

    @Override
    public Fragment getConversationFragment(String brandId, LPAuthenticationParams authParams, ConversationViewParams conversationViewParams) {
        // Stores the view params in the controller before building the fragment with the same
        // params, passing false as the last argument.
        MessagingFactory.getInstance().getController().setConversationViewParams(conversationViewParams);
        return ConversationFragment.newInstance(brandId, authParams, conversationViewParams, false);
    }

    @Override
    public boolean showConversation(Activity activity, String brandId, LPAuthenticationParams authParams, ConversationViewParams conversationViewParams) {
        Intent intent = new Intent(activity, ConversationActivity.class);
        intent.putExtra("brand_id", brandId);
        intent.putExtra("auth_key", authParams);
        intent.putExtra("view_params", conversationViewParams);

        // The pending intent is built only while the controller has none, so later calls with
        // another brand or other params keep the first call's extras.
        if (MessagingFactory.getInstance().getController().getImageServicePendingIntent() == null) {
            Intent pendingActivityIntent = new Intent(activity, ConversationActivity.class);
            pendingActivityIntent.putExtra("brand_id", brandId);
            pendingActivityIntent.putExtra("auth_key", authParams);
            pendingActivityIntent.putExtra("view_params", conversationViewParams);
            // NEW_TASK is set because a pending intent may be fired from outside an activity
            // context, and starting an activity from such a context needs a new task.
            pendingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            int pendingIntentFlags = 0;
            // From Android 12 (API 31) a PendingIntent must declare its mutability, so
            // FLAG_IMMUTABLE is used there; earlier versions get flags of 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, pendingActivityIntent, pendingIntentFlags);

            MessagingFactory.getInstance().getController().setImageServicePendingIntent(pendingIntent);
        }

        activity.startActivity(intent);
        // Returns true every time startActivity returns without throwing.
        return true;

    }

    @Override
    public void hideConversation(Activity activity) {

        // Conversation in foreground - send the hide action to the activity
        if (ConversationStateHandler.isConversationInBackground() == false) {
            Intent resumeIntent;
            resumeIntent = new Intent(activity, ConversationActivity.class);
            resumeIntent.putExtra("conversation action", 17771);
            activity.startActivity(resumeIntent);
        }
        else {
            // While the conversation is in the background, a hide request is recorded only if the
            // conversation fragment is running; otherwise the call does nothing.
            if (ConversationStateHandler.isConversationFragmentRunning()) {
                ConversationStateHandler.setIsHideConversationCalledInBackground(true);
            }
        }
    }

    @Override
    public void onAgentAvatarTapped(String agentId) {
        // A null or empty agent id returns at once, and no event is sent.
        if (TextUtils.isEmpty(agentId)) {
            return;
        }

        // The profile query runs in the background only after execute(). If the profile is null,
        // an empty AgentData with no agent id is still passed to the events proxy.
        MessagingFactory.getInstance().getController().amsUsers.getUserById(agentId).setPostQueryOnBackground(messagingUserProfile -> {
            AgentData agentData = new AgentData();
            if (messagingUserProfile != null) {
                agentData.mFirstName = messagingUserProfile.getFirstName();
                agentData.mLastName = messagingUserProfile.getLastName();
                agentData.mAvatarURL = messagingUserProfile.getAvatarUrl();
                agentData.mEmployeeId = messagingUserProfile.getDescription();
                agentData.mNickName = messagingUserProfile.getNickname();
                agentData.mAgentId = agentId;
            }

            MessagingFactory.getInstance().getController().mEventsProxy.onAgentAvatarTapped(agentData);
        })
                .execute();
    }

    @Override
    public void logout(Context applicationContext, MessagingUiInitData initData, boolean clearData, PushUnregisterType pushUnregisterType, LPAuthenticationType authType, LogoutEvdeDexCallBack logoutCallBack) {
        // The UI layer does no work before or during shutdown: preLogout and shutDownForLogout
        // complete their listeners at once so the factory's sequence can continue. The logout step
        // clears notifications, and the caller's callback is returned to the factory.
        MessagingFactory.getInstance().logout(applicationContext, initData, clearData, pushUnregisterType, authType,
                new LogoutProcess() {

                    @Override
                    public void initForLogout() {
                        LPLog.INSTANCE.d(TAG, "initForLogout...");
                    }

                    @Override
                    public void preLogout(PreLogoutCompletionListener preLogoutCompletionListener) {
                        preLogoutCompletionListener.preLogoutCompleted();
                    }

                    @Override
                    public void shutDownForLogout(ShutDownCompletionListener shutDownCompletionListener) {
                        shutDownCompletionListener.shutDownCompleted();
                    }

                    @Override
                    public void logout() {
                        MessagingUi.this.clear();
                    }

                    @Override
                    public LogoutEvdeDexCallBack getLogoutCallback() {
                        return logoutCallBack;
                    }
                });
    }

    @Override
    public boolean isInitialized() {
        // Reports the factory's own state, not whether init on this object has run.
        return MessagingFactory.getInstance().isInitialized();
    }
}
