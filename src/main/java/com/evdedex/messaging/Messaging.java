/*
 * Keeps the messaging controller's state: an initialized flag, the conversation view settings, an
 * accounts controller and, per brand id, a list of outgoing file messages. sendFileMessage builds
 * a message and appends it to its brand's list, and getPendingFileMessages hands out a copy of
 * that list. Only the list map is locked; the flag and the view settings are plain fields.
 */
package com.evdedex.messaging;

import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.log.LPLog;
import com.evdedex.messaging.background.filesharing.FileSharingType;
import com.evdedex.messaging.controller.AccountsController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messaging controller. No messaging server is part of this program: outgoing file messages
 * wait in a queue per brand for the conversation layer that uploads them.
 */
public class Messaging {
    private static final String TAG = "Messaging";

    public final AccountsController mAccountsController = new AccountsController();

    private boolean mInitialized;
    private ConversationViewParams mConversationViewParams;
    /**
     * Maps each brand id to its messages in the order they were sent; every access synchronizes on
     * the map itself.
     */
    private final Map<String, List<FileMessage>> mPendingFileMessages = new HashMap<>();

    /**
     * An outgoing file message: its type, file, caption and whether the camera took it.
     */
    public static class FileMessage {
        public final FileSharingType type;
        public final String targetId;
        public final String fileUri;
        public final String caption;
        public final boolean fromCamera;

        /**
         * Only code in this package can create one; the brand id is not stored here but serves as
         * the map key.
         */
        FileMessage(FileSharingType type, String targetId, String fileUri, String caption, boolean fromCamera) {
            this.type = type;
            this.targetId = targetId;
            this.fileUri = fileUri;
            this.caption = caption;
            this.fromCamera = fromCamera;
        }

        @Override
        public String toString() {
            return type + " " + fileUri + " to " + targetId + ", caption \"" + caption + "\"" + (fromCamera ? ", from camera" : "");
        }
    }

    /**
     * Only code in this package can mark the controller initialized; the flag is false until then.
     */
    void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public ConversationViewParams getConversationViewParams() {
        return mConversationViewParams;
    }

    public void setConversationViewParams(ConversationViewParams conversationViewParams) {
        mConversationViewParams = conversationViewParams;
    }

    /**
     * Only writes a debug log; authParams and viewParams are not read.
     */
    public void moveToForeground(String brandId, LPAuthenticationParams authParams, ConversationViewParams viewParams) {
        LPLog.INSTANCE.d(TAG, "moveToForeground: brand " + brandId);
    }

    public void sendFileMessage(FileSharingType type, String brandId, String targetId, String fileUri, String caption, boolean fromCamera) {
        FileMessage message = new FileMessage(type, targetId, fileUri, caption, fromCamera);
        LPLog.INSTANCE.d(TAG, "sendFileMessage: queued for brand " + brandId + ": " + message);
        // Locking around get and put keeps two first sends for one brand from each creating a list
        // and losing a message.
        synchronized (mPendingFileMessages) {
            List<FileMessage> queue = mPendingFileMessages.get(brandId);
            if (queue == null) {
                queue = new ArrayList<>();
                mPendingFileMessages.put(brandId, queue);
            }
            queue.add(message);
        }
    }

    public List<FileMessage> getPendingFileMessages(String brandId) {
        synchronized (mPendingFileMessages) {
            List<FileMessage> queue = mPendingFileMessages.get(brandId);
            // Returns a copy, so later sends don't show up in it and changes to it don't reach the
            // queue; an unknown brand gets a new empty list and nothing is stored.
            return queue == null ? new ArrayList<>() : new ArrayList<>(queue);
        }
    }
}
