/*
 * Binds the chat rows held by a MessagesAsListLoader to a RecyclerView, and decides where the list
 * scrolls, which row takes accessibility focus and what a screen reader announces. The loader owns
 * the rows and calls back through the OnListUpdated methods for new agent, user, system or unread
 * rows, history pages, updates and removals; most of these notify RecyclerView and may then
 * scroll, announce or vibrate. Where the list opens depends on configured strings for
 * push-notification, in-app and foreground arrival. onBackground saves the first visible position
 * and an offset in PreferenceManager, and getLoadLimit and the scroll paths read them back.
 * Structured-content rows get click listeners that send delivery-status metadata, messages,
 * analytics events and link callbacks. init has to run before the list is used, because it creates
 * the loader that getItemCount and most callbacks rely on.
 */
package com.evdedex.infra.messaging_ui.uicomponents.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

import com.evdedex.api.EvdeDexCallback;
import com.evdedex.api.response.model.DeliveryStatusUpdateInfo;
import com.evdedex.api.response.types.DeliveryStatus;
import com.evdedex.infra.ICallback;
import com.evdedex.infra.analytics.LPAnalytics;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.configuration.Configuration;
import com.evdedex.infra.errors.ErrorCode;
import com.evdedex.infra.log.LPLog;
import com.evdedex.infra.managers.PreferenceManager;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.messaging_ui.accessibility.AccessibilityAnnouncer;
import com.evdedex.infra.messaging_ui.fragment.ConversationViewCallback;
import com.evdedex.infra.messaging_ui.uicomponents.IScrollDownIndicator;
import com.evdedex.infra.messaging_ui.utils.AccessbilityUtilsKt;
import com.evdedex.infra.messaging_ui.utils.ContentBlockingUtils;
import com.evdedex.infra.messaging_ui.utils.LPAppointmentSchedulerHandler;
import com.evdedex.infra.messaging_ui.view.adapter.ContextualMovementMethod;
import com.evdedex.infra.messaging_ui.view.adapter.copybehavior.ContextualActionBehavior;
import com.evdedex.infra.messaging_ui.view.adapter.copybehavior.ContextualItemAction;
import com.evdedex.infra.messaging_ui.view.adapter.copybehavior.IMenuCallback;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.agent.AmsAgentFileViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.agent.AmsAgentFormInvitationViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.agent.AmsAgentMarkdownHyperlinkViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.agent.AmsAgentStructuredContentViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.agent.AmsAgentTypingViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.agent.AmsAgentURLViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.agent.AmsAgentViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.base.ParticipantFileViewHolderUtils;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.base.ParticipantSCViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.base.ParticipantViewHolderUtils;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.bot.AmsBotFileViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.bot.AmsBotMarkdownHyperlinkViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.bot.AmsBotStructuredContentViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.bot.AmsBotURLViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.bot.AmsBotViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.brand.AmsBrandMsgViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.consumer.AmsConsumerFileViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.consumer.AmsConsumerFormSubmissionViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.consumer.AmsConsumerURLViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.consumer.AmsConsumerViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.consumer.AmsConsumerVoiceViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.system.AmsControllerSystemViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.system.AmsSystemDialogResolvedViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.system.AmsSystemMaskedViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.system.AmsSystemResolvedViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.ui.AmsCoBrowseViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.ui.AmsLoadMoreViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.ui.DateHeaderViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.ui.UiUnreadIndicatorViewHolder;
import com.evdedex.infra.preferences.PushMessagePreferences;
import com.evdedex.infra.ui.view.adapter.viewholder.BaseViewHolder;
import com.evdedex.infra.ui.view.sticky.StickyHeaderHolder;
import com.evdedex.infra.ui.view.sticky.StickyHeadersLinearLayoutManager;
import com.evdedex.infra.utils.LPAudioUtils;
import com.evdedex.infra.utils.LocaleUtils;
import com.evdedex.infra.utils.markdown.HyperLinkUtils;
import com.evdedex.infra.utils.markdown.MarkdownHyperlinkItem;
import com.evdedex.lp_structured_content.data.model.elements.complex.QuickRepliesElement;
import com.evdedex.lp_structured_content.ui.OnSCActionClickListener;
import com.evdedex.lp_structured_content.utils.SCUtils;
import com.evdedex.lpdatepicker.model.DatePickerParams;
import com.evdedex.messaging.Messaging;
import com.evdedex.messaging.MessagingFactory;
import com.evdedex.messaging.background.CoBrowseManager;
import com.evdedex.messaging.background.filesharing.FileSharingType;
import com.evdedex.messaging.model.AmsDialogs;
import com.evdedex.messaging.model.CoBrowseMetadata;
import com.evdedex.messaging.model.Conversation;
import com.evdedex.messaging.model.Dialog;
import com.evdedex.messaging.model.FileMessage;
import com.evdedex.messaging.model.FullMessageRow;
import com.evdedex.messaging.model.MessagingChatMessage;
import com.evdedex.messaging.model.MessagingChatMessage.MessageType;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.evdedex.messaging.model.MessagingChatMessage.MessageType.AGENT_QUICK_REPLIES;
import static com.evdedex.messaging.model.MessagingChatMessage.MessageType.CONSUMER_DOCUMENT;
import static com.evdedex.messaging.model.MessagingChatMessage.MessageType.CONTROLLER_SYSTEM;
import static com.evdedex.messaging.model.MessagingChatMessage.MessageType.SYSTEM_DIALOG_RESOLVED;
import static com.evdedex.messaging.model.MessagingChatMessage.MessageType.SYSTEM_MASKED;
import static com.evdedex.messaging.model.MessagingChatMessage.MessageType.SYSTEM_RESOLVED;
import static com.evdedex.messaging.model.MessagingChatMessage.MessageType.isAgentOrBot;
import static com.evdedex.messaging.model.MessagingChatMessage.MessageType.isConsumer;
import static com.evdedex.messaging.model.MessagingChatMessage.MessageType.isStructuredContent;

/**
 * This one object serves as the RecyclerView adapter, the loader's listener, the sticky-header
 * source and decorator, the foreground/background listener, the timestamp scheduler for its view
 * holders and the link-click handler for message text. It holds the list view and the scroll-down
 * indicator only through weak references, so each method reads them again and returns early or
 * skips work when they are gone.
 */
@SuppressWarnings({"ConstantConditions", "WeakerAccess", "unused", "UnusedReturnValue"})
public class MessagesAsListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements MessagesAsListLoader.OnListUpdated, StickyHeaderHolder, StickyHeaderHolder.ViewDecorator, ChatMessageBgFgListener, BaseViewHolder.OnRequestTimestampUpdateListener, ContextualMovementMethod.OnLinkMovementListener {

    private static final int VIBRATION_DURATION_IN_MILLISECONDS = 400;
    private static final String TAG = "MessagesAsListAdapter";
    // Largest gap, in rows between the list size and the last visible position, for which
    // smoothScrollToBottom animates; any larger gap jumps without animation.
    private static final int SMOOTH_SCROLL_RANGE = 20;
    // PreferenceManager keys stored per brand id. saveCurrentVisiblePosition writes them;
    // getLoadLimit and the in-app and push scroll paths read them to restore the reading position
    // on the next arrival.
    private static final String KEY_LAST_SCROLLED_FIRST_VISIBLE_ITEM_POSITION = "last_scrolled_first_visible_item_position";
    private static final String KEY_SCROLLING_OFFSET = "scrolling_items_offser";
    // Payload given to notifyItemChanged so that the payload overload of onBindViewHolder
    // refreshes only the timestamp text and content description, with no full rebind.
    private static final String PAYLOAD_UPDATE_TIMESTAMP = "payload.update_timestamp";
    // Payload that makes the payload bind reload one structured-content row with a recomputed
    // last-item flag, with no full rebind.
    private static final String PAYLOAD_SC_PUBLISH_ACTION = "payload.sc_publish_action";
    // Values of the lp_scroll_* configuration strings. The configured value is lower-cased before
    // comparison, so these constants have to stay lower case or they never match.
    private static final String TYPE_SCROLL_TO_LAST_POSITION = "lastposition";
    private static final String TYPE_SCROLL_TO_FIRST_UNREAD = "firstunreadmessage";
    private static final String TYPE_SCROLL_TO_BOTTOM = "bottom";
    // Serves as the cap below which a saved offset is used in getLoadLimit, and as the size of the
    // search window in saveCurrentVisiblePosition.
    private static final int DB_MESSAGE_LOAD_LIMIT = 100;
    // Delay, 10 seconds, after a connection becomes available before pendingScrollToBottom is
    // forced back to false.
    private static final long SCROLL_EXPIRATION_DELAY = 10000;
    // 150 years in milliseconds
    private static final long SC_MAX_TIME_SPAN = 4730400000000L;
    // Because these are weak references, the adapter does not keep the list view or indicator
    // alive. Each method dereferences them and returns early or skips work on null.
    private final WeakReference<IScrollDownIndicator> mScrollDownIndicatorRef;
    private final WeakReference<ChatMessageListRecyclerView> mRecyclerViewRef;
    // Main-looper handler that runs the timestamp-refresh runnables posted by view holders;
    // cancelTimestampUpdates clears it when the app goes to the background.
    private final Handler mUpdatesHandler;
    // Set once in init from configuration. True means the matching resolved message or separator
    // is hidden, and when both resolve flags are true a new resolve row is removed from the data
    // set at once.
    private boolean mHideResolveMessage;
    private boolean mHideResolveSeparator;
    private boolean mHideAutoCloseResolveSeparator;
    private ConversationViewCallback conversationViewCallback;
    private MessagesAsListLoader messagesAsListLoader;
    // One-shot requests consumed by later loader callbacks. onNewUnreadMessages scrolls to the
    // bottom or to the first unread row and clears the matching flag, and
    // onNewAgentMessageReceived also honours the first-unread request.
    private boolean pendingScrollToBottom;
    private boolean pendingScrollToFirstUnreadMessage;
    // isFirstScrollPerformed turns true after the first performScroll. firstTimeBringToForeground
    // stays true until a scroll runs outside unauthenticated mode; while true it selects the
    // in-app scroll path and lets getLoadLimit enlarge the first load.
    private boolean isFirstScrollPerformed;
    private boolean firstTimeBringToForeground;
    // Focus requests read by requestAccessibilityFocusForLastItem. The scroll paths and
    // onNewMessagesLoaded set them, and they are cleared once focus has moved to the last message
    // or to the unread banner.
    private boolean shouldFocusOnlastMessage;
    private boolean shouldFocusOnUnreadBanner;
    // Last hover-enter, hover-exit or focus-cleared event seen by the accessibility delegate,
    // stored as the child view and the event type so the next focus event can be compared with it.
    private Pair<View, Integer> lastHoverMoveEventPair;
    private LPAppointmentSchedulerHandler lpAppointmentSchedulerHandler;

    private ContextualActionBehavior mMessagingContextualActionController;

    // True only when the VIBRATE permission is held and vibrate_enabled is set; checked once in
    // init.
    private boolean permissionGranted = false;
    // Whether the conversation was opened by tapping a push notification. It is read again in init
    // and onForeground, and cleared once a new agent or unread message has been handled.
    private boolean fromPushNotification;
    // Set by getLoadLimit when a saved offset sized the first load. The push or in-app
    // last-position path then scrolls to the list size minus that offset instead of the saved
    // first visible position, and clears the flag.
    private boolean shouldScrollToFirstByPush = false;
    private boolean shouldScrollToFirstByInApp = false;
    // Smallest non-zero last-visible position seen while scrolling; onScrolled shows how it moves.
    private int lastScrolledPosition = 0;
    // Visible range from the previous onScrolled call, used to skip repeated work when the range
    // has not changed.
    private int lastUIItemPosition = 0;
    private int mFirstUIItemPosition = 0;
    private String mBrandId;
    private boolean mIsForeground = false;
    // Set on the push last-position path so that the next onNewMessagesLoaded does not pull the
    // first new row to the top; onNewMessagesLoaded clears it after that one call.
    private boolean keepLastPositionOnNewMessage;
    private BlockInputAreaCallback mBlockInputAreaCallback;
    // Newest resolve-row timestamp seen so far. Only a strictly newer one triggers the smooth
    // scroll in onNewSystemMessageAdded; an older or equal one leaves the list where it is.
    private long mLastKnownSystemMessageTimestamp = 0L;

    // The constructor only stores the view references and registers an observer on this adapter.
    // The loader is created later, in init, so getItemCount and the observer's row lookups need
    // init to have run before any notification is sent.
    @UiThread
    MessagesAsListAdapter(@NonNull ChatMessageListRecyclerView messagesAsRecyclerView, @NonNull IScrollDownIndicator scrollDownIndicator, String brandId) {
        mUpdatesHandler = new Handler(Looper.getMainLooper());
        mBrandId = brandId;
        firstTimeBringToForeground = true;

        mRecyclerViewRef = new WeakReference<>(messagesAsRecyclerView);
        mScrollDownIndicatorRef = new WeakReference<>(scrollDownIndicator);

        // RecyclerView calls this observer synchronously inside each notify call this adapter
        // makes, so every insert, removal or qualifying change also reruns the block-input check.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                notifyBlockInputChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // There is nothing above position 0 to refresh. Example: rows inserted at 10 check
                // row 9. If row 9 is a quick replies row, it is skipped and row 8 is checked
                // instead.
                if (positionStart > 0) {
                    // rebind the structured content row just above the inserted range (or above the quick replies row there)
                    FullMessageRow preChangedItem = messagesAsListLoader.getItem(positionStart - 1);
                    if (preChangedItem != null) {
                        MessagingChatMessage preChangedMessage = preChangedItem.getMessagingChatMessage();
                        if (AGENT_QUICK_REPLIES.equals(preChangedMessage.getMessageType())) {
                            FullMessageRow preQRChangedItem = messagesAsListLoader.getItem(positionStart - 2);
                            if (preQRChangedItem != null) {
                                MessagingChatMessage preQRChangedMessage = preQRChangedItem.getMessagingChatMessage();
                                // A row is rebound only if it now has a later message row below
                                // it. The publish-action payload makes onBindViewHolder recompute
                                // isLastItem, so the structured content is reloaded with its
                                // last-item flag turned off.
                                if (!isLastItem(positionStart - 2) && isStructuredContent(preQRChangedMessage.getMessageType())) {
                                    notifyItemChanged(positionStart - 2, PAYLOAD_SC_PUBLISH_ACTION);
                                }
                            }
                        } else {
                            if (!isLastItem(positionStart - 1) && isStructuredContent(preChangedMessage.getMessageType())) {
                                notifyItemChanged(positionStart - 1, PAYLOAD_SC_PUBLISH_ACTION);
                            }
                        }
                    }
                }
                notifyBlockInputChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // The block-input check runs only for changes whose range ends at the final row.
                // Example: with 50 rows, a change at 47 with count 3 ends at 50 and triggers it; a
                // change at 10 with count 1 does not.
                if (positionStart + itemCount == getItemCount()) {
                    notifyBlockInputChanged();
                }
            }
        });
    }

    public void setBlockInputAreaCallback(BlockInputAreaCallback blockInputAreaCallback) {
        this.mBlockInputAreaCallback = blockInputAreaCallback;
    }

    @UiThread
    public void init() {
        // Must run once before the list is used. It creates the loader and the appointment
        // scheduler handler with the application context, wires the scroll-down indicator click,
        // reads the resolve and vibration configuration, installs the scroll listener and
        // accessibility delegate, and picks up the push-notification flag. If the list view is
        // already gone it returns before any of this, and the loader stays null.
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        IScrollDownIndicator scrollDownIndicator = mScrollDownIndicatorRef.get();
        if (messagesAsRecyclerView == null) return;

        Context context = messagesAsRecyclerView.getContext().getApplicationContext();
        messagesAsListLoader = new MessagesAsListLoader(messagesAsRecyclerView, this, mBrandId);
        lpAppointmentSchedulerHandler = new LPAppointmentSchedulerHandler(context);

        if (scrollDownIndicator != null) {
            scrollDownIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollOnScrollDownIndicatorClicked();
                }
            });
        }
        // Configuration is read only here, so later changes to these flags take effect only after
        // another init.
        mHideResolveMessage = !Configuration.getBoolean(R.bool.enable_conversation_resolved_message);
        mHideResolveSeparator = !Configuration.getBoolean(R.bool.enable_conversation_resolved_separator);
        mHideAutoCloseResolveSeparator = !Configuration.getBoolean(R.bool.lp_enable_conversation_resolved_separator_on_auto_close);

        initScrollListener();
        boolean isVibrationTurnedOn = Configuration.getBoolean(R.bool.vibrate_enabled);

        // Vibration on new agent messages needs both the runtime permission and the
        // vibrate_enabled flag; either one missing leaves permissionGranted false.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED && isVibrationTurnedOn)
            permissionGranted = true;

        fromPushNotification = PushMessagePreferences.INSTANCE.isPushNotificationClicked();
        setUpAccessibilityDelegates();
    }

    // The callback is passed on only to the loader and appointment handler that init has already
    // created. init does not hand the stored callback to them, so a callback set before init
    // reaches neither of them.
    public void setConversationViewCallback(ConversationViewCallback conversationViewCallback) {
        this.conversationViewCallback = conversationViewCallback;
        if (messagesAsListLoader != null) {
            messagesAsListLoader.setConversationViewCallback(conversationViewCallback);

        }
        if (lpAppointmentSchedulerHandler != null)
            lpAppointmentSchedulerHandler.setConversationViewCallback(conversationViewCallback);
    }

    // Runs on every non-zero scroll delta. It records the visible range, reports the first visible
    // position to the loader, and then either hides the scroll-down indicator when the bottom is
    // in view or shows it collapsed. Any layout manager other than
    // StickyHeadersLinearLayoutManager makes it do nothing.
    private void onScrolled() {
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        IScrollDownIndicator scrollDownIndicator = mScrollDownIndicatorRef.get();
        if (messagesAsRecyclerView == null) return;
        RecyclerView.LayoutManager layoutManager = messagesAsRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof StickyHeadersLinearLayoutManager)) return;

        StickyHeadersLinearLayoutManager stickyHeadersLinearLayoutManager = (StickyHeadersLinearLayoutManager) layoutManager;
        int firstPosition = stickyHeadersLinearLayoutManager.findFirstVisibleItemPosition();
        int lastPosition = stickyHeadersLinearLayoutManager.findLastVisibleItemPosition();

        // Skips the call when the visible range is unchanged, or when nothing is laid out and both
        // ends are -1.
        if ((mFirstUIItemPosition == firstPosition &&
                lastUIItemPosition == lastPosition) || (firstPosition == lastPosition && lastPosition == -1)) {
            return;
        }
        mFirstUIItemPosition = firstPosition;
        lastUIItemPosition = lastPosition;

        // Once set, lastScrolledPosition only moves down. Starting from 0, a last position of 30
        // sets it to 30, a later 35 is ignored and a later 20 sets it to 20. Negative positions
        // are always ignored.
        if ((lastPosition > lastScrolledPosition && lastScrolledPosition != 0) || lastPosition < 0) {
            //do nothing
        } else {
            lastScrolledPosition = lastPosition;
        }

        LPLog.INSTANCE.d(TAG, "onScrolled: FirstVisibleItemPosition " + mFirstUIItemPosition + " lastUIItemPosition = " + lastUIItemPosition + " lastScrolledPosition: " + lastScrolledPosition);

        messagesAsListLoader.onScroll(mFirstUIItemPosition);

        int visibleItemCount = stickyHeadersLinearLayoutManager.getChildCount();
        int totalItemCount = stickyHeadersLinearLayoutManager.getItemCount();
        int pastVisibleItems = stickyHeadersLinearLayoutManager.findFirstVisibleItemPosition();

        LPLog.INSTANCE.d(TAG, "onScrolled: if(pastVisibleItems + visibleItemCount >= totalItemCount) -> (" + pastVisibleItems + "+" + visibleItemCount + ">=" + totalItemCount + ")");
        // Bottom check. Example: first visible 90 plus 10 attached children reaches 100 items, so
        // the indicator is hidden and the loader marks new messages read. getChildCount counts
        // attached children, which can include partly visible rows.
        if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
            LPLog.INSTANCE.d(TAG, "onScrolled: resetAndHide -> pastVisibleItems + visibleItemCount >= totalItemCount (" + pastVisibleItems + "+" + visibleItemCount + ">=" + totalItemCount + ")");
            if (scrollDownIndicator != null) {
                scrollDownIndicator.resetAndHide();
            }
            messagesAsListLoader.setNewMessageRead(true);
            messagesAsListLoader.setScrollDownIndicatorVisible(false);
        } else {
            int unreadIndicatorPositionInList = messagesAsListLoader.getUnreadPosition();
            LPLog.INSTANCE.d(TAG, "onScrolled: lastUIItemPosition = " + lastUIItemPosition + " unreadPosition = " + unreadIndicatorPositionInList);
            // Shows the collapsed indicator when the last visible row is at or past the unread
            // banner, or when the final row is out of view and the loader does not yet mark the
            // indicator visible. An unread position of -1 passes the first test for any laid-out
            // row.
            if ((lastUIItemPosition >= unreadIndicatorPositionInList && lastUIItemPosition != -1) || (lastUIItemPosition < messagesAsListLoader.size() - 1 && !messagesAsListLoader.isScrollDownIndicatorVisible())) {
                LPLog.INSTANCE.d(TAG, "onScrolled: resetAndShowCollapsed -> (lastUIItemPosition >= unreadPosition) && (lastUIItemPosition != -1) (" + lastUIItemPosition + ">=" + unreadIndicatorPositionInList + " && " + lastUIItemPosition + " != -1)");
                if (scrollDownIndicator != null) {
                    scrollDownIndicator.resetAndShowCollapsed();
                }
                messagesAsListLoader.setScrollDownIndicatorVisible(true);
            }
        }
    }

    // RecyclerView also calls onScrolled with a zero delta after a layout pass, not only on user
    // scrolls. That case, and a return to the idle state, retry accessibility focus after 300 ms;
    // real scrolls go to the adapter's own onScrolled.
    private void initScrollListener() {
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView == null) return;

        messagesAsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LPLog.INSTANCE.d(TAG, "Accessibility: onScrolled " + dx + " " + dy);
                if (dx == 0 && dy == 0) {
                    requestAccessibilityFocusForLastItem(recyclerView, 300);
                }
                else {
                    MessagesAsListAdapter.this.onScrolled();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LPLog.INSTANCE.d(TAG, "Accessibility: onScrollStateChanged " + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestAccessibilityFocusForLastItem(recyclerView, 300);
                }
            }
        });
    }

    // True when the remembered event was a focus clear or hover exit, meaning focus left some row
    // before the current focus event. The stored Integer type is unboxed for the comparison.
    private boolean wasPreviousEventAccessibilityFocusCleared() {
        boolean wasFocusCleared = lastHoverMoveEventPair != null && (lastHoverMoveEventPair.second == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED || lastHoverMoveEventPair.second == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
        LPLog.INSTANCE.d(TAG, "wasPreviousEventAccessibilityFocusCleared " + wasFocusCleared);
        return wasFocusCleared;
    }

    // Returns false when no event is remembered; otherwise it compares the position tags of the
    // remembered row and the current row.
    private boolean wasPreviousViewAboveCurrent(View currentView) {
        if (lastHoverMoveEventPair == null) return false;

        Integer currentViewTag = (Integer) currentView.getTag(R.id.lp_messages_as_list_view_holder_position_key);
        Integer previousViewTag = (Integer) lastHoverMoveEventPair.first.getTag(R.id.lp_messages_as_list_view_holder_position_key);
        LPLog.INSTANCE.d(TAG, "wasPreviousViewAboveCurrent currentViewTag = " + currentViewTag + " previousViewTag " + previousViewTag);
        // This unboxes both position tags, so each view involved must already have gone through
        // savePositionInTag. The previous row is the lower one on screen when its position is
        // larger, as when focus wraps from the bottom row back to the first.
        return previousViewTag > currentViewTag;
    }

    // Replaces the list's accessibility delegate with one that drops one kind of repeated focus
    // event and remembers the last hover or focus-clear event.
    private void setUpAccessibilityDelegates() {
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView == null) {
            return;
        }
        messagesAsRecyclerView.setAccessibilityDelegateCompat(new RecyclerViewAccessibilityDelegate(messagesAsRecyclerView) {

            @Override
            public boolean onRequestSendAccessibilityEvent(@NonNull ViewGroup host, @NonNull View child, @NonNull AccessibilityEvent event) {

                // All five conditions must hold: the child is the first visible row, the event is
                // a focus event, the list shows its final row, the previous row lay below this
                // one, and the previous event cleared focus. Returning false drops the event, and
                // resetting the remembered pair means only this one event is dropped. The tag cast
                // relies on savePositionInTag having run for the child.
                if ((Integer) child.getTag(R.id.lp_messages_as_list_view_holder_position_key) == getFirstVisibleItemPosition() &&
                        (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) &&
                        getLastVisibleItemPosition() == messagesAsListLoader.size() - 1 &&
                        wasPreviousViewAboveCurrent(child) &&
                        wasPreviousEventAccessibilityFocusCleared()) {
                    lastHoverMoveEventPair = null;
                    LPLog.INSTANCE.d(TAG, "Accessibility: onRequestSendAccessibilityEvent: do not announce twice");
                    return false;

                }
                // Focus-cleared and hover-exit events are remembered for the check above. A
                // hover-enter is stored too, which makes wasPreviousEventAccessibilityFocusCleared
                // false for the next focus event.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
                    lastHoverMoveEventPair = new Pair<>(child, event.getEventType());
                } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED || event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) {
                    lastHoverMoveEventPair = new Pair<>(child, event.getEventType());
                }
                LPLog.INSTANCE.d(TAG, "Accessibility: onRequestSendAccessibilityEvent: call super");
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });
    }

    // Sets how many rows the first load asks for. Only on the first arrival, and only when the
    // matching scroll setting (push or in-app) is lastposition and the saved offset is below
    // DB_MESSAGE_LOAD_LIMIT, does it return the offset raised to at least 25 and flag the scroll
    // path. Example: offset 40 gives 40; offset -1 (nothing saved) gives 25 with the flag set;
    // offset 150 gives 25 without the flag. Every other case gives 25.
    @Override
    public int getLoadLimit() {
        if (firstTimeBringToForeground) {
            String whenPushNotificationFromLastActivity = Configuration.getString(R.string.lp_scroll_when_push_notification).toLowerCase();
            String whenShowFromLastActivity = Configuration.getString(R.string.lp_scroll_show_conversation).toLowerCase();
            int offset = PreferenceManager.getInstance().getIntValue(KEY_SCROLLING_OFFSET, mBrandId, -1);
            if (fromPushNotification) {
                if (TYPE_SCROLL_TO_LAST_POSITION.equals(whenPushNotificationFromLastActivity) && offset < DB_MESSAGE_LOAD_LIMIT) {
                    shouldScrollToFirstByPush = true;
                    return Math.max(offset, 25);
                }
            } else {
                if (TYPE_SCROLL_TO_LAST_POSITION.equals(whenShowFromLastActivity) && offset < DB_MESSAGE_LOAD_LIMIT) {
                    shouldScrollToFirstByInApp = true;
                    return Math.max(offset, 25);
                }
            }
        }
        return 25;
    }

    // Both position getters return RecyclerView.NO_POSITION (-1) when the view or its layout
    // manager is gone. The cast assumes the list uses StickyHeadersLinearLayoutManager.
    @Override
    public int getFirstVisibleItemPosition() {
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView == null || messagesAsRecyclerView.getLayoutManager() == null) return RecyclerView.NO_POSITION;

        StickyHeadersLinearLayoutManager stickyHeadersLinearLayoutManager = (StickyHeadersLinearLayoutManager) messagesAsRecyclerView.getLayoutManager();
        return stickyHeadersLinearLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getLastVisibleItemPosition() {
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView == null || messagesAsRecyclerView.getLayoutManager() == null) return RecyclerView.NO_POSITION;

        StickyHeadersLinearLayoutManager stickyHeadersLinearLayoutManager = (StickyHeadersLinearLayoutManager) messagesAsRecyclerView.getLayoutManager();
        return stickyHeadersLinearLayoutManager.findLastVisibleItemPosition();
    }

    // Shows the expanded indicator with the unread count and first line only when the first unread
    // agent message lies below the last visible row and no bottom scroll is pending. Example: last
    // visible 40 with unread index 45 shows it; last visible 45 does not.
    @Override
    public void notifyUnreadMessagesChanged(int numOfUnreadAgentMessages, String firstLineUnreadAgentMessage, int indexNumOfUnreadAgentMessage) {
        int lastVisibleItemPosition = getLastVisibleItemPosition();
        IScrollDownIndicator scrollDownIndicator = mScrollDownIndicatorRef.get();

        if (lastVisibleItemPosition >= indexNumOfUnreadAgentMessage || pendingScrollToBottom) {
            LPLog.INSTANCE.d(TAG, "notifyUnreadMessagesChanged: don't show scrollDownIndicator. getLastVisibleItemPosition(" + lastVisibleItemPosition + ") > indexNumOfUnreadAgentMessage(" + indexNumOfUnreadAgentMessage + ")");
            return;
        }
        // there are new messages
        LPLog.INSTANCE.d(TAG, "notifyUnreadMessagesChanged: getLastVisibleItemPosition(" + lastVisibleItemPosition + ") < indexNumOfUnreadAgentMessage(" + indexNumOfUnreadAgentMessage + "). ShowScrollDownIndicator.");

        if (scrollDownIndicator != null) {
            scrollDownIndicator.show(numOfUnreadAgentMessages, firstLineUnreadAgentMessage);
        }
        // The loader is told the indicator is visible only when the unread summary is enabled;
        // onScrolled later reads that state back through isScrollDownIndicatorVisible.
        if (Configuration.getBoolean(R.bool.scroll_down_indicator_unread_summary_enabled)) {
            messagesAsListLoader.setScrollDownIndicatorVisible(true);
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onNewAgentMessageReceived(int position, FullMessageRow newAgentMessage) {
        // Read before notifyItemInserted, so the comparison below uses the range the user saw
        // before the new row arrived.
        int lastVisibleItemPosition = getLastVisibleItemPosition();

        notifyItemInserted(position);
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView != null) {
            Context context = messagesAsRecyclerView.getContext();
            messagesAsRecyclerView.invalidateItemDecorations();

            LPLog.INSTANCE.d(TAG, "new Agent Message at position: " + position + " lastUIItemPosition = " + lastVisibleItemPosition + " getItemCount() = " + getItemCount());
            // The new row lands just under the last visible one, so the user was at the bottom.
            // Example: last visible 19, new row at 20. A pending first-unread scroll takes
            // priority. Otherwise the list follows the new row unless the screen was opened from a
            // push, and in both cases the push flag is then cleared.
            if (lastVisibleItemPosition + 1 == position) {
                LPLog.INSTANCE.d(TAG, "onNewAgentMessageReceived: scrollToPosition: " + position);
                if (pendingScrollToFirstUnreadMessage) {
                    scrollToUnreadPosition();
                    pendingScrollToFirstUnreadMessage = false;
                } else if (!fromPushNotification) {
                    messagesAsRecyclerView.scrollToPosition(position);
                }
                setPushNotificationClickedFalse();
            }
            // Announcement and vibration happen only for a row appended at the end, not for one
            // inserted higher up. The spoken prefix differs for bot and agent message types.
            if (position == getItemCount() - 1) {
                String bot_msg = context.getString(R.string.lp_accessibility_new_bot_message);
                String agent_msg = context.getString(R.string.lp_accessibility_new_agent_message);
                boolean isBotMessageType = MessagingChatMessage.MessageType.isBot(newAgentMessage.getMessagingChatMessage().getMessageType());
                announceAccessibilityMessage((isBotMessageType ? bot_msg : agent_msg), newAgentMessage);

                if (permissionGranted) {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(VIBRATION_DURATION_IN_MILLISECONDS);
                }
            }
        }
    }

    // Treats the loader's last row as the quick replies message, parses its JSON body and
    // announces a description composed from the options. An empty option list or bad JSON only
    // logs, and nothing is announced when the view is gone.
    @Override
    public void onQuickRepliesMessageReceived() {
        FullMessageRow fullMessageRow = messagesAsListLoader.getLastMessage();
        MessagingChatMessage messagingChatMessage = fullMessageRow.getMessagingChatMessage();
        String messageJson = messagingChatMessage.getMessage();
        JSONObject body;
        try {
            body = new JSONObject(messageJson);
            QuickRepliesElement quickRepliesElement = new QuickRepliesElement(body);
            if (quickRepliesElement.getElementList().isEmpty()) {
                LPLog.INSTANCE.e(TAG, ErrorCode.ERR_00000043, "Failed to parse JSON, List is empty");
                return;
            }
            ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
            if (messagesAsRecyclerView != null) {
                Context context = messagesAsRecyclerView.getContext();
                String quickRepliesDescription = SCUtils.composeQrContentDescription(context, quickRepliesElement);
                messagesAsRecyclerView.getAnnouncer().announce(quickRepliesDescription);
            }

        } catch (JSONException e) {
            LPLog.INSTANCE.e(TAG, ErrorCode.ERR_00000043, "Failed to parse JSON", e);
        }
    }

    // Scrolls before notifying the insert, choosing in this order: a pending bottom scroll, a
    // pending first-unread scroll, or, when not opened from a push, a jump past the new rows if
    // nothing is visible yet or the single unread row is already on screen. Example: index 50 with
    // 1 unread message scrolls to 51. The push flag is cleared afterwards in every case.
    @Override
    public void onNewUnreadMessages(int indexNumOfUnreadAgentMessage, int numOfUnreadMessages) {
        LPLog.INSTANCE.d(TAG, "onNewUnreadMessages, indexNumOfUnreadAgentMessage = " + indexNumOfUnreadAgentMessage
                + ", numOfUnreadMessages = " + numOfUnreadMessages + ", lastVisibleItem = " + getLastVisibleItemPosition());
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();

        if (pendingScrollToBottom) {
            scrollToBottom();
            pendingScrollToBottom = false;
        } else if (pendingScrollToFirstUnreadMessage) {
            scrollToUnreadPosition();
            pendingScrollToFirstUnreadMessage = false;
        } else {
            if (!fromPushNotification) {
                if ((!messagesAsListLoader.hasVisibleItems() ||
                        (numOfUnreadMessages == 1 &&
                                messagesAsListLoader.isItemAtPositionVisible(indexNumOfUnreadAgentMessage))) && messagesAsRecyclerView != null) {
                    messagesAsRecyclerView.scrollToPosition(indexNumOfUnreadAgentMessage + numOfUnreadMessages);
                }
            }
        }

        setPushNotificationClickedFalse();
        notifyItemInserted(indexNumOfUnreadAgentMessage);
        if (messagesAsRecyclerView != null) {
            messagesAsRecyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public void onNewMessagesLoaded(int position, int itemCount, int numOfUnreadMessages) {
        int lastVisibleItemPosition = getLastVisibleItemPosition();

        LPLog.INSTANCE.d(TAG, "onNewMessagesLoaded, start: " + position + " lastUIItemPosition: " +
                lastVisibleItemPosition + " count: " +
                itemCount + " unread messages: " + numOfUnreadMessages);

        notifyItemRangeInserted(position, itemCount);
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();

        if (messagesAsRecyclerView != null) {
            messagesAsRecyclerView.invalidateItemDecorations();
            LPLog.INSTANCE.d(TAG, "onNewMessagesLoaded: updatedLastUIItemPosition: " + lastVisibleItemPosition);

            if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                // A gap of at most 2 between the last visible row and the insertion point means
                // the user was at or near the bottom. Example: last visible 48 and three rows at
                // 50. With unread messages, the first new row is pinned to the top unless a bottom
                // scroll is pending or the push last-position path asked to keep the place.
                // Without unread messages, the list scrolls to 52, the last new row.
                int diff = Math.abs(lastVisibleItemPosition - position);
                if (diff <= 2) {
                    if (numOfUnreadMessages > 0) {
                        if (!pendingScrollToBottom && !keepLastPositionOnNewMessage) {
                            ((StickyHeadersLinearLayoutManager) messagesAsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                        }
                    } else {
                        LPLog.INSTANCE.d(TAG, "onNewMessagesLoaded: scrollToPosition position + itemCount -1 = " + (position + itemCount - 1));
                        messagesAsRecyclerView.scrollToPosition(position + itemCount - 1);
                    }
                }

                // A single new row requests focus unless the loader's last message is a controller
                // system message; several new rows always request it. The unread-banner flag takes
                // the same value.
                shouldFocusOnlastMessage = itemCount == 1 ? shouldFocusOnLastMessage() : true;
                shouldFocusOnUnreadBanner = shouldFocusOnlastMessage;
            } else {
                // Nothing is laid out yet. The list jumps to the end only if the first scroll has
                // already run, so the initial scroll choice is not overridden.
                if (isFirstScrollPerformed) {
                    messagesAsRecyclerView.scrollToPosition(messagesAsListLoader.size() - 1);
                }
            }
            // The keep-position request from the push path applies to this one load only.
            keepLastPositionOnNewMessage = false;
            announceNewItemsReceived(position, itemCount, messagesAsRecyclerView);
        }
    }

    // Announces each CONTROLLER_SYSTEM row in the inserted range and skips rows whose server
    // sequence is -7; no other row type is announced here.
    private void announceNewItemsReceived(int position, int itemCount, ChatMessageListRecyclerView messagesAsRecyclerView) {
        for (int i = position; i < position + itemCount; i++) {
            FullMessageRow fullMessageRow = messagesAsListLoader.getItem(i);
            if (fullMessageRow != null &&
                    fullMessageRow.getMessagingChatMessage() != null &&
                    fullMessageRow.getMessagingChatMessage().getMessageType() == CONTROLLER_SYSTEM &&
                    fullMessageRow.getMessagingChatMessage().getServerSequence() != -7) {
                String message = messagesAsRecyclerView.getResources().getString(R.string.lp_accessibility_new_system_message);
                FullMessageRow item = messagesAsListLoader.getItem(i);
                announceAccessibilityMessage(message, item);
            }
        }
    }

    // When a page arrives with atBottom set, the saved RecyclerView state is restored first and
    // the initial scroll then runs, once. Later pages are only inserted and have their decorations
    // redrawn.
    @Override
    public void onHistoryLoaded(int position, int itemCount, boolean atBottom) {
        LPLog.INSTANCE.d(TAG, "onHistoryLoaded, position: " + position + " numItems: " + itemCount + " firstLoad  = " + atBottom);
        notifyItemRangeInserted(position, itemCount);
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();

        if (messagesAsRecyclerView != null) {
            messagesAsRecyclerView.invalidateItemDecorations();
        }

        if (atBottom) {
            if (conversationViewCallback != null) {
                conversationViewCallback.restoreRecyclerViewInstanceState();
            }

            if (!isFirstScrollPerformed) {
                performScroll();
            }
        }
    }

    // Inserts the consumer's own row and scrolls with a clamped scrollBy, which RecyclerView stops
    // at the real bottom, so Integer.MAX_VALUE simply means "all the way down".
    @Override
    public void onNewUserMessageAdded(int position) {
        int end = messagesAsListLoader.size() - 1;
        LPLog.INSTANCE.d(TAG, "onNewUserMessageAdded, at position: " + position +
                " scrolling to the end position: " + end);

        notifyItemInserted(position);
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();

        if (messagesAsRecyclerView == null) return;
        messagesAsRecyclerView.invalidateItemDecorations();
        LPLog.INSTANCE.d(TAG, "onNewUserMessageAdded: scrollToPosition: " + end);
        // Scrolls only when the new row is in the lower half of the list. Example: 11 rows give
        // end 10, so a row at 6 or later scrolls and one at 5 does not.
        if (position > end / 2) {
            messagesAsRecyclerView.scrollBy(0, Integer.MAX_VALUE);
        }
        messagesAsRecyclerView.invalidateItemDecorations();
    }

    // Inserts a system row and reacts by type. Resolve rows may be removed again or scrolled into
    // view, masked rows are scrolled to, and controller rows are followed when the user is at the
    // bottom. Every row except one with server sequence -7 is then announced.
    @Override
    public void onNewSystemMessageAdded(int position, FullMessageRow fullMessageRow) {
        LPLog.INSTANCE.d(TAG, "onNewSystemMessageAdded at position " + position);
        notifyItemInserted(position);
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();

        if (messagesAsRecyclerView == null) return;

        messagesAsRecyclerView.invalidateItemDecorations();
        MessagingChatMessage systemMessage = fullMessageRow.getMessagingChatMessage();
        MessagingChatMessage.MessageType messageType = systemMessage.getMessageType();
        if (messageType == SYSTEM_RESOLVED || messageType == SYSTEM_DIALOG_RESOLVED) {
            boolean shouldScroll = Configuration.getBoolean(R.bool.lp_scroll_to_bottom_after_resolve_conversation);
            // With both the resolve message and the separator hidden, the row is taken straight
            // back out of the loader and RecyclerView. A bottom scroll follows when
            // lp_scroll_to_bottom_after_resolve_conversation is set.
            if (mHideResolveSeparator && mHideResolveMessage) {
                messagesAsListLoader.removeItemFromDataSet(position, "onNewSystemMessageAdded");
                notifyItemRemoved(position);
                messagesAsRecyclerView.invalidateItemDecorations();
                if (shouldScroll) {
                    scrollToBottom();
                }
            } else if (systemMessage.getServerSequence() == -8 && mHideAutoCloseResolveSeparator) {
                messagesAsListLoader.removeItemFromDataSet(position, "onNewSystemMessageAdded");
                notifyItemRemoved(position);
                messagesAsRecyclerView.invalidateItemDecorations();
            } else {
                LPLog.INSTANCE.d(TAG, "onNewSystemMessageAdded, resolve message. scrolling to position: " + position);
                int lastItem = getLastVisibleItemPosition();
                // Scrolls only when the row is below the visible range: a row at the end uses the
                // clamped scrollBy, any other row a direct scrollToPosition.
                if (position > lastItem) {
                    int size = messagesAsListLoader.size();
                    if (position == size - 1) {
                        messagesAsRecyclerView.scrollBy(0, Integer.MAX_VALUE);
                    } else {
                        messagesAsRecyclerView.scrollToPosition(position);
                        LPLog.INSTANCE.d(TAG, "onNewSystemMessageAdded: scrollToPosition: " + position);
                    }
                }
            }
            // This runs for resolve rows even after a removal above. Only a timestamp newer than
            // every earlier one smooth-scrolls, and it becomes the new reference.
            long messageTimeStamp = fullMessageRow.getMessagingChatMessage().getTimeStamp();
            if (messageTimeStamp > mLastKnownSystemMessageTimestamp) {
                mLastKnownSystemMessageTimestamp = messageTimeStamp;
                messagesAsRecyclerView.smoothScrollToPosition(messagesAsListLoader.size());
            }
        } else if (messageType == SYSTEM_MASKED) {
            LPLog.INSTANCE.d(TAG, "onNewSystemMessageAdded, system masked message. scrolling to position: " + position);
            messagesAsRecyclerView.scrollToPosition(position);
        } else if (messageType == CONTROLLER_SYSTEM) {
            //Show controller messages
            int lastVisibleItemPosition = getLastVisibleItemPosition();
            LPLog.INSTANCE.d(TAG, "new Auto Message at position: " + position + " lastUIItemPosition = " + lastVisibleItemPosition + " getItemCount() = " + getItemCount());
            // The same at-bottom test as for agent messages: the list follows only when the new
            // row sits directly under the last visible one.
            if (lastVisibleItemPosition + 1 == position) {
                LPLog.INSTANCE.d(TAG, "onNewSystemMessageAdded: scrollToPosition: " + position);
                messagesAsRecyclerView.scrollToPosition(position);
            }
        }
        if (systemMessage.getServerSequence() != -7) {
            String message = messagesAsRecyclerView.getResources().getString(R.string.lp_accessibility_new_system_message);
            announceAccessibilityMessage(message, fullMessageRow);
        }
    }

    // A non-empty Bundle is passed on as a payload and reaches applyChanges in the payload bind; a
    // null or empty one forces a full rebind of the row.
    @Override
    public void onMessageUpdated(int position, Bundle changes) {
        LPLog.INSTANCE.d(TAG, "onMessageUpdated position: " + position + " changes = " + changes);
        if (changes != null && !changes.isEmpty()){
            notifyItemChanged(position, changes);
        }
        else{
            notifyItemChanged(position);
        }
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView != null) {
            messagesAsRecyclerView.invalidateItemDecorations();
        }
    }

    // Announces a resolved dialog through the same path as new system rows, using the
    // system-message prefix.
    @Override
    public void onAnnounceDialogResolvedMessage(FullMessageRow fullMessageRow) {
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView != null) {
            String message = messagesAsRecyclerView.getResources().getString(R.string.lp_accessibility_new_system_message);
            announceAccessibilityMessage(message, fullMessageRow);
        }
    }

    // Also resets and hides the scroll-down indicator, since no rows remain below to point at.
    @Override
    public void onClearAllMessages(int start, int itemCount) {
        LPLog.INSTANCE.d(TAG, "onClearAllMessages itemCount: " + itemCount);

        notifyItemRangeRemoved(start, itemCount);
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        IScrollDownIndicator scrollDownIndicator = mScrollDownIndicatorRef.get();

        if (messagesAsRecyclerView != null) {
            messagesAsRecyclerView.invalidateItemDecorations();
        }
        if (scrollDownIndicator != null) {
            scrollDownIndicator.resetAndHide();
        }
    }

    @Override
    public void onItemAdded(int position) {
        LPLog.INSTANCE.d(TAG, "onItemAdded position: " + position);
        notifyItemInserted(position);
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();

        if (messagesAsRecyclerView != null) {
            messagesAsRecyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public void onItemRemoved(int position) {
        LPLog.INSTANCE.d(TAG, "onItemRemoved position: " + position);
        notifyItemRemoved(position);
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();

        if (messagesAsRecyclerView != null) {
            messagesAsRecyclerView.invalidateItemDecorations();
        }
    }

    // The view type is the MessageType ordinal. The exceptions are SYSTEM_RESOLVED rows, which use
    // their server sequence, and missing rows, which use NO_POSITION. onCreateViewHolder turns
    // every type not greater than zero, such as -1 or a negative sequence, back into
    // SYSTEM_RESOLVED.
    @Override
    public int getItemViewType(int position) {
        if (messagesAsListLoader.getItem(position) != null) {
            MessagingChatMessage messagingChatMessage = messagesAsListLoader.getItem(position).getMessagingChatMessage();
            MessagingChatMessage.MessageType messageType = messagingChatMessage.getMessageType();

            if (messageType == SYSTEM_RESOLVED) {
                return messagingChatMessage.getServerSequence();
            }
            return messageType.ordinal();
        } else {
            LPLog.INSTANCE.d(TAG, "getItemViewType: FullMessageRow null at position: " + position);
        }

        return RecyclerView.NO_POSITION;
    }

    // Inflates one layout per type and wraps it in the matching holder. onBindViewHolder casts
    // holders back by message type, so each type here needs a matching bind case with the same
    // holder class. URL layouts are chosen from link_preview_use_big_picture when the holder is
    // created. Holders that take the contextual action controller get whatever setCopyBehavior had
    // stored at that moment.
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder baseViewHolder = null;

        MessagingChatMessage.MessageType messageType = viewType > 0 ? MessagingChatMessage.MessageType.values()[viewType] : MessagingChatMessage.MessageType.SYSTEM_RESOLVED;

        switch (messageType) {
            case AGENT: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_agent, parent, false);
                baseViewHolder = new AmsAgentViewHolder(v);
                break;
            }
            case AGENT_MARKDOWN_HYPERLINK: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_agent, parent, false);
                baseViewHolder = new AmsAgentMarkdownHyperlinkViewHolder(v);
                break;
            }
            // Agent documents and images share one layout and holder class; the holder receives
            // the exact type.
            case AGENT_DOCUMENT:
            case AGENT_IMAGE: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_image_bubble_agent, parent, false);
                baseViewHolder = new AmsAgentFileViewHolder(v, messageType);
                break;
            }
            case BOT_DOCUMENT:
            case BOT_IMAGE: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_image_bubble_bot, parent, false);
                baseViewHolder = new AmsBotFileViewHolder(v, messageType);
                break;
            }
            case AGENT_URL: {
                if (Configuration.getBoolean(R.bool.link_preview_use_big_picture)) {
                    v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_url_bubble_agent, parent, false);

                } else {
                    v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_url_small_bubble_agent, parent, false);
                }
                baseViewHolder = new AmsAgentURLViewHolder(v, mMessagingContextualActionController);
                break;
            }
            case BOT_URL: {
                if (Configuration.getBoolean(R.bool.link_preview_use_big_picture)) {
                    v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_url_bubble_bot, parent, false);

                } else {
                    v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_url_small_bubble_bot, parent, false);
                }
                baseViewHolder = new AmsBotURLViewHolder(v, mMessagingContextualActionController);
                break;
            }
            case UNREAD_INDICATOR: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_unread_indicator, parent, false);
                baseViewHolder = new UiUnreadIndicatorViewHolder(v);
                break;
            }
            case BOT: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_bot, parent, false);
                baseViewHolder = new AmsBotViewHolder(v);
                break;
            }
            case BOT_MARKDOWN_HYPERLINK: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_bot, parent, false);
                baseViewHolder = new AmsBotMarkdownHyperlinkViewHolder(v);
                break;
            }
            case CONSUMER_DOCUMENT:
            case CONSUMER_IMAGE:
            case CONSUMER_IMAGE_MASKED: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_image_bubble_consumer, parent, false);
                baseViewHolder = new AmsConsumerFileViewHolder(v, messageType);
                break;
            }
            case CONSUMER:
            case CONSUMER_MASKED: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_consumer, parent, false);
                baseViewHolder = new AmsConsumerViewHolder(v, messageType);
                break;
            }
            case CONSUMER_URL_MASKED:
            case CONSUMER_URL: {
                if (Configuration.getBoolean(R.bool.link_preview_use_big_picture)) {
                    v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_url_bubble_consumer, parent, false);
                } else {
                    v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_url_small_bubble_consumer, parent, false);
                }
                baseViewHolder = new AmsConsumerURLViewHolder(v, messageType, mMessagingContextualActionController);
                break;
            }
            case CONSUMER_VOICE: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_voice_bubble_consumer, parent, false);
                baseViewHolder = new AmsConsumerVoiceViewHolder(v, MessagingChatMessage.MessageType.CONSUMER_VOICE, mBrandId);
                break;
            }
            case CONSUMER_FORM: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_consumer, parent, false);
                baseViewHolder = new AmsConsumerFormSubmissionViewHolder(v, messageType);
                break;
            }
            case BRAND: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_brand, parent, false);
                baseViewHolder = new AmsBrandMsgViewHolder(v, mMessagingContextualActionController);
                break;
            }
            case LOADING: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_load_more, parent, false);
                baseViewHolder = new AmsLoadMoreViewHolder(v);
                break;
            }
            case SYSTEM_RESOLVED: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_system_resolved, parent, false);
                baseViewHolder = new AmsSystemResolvedViewHolder(v);
                break;
            }
            case SYSTEM_DIALOG_RESOLVED: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_system_dialog_resolved, parent, false);
                baseViewHolder = new AmsSystemDialogResolvedViewHolder(v);
                break;
            }
            case SYSTEM_MASKED: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_system, parent, false);
                baseViewHolder = new AmsSystemMaskedViewHolder(v);
                break;
            }
            case AGENT_FORM: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_form_invitation_bubble_agent, parent, false);
                baseViewHolder = new AmsAgentFormInvitationViewHolder(v, mBrandId);
                break;
            }
            case BOT_STRUCTURED_CONTENT: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_structured_content_bot, parent, false);
                baseViewHolder = new AmsBotStructuredContentViewHolder(v, mBrandId);
                break;
            }
            case AGENT_STRUCTURED_CONTENT: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_structured_content_agent, parent, false);
                baseViewHolder = new AmsAgentStructuredContentViewHolder(v, mBrandId);
                break;
            }
            // Quick replies reuse the agent structured-content layout and holder class; their bind
            // case builds the listener from the previous row instead of their own.
            case AGENT_QUICK_REPLIES: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_structured_content_agent, parent, false);
                baseViewHolder = new AmsAgentStructuredContentViewHolder(v, mBrandId);
                break;
            }
            case AGENT_IS_TYPING_INDICATOR: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_agent_is_typing, parent, false);
                baseViewHolder = new AmsAgentTypingViewHolder(v);
                break;
            }
            case CONTROLLER_SYSTEM: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_controller_system, parent, false);
                baseViewHolder = new AmsControllerSystemViewHolder(v);
                break;
            }
            case COBROWSE: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_cobrowse, parent, false);
                baseViewHolder = new AmsCoBrowseViewHolder(v);
                break;
            }
            case DATE_HEADER: {
                v = layoutInflater.inflate(R.layout.lpmessaging_ui_chat_bubble_date_header, parent, false);
                baseViewHolder = new DateHeaderViewHolder(v);
                break;
            }
        }
        return baseViewHolder;
    }

    // Applies each payload to a holder that is already bound. A missing row aborts the whole call,
    // including payloads not yet handled. With no payloads, the base-class call ends in the
    // two-argument onBindViewHolder for a full bind.
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            for (Object payload : payloads) {
                FullMessageRow fullMessageRow = messagesAsListLoader.getItem(position);
                if (fullMessageRow == null) {
                    LPLog.INSTANCE.d(TAG, "onBindViewHolder position: " + position + " message is null, skipping binding");
                    return;
                }

                final MessagingChatMessage messagingChatMessage = fullMessageRow.getMessagingChatMessage();

                if (PAYLOAD_UPDATE_TIMESTAMP.equals(payload)) {
                    holder.onUpdateTimestampText();
                    holder.updateContentDescription();
                } else if (payload instanceof Bundle) {
                    holder.applyChanges((Bundle) payload, messagingChatMessage);
                } else if (PAYLOAD_SC_PUBLISH_ACTION.equals(payload) && holder instanceof ParticipantSCViewHolder) {
                    ParticipantSCViewHolder participantSCViewHolder = (ParticipantSCViewHolder) holder;
                    MessagingChatMessage messageWithSC = fullMessageRow.getMessagingChatMessage();
                    boolean isProactive = -5 == messagingChatMessage.getServerSequence();
                    OnSCActionClickListener listener = getSCActionClickListener(messageWithSC, false, isProactive, false);
                    participantSCViewHolder.setParticipantNickName(fullMessageRow.getAgentNickName());

                    boolean isLastItem = isLastItem(position) && isMessageDialogActive(messagingChatMessage.getDialogId());
                    participantSCViewHolder.loadContent(fullMessageRow, listener, null, isLastItem, !ContentBlockingUtils.isBlockSCEnabledSiteSettings());
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    // Only DATE_HEADER rows stick at the top; a missing row never does.
    @Override
    public boolean isStickyHeader(int position) {
        FullMessageRow row = messagesAsListLoader.getItem(position);

        if (row != null) {
            MessagingChatMessage message = row.getMessagingChatMessage();
            MessagingChatMessage.MessageType type = message.getMessageType();
            return type == MessagingChatMessage.MessageType.DATE_HEADER;
        }
        return false;
    }

    // While a header is pinned it is raised to elevation 10 and marked not important for
    // accessibility, together with its first child. removeHeaderViewDecoration sets elevation 0
    // and marks both important again.
    @Override
    public void decorateHeaderView(View header, int headerPosition) {
        if (header != null) {
            ViewCompat.setElevation(header, 10);
            changeAccessibilityMode(header, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public void removeHeaderViewDecoration(View header) {
        if (header != null) {
            ViewCompat.setElevation(header, 0);
            changeAccessibilityMode(header, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    // Stores the absolute adapter position as an Integer tag on the row view. The accessibility
    // delegate unboxes it to compare rows, so every full bind has to set it.
    private void savePositionInTag(BaseViewHolder holder){
        holder.itemView.setTag(R.id.lp_messages_as_list_view_holder_position_key, holder.getAbsoluteAdapterPosition());
    }

    // Tags the position, hides the scroll-down indicator whenever the final row is bound, then
    // sets up the holder by message type, casting it to the class onCreateViewHolder made for that
    // type. Types that support contextual actions record their timestamp; after the switch the
    // controller applies selection state for it, and holder.onBind runs last.
    @SuppressLint("MissingPermission")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
       savePositionInTag(holder);
        FullMessageRow fullMessageRow = messagesAsListLoader.getItem(position);
        int maxPosition = messagesAsListLoader.size() - 1;

        // Binding the final row means the bottom is in view, so the indicator is hidden even when
        // the row itself turns out to be missing.
        if (position == maxPosition) {
            messagesAsListLoader.setScrollDownIndicatorVisible(false);
            IScrollDownIndicator scrollDownIndicator = mScrollDownIndicatorRef.get();
            if (scrollDownIndicator != null) {
                scrollDownIndicator.resetAndHide();
            }
        }

        if (fullMessageRow == null) {
            LPLog.INSTANCE.d(TAG, "onBindViewHolder position: " + position + " message is null, skipping binding");
            return;
        }

        MessagingChatMessage messagingChatMessage = fullMessageRow.getMessagingChatMessage();
        String message = messagingChatMessage.getMessage();
        MessagingChatMessage.MessageType messageType = messagingChatMessage.getMessageType();
        // Stays -1 for types that get no contextual action behaviour after the switch.
        long contextualMessageTimeStamp = -1;

        switch (messageType) {
            case SYSTEM_DIALOG_RESOLVED: {
                LPLog.INSTANCE.d(TAG, "onBindViewHolder position: " + position + " systemDialogResolved");

                AmsSystemDialogResolvedViewHolder dialogResolvedViewHolder = (AmsSystemDialogResolvedViewHolder) holder;
                dialogResolvedViewHolder.hideSystemMessageView(mHideResolveSeparator);
                dialogResolvedViewHolder.setMessageTextView(message);
                dialogResolvedViewHolder.updateContentDescription();
                break;
            }
            case SYSTEM_RESOLVED: {
                AmsSystemResolvedViewHolder systemResolvedViewHolder = (AmsSystemResolvedViewHolder) holder;
                systemResolvedViewHolder.setMessageTextView(message);
                systemResolvedViewHolder.updateContentDescription();
                // A server sequence of -8 always hides the resolve message and leaves only the
                // separator to the auto-close setting; other resolve rows follow both general
                // settings.
                if (messagingChatMessage.getServerSequence() == -8) {
                    systemResolvedViewHolder.hideSystemMessageView(true, mHideAutoCloseResolveSeparator);
                } else {
                    systemResolvedViewHolder.hideSystemMessageView(mHideResolveMessage, mHideResolveSeparator);
                }
                break;
            }
            case SYSTEM_MASKED: {
                AmsSystemMaskedViewHolder systemMaskedViewHolder = (AmsSystemMaskedViewHolder) holder;
                systemMaskedViewHolder.setMessageTextView(message);
                systemMaskedViewHolder.updateContentDescription();
                break;
            }
            case BRAND: {
                AmsBrandMsgViewHolder brandHolder = (AmsBrandMsgViewHolder) holder;
                brandHolder.setOnLinkMovementListener(this);
                brandHolder.setMessageText(message);
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                brandHolder.setTimestamp(messagingChatMessage.getTimeStamp());
                brandHolder.updateContentDescription();
                break;
            }
            case AGENT: {
                AmsAgentViewHolder agentHolder = (AmsAgentViewHolder) holder;
                agentHolder.setOnLinkMovementListener(this);
                ParticipantViewHolderUtils.setData(agentHolder, fullMessageRow);
                agentHolder.setContextualActionBehavior(mMessagingContextualActionController);
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                break;
            }
            case AGENT_IS_TYPING_INDICATOR: {
                AmsAgentTypingViewHolder typingHolder = (AmsAgentTypingViewHolder) holder;
                typingHolder.showTypingAnimation();
                typingHolder.setParticipantAvatar(fullMessageRow.getAgentAvatar());
                typingHolder.setContentDescription(typingHolder.itemView.getContext().getString(R.string.lp_accessibility_agent_is_typing));
                break;
            }
            case AGENT_MARKDOWN_HYPERLINK: {
                AmsAgentMarkdownHyperlinkViewHolder markdownHyperlinkViewHolder = (AmsAgentMarkdownHyperlinkViewHolder) holder;
                markdownHyperlinkViewHolder.setOnLinkMovementListener(this);
                markdownHyperlinkViewHolder.setContextualActionBehavior(mMessagingContextualActionController);
                ParticipantViewHolderUtils.setData(markdownHyperlinkViewHolder, fullMessageRow);
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                break;
            }
            case AGENT_DOCUMENT:
            case AGENT_IMAGE: {
                AmsAgentFileViewHolder amsAgentFileViewHolder = (AmsAgentFileViewHolder) holder;
                amsAgentFileViewHolder.setOnLinkMovementListener(this);
                ParticipantFileViewHolderUtils.setData(amsAgentFileViewHolder, fullMessageRow);
                ParticipantFileViewHolderUtils.registerListeners(amsAgentFileViewHolder, mBrandId, fullMessageRow, mMessagingContextualActionController, conversationViewCallback);
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                break;
            }
            case BOT_DOCUMENT:
            case BOT_IMAGE: {
                AmsBotFileViewHolder amsBotFileViewHolder = (AmsBotFileViewHolder) holder;
                amsBotFileViewHolder.setOnLinkMovementListener(this);
                ParticipantFileViewHolderUtils.setData(amsBotFileViewHolder, fullMessageRow);
                ParticipantFileViewHolderUtils.registerListeners(amsBotFileViewHolder, mBrandId, fullMessageRow, mMessagingContextualActionController, conversationViewCallback);
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                break;
            }
            case AGENT_URL: {
                final AmsAgentURLViewHolder amsAgentURLViewHolder = (AmsAgentURLViewHolder) holder;
                amsAgentURLViewHolder.setOnLinkMovementListener(this);
                amsAgentURLViewHolder.setContextualActionBehavior(mMessagingContextualActionController);
                ParticipantViewHolderUtils.setData(amsAgentURLViewHolder, fullMessageRow);
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                break;
            }
            case BOT_URL: {
                final AmsBotURLViewHolder amsBotURLViewHolder = (AmsBotURLViewHolder) holder;
                amsBotURLViewHolder.setOnLinkMovementListener(this);
                amsBotURLViewHolder.setContextualActionBehavior(mMessagingContextualActionController);
                ParticipantViewHolderUtils.setData(amsBotURLViewHolder, fullMessageRow);
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                break;
            }
            case UNREAD_INDICATOR: {
                UiUnreadIndicatorViewHolder unreadHolder = (UiUnreadIndicatorViewHolder) holder;
                unreadHolder.setMessageTextView(message);
                unreadHolder.updateContentDescription();
                break;
            }
            case BOT: {
                AmsBotViewHolder botViewHolder = (AmsBotViewHolder) holder;
                botViewHolder.setOnLinkMovementListener(this);
                botViewHolder.setContextualActionBehavior(mMessagingContextualActionController);
                ParticipantViewHolderUtils.setData(botViewHolder, fullMessageRow);
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                break;
            }
            case BOT_MARKDOWN_HYPERLINK: {
                AmsBotMarkdownHyperlinkViewHolder botViewHolder = (AmsBotMarkdownHyperlinkViewHolder) holder;
                botViewHolder.setOnLinkMovementListener(this);
                botViewHolder.setContextualActionBehavior(mMessagingContextualActionController);
                ParticipantViewHolderUtils.setData(botViewHolder, fullMessageRow);
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                break;
            }
            case CONSUMER_DOCUMENT:
            case CONSUMER_IMAGE:
            case CONSUMER_IMAGE_MASKED: {
                final AmsConsumerFileViewHolder consumerFileViewHolder = (AmsConsumerFileViewHolder) holder;
                setConsumerMessageText(messagingChatMessage, message, consumerFileViewHolder);
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();

                FileMessage fileMessage = fullMessageRow.getFileMessage();

                // With a file record, the holder shows the local or preview image, its load status
                // and row id. Without one it gets only a content description and, for documents,
                // an icon chosen from the MIME type.
                if (fileMessage != null) {
                    String previewUrl = fileMessage.getPreview();
                    consumerFileViewHolder.setMessageContent(fileMessage.getLocalUrl(), previewUrl, fileMessage.getLoadStatus(), fileMessage.getFileType());
                    consumerFileViewHolder.getAmsDownloadableFileViewProcessor().setFileRowId(fileMessage.getFileRowId());
                } else {
                    if (messageType == CONSUMER_DOCUMENT) {
                        FileSharingType fileSharingType = FileSharingType.getFileTypeFromMimeType(fullMessageRow.getMessagingChatMessage().getContentType());
                        consumerFileViewHolder.updateContentDescriptionForDocument(fileSharingType);
                        consumerFileViewHolder.setFileIcon(fileSharingType);
                    } else {
                        consumerFileViewHolder.updateContentDescriptionForImage();
                    }
                }
                // The long-click listener fetches the file message from the row when it fires and
                // asks the contextual controller for a listener keyed by the timestamp cast to
                // int, the same key applyContextualActionBehavior uses below.
                consumerFileViewHolder.setImageLongClickListener(v -> {
                    FileMessage msg = fullMessageRow.getFileMessage();
                    View.OnLongClickListener longClickListener = mMessagingContextualActionController.getOnLongClickListener((int) fullMessageRow.getMessagingChatMessage().getTimeStamp(), consumerFileViewHolder, msg);
                    return consumerFileViewHolder.setContextualBehaviorOnLongClick(longClickListener);
                });
                consumerFileViewHolder.setImageClickListener(v -> {
                    final FileMessage clickedFileMessage = fullMessageRow.getFileMessage();
                    if (conversationViewCallback != null) {
                        final MessagingChatMessage finalMessagingChatMessage = fullMessageRow.getMessagingChatMessage();
                        if (finalMessagingChatMessage != null) {
                            final String dialogId = finalMessagingChatMessage.getDialogId();

                            // In selection mode a click goes to the contextual controller.
                            // Otherwise only a click on the image view goes on toward
                            // onFileClicked.
                            if (mMessagingContextualActionController.isSelectable()) {
                                consumerFileViewHolder.setContextualBehaviorOnClick(
                                        mMessagingContextualActionController.getOnClickListener(
                                                (int) messagingChatMessage.getTimeStamp(),
                                                consumerFileViewHolder,
                                                clickedFileMessage));
                            } else if (v.getId() == R.id.lpui_message_image) {
                                if (clickedFileMessage == null) {
                                    LPLog.INSTANCE.d(TAG, "file message is null, cannot download or open file");
                                    return;
                                }

                                Messaging controller = MessagingFactory.getInstance().getController();

                                // With no ready socket and no local copy, the failed animation
                                // plays and no dialog lookup is made.
                                if (!controller.mConnectionController.isSocketReady(mBrandId) &&
                                        TextUtils.isEmpty(clickedFileMessage.getLocalUrl())) {
                                    consumerFileViewHolder.getAmsDownloadableFileViewProcessor().startFailedAnimation();
                                    return;
                                }
                                // The dialog is looked up asynchronously. On success its
                                // conversation id is passed to onFileClicked; on error the dialog
                                // id is passed in its place.
                                controller.amsDialogs.getDialogByIdAsync(dialogId, new ICallback<Dialog, Exception>() {

                                    @Override
                                    public void onSuccess(Dialog activeDialog) {
                                        handleOnClick(activeDialog.getConversationId());
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        handleOnClick(dialogId);
                                    }

                                    // Any exception from the file action, including one from a
                                    // null file type, is caught and logged instead of escaping the
                                    // callback.
                                    private void handleOnClick(String conversationId) {
                                        try {
                                            String fileType = clickedFileMessage.getFileType().toLowerCase();

                                            conversationViewCallback.onFileClicked(FileSharingType.getFileTypeFromExtension(fileType),
                                                    clickedFileMessage.getLocalUrl(), clickedFileMessage.getSwiftPath(),
                                                    finalMessagingChatMessage.getLocalId(),
                                                    clickedFileMessage.getFileRowId(),
                                                    conversationId);
                                        } catch (Exception e) {
                                            LPLog.INSTANCE.e(TAG, ErrorCode.ERR_000000F2, "Failed to perform file action.", e);
                                        }
                                    }
                                });

                            }
                        }
                    }
                });
                break;
            }
            case CONSUMER_URL_MASKED:
            case CONSUMER_URL: {
                AmsConsumerURLViewHolder consumerURLViewHolder = (AmsConsumerURLViewHolder) holder;
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                setConsumerMessageText(messagingChatMessage, message, consumerURLViewHolder);
                break;
            }
            // Voice rows set no contextual timestamp, so no contextual behaviour is applied after
            // the switch. If the audio utilities report this local URL as playing, the holder gets
            // the current position and duration so its progress display matches playback.
            case CONSUMER_VOICE: {
                final AmsConsumerVoiceViewHolder consumerVoiceViewHolder = (AmsConsumerVoiceViewHolder) holder;
                setConsumerMessageText(messagingChatMessage, message, consumerVoiceViewHolder);

                final FileMessage fileMessage = fullMessageRow.getFileMessage();
                if (fileMessage != null) {

                    final String localUrl = fileMessage.getLocalUrl();
                    consumerVoiceViewHolder.setVoiceProperties(localUrl, fileMessage.getLoadStatus(), fullMessageRow);
                    final LPAudioUtils audioUtils = MessagingFactory.getInstance().getController().getAudioUtils();
                    if (audioUtils.isPlaying(localUrl)) {
                        consumerVoiceViewHolder.setCurrentPlaying(localUrl, audioUtils.getCurrentPlayingLocation(),
                                audioUtils.getCurrentPlayingDuration());
                    }
                }
                holder.updateContentDescription();
                break;
            }
            case CONSUMER: {
                AmsConsumerViewHolder consumerViewHolder = (AmsConsumerViewHolder) holder;
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                setConsumerMessageText(messagingChatMessage, message, consumerViewHolder);
                break;
            }
            case CONSUMER_MASKED: {
                AmsConsumerViewHolder consumerViewHolder = (AmsConsumerViewHolder) holder;
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                setConsumerMessageText(messagingChatMessage, message, consumerViewHolder);
                break;
            }
            case CONSUMER_FORM: {
                AmsConsumerFormSubmissionViewHolder amsConsumerFormSubmissionViewHolder = (AmsConsumerFormSubmissionViewHolder) holder;
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                setConsumerMessageText(messagingChatMessage, message, amsConsumerFormSubmissionViewHolder);
                break;
            }
            case LOADING: {
                AmsLoadMoreViewHolder loadMoreViewHolder = (AmsLoadMoreViewHolder) holder;
                loadMoreViewHolder.setMessageTextView(message);
                break;
            }
            case DATE_HEADER: {
                DateHeaderViewHolder dateHeaderViewHolder = (DateHeaderViewHolder) holder;
                dateHeaderViewHolder.setTimestamp(messagingChatMessage.getTimeStamp());
                break;
            }
            case AGENT_FORM: {
                AmsAgentFormInvitationViewHolder amsAgentFormInvitationViewHolder = (AmsAgentFormInvitationViewHolder) holder;
                contextualMessageTimeStamp = messagingChatMessage.getTimeStamp();
                amsAgentFormInvitationViewHolder.setOnLinkMovementListener(this);
                amsAgentFormInvitationViewHolder.setParticipantAvatar(fullMessageRow.getAgentAvatar());
                amsAgentFormInvitationViewHolder.setParticipantNickName(fullMessageRow.getAgentNickName());
                amsAgentFormInvitationViewHolder.setMessageState(messagingChatMessage.getMessageState());
                amsAgentFormInvitationViewHolder.setViewAppearanceByState(messagingChatMessage.getMessageState());

                setAgentMessageText(messagingChatMessage, message, amsAgentFormInvitationViewHolder);
                break;
            }
            // The listener's flags come from the row before the quick replies row: server sequence
            // -5 sets isProactive and -4 sets isMetadataFromWelcomeMessage, and the listener is
            // built as a quick-reply listener.
            case AGENT_QUICK_REPLIES: {
                AmsAgentStructuredContentViewHolder participantSCViewHolder = (AmsAgentStructuredContentViewHolder) holder;
                FullMessageRow previousFullMessageRow = messagesAsListLoader.getItem(holder.getBindingAdapterPosition() - 1);
                // fall back to the quick replies row itself when there is no previous row
                if (previousFullMessageRow == null) {
                    previousFullMessageRow = fullMessageRow;
                }
                MessagingChatMessage previousMessagingChatMessage = previousFullMessageRow.getMessagingChatMessage();
                boolean isProactive = -5 == previousMessagingChatMessage.getServerSequence();
                boolean isMetadataFromWelcomeMessage = previousMessagingChatMessage.getServerSequence() == -4;
                OnSCActionClickListener listener = getSCActionClickListener(previousMessagingChatMessage, isMetadataFromWelcomeMessage, isProactive, true);

                // Runs when the options expire. It asks for focus on the last message again and
                // calls the loader's hideShowQuickRepliesFlagInSharedPreference.
                Runnable onExpired = () -> {
                    shouldFocusOnlastMessage = true;
                    messagesAsListLoader.hideShowQuickRepliesFlagInSharedPreference();
                };
                // Both trailing flags are passed as true here. The other structured rows compute
                // them from isLastItem with dialog state, and from the content-blocking site
                // setting.
                participantSCViewHolder.loadContent(fullMessageRow, listener, onExpired, true, true);
                participantSCViewHolder.setTimestamp(messagingChatMessage.getTimeStamp());
                participantSCViewHolder.setParticipantAvatar(fullMessageRow.getAgentAvatar());
                break;
            }
            // Rows with server sequence -5 show the brand avatar instead of the agent's.
            // setAgentMessageText receives no text, so it only refreshes the contextual behaviour,
            // timestamp and description.
            case AGENT_STRUCTURED_CONTENT: {
                AmsAgentStructuredContentViewHolder participantSCViewHolder = (AmsAgentStructuredContentViewHolder) holder;
                participantSCViewHolder.setOnLinkMovementListener(this);
                OnSCActionClickListener listener = getSCActionClickListener(fullMessageRow.getMessagingChatMessage(), false, -5 == messagingChatMessage.getServerSequence(), false);
                participantSCViewHolder.setParticipantNickName(fullMessageRow.getAgentNickName());
                participantSCViewHolder.loadContent(fullMessageRow, listener, null, (isLastItem(position) && isMessageDialogActive(messagingChatMessage.getDialogId())), !ContentBlockingUtils.isBlockSCEnabledSiteSettings());
                if (-5 == messagingChatMessage.getServerSequence()) {
                    participantSCViewHolder.setParticipantAvatarAsBrand();
                } else {
                    participantSCViewHolder.setParticipantAvatar(fullMessageRow.getAgentAvatar());
                }
                participantSCViewHolder.setTimestamp(messagingChatMessage.getTimeStamp());
                participantSCViewHolder.updateContentDescription();
                setAgentMessageText(messagingChatMessage, null, participantSCViewHolder);
                break;
            }
            case BOT_STRUCTURED_CONTENT: {
                AmsBotStructuredContentViewHolder participantSCViewHolder = (AmsBotStructuredContentViewHolder) holder;
                OnSCActionClickListener listener = getSCActionClickListener(fullMessageRow.getMessagingChatMessage(), false, -5 == messagingChatMessage.getServerSequence(), false);
                participantSCViewHolder.setParticipantNickName(fullMessageRow.getAgentNickName());
                participantSCViewHolder.setParticipantAvatar(fullMessageRow.getAgentAvatar());
                participantSCViewHolder.loadContent(fullMessageRow, listener, null, (isLastItem(position) && isMessageDialogActive(messagingChatMessage.getDialogId())), !ContentBlockingUtils.isBlockSCEnabledSiteSettings());
                participantSCViewHolder.setTimestamp(messagingChatMessage.getTimeStamp());
                participantSCViewHolder.updateContentDescription();
                participantSCViewHolder.setContextualActionBehavior(mMessagingContextualActionController);
                break;
            }
            case CONTROLLER_SYSTEM: {
                AmsControllerSystemViewHolder systemViewHolder = (AmsControllerSystemViewHolder) holder;
                systemViewHolder.setOnLinkMovementListener(this);
                systemViewHolder.setMessageTextView(message);
                systemViewHolder.updateContentDescription();
                break;
            }
            case COBROWSE: {
                LPLog.INSTANCE.d(TAG, "onBindViewHolder position: " + position + " cobrowse");
                AmsCoBrowseViewHolder coBrowsViewHolder = (AmsCoBrowseViewHolder) holder;
                coBrowsViewHolder.setTimestamp(messagingChatMessage.getTimeStamp());
                coBrowsViewHolder.setParticipantNickName(fullMessageRow.getAgentNickName());
                coBrowsViewHolder.setParticipantAvatar(fullMessageRow.getAgentAvatar());

                // Metadata is looked up by brand and by the message body. Without metadata the row
                // stays visible; with it, visibility follows isPresentable.
                CoBrowseMetadata coBrowseData = CoBrowseManager.instance.getMetadata(mBrandId, fullMessageRow.getMessagingChatMessage().getMessage());
                if (coBrowseData != null) {
                    LPLog.INSTANCE.d(TAG, "cobrowsetable dialogId " + coBrowseData.dialogId +
                            "   isPresentable: " + coBrowseData.isPresentable() +
                            "    isClosed: " + coBrowseData.isClosed() +
                            "    isJoinable: " + coBrowseData.isJoinable() +
                            "   isInvite: " + coBrowseData.isInvite() +
                            "     sessionState: " + coBrowseData.sessionState +
                            "    notificationKey: " + coBrowseData.notificationKey +
                            "   metadataPresent: " + (coBrowseData != null));

                    coBrowsViewHolder.setMetadata(coBrowseData, mBrandId);
                    coBrowsViewHolder.setVisibility(coBrowseData.isPresentable());
                } else {
                    coBrowsViewHolder.setVisibility(true);
                }
                break;
            }
        }
        // Only rows that set a timestamp above reach the controller, and only after
        // setCopyBehavior has supplied one.
        if (contextualMessageTimeStamp != -1 && mMessagingContextualActionController != null) {
            mMessagingContextualActionController.applyContextualActionBehavior((int) contextualMessageTimeStamp, holder, fullMessageRow.getFileMessage());
        }

        holder.onBind();
    }

    // Walks the rows after position from the end toward it. Any later row of agent, bot, consumer
    // or resolve type, with loading rows excluded, makes the result false; rows of any other type
    // are skipped. Example: with 10 rows, a call for 7 checks rows 9 and 8 and returns true only
    // if neither is such a row.
    private boolean isLastItem(int position){
        for (int i = getItemCount() - 1; i > position; --i) {
            FullMessageRow fullMessageRow = messagesAsListLoader.getItem(i);
            if (fullMessageRow != null) {
                MessagingChatMessage messagingChatMessage = fullMessageRow.getMessagingChatMessage();
                if (MessagingChatMessage.MessageType.LOADING != messagingChatMessage.getMessageType() &&
                        (isAgentOrBot(messagingChatMessage.getMessageType()) || isConsumer(messagingChatMessage.getMessageType()) ||
                                MessageType.SYSTEM_DIALOG_RESOLVED == messagingChatMessage.getMessageType()
                                || MessageType.SYSTEM_RESOLVED == messagingChatMessage.getMessageType()))
                    return false;
            }
        }
        return true;
    }

    // Plain message links go to the host's onLinkClicked only when lp_message_link_as_callback is
    // set, and only then is true returned. Otherwise nothing is forwarded and false is returned.
    @Override
    public boolean onLinkClicked(String url) {
        boolean isLinkAsCallback = Configuration.getBoolean(R.bool.lp_message_link_as_callback);
        EvdeDexCallback evdeDexCallback = MessagingFactory.getInstance().getController().mEventsProxy;
        if (isLinkAsCallback) {
            evdeDexCallback.onLinkClicked(url);
            return true;
        } else {
            return false;
        }
    }

    // Builds a listener bound to one message and its flags. Actions that carry metadata report it
    // first through sendSCActionStatus, and most actions then log an analytics event with
    // isProactive.
    @SuppressWarnings("unused")
    private OnSCActionClickListener getSCActionClickListener(final MessagingChatMessage chatMessage, final boolean isMetadataFromWelcomeMessage, final boolean isProactive, final boolean isQuickReply) {
        return new OnSCActionClickListener() {
            @Override
            public void onPublishTextActionClick(String optionText, JSONArray metadata) {
                handleSCMessageAction(optionText, metadata);
                logAnalyticSCAction(isProactive, "onPublishTextActionClick");
                performQROptionTappedCallback(chatMessage, isQuickReply, optionText);
            }

            @Override
            public void onLinkActionClick(String url, JSONArray metadata) {
                // A quick reply without metadata, outside the welcome message, still reports an
                // action. It passes true as the welcome flag, which bypasses the closed-dialog
                // check in sendSCActionStatus.
                if (metadata != null) {
                    sendSCActionStatus(metadata, chatMessage, isMetadataFromWelcomeMessage);
                } else if (isQuickReply && !isMetadataFromWelcomeMessage) {
                    sendSCActionStatus(null, chatMessage, true);
                }

                EvdeDexCallback evdeDexCallback = MessagingFactory.getInstance().getController().mEventsProxy;
                if (!TextUtils.isEmpty(url)) {
                    boolean isSCLinkCallback = Configuration.getBoolean(R.bool.structured_content_link_as_callback);
                    boolean isSCChatLinkCallback = Configuration.getBoolean(R.bool.lp_message_link_as_callback);

                    // Links are routed in this order: the structured-content callback if enabled,
                    // then the general link callback, then opening through the contextual item
                    // action. An empty URL is not routed at all, but the action is still logged.
                    if (isSCLinkCallback) {
                        evdeDexCallback.onStructuredContentLinkClicked(url);
                    } else if (isSCChatLinkCallback) {
                        evdeDexCallback.onLinkClicked(url);
                    } else {
                        ContextualItemAction contextualItemAction = mMessagingContextualActionController.getContextualItemAction();
                        if (contextualItemAction != null) {
                            contextualItemAction.performOpenLink(url, false, BaseViewHolder.LinkType.URL);
                        }
                    }
                }
                logAnalyticSCAction(isProactive, "onLinkActionClick");
            }

            @Override
            public void onNavigateActionClick(String latitude, String longitude, JSONArray metadata) {
                if (metadata != null) {
                    sendSCActionStatus(metadata, chatMessage, isMetadataFromWelcomeMessage);
                }
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    // Example: latitude 1.5 and longitude 2.5 give geo:1.5,2.5?q=1.5,2.5. The link
                    // opens only when both values are non-empty and a contextual item action
                    // exists.
                    String uri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude;
                    ContextualItemAction contextualItemAction = mMessagingContextualActionController.getContextualItemAction();
                    if (contextualItemAction != null) {
                        contextualItemAction.performOpenLink(uri, false, BaseViewHolder.LinkType.NAVIGATION);
                    }
                }
                logAnalyticSCAction(isProactive, "onNavigateActionClick");
            }

            @Override
            public void onDatePickerActionClick(JSONObject metadata) {
                DatePickerParams.Type type;
                String title;
                String dateFormat = "";
                long minTime;
                long maxTime;
                long startTime;
                long finalTime;
                try {
                    // A scheduleSlotList type goes to the appointment scheduler and returns before
                    // the analytics event is logged.
                    if (metadata.has("type") && metadata.getString("type").equals("scheduleSlotList")) {
                        handleAppointmentSchedulerAction(metadata);
                        return;
                    }

                    type = DatePickerParams.Type.parse(metadata.optString("class", ""));
                    title = metadata.getString("title");
                    // Without bounds the picker spans SC_MAX_TIME_SPAN on either side of now. With
                    // only minDate the range is min to min plus the span; with only maxDate it is
                    // max minus the span to max; with both it is exactly the given pair. Dates
                    // arrive in seconds and are multiplied by 1000, so a minDate of 1000 becomes
                    // 1,000,000 ms.
                    minTime = new Date().getTime() - SC_MAX_TIME_SPAN;
                    maxTime = new Date().getTime() + SC_MAX_TIME_SPAN;

                    final boolean minDatePresent = metadata.has("minDate");
                    final boolean maxDatePresent = metadata.has("maxDate");

                    if (minDatePresent && !maxDatePresent) {
                        startTime = metadata.getLong("minDate") * 1000;
                        minTime = startTime;
                        maxTime = minTime + SC_MAX_TIME_SPAN;
                    } else if (!minDatePresent && maxDatePresent) {
                        finalTime = metadata.getLong("maxDate") * 1000;
                        maxTime = finalTime;
                        minTime = maxTime - SC_MAX_TIME_SPAN;
                    } else if (minDatePresent && maxDatePresent) {
                        minTime = metadata.getLong("minDate") * 1000;
                        maxTime = metadata.getLong("maxDate") * 1000;
                    }

                    if (metadata.has("dateFormat")) {
                        dateFormat = metadata.getString("dateFormat");
                    }

                    final DatePickerParams datePickerParams = new DatePickerParams(type, title, minTime, maxTime, dateFormat);
                    handleDatePickerClick(datePickerParams);
                } catch (JSONException e) {
                    ChatMessageListRecyclerView messagesAsListView = mRecyclerViewRef.get();
                    if (messagesAsListView != null) {
                        Toast.makeText(messagesAsListView.getContext(), R.string.lpmessaging_general_error_message, Toast.LENGTH_SHORT).show();
                        LPLog.INSTANCE.e(TAG, ErrorCode.ERR_0000015E, e.getMessage(), e);
                    }
                }
                logAnalyticSCAction(isProactive, "onDatePickerActionClick");
            }

            private void handleAppointmentSchedulerAction(JSONObject metadata) throws JSONException {
                lpAppointmentSchedulerHandler.initializeAppointmentScheduler(metadata);
            }

            private void handleDatePickerClick(DatePickerParams datePickerParams) {
                conversationViewCallback.onDatePickerClicked(datePickerParams);
            }

            // Reports the metadata when present, then sends the tapped option text as an ordinary
            // message whose delivery info carries the same metadata.
            private void handleSCMessageAction(String optionText, JSONArray metadata) {
                if (metadata != null) {
                    sendSCActionStatus(metadata, chatMessage, isMetadataFromWelcomeMessage);
                }
                Messaging messagingController = MessagingFactory.getInstance().getController();
                messagingController.sendMessage(mBrandId, mBrandId, optionText, new DeliveryStatusUpdateInfo(metadata));
            }
        };
    }

    // The analytics event needs the brand's authentication parameters; without them the action
    // only produces a debug log line.
    private void logAnalyticSCAction(boolean isProactive, String actionName) {
        LPAuthenticationParams lpAuthenticationParams = MessagingFactory.getInstance().getController().mAccountsController.getLPAuthenticationParams(mBrandId);
        if (lpAuthenticationParams != null) {
            LPAnalytics.ConsumerAction.INSTANCE.trackClickStructuredContent(lpAuthenticationParams.getAuthType(), LocaleUtils.getInstance().getLocaleCode(), isProactive, actionName);
        } else {
            LPLog.INSTANCE.d(TAG, "getLPAuthenticationParams: getLPAuthenticationParams returns null for brand with id: " + mBrandId);
        }
    }

    // Sends an ACTION delivery status for the message's dialog and server sequence. It is skipped
    // when the dialog is closed, unless the welcome flag is set. A brand with no conversation in
    // the map sends an empty conversation id, and null metadata sends no delivery info.
    private void sendSCActionStatus(@Nullable JSONArray metadata, MessagingChatMessage chatMessage, boolean isMetadataFromWelcomeMessage) {
        if (!isMetadataFromWelcomeMessage && MessagingFactory.getInstance().getController().isDialogClosed(chatMessage.getDialogId())) {
            LPLog.INSTANCE.i(TAG, "dialog closed, don't send metadata to UMS: " + LPLog.INSTANCE.mask(metadata.toString()));
        } else {
            Messaging controller = MessagingFactory.getInstance().getController();
            Conversation conversation = controller.amsConversations.getConversationFromTargetIdMap(mBrandId);
            String conversationId = conversation == null ? "" : conversation.getConversationId();
            DeliveryStatusUpdateInfo deliveryStatusUpdateInfo;
            if (metadata == null) {
                LPLog.INSTANCE.d(TAG, "onClick: Sending to UMS without metadata");
                deliveryStatusUpdateInfo = null;
            } else {
                LPLog.INSTANCE.d(TAG, "onClick: Sending metadata to UMS: " + LPLog.INSTANCE.mask(metadata.toString()));
                deliveryStatusUpdateInfo = new DeliveryStatusUpdateInfo(metadata);
            }
            MessagingFactory.getInstance().getController().sendDeliveryStatusUpdateCommand(mBrandId, chatMessage.getDialogId(), conversationId, chatMessage.getServerSequence(), DeliveryStatus.ACTION, deliveryStatusUpdateInfo);
        }
    }

    // Shared bind steps for every consumer holder: contextual behaviour, text, timestamp, then
    // appearance from the message state and type, and finally the content description built from
    // what was just set.
    private void setConsumerMessageText(MessagingChatMessage messagingChatMessage, String message, AmsConsumerViewHolder consumerViewHolder) {
        consumerViewHolder.setContextualActionBehavior(mMessagingContextualActionController);
        consumerViewHolder.setMessageText(message);
        consumerViewHolder.setTimestamp(messagingChatMessage.getTimeStamp());
        consumerViewHolder.setViewAppearanceByState(messagingChatMessage.getMessageState(), messagingChatMessage.getMessageType(), messagingChatMessage);
        consumerViewHolder.updateContentDescription();
    }

    // A null message leaves the holder's text untouched; the structured-content case passes null
    // because its content is loaded through loadContent.
    private void setAgentMessageText(MessagingChatMessage messagingChatMessage, String message, AmsAgentViewHolder participantViewHolder) {
        participantViewHolder.setContextualActionBehavior(mMessagingContextualActionController);
        if (message != null) {
            participantViewHolder.setMessageText(message);
        }
        participantViewHolder.setTimestamp(messagingChatMessage.getTimeStamp());
        participantViewHolder.updateContentDescription();
    }

    // Stores the contextual action controller used by new holders and by binds. Closing the
    // contextual menu rebinds every row with notifyDataSetChanged so selection state is redrawn;
    // opening it does nothing. Holders created before this call were given a null controller.
    void setCopyBehavior(ContextualActionBehavior messagingContextualActionController) {
        mMessagingContextualActionController = messagingContextualActionController;
        mMessagingContextualActionController.setMenuStateListener(new IMenuCallback() {
            @Override
            public void onMenuOpen() {

            }

            @Override
            public void onMenuClose() {
                MessagesAsListAdapter.this.notifyDataSetChanged();
            }
        });
        mMessagingContextualActionController.setActionMode();
    }

    // The controller lets go of the holder before the holder releases its own resources and the
    // base class finishes recycling.
    @Override
    public void onViewRecycled(final BaseViewHolder holder) {
        if (mMessagingContextualActionController != null)
            mMessagingContextualActionController.onViewRecycled(holder);

        holder.recycle();
        LPLog.INSTANCE.d(TAG, "onViewRecycled holder = " + holder.hashCode() + " type = " + holder.getItemViewType());

        super.onViewRecycled(holder);
    }

    // Attached holders send their timestamp requests to this adapter; detaching stops their
    // observation, so rows that are off screen schedule nothing.
    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.setRequestTimestampListener(this);
        holder.observeTimestampChanges();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.stopObservingTimestampsChanges();
    }

    // Needs init to have created the loader; before that there is no loader to ask.
    @Override
    public int getItemCount() {
        return messagesAsListLoader.size();
    }

    // After a reconnect, pendingScrollToBottom is forced to false SCROLL_EXPIRATION_DELAY later,
    // whether or not an unread callback consumed it in the meantime.
    void onConnectionAvailable() {
            messagesAsListLoader.onConnectionAvailable();
            ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
            if (messagesAsRecyclerView != null) {
                messagesAsRecyclerView.postDelayed(()-> pendingScrollToBottom = false ,SCROLL_EXPIRATION_DELAY);
            }
    }

    void onConnectionLost() {
        messagesAsListLoader.onConnectionLost();
    }

     // mIsForeground is cleared first, so timestamp requests made during the rest of this call are
     // refused. The reading position is then saved from the current layout, and every pending
     // timestamp runnable is removed.
     @Override
     public void onBackground() {
         mIsForeground = false;
         lpAppointmentSchedulerHandler.unSubscribeToAppointmentLogs();
         messagesAsListLoader.onBackground();
         saveCurrentVisiblePosition();
         cancelTimestampUpdates();
    }

    public void removeListener() {
        messagesAsListLoader.removeListener();
    }

    // Ignored in the background; in the foreground it rebinds only the timestamp through the
    // payload.
    @Override
    public void requestTimestampsUpdate(final int position) {
        if(mIsForeground){
            notifyItemChanged(position, PAYLOAD_UPDATE_TIMESTAMP);
        }
    }

    // In the background the runnable is removed instead of posted, so nothing builds up until
    // resumeTimestampUpdates posts one for each visible holder again.
    @Override
    public void onUpdateTimestampWithDelay(final long delayInMillis, final Runnable postponeRunnable) {
        if (mIsForeground) {
            if (delayInMillis > 0) {
                mUpdatesHandler.postDelayed(postponeRunnable, delayInMillis);
            } else {
                mUpdatesHandler.post(postponeRunnable);
            }
        } else {
            cancelTimestampsUpdate(postponeRunnable);
        }
    }

    @Override
    public void cancelTimestampsUpdate(final Runnable postponeRunnable) {
        mUpdatesHandler.removeCallbacks(postponeRunnable);
    }

    // Saves the first visible position and an offset for getLoadLimit and the scroll paths to use
    // next time. firstVisible steps one row back unless it is 0. amount is the loader's count of
    // positive-sequence messages within DB_MESSAGE_LOAD_LIMIT rows of it, minus firstVisible.
    // Lists under 100 rows save the real first visible position and amount. Longer lists with
    // amount under 100 save 100 minus amount, plus 1 when an unread banner exists. Otherwise -1
    // and offset 0 are saved.
    private void saveCurrentVisiblePosition() {
        int firstVisible = getFirstVisibleItemPosition() > 0 ? getFirstVisibleItemPosition() - 1 : getFirstVisibleItemPosition();
        int newLastScrolledPosition = -1;
        int scrollPositionSearchLimit = firstVisible + DB_MESSAGE_LOAD_LIMIT;
        // Example: first visible 10 gives firstVisible 9 and a search limit of 109. If the loader
        // counts 50, amount is 41. With 60 rows the saved position is 10 and the offset 41; with
        // 200 rows it is 59, or 60 with an unread banner.
        int amount = messagesAsListLoader.getTotalMessagesWithPositiveSequence(scrollPositionSearchLimit) - firstVisible;
        int offset = 0;

        if (messagesAsListLoader.size() < DB_MESSAGE_LOAD_LIMIT) {
            newLastScrolledPosition = getFirstVisibleItemPosition();
            offset = amount;
        } else if (amount < DB_MESSAGE_LOAD_LIMIT) {
            newLastScrolledPosition = (messagesAsListLoader.getUnreadPosition() != -1 ? DB_MESSAGE_LOAD_LIMIT - amount + 1 : DB_MESSAGE_LOAD_LIMIT - amount);
            offset = amount;
        }

        boolean isLastPositionVisible = getLastVisibleItemPosition() == messagesAsListLoader.size() - 1;

        // With the final row on screen the offset is 0, so the next first load falls back to 25
        // rows.
        if (isLastPositionVisible) {
            offset = 0;
        }
        PreferenceManager.getInstance().setIntValue(KEY_SCROLLING_OFFSET, mBrandId, offset);
        PreferenceManager.getInstance().setIntValue(KEY_LAST_SCROLLED_FIRST_VISIBLE_ITEM_POSITION, mBrandId, newLastScrolledPosition);
    }

    // Reads the push flag again, resumes the loader and timestamp updates, then scrolls: always
    // after a push, otherwise only once the first scroll has happened, since the initial one waits
    // for onHistoryLoaded. Before that first scroll it only sets both focus flags. Focus then
    // moves to the last row if it is on screen.
    @Override
    public void onForeground() {
        fromPushNotification = PushMessagePreferences.INSTANCE.isPushNotificationClicked();
        messagesAsListLoader.onForeground();
        mIsForeground = true;
        resumeTimestampUpdates();
        if (fromPushNotification) {
            performScroll();
        } else {
            if (isFirstScrollPerformed) {
                performScroll();
            } else {
                shouldFocusOnlastMessage = true;
                shouldFocusOnUnreadBanner = true;
            }
        }
        requestAccessibilityFocusForVisibleLastItem();
    }

    // Builds the spoken text. A type-specific hint (form, link, or the markdown text with a link
    // count) goes into the content description. That description is appended to baseMessage when
    // lp_announce_new_message_content is set; otherwise the unread-count phrase is appended after
    // a space.
    private void announceAccessibilityMessage(String baseMessage, FullMessageRow fullMessageRow) {

        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView == null) return;

        Context context = messagesAsRecyclerView.getContext();
        String urlsInfo = "";
        MessagingChatMessage.MessageType messageType = fullMessageRow.getMessagingChatMessage().getMessageType();

        switch (messageType) {
            case AGENT_QUICK_REPLIES:
                break;

            case AGENT_FORM:

                urlsInfo = context.getString(R.string.lpmessaging_ui_secure_form_to_fill_in_message)
                        + ". " + context.getString(R.string.lpmessaging_ui_fill_in_form_text_button)
                        + ". "
                        + context.getString(R.string.lp_accessibility_sc_button);
                break;
            case AGENT_URL:
            case BOT_URL:
                urlsInfo = context.getString(R.string.lp_accessibility_link);
                break;
            case AGENT_MARKDOWN_HYPERLINK:
            case BOT_MARKDOWN_HYPERLINK:
                String message = fullMessageRow.getMessagingChatMessage().getMessage();
                List<MarkdownHyperlinkItem> hyperlinkItems = HyperLinkUtils.buildHyperlinkList(message);
                // Example: a message with two markdown links picks the plural form for 2, and the
                // hint becomes the formatted text, a comma, then that count phrase.
                String urls = context.getResources().getQuantityString(R.plurals.lp_accessibility_links, hyperlinkItems.size(), hyperlinkItems.size());
                String formattedMessage = HyperLinkUtils.buildMessageString(message);
                urlsInfo = formattedMessage + ", " + urls;
                break;
        }

        String messageContentDescription =
                AccessbilityUtilsKt.getAccessibilityMessage(fullMessageRow.getMessagingChatMessage(),
                        urlsInfo, context);

        // Resolve rows with an empty description are not announced; every other row is, as long as
        // the list has an announcer.
        if (!TextUtils.isEmpty(messageContentDescription) ||
                messageType != MessageType.SYSTEM_RESOLVED) {
            AccessibilityAnnouncer announcer = messagesAsRecyclerView.getAnnouncer();
            if (announcer != null) {

                final boolean shouldAnnounceMessageContent = Configuration.getBoolean(R.bool.lp_announce_new_message_content);
                if (shouldAnnounceMessageContent) {
                    baseMessage = baseMessage + messageContentDescription;
                } else {
                    String unreadMessagesAnnouncement = getUnreadMessagesAnnouncement(messagesAsListLoader.getUnreadMessagesCount());
                    baseMessage = baseMessage + " " + unreadMessagesAnnouncement;
                }
                announcer.announce(baseMessage);
            }
        }
    }


    // These package-level methods pass straight through to the loader, which owns the rows and
    // their removal or hiding.
    String getAgentAvatarUrl(String skillId) {
        return messagesAsListLoader.getAgentUrl(skillId);
    }

    void removeQuickRepliesMessageOfDialog(String dialogId) {
        messagesAsListLoader.removeQuickRepliesMessageOfDialog(dialogId);

    }

    void removeQuickRepliesMessageOfConversation(String conversationId) {
        messagesAsListLoader.removeQuickRepliesMessageOfConversation(conversationId);
    }

    void removeCoBrowsMessageOfConversation(String conversationId) {
        messagesAsListLoader.hideCoBrowsMessage(conversationId);
    }

    // Picks the arrival path: push first, then the foreground setting once the first arrival is
    // over, otherwise in-app navigation. In unauthenticated mode nothing scrolls and
    // firstTimeBringToForeground stays set, but isFirstScrollPerformed is still marked.
    private void performScroll() {
        if (!MessagingFactory.getInstance().getController().mAccountsController.isInUnAuthMode(mBrandId)) {
            if (fromPushNotification) {
                scrollOnPushNotification();
            } else if (!firstTimeBringToForeground) {
                scrollOnForeground();
            } else {
                scrollOnInAppNavigation();
            }
            firstTimeBringToForeground = false;
        }
        isFirstScrollPerformed = true;
    }

    // firstunreadmessage goes to the unread banner or, when there is none, to the bottom;
    // lastposition leaves the list as it is; bottom jumps at once. Any other value is logged and
    // cancels a pending bottom scroll.
    private void scrollOnForeground() {
        String whenForegroundPref = Configuration.getString(R.string.lp_scroll_when_foreground).toLowerCase();
        LPLog.INSTANCE.d(TAG, "Accessibility: On Foreground " + whenForegroundPref);

        shouldFocusOnlastMessage = true;

        switch (whenForegroundPref) {
            case TYPE_SCROLL_TO_FIRST_UNREAD:
                pendingScrollToBottom = false;
                shouldFocusOnUnreadBanner = true;
                if (messagesAsListLoader.getUnreadPosition() != -1) { // there are unread messages
                    scrollToUnreadPosition();
                } else {
                    scrollToBottom();  // if we don't have unread messages ,just scroll to bottom
                }
                break;
            case TYPE_SCROLL_TO_LAST_POSITION:
                pendingScrollToBottom = false;
                shouldFocusOnUnreadBanner = true;
                break;
            case TYPE_SCROLL_TO_BOTTOM:
                scrollToBottom();
                shouldFocusOnUnreadBanner = false;
                break;
            default:
                LPLog.INSTANCE.e(TAG, ErrorCode.ERR_000000F5, "Invalid scroll configuration for string: lp_scroll_when_foreground." + whenForegroundPref);
                pendingScrollToBottom = false;
                break;
        }
    }

    // Reads the saved position and offset, acts on lp_scroll_show_conversation, then resets both
    // preferences, so a saved position is used at most once.
    private void scrollOnInAppNavigation()
    {
        int scrolledfirstVisibleItemPosition = PreferenceManager.getInstance().getIntValue(KEY_LAST_SCROLLED_FIRST_VISIBLE_ITEM_POSITION, mBrandId, RecyclerView.NO_POSITION);
        int offsetPosition = PreferenceManager.getInstance().getIntValue(KEY_SCROLLING_OFFSET, mBrandId, 0);
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();

        if (messagesAsRecyclerView == null) return;
        shouldFocusOnlastMessage = true;

        String whenShowPref = Configuration.getString(R.string.lp_scroll_show_conversation).toLowerCase();
        LPLog.INSTANCE.d(TAG, "Accessibility: On InApp navigation " + whenShowPref);

        switch (whenShowPref) {
            case TYPE_SCROLL_TO_FIRST_UNREAD:
                pendingScrollToBottom = false;
                shouldFocusOnUnreadBanner = true;
                if (messagesAsListLoader.getUnreadPosition() != -1) { // there are unread messages
                    scrollToUnreadPosition();
                }
                // The request stays pending even after scrolling, so the next unread or
                // agent-message callback scrolls to the banner again once unread rows arrive.
                pendingScrollToFirstUnreadMessage = true;
                break;

            case TYPE_SCROLL_TO_LAST_POSITION:
                pendingScrollToBottom = false;
                shouldFocusOnUnreadBanner = true;
                if (scrolledfirstVisibleItemPosition >= 0) {
                    StickyHeadersLinearLayoutManager stickyHeadersLinearLayoutManager = (StickyHeadersLinearLayoutManager) messagesAsRecyclerView.getLayoutManager();
                    // Example: 50 rows with a saved offset of 41 scroll to position 9. Without the
                    // flag from getLoadLimit, the saved first visible position is used as it is.
                    if (shouldScrollToFirstByInApp) {
                        stickyHeadersLinearLayoutManager.scrollToPositionWithOffset(messagesAsListLoader.size() - offsetPosition, 0);
                    } else {
                        stickyHeadersLinearLayoutManager.scrollToPositionWithOffset(scrolledfirstVisibleItemPosition, 0);
                    }
                    shouldScrollToFirstByInApp = false;
                }
                break;

            // The bottom scroll is deferred to onNewUnreadMessages through the pending flag.
            case TYPE_SCROLL_TO_BOTTOM:
                shouldFocusOnUnreadBanner = false;
                pendingScrollToBottom = true;
                break;
            default:
                LPLog.INSTANCE.e(TAG, ErrorCode.ERR_000000F6, "Invalid scroll configuration for string: lp_scroll_show_conversation." + whenShowPref);
                pendingScrollToBottom = true;
                shouldFocusOnUnreadBanner = true;
                break;
        }

        PreferenceManager.getInstance().setIntValue(KEY_SCROLLING_OFFSET, mBrandId, 0);
        PreferenceManager.getInstance().setIntValue(KEY_LAST_SCROLLED_FIRST_VISIBLE_ITEM_POSITION, mBrandId, RecyclerView.NO_POSITION);
    }

    // False when there is no loader, no last message, or when the last message is a controller
    // system message; true otherwise.
    private boolean shouldFocusOnLastMessage() {
        MessagesAsListLoader msgLoader = messagesAsListLoader;

        if (msgLoader == null) return  false;
        FullMessageRow lastMessage = msgLoader.getLastMessage();
        if (lastMessage == null) {
            return false;
        } else {
            return !(lastMessage.getMessagingChatMessage().getMessageType()).equals(MessageType.CONTROLLER_SYSTEM);
        }
    }

    // Works like the in-app path but follows lp_scroll_when_push_notification and does not clear
    // the saved preferences. On lastposition it also sets keepLastPositionOnNewMessage, so the
    // next loaded batch does not pull its first new row to the top.
    private void scrollOnPushNotification() {
        String whenPushPref = Configuration.getString(R.string.lp_scroll_when_push_notification).toLowerCase();
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();

        if (messagesAsRecyclerView == null) return;

        shouldFocusOnlastMessage = true;
        shouldFocusOnUnreadBanner = true;

        LPLog.INSTANCE.d(TAG, "Accessibility: On Push Notification " + whenPushPref);

        switch (whenPushPref) {
            case TYPE_SCROLL_TO_FIRST_UNREAD:
                pendingScrollToBottom = false;
                shouldFocusOnUnreadBanner = true;
                if (messagesAsListLoader.getUnreadPosition() != -1) { // there are unread messages
                    scrollToUnreadPosition();
                }
                pendingScrollToFirstUnreadMessage = true;
                break;

            case TYPE_SCROLL_TO_LAST_POSITION:
                pendingScrollToBottom = false;
                shouldFocusOnUnreadBanner = true;
                int scrolledfirstVisibleItemPosition = PreferenceManager.getInstance().getIntValue(KEY_LAST_SCROLLED_FIRST_VISIBLE_ITEM_POSITION, mBrandId, RecyclerView.NO_POSITION);
                int offsetPosition = PreferenceManager.getInstance().getIntValue(KEY_SCROLLING_OFFSET, mBrandId, 0);

                if (scrolledfirstVisibleItemPosition >= 0) {
                    keepLastPositionOnNewMessage = true;
                    if (shouldScrollToFirstByPush) {
                        StickyHeadersLinearLayoutManager stickyHeadersLinearLayoutManager = (StickyHeadersLinearLayoutManager) messagesAsRecyclerView.getLayoutManager();
                        int scrollToPosition = messagesAsListLoader.size() - offsetPosition;
                        stickyHeadersLinearLayoutManager.scrollToPositionWithOffset(scrollToPosition, 0);
                    } else {
                        StickyHeadersLinearLayoutManager stickyHeadersLinearLayoutManager = (StickyHeadersLinearLayoutManager) messagesAsRecyclerView.getLayoutManager();
                        stickyHeadersLinearLayoutManager.scrollToPositionWithOffset(scrolledfirstVisibleItemPosition, 0);
                    }
                    shouldScrollToFirstByPush = false;
                } else {
                    keepLastPositionOnNewMessage = false;
                }
                break;

            case TYPE_SCROLL_TO_BOTTOM:
                shouldFocusOnUnreadBanner = false;
                pendingScrollToBottom = true;
                break;
            default:
                LPLog.INSTANCE.e(TAG, ErrorCode.ERR_000000F7, "Invalid scroll configuration for string: lp_scroll_when_push_notification." + whenPushPref);
                pendingScrollToBottom = true;
                shouldFocusOnUnreadBanner = true;
                break;
        }
    }

    // lastposition has no case here, so it falls into the default: a smooth scroll to the bottom,
    // the unread-banner focus flag set, and an error log.
    private void scrollOnScrollDownIndicatorClicked() {
        String whenScrollPref = Configuration.getString(R.string.lp_scroll_when_scroll_down).toLowerCase();

        shouldFocusOnlastMessage = true;

        switch (whenScrollPref) {
            case TYPE_SCROLL_TO_FIRST_UNREAD:
                shouldFocusOnUnreadBanner = true;
                scrollToUnreadPosition();
                break;

            case TYPE_SCROLL_TO_BOTTOM:
                shouldFocusOnUnreadBanner = false;
                smoothScrollToBottom();
                break;
            default:
                shouldFocusOnUnreadBanner = true;
                smoothScrollToBottom();
                LPLog.INSTANCE.e(TAG, ErrorCode.ERR_000000F8, "Invalid scroll configuration for string: lp_scroll_when_scroll_down." + whenScrollPref);
                break;
        }
    }

    // Does nothing on an empty list or when the view is gone; otherwise jumps to the last row and
    // resets the indicator.
    @Override
    public void scrollToBottom() {
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView == null) return;


        int position = messagesAsListLoader.size() - 1;
        if (position >= 0) {
            messagesAsRecyclerView.scrollToPosition(position);

            IScrollDownIndicator scrollDownIndicator = mScrollDownIndicatorRef.get();
            if (scrollDownIndicator != null) {
                scrollDownIndicator.resetAndHide();
            }
        }
    }

    // Example: 100 rows with last visible 85 give a gap of 15 and an animated scroll; last visible
    // 50 gives 50 and an instant jump.
    private void smoothScrollToBottom() {
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView == null || messagesAsListLoader.size() == 0) return;

        int lastNewMessagePosition = messagesAsListLoader.size() - 1;
        int diff = messagesAsListLoader.size() - getLastVisibleItemPosition();

        if (diff <= SMOOTH_SCROLL_RANGE) {// scroll down through limited amount of messages
            messagesAsRecyclerView.smoothScrollToPosition(lastNewMessagePosition);
        } else {
            messagesAsRecyclerView.scrollToPosition(lastNewMessagePosition);
        }
    }

    // Pins the unread banner to the top and shows the collapsed indicator. An unread position
    // outside 0 to size minus 1, including -1, falls back to scrollToBottom; an empty list does
    // nothing.
    private void scrollToUnreadPosition() {
        ChatMessageListRecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        IScrollDownIndicator scrollDownIndicator = mScrollDownIndicatorRef.get();

        if (messagesAsRecyclerView == null) return;
        int position = messagesAsListLoader.getUnreadPosition();

        if (messagesAsListLoader.size() > 0) {
            if (position > -1 && position < messagesAsListLoader.size()) {
                ((StickyHeadersLinearLayoutManager) messagesAsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                if (scrollDownIndicator != null) {
                    scrollDownIndicator.resetAndShowCollapsed();
                }

                messagesAsListLoader.setScrollDownIndicatorVisible(true);
            } else {
                scrollToBottom();
            }
        }
    }

    private void setPushNotificationClickedFalse() {
        fromPushNotification = false;
    }

    // Passing a null token removes every pending callback and message on this handler, which here
    // means all scheduled timestamp refreshes.
    private void cancelTimestampUpdates() {
        mUpdatesHandler.removeCallbacksAndMessages(null);
    }

    // Each visible holder is posted at once as its own timestamp runnable, since BaseViewHolder is
    // what onUpdateTimestampWithDelay receives as the Runnable.
    private void resumeTimestampUpdates() {
        final RecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView == null) {
            return;
        }

        // Both bounds are visible positions, so the last visible holder is rescheduled too.
        for (int i = getFirstVisibleItemPosition(), end = getLastVisibleItemPosition(); i <= end; ++i) {
            RecyclerView.ViewHolder vh = messagesAsRecyclerView.findViewHolderForLayoutPosition(i);
            if (vh instanceof BaseViewHolder) {
                onUpdateTimestampWithDelay(0, (BaseViewHolder) vh);
            }
        }
    }

    // Applies the mode to the view itself and, for a ViewGroup, only to its first child; deeper
    // children keep their own setting.
    private void changeAccessibilityMode(View view, int accessibilityMode) {
        view.setImportantForAccessibility(accessibilityMode);

        if (view instanceof ViewGroup) {
            View content = ((ViewGroup) view).getChildAt(0);

            if (content != null) {
                content.setImportantForAccessibility(accessibilityMode);
            }
        }
    }

    // Walks the rows from the end and lets the first deciding row set the block-input state. A
    // structured-content row blocks input only if its dialog is the open active one and its
    // content asks for it. An agent, bot, consumer or resolve row that is neither loading nor
    // quick replies unblocks. With no deciding row, or an empty list, input is unblocked. Does
    // nothing before init or without a callback.
    private void notifyBlockInputChanged() {
        if (messagesAsListLoader != null && mBlockInputAreaCallback != null) {
            for (int i = getItemCount() - 1; i >= 0; i--) {
                FullMessageRow fullMessageRow = messagesAsListLoader.getItem(i);

                if (fullMessageRow != null) {
                    MessagingChatMessage messagingChatMessage = fullMessageRow.getMessagingChatMessage();

                    if (isStructuredContent(messagingChatMessage.getMessageType())) {
                        if (isMessageDialogActive(messagingChatMessage.getDialogId())) {
                            boolean isBlockInputAreEnabledInMessages = ContentBlockingUtils.isBlockInputAreaEnabled(messagingChatMessage.getMessage());

                            mBlockInputAreaCallback.onBlockInputChecked(isBlockInputAreEnabledInMessages);
                        } else {
                            mBlockInputAreaCallback.onBlockInputChecked(false);
                        }
                        return;
                    } else if (messagingChatMessage.getMessageType() != MessageType.LOADING &&
                            messagingChatMessage.getMessageType() != MessageType.AGENT_QUICK_REPLIES &&
                            (isAgentOrBot(messagingChatMessage.getMessageType()) || isConsumer(messagingChatMessage.getMessageType()) ||
                                    MessageType.SYSTEM_DIALOG_RESOLVED == messagingChatMessage.getMessageType()
                                    || MessageType.SYSTEM_RESOLVED == messagingChatMessage.getMessageType())) {
                        mBlockInputAreaCallback.onBlockInputChecked(false);
                        return;
                    }
                }
            }
            mBlockInputAreaCallback.onBlockInputChecked(false);
        }
    }

    // True only when the controller, its dialogs and an active dialog all exist, and that dialog
    // has this id and is open; any missing link gives false.
    private boolean isMessageDialogActive(String dialogId) {
        Messaging controller = MessagingFactory.getInstance().getController();

        if (controller != null) {
            AmsDialogs amsDialogs = controller.amsDialogs;

            if (amsDialogs != null) {
                Dialog activeDialog = amsDialogs.getActiveDialog();
                return activeDialog != null && dialogId.equals(activeDialog.getDialogId()) && activeDialog.isOpen();
            }
        }
        return false;
    }

    // Only quick replies on a row with server sequence -4 notify onWelcomeMessageOptionTapped with
    // the tapped text.
    private void performQROptionTappedCallback(MessagingChatMessage chatMessage, boolean isQuickReply, String optionText) {
        if (isQuickReply && chatMessage.getServerSequence() == -4) {
            LPLog.INSTANCE.d(TAG, "Tapped option: " + optionText);

            EvdeDexCallback evdeDexCallback = MessagingFactory.getInstance().getController().mEventsProxy;
            evdeDexCallback.onWelcomeMessageOptionTapped(optionText);
        }
    }

    // Returns an empty string when there are no unread messages, when the view is gone, or when
    // the plural string cannot be formatted with the count.
    private  String getUnreadMessagesAnnouncement(int unreadMessagesCount) {

        if (unreadMessagesCount < 1) {
            return  "";
        }

        RecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();

        if(messagesAsRecyclerView == null ) {
            return  "";
        }
      String unread_message = messagesAsRecyclerView.getContext().getApplicationContext().getResources().getQuantityString(R.plurals.lp_unread_message, unreadMessagesCount);
        try {
            return String.format(unread_message, unreadMessagesCount);
        } catch (IllegalFormatException e) {
            LPLog.INSTANCE.d(TAG, "Failed to format lp_unread_message", e);
        }

        return "";

    }

    // Moves focus only when the last adapter row is on screen, after a 1000 ms delay.
    private void requestAccessibilityFocusForVisibleLastItem() {

        RecyclerView messagesAsRecyclerView = mRecyclerViewRef.get();
        if (messagesAsRecyclerView == null) return;

        RecyclerView.Adapter adapter = messagesAsRecyclerView.getAdapter();
        if (adapter == null) return;

        RecyclerView.LayoutManager layoutManager = messagesAsRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof StickyHeadersLinearLayoutManager)) return;

        int visibleLastPosition = ((StickyHeadersLinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (visibleLastPosition == adapter.getItemCount() - 1) {
            requestAccessibilityFocusForLastItem(messagesAsRecyclerView, 1000);
        }
    }

    // The unread banner wins when it is visible and its flag is set, and both flags are then
    // cleared. Otherwise, with the last-message flag set and the last row on screen, focus goes to
    // that row unless its holder is a load-more or date-header holder.
    private void requestAccessibilityFocusForLastItem(RecyclerView messagesAsRecyclerView, long delay) {

        RecyclerView.Adapter adapter = messagesAsRecyclerView.getAdapter();

        if (adapter == null) return;

        RecyclerView.LayoutManager layoutManager = messagesAsRecyclerView.getLayoutManager();

        if (!(layoutManager instanceof StickyHeadersLinearLayoutManager))
            return;

        StickyHeadersLinearLayoutManager stickyHeadersLinearLayoutManager = (StickyHeadersLinearLayoutManager) layoutManager;
        int firstVisiblePosition = stickyHeadersLinearLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = stickyHeadersLinearLayoutManager.findLastVisibleItemPosition();
        int unreadPosition = messagesAsListLoader.getUnreadPosition();
        int lastAdapterPosition = adapter.getItemCount() - 1;

        LPLog.INSTANCE.d(TAG, "Accessibility: first visible: " + firstVisiblePosition + " last visible " + lastVisiblePosition + " unread position " + unreadPosition + " last adapter position " + lastAdapterPosition);
        LPLog.INSTANCE.d(TAG, "Accessibility: shouldFocusOnlastMessage: " + shouldFocusOnlastMessage + " shouldFocusOnUnreadBanner " + shouldFocusOnUnreadBanner);
        if (unreadPosition >= firstVisiblePosition && unreadPosition <= lastVisiblePosition && shouldFocusOnUnreadBanner) {
            final RecyclerView.ViewHolder vh = messagesAsRecyclerView.findViewHolderForAdapterPosition(unreadPosition);
            // If the banner's holder is not laid out yet, no focus is moved and both flags stay
            // set for a later call.
            if (!(vh instanceof UiUnreadIndicatorViewHolder)) return;
            ((UiUnreadIndicatorViewHolder) vh).moveFocusToItself(300);
            shouldFocusOnlastMessage = false;
            shouldFocusOnUnreadBanner = false;
        } else if (shouldFocusOnlastMessage && lastVisiblePosition == lastAdapterPosition) {
            //last item visible and last message should be accounsable
            RecyclerView.ViewHolder vh = messagesAsRecyclerView.findViewHolderForAdapterPosition(lastVisiblePosition);
            if (vh instanceof AmsLoadMoreViewHolder) { //has only load message
                LPLog.INSTANCE.d(TAG, "Accessibility: Last message is loader, skip moving focus");
                return;
            } else if (vh instanceof DateHeaderViewHolder) {
                LPLog.INSTANCE.d(TAG, "Accessibility: Last message is date hader, skip moving focus");
                return;
            }
            // Brand rows take focus but leave the last-message flag set, so later calls move focus
            // to them again.
            if (vh instanceof AmsBrandMsgViewHolder){
                ((AmsBrandMsgViewHolder)vh).moveFocusToItself(delay);
                return;
            }
            if (vh instanceof AmsAgentStructuredContentViewHolder) {
                FullMessageRow fullMessageRow = messagesAsListLoader.getItem(adapter.getItemCount() - 1);
                ((AmsAgentStructuredContentViewHolder) vh).moveFocusToItself(delay);
                // A quick replies row keeps the flag set, so later calls keep moving focus to it;
                // other structured rows clear it after the first move.
                if (fullMessageRow != null && fullMessageRow.getMessagingChatMessage().getMessageType() == MessageType.AGENT_QUICK_REPLIES) {
                    shouldFocusOnlastMessage = true;
                    return;
                } else {
                    shouldFocusOnlastMessage = false;
                    return;
                }
            }

            // Any other holder takes focus once and clears the flag.
            if (vh instanceof BaseViewHolder) {
                ((BaseViewHolder) vh).moveFocusToItself(delay);
                shouldFocusOnlastMessage = false;
                return;
            }
        }
    }
}
