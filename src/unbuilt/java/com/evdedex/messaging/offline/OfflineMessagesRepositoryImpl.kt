/*
 * Keeps messages that were written while no real dialog existed, in the messages table, and
 * manages them: it loads OFFLINE consumer messages for resending, checks whether offline or
 * welcome messages exist, moves them to the real dialog id and deletes them. A separate set of
 * pending event ids per brand is kept in PreferenceManager rather than the database. Deletions by
 * event id and timestamp ranges after a dialog id change are reported to OfflineMessagesListener.
 * The pending-message where clause and its argument array are built by two helpers that must agree
 * on placeholder count.
 */
package com.evdedex.messaging.offline

import android.content.ContentValues

import com.evdedex.api.response.types.DialogState
import com.evdedex.infra.database.BaseDBRepository
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.managers.PreferenceManager
import com.evdedex.messaging.model.AmsMessages
import com.evdedex.messaging.model.FileMessage
import com.evdedex.messaging.model.FullMessageRow
import com.evdedex.messaging.model.MessagingChatMessage
import com.evdedex.messaging.offline.api.OfflineMessagesRepository
import com.evdedex.messaging.provider.FileMessageProvider
import com.evdedex.messaging.provider.FileUploadProgressProvider

/**
 * The listener is the only outward channel here; a database change made without calling it is not
 * reported by this class.
 */
internal class OfflineMessagesRepositoryImpl(
    private val preferenceManager: PreferenceManager,
    private val fileMessageProvider: FileMessageProvider,
    private val fileUploadProgressProvider: FileUploadProgressProvider,
    private val offlineMessagesListener: OfflineMessagesListener
) : BaseDBRepository("messages"), OfflineMessagesRepository {

    /**
     * Collects consumer messages in OFFLINE state from open dialogs of the brand, leaving out rows
     * whose file upload is still running and any message whose eventId is in eventIds. Because the
     * try sits inside apply, a failure partway through is logged and the rows gathered so far are
     * still returned.
     */
    override fun loadOfflineMessagesExcept(
        brandId: String, eventIds: Set<String>
    ): List<FullMessageRow> {
        
        // Comma-separated row ids; the same string feeds both the clause and its arguments, so
        // they stay in step.
        val listUploadMessageRowIdsInProgress = fileUploadProgressProvider.inProgressUploadMessageRowIdsString
        // The argument order is brand id, then dialog state, then any row ids, matching the
        // placeholders of the where clause.
        val queryParams = getPendingMessagesQueryParams(
            brandId, listUploadMessageRowIdsInProgress, DialogState.OPEN.ordinal.toString()
        )

        val whereClause = getPendingMessagesQuery(listUploadMessageRowIdsInProgress)

        return mutableListOf<FullMessageRow>().apply {
            try {
                // load offline messages to resend
                getDB().query(
                    null, whereClause, queryParams, null, null, null
                )?.use { cursor ->

                    if (cursor.moveToFirst()) {
                        do {
                            val message = AmsMessages.getSingleMessageFromCursor(cursor)
                            // Non-consumer rows are dropped here rather than in SQL; for example,
                            // a consumer row whose eventId is already in eventIds is skipped.
                            if(MessagingChatMessage.MessageType.isConsumer(message.messageType) && !eventIds.contains(message.eventId)) {

                                val fileMessage: FileMessage? =
                                    if(MessagingChatMessage.MessageType.isConsumerFile(message.messageType)){
                                        // Only consumer file messages get a FileMessage, looked up
                                        // by the message's local row id; all others carry null.
                                        fileMessageProvider.getFileByMessageRowId(message.localId)
                                    }else{
                                        null
                                    }

                                add(FullMessageRow(
                                    message,
                                    null,
                                    fileMessage
                                ))
                            }
                        } while (cursor.moveToNext())
                    }
                }
            } catch (e: Exception) {
                LPLog.d(TAG, "Failed to query offline messages", e)
            }
        }
    }

    /**
     * Deletes every row with this eventId and tells the listener even when no row matched.
     */
    override fun removeMessage(eventId: String) {
        getDB().removeAll(
            "eventId = ?",
            arrayOf(eventId)
        )
        offlineMessagesListener.removeMessageByEventId(eventId)
    }

    /**
     * Checks to see if there is any message of the offline dialog that is in [MessagingChatMessage.MessageState.OFFLINE] state
     *
     * @return true if there's offline message for this brand.
     */
    override fun areOfflineMessagesExists(brandId: String): Boolean {
        var isOfflineMessagesExists = false
        // Arguments bind in order to the where clause: dialog id, the two excluded serverSequence
        // values, OFFLINE status ordinal, and brand id.
        val queryParamsArr = arrayOf(
            "OFFLINE_DIALOG",
            "-4",
            "-5",
            MessagingChatMessage.MessageState.OFFLINE.ordinal.toString(),
            brandId
        )

        // The row limit of one suffices because only existence is tested; a query failure is
        // logged and reported as false.
        try {
            getDB().query(
                "JOIN dialogs ON dialogs.dialog_id = messages.dialogId",
                null,
                "messages.dialogId = ? AND messages.serverSequence != ? AND messages.serverSequence != ? AND messages.status = ? AND dialogs.brand_id = ?",
                queryParamsArr, null, null, null, "1"
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    isOfflineMessagesExists = true
                }
            }
        } catch (e: Exception) {
            LPLog.d(TAG, "areOfflineMessagesExists", e)
        }
        return isOfflineMessagesExists
    }

    /**
     * Matches rows in either the welcome dialog key or the given dialog whose serverSequence is -4
     * or -5; a query failure yields false.
     */
    override fun isOfflineWelcomeMessageExists(dialogId: String): Boolean {
        var isOfflineMessagesExists = false
        val queryParamsArr = arrayOf(
            "KEY_WELCOME_DIALOG_ID",
            dialogId,
            "-4",
            "-5"
        )

        try {
            getDB().query(
                null,
                "(dialogId = ? OR dialogId = ? ) AND (serverSequence = ? OR serverSequence = ? )",
                queryParamsArr, null, null, null, "1"
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    isOfflineMessagesExists = true
                }
            }
        } catch (e: Exception) {
            LPLog.d(TAG, "isOfflineWelcomeMessageExists", e)
        }
        return isOfflineMessagesExists
    }

    /**
     * Updating all messages of the offline dialog with the [actualDialogId]
     *
     * @param actualDialogId - Real LP dialog id
     */
    override fun updateOfflineMessagesDialogId(actualDialogId: String) {
        // Every row still under OFFLINE_DIALOG is moved to actualDialogId in one update.
        val cv = ContentValues().apply {
            put("dialogId", actualDialogId)
        }

        val updatedRows = getDB().update(
            cv,
            "dialogId =? ",
            arrayOf("OFFLINE_DIALOG")
        )

        //notify the listener about the updated messages
        if (updatedRows > 0) {
            // Only runs when at least one row changed, so the listener hears of the new timestamp
            // range only for real moves.
            triggerUpdateMessagesForDialogId(actualDialogId)
        }
    }

    /**
     * Removing the message used as offline welcome message from DB
     */
    override fun removeOfflineWelcomeMessage() {
        // A row is deleted only when timestamp, serverSequence and eventId all match these three
        // values.
        val queryParamsArr = arrayOf(
            "9223372036854775805",
            "-4",
            "KEY_WELCOME_DIALOG_ID-wm"
        )
        val rowsDeleted = getDB().removeAll(
            "timeStamp = ? AND serverSequence = ? AND eventId = ?",
            queryParamsArr
        )

        // The listener is told only if a row was actually deleted.
        if (rowsDeleted > 0) {
            offlineMessagesListener.removeMessageByEventId("KEY_WELCOME_DIALOG_ID-wm")
        }
    }

    /**
     * Deletes rows for the brand's saved event ids, then clears the saved set in every case. An
     * empty set skips the delete, since it would produce "eventId in ()". The listener is not
     * notified here.
     */
    override fun removePendingOfflineMessages(brandId: String) {
        getPendingOfflineMessages(brandId).also {
            if (it.isNotEmpty()) {
                // One placeholder per event id, so each id is bound and matched on its own.
                val whereArgs = it.toTypedArray()
                getDB().removeAll("eventId in (${it.joinToString(",") { "?" }})", whereArgs)
            }
        }
        setPendingOfflineMessages(brandId, mutableSetOf())
    }

    override fun setPendingOfflineMessages(brandId: String, eventIds: Set<String>) {
        // Each brand's set is stored separately under the one shared key.
        preferenceManager.setStringsSet(KEY_OFFLINE_MESSAGES_EVENTS, brandId, eventIds)
    }

    /**
     * Returns an empty set when nothing has been stored for the brand.
     */
    override fun getPendingOfflineMessages(brandId: String): Set<String> {
        return preferenceManager.getStringSet(
            KEY_OFFLINE_MESSAGES_EVENTS,
            brandId,
            mutableSetOf()
        )
    }

    /**
     * Copies the stored set, drops the id and writes it back; an absent id just rewrites the same
     * set.
     */
    override fun removePendingOfflineMessage(brandId: String, eventId: String) {
        val pendingOfflineMessages = getPendingOfflineMessages(brandId).toMutableSet()
        pendingOfflineMessages.remove(eventId)
        setPendingOfflineMessages(brandId, pendingOfflineMessages)
    }

    override fun isMessagePending(brandId: String, eventId: String): Boolean {
        return getPendingOfflineMessages(brandId).contains(eventId)
    }

    /**
     * MIN and MAX aggregates give a single row, so the break makes the loop run at most once, like
     * an if.
     */
    override fun triggerUpdateMessagesForDialogId(dialogId: String) {
        getDB().query(
            arrayOf("MIN(timeStamp)", "MAX(timeStamp)"),
            "dialogId = ?",
            arrayOf(dialogId),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToFirst()) {
                val firstMessageTimestamp = cursor.getLong(0)
                val lastMessageTimestamp = cursor.getLong(1)
                offlineMessagesListener.onUpdateMessages(
                    firstMessageTimestamp, lastMessageTimestamp)
                break
            }
        }
    }

    /**
     * Example: "12, 15" becomes [accountId, dialogState, "12", "15"] after splitting and trimming;
     * null or empty gives only the first two.
     */
    private fun getPendingMessagesQueryParams(
        accountId: String, listUploadMessageRowIdsInProgress: String?, dialogState: String
    ): Array<String?> =
        if (listUploadMessageRowIdsInProgress.isNullOrEmpty()) {
            arrayOf(
                accountId,
                dialogState
            )
        } else {
            arrayOf(
                accountId, dialogState,
                *listUploadMessageRowIdsInProgress.split(",").map { it.trim() }.toTypedArray()
            )
        }

    /**
     * Example: with "12, 15" the clause ends with " and m._id not in (?,?))". The OFFLINE ordinal
     * is inlined as text, while brand and state are bound.
     */
    private fun getPendingMessagesQuery(listUploadMessageRowIdsInProgress: String?): String {
        val builder = StringBuilder()

        builder.append("_id in (select m._id from messages m , dialogs c where (m.status=")
            .append("${MessagingChatMessage.MessageState.OFFLINE.ordinal}")
            .append(") and c.brand_id=? and c.state=? and m.dialogId= c.dialog_id")

        // This clause adds a placeholder for each comma-separated row id, so it must stay in step
        // with getPendingMessagesQueryParams, which adds those arguments under the same
        // null-or-empty test.
        if (!listUploadMessageRowIdsInProgress.isNullOrEmpty()) {
            LPLog.d(
                TAG, "resendAllPendingMessages: There is upload images in progress, ignore these messages rowId: $listUploadMessageRowIdsInProgress"
            )
            // exclude row IDs of upload images in progress, one placeholder each
            builder.append(" and m._id not in (${listUploadMessageRowIdsInProgress.split(",").joinToString(",") { "?" }})")
        }

        // Closes the "_id in (select" opened at the start.
        builder.append(")")

        val whereClause = builder.toString()

        LPLog.d(TAG, "getPendingMessagesQuery: where clause: $whereClause")

        return whereClause
    }

    /**
     * onUpdateMessages receives the earliest and latest timestamps of a dialog's messages;
     * removeMessageByEventId follows deletions by event id.
     */
    interface OfflineMessagesListener {
        fun onUpdateMessages(firstTimestamp: Long, lastTimestamp: Long)
        fun removeMessageByEventId(eventId: String)
    }

    companion object {
        private const val TAG = "OfflineMessagesRepositoryImpl"
        /**
         * Preference key under which each brand's pending offline event ids are kept.
         */
        private const val KEY_OFFLINE_MESSAGES_EVENTS = "OFFLINE_MESSAGES_EVENTS"
    }

}
