/*
 * EventManagerService builds SDK events as JSON strings, caches them per brand in
 * EventManagerPreferences, and uploads the cache through EventManagerRequest once both a token and
 * a domain are known. logEvent builds and caches each event, and a CONVERSATION event also starts
 * an upload if a token is already held. The token and certificate pinning keys arrive only through
 * the auth-state subscription, which also flushes the cache; setDomain flushes when the domain
 * changes. A brand's cache is cleared in the request's success callback, so after an error the
 * events stay cached for the next flush.
 */
package com.evdedex.infra.eventmanager

import android.content.Context
import com.evdedex.infra.ICallback
import com.evdedex.infra.callbacks.AuthStateSubscription
import com.evdedex.infra.errors.ErrorCode
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.managers.ConsumerManager
import com.evdedex.infra.managers.ConsumerManager.AuthState
import com.evdedex.infra.managers.PreferenceManager
import com.evdedex.infra.model.Consumer
import com.evdedex.infra.network.http.requests.EventManagerRequest
import com.evdedex.infra.preferences.EventManagerPreferences
import org.json.JSONException
import org.json.JSONObject

open class EventManagerService {

    companion object {
        private const val KEY_EVENT_TYPE = "eventType"
        private const val KEY_ACCOUNT_ID = "accountId"
        private const val KEY_VALUE = "value"
        private const val KEY_CHANNEL = "channel"
        private const val KEY_VERSION = "v"
        private const val KEY_REPORTER = "reporter"
        private const val KEY_TIMESTAMP = "timestamp"
        private const val KEY_TRANSACTION_ID = "transactionId"
        private const val KEY_OUTBOUND_NUMBER = "outboundNumber"
        private const val KEY_CONVERSATION_ID = "conversationId"
        private const val KEY_ERROR_CODE = "errCode"
        private const val KEY_ERROR_MESSAGE = "errMsg"
        private const val CHANNEL = "inapp"
        private const val VERSION = "1.0"
        private const val REPORTER = "mobile_sdk_android"
        private const val TAG = "EventManagerService"
    }

    /**
     * Only init sets this flag; logEvent reads it just to decide whether to initialize preferences
     * from its own context.
     */
    private var isInitialized : Boolean = false
    /**
     * This is set by init and used by setDomain to choose which brand's cache to flush; logEvent
     * and the auth callback use their own brandId.
     */
    private var brandId : String? = ""
    private var conversationId : String? = ""
    private var appId : String? = ""

    private var domain : String? = ""
    /**
     * Starts empty, so nothing is uploaded until an AUTHENTICATED callback supplies a token;
     * sendLogsToEventManager tests this field, not its token argument.
     */
    private var lpToken : String? = ""
    /**
     * Taken from the authenticated consumer and passed to every request; null when the consumer
     * has no authentication params.
     */
    private var certificatePinningKeys: List<String>? = null

    private var eventManagerPreferences: EventManagerPreferences = EventManagerPreferences()

    /**
     * Should run before logEvent so appId is known without the preference lookup.
     */
    fun init(applicationContext: Context, brandId: String, appId: String) {
        this.brandId = brandId
        this.appId = appId
        eventManagerPreferences.init(applicationContext)
        isInitialized = true
    }

    open fun logEvent(
        brandId: String,
        transactionId: String?,
        isSuccess: Boolean,
        event: Event,
        errorCode: String?,
        errorMessage: String?,
        context: Context
    ) {
            try {
                // Without init, preferences are initialized from the caller's context so caching
                // still works; the flag stays false, so this repeats on every call.
                if( !isInitialized ) {
                    eventManagerPreferences.init(context)
                }

                // Events without a transaction id are dropped, not cached.
                if (transactionId.isNullOrEmpty()) {
                    LPLog.d(TAG, "No transactionId found. Ignore event")
                    return
                }

                val jsonObject = JSONObject()
                jsonObject.put(KEY_EVENT_TYPE, event.eventName)
                jsonObject.put(KEY_TIMESTAMP, System.currentTimeMillis())
                jsonObject.put(KEY_ACCOUNT_ID, brandId)
                jsonObject.put(KEY_TRANSACTION_ID, transactionId)
                jsonObject.put(KEY_CHANNEL, CHANNEL)
                jsonObject.put(KEY_VERSION, VERSION)
                jsonObject.put(KEY_REPORTER, REPORTER)
                // The outcome is stored as a boolean under "value".
                jsonObject.put(KEY_VALUE, isSuccess)

                // init's appId is preferred; when it is null or empty, a per-brand stored value is
                // read, with an empty default.
                var currentAppId = appId
                if (currentAppId.isNullOrEmpty()) {
                    LPLog.d(TAG, "logEvent: Missing appId, trying to get it from shared preference.")
                    currentAppId = PreferenceManager.getInstance().getStringValue(
                        "APP_ID_PREFERENCE_KEY",
                        brandId,
                        ""
                    )
                }

                // When no appId is found, the event is still cached, just without outboundNumber.
                if (!currentAppId.isNullOrEmpty()) {
                    jsonObject.put(KEY_OUTBOUND_NUMBER, currentAppId)
                } else {
                    LPLog.d(TAG, "logEvent: appId is still missing after attempting to retrieve from shared preferences.")
                }

                // The id from setConversationId is attached only to CONVERSATION events, even when
                // it is set.
                if (event == Event.CONVERSATION && !conversationId.isNullOrEmpty()) {
                    jsonObject.put(KEY_CONVERSATION_ID, conversationId)
                }

                if (!errorCode.isNullOrEmpty()) {
                    jsonObject.put(KEY_ERROR_CODE, errorCode)
                }

                if (!errorMessage.isNullOrEmpty()) {
                    jsonObject.put(KEY_ERROR_MESSAGE, errorMessage)
                }

                LPLog.d(TAG, "Logging event '${event.eventName}' with transactionId: $transactionId")
                // The event is cached before any send, so the flush that follows includes it.
                eventManagerPreferences.addEventToLogPreferences(jsonObject.toString(), brandId)

                // Only CONVERSATION events trigger an immediate upload; other events wait for a
                // later flush.
                if (event == Event.CONVERSATION) {
                    lpToken?.let {
                        if (it.isNotEmpty()) {
                            sendCachedLogsToEventManager(brandId, it, certificatePinningKeys)
                        }
                    }
                }

            } catch (e: Exception) {
                LPLog.e(TAG, ErrorCode.ERR_0000015A, "Failed to log Event Manager event to log preferences", e)
            }
    }

    /**
     * Returns this so calls can be chained, for example setConversationId(id).logEvent(...).
     */
    fun setConversationId(conversationId: String?): EventManagerService {
        this.conversationId = conversationId
        return this
    }

    fun setDomain(domain: String?) {
        // The domain is replaced when the stored one is null or empty, or differs from the new
        // one. For example, stored "a" and new "a" changes nothing and sends nothing.
        if(this.domain.isNullOrEmpty() || this.domain?.equals(domain) == false) {
            this.domain = domain

            lpToken?.let {
                if (it.isNotEmpty() && !brandId.isNullOrEmpty()) {
                    // Uses the brandId from init, so nothing is flushed before init runs.
                    sendCachedLogsToEventManager(brandId!!, it, certificatePinningKeys)
                }
            }
        }
    }

    /**
     * Subscribes to authentication state changes and attempts to send cached logs upon successful authentication.
     *
     * When the authentication state transitions to `AUTHENTICATED` and the new consumer has both a brandId
     * and a token, the token and certificate pinning keys are stored and any logs that were cached
     * while the user was not authenticated are sent.
     *
     * @param consumerManager The `ConsumerManager` instance responsible for managing authentication state and consumer data.
     */
    fun subscribeToAuthStateChanges(consumerManager: ConsumerManager) {
        consumerManager.subscribeToAuthStateChanges(object : AuthStateSubscription {
            override fun onAuthStateChanged(
                oldState: AuthState,
                newState: AuthState,
                oldConsumer: Consumer?,
                newConsumer: Consumer?
            ) {
                // Other states are ignored, and the stored token stays set after later
                // transitions.
                if ((newState == AuthState.AUTHENTICATED)) {
                    if ((newConsumer?.brandId != null) && (newConsumer.lpToken != null)) {
                        lpToken = newConsumer.lpToken
                        certificatePinningKeys = newConsumer.lpAuthenticationParams?.certificatePinningKeys

                        sendCachedLogsToEventManager(
                            newConsumer.brandId!!,
                            lpToken!!,
                            certificatePinningKeys
                        )
                    }
                }
            }
        })
    }

    fun sendCachedLogsToEventManager(
        brandId: String,
        token: String,
        certificatePinningKeys: List<String>?
    ) {
        // The whole cached list for the brand is read; each entry is one JSON string written by
        // logEvent.
        val cachedLogs = eventManagerPreferences.fetchLogsFromPreferences(brandId)

        if (!cachedLogs.isNullOrEmpty()) {
            // Entries that fail to parse are left out of the request, but they stay in the cache
            // until a clear.
            val logList = cachedLogs.mapNotNull { logString ->
                try {
                    JSONObject(logString)
                } catch (e: JSONException) {
                    LPLog.i(TAG, "sendCachedLogsToEventManager: Failed to convert log to JSONObject: $logString", e)
                    null
                }
            }

            // When every entry fails to parse, no request is made and the cache is left as it is.
            if (logList.isEmpty()) {
                LPLog.i(TAG, "sendCachedLogsToEventManager: No valid logs to send after parsing for brand $brandId.")
                return
            }

            LPLog.d(
                TAG, "sendCachedLogsToEventManager: Sending ${logList.size} logs to event manager."
            )
            sendLogsToEventManager(brandId, token, logList, certificatePinningKeys)
        } else {
            LPLog.i(TAG, "sendLogsToEventManager: No logs found in cache.")
        }
    }

    private fun sendLogsToEventManager(
        brandId: String,
        token: String,
        logList: List<JSONObject>,
        certificatePinningKeys: List<String>?
    ) {
        try {
            // The token argument is what gets sent, but sending also needs this field to be
            // non-empty.
            if (!lpToken.isNullOrEmpty()) {
                // The domain falls back to an app-level preference and is stored in the field, so
                // later sends reuse it.
                if( this.domain.isNullOrEmpty()) {
                    this.domain = PreferenceManager.getInstance()
                        .getStringValue(
                            "site_settings_event_manager_domain_preference_key",
                            "appLevelPreferences",
                            null
                        )
                    // With no domain anywhere, the upload is skipped and the cache is kept.
                    if (this.domain.isNullOrEmpty()) {
                        LPLog.e(
                            TAG, ErrorCode.ERR_0000015B,
                            "sendLogsToEventManager: Failed to send logs to Event Manager. Missing domain"
                        )
                        return
                    }
                }
                LPLog.d( TAG, "sendLogsToEventManager: Sending logs to event manager....")
                EventManagerRequest(
                    domain,
                    brandId,
                    token,
                    logList,
                    certificatePinningKeys,
                    object :
                        ICallback<String, Exception> {
                        // The result string is only logged.
                        override fun onSuccess(result: String?) {
                            LPLog.i(
                                TAG, "sendLogsToEventManager: Successfully $result events by event manager. Clear events from cache"
                            )
                            // Clear the log after a successful API call
                            eventManagerPreferences.clearLogsFromPreferences(brandId)
                        }

                        // The cache is not cleared here, so the same events are sent again on the
                        // next flush.
                        override fun onError(error: Exception?) {
                            LPLog.e(
                                TAG, ErrorCode.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to event manager. {$error}"
                            )
                        }
                    }).execute()

            } else {
                LPLog.e(
                    TAG, ErrorCode.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to Event Manager. Missing Token"
                )
            }
        } catch (e: Exception) {
            // Exceptions thrown while building or starting the request are logged and swallowed,
            // and the cache is kept.
            LPLog.e(
                TAG, ErrorCode.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to event manager. {$e}"
            )
        }
    }

    /**
     * Removes cached events for every brand, not just one.
     */
    fun clearAllEvents() {
        eventManagerPreferences.clearAll()
    }
}
