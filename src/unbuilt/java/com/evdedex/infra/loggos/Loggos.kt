/*
 * Turns log snapshots and analytics events into JSON messages through LoggosMessageFactory, then
 * hands them to LoggosUploader for one bulk POST to the configured domain. Domain and brand id
 * come from init or, when empty, from values an earlier init saved in preferences, and every
 * upload is dropped while either is still empty. The uploader, preference manager and internet
 * check can be injected with the setters before init, since initializeDependencies only fills the
 * ones still unset. The enabled flag gates all three reports, and reportError also throttles by
 * the time of its last send.
 */
package com.evdedex.infra.loggos

import com.evdedex.infra.InternetConnectionService
import com.evdedex.infra.analytics.AnalyticsEvent
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.log.LogLevel
import com.evdedex.infra.managers.PreferenceManager
import org.json.JSONObject
import java.util.concurrent.LinkedBlockingQueue

open class Loggos {

    private var domain: String = ""
    private var brandId: String = ""
    private var certificates: List<String> = emptyList()
    private var enabled: Boolean = false
    /**
     * Epoch millis of the last error report; starting at 0 means the first error always passes the
     * throttle.
     */
    private var mLastTimeErrorSent: Long = 0
    private lateinit var logSender: LoggosUploader
    private lateinit var prefsMgr: PreferenceManager
    /**
     * Consulted only by uploadNow, after the domain and brand checks.
     */
    private lateinit var internetCheck: () -> Boolean

    /**
     * An empty brandId or domain argument is replaced from preferences before saving, so init("",
     * d) keeps the previously saved brand id and saves it again.
     */
    fun init(brandId: String, domain: String, certificates: List<String> = emptyList()) {
        this.brandId = brandId
        this.domain = domain
        this.certificates = certificates

        // Must come before validateDomainAndBrand, which reads prefsMgr and would hit an
        // uninitialized lateinit otherwise.
        initializeDependencies()
        validateDomainAndBrand()

        LPLog.d(TAG, "Saving Loggos domain (${this.domain}) and brandId (${this.brandId}) to Prefs.")

        // Saved so a later instance with empty fields can recover both values in
        // validateDomainAndBrand.
        prefsMgr.setStringValue(PREFS_KEY_LOGGOS_DOMAIN, DEFAULT_BRAND_ID_FOR_PREFS, this.domain)
        prefsMgr.setStringValue(PREFS_KEY_LOGGOS_BRAND_ID, DEFAULT_BRAND_ID_FOR_PREFS, this.brandId)

        LPLog.i(TAG, "Loggos initialized successfully.")
    }

    private fun initializeDependencies() {
        // Each default is created only when nothing was injected, so setter-provided instances set
        // before init are kept.
        if (!::logSender.isInitialized) logSender = LoggosUploader()
        if (!::prefsMgr.isInitialized) prefsMgr = PreferenceManager.getInstance()
        if (!::internetCheck.isInitialized) {
            internetCheck = { InternetConnectionService.isNetworkAvailable() }
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setLoggosUploader(loggosUploader: LoggosUploader) {
        logSender = loggosUploader
    }

    fun setInternetChecker(netCheck: (() -> Boolean)) {
        internetCheck = netCheck
    }

    fun setSharedPrefsManager(preferencesManager: PreferenceManager) {
        prefsMgr = preferencesManager
    }

    /**
     * The domain and internet checks happen inside uploadNow, after the enabled check.
     */
    fun reportFeatureStatistics() {
        if (!enabled) return
        val loggosMessageFactory = LoggosMessageFactory(brandId)
        LPLog.i(TAG, "Uploading feature use report to Loggos...")
        uploadNow(loggosMessageFactory)
    }

    /**
     * Unlike the other reports, this prepares its own dependencies and reloads domain and brand
     * from preferences, so it can work on an instance whose init was never called. When analytics
     * is disabled it returns without invoking the callback.
     */
    open fun uploadAnalyticsReport(userProperties: HashMap<String, Any>, analyticsEvents: LinkedBlockingQueue<AnalyticsEvent>, callback: LoggosUploader.Callback) {
        initializeDependencies()

        if (!isAnalyticsEnabled()) {
            LPLog.i(TAG, "Analytics is disabled. Do not send data to loggos")
            return
        }

        validateDomainAndBrand()
        if (domain.isEmpty() || brandId.isEmpty()) {
            LPLog.w(TAG, "uploadAnalyticsReport: Cannot upload; Loggos is not initialized.")
            callback.onError(null, Throwable("Loggos is not initialized."))
            return
        }

        val loggosMessageFactory = LoggosMessageFactory(brandId)
        val messages = mutableListOf<JSONObject>()
        // Iterating a LinkedBlockingQueue does not remove elements, so the events stay in the
        // queue after the upload.
        for (event in analyticsEvents) {
            val loggosMessage = loggosMessageFactory.parseAnalyticsData(userProperties, event)
            messages.add(loggosMessage)
        }

        LPLog.i(TAG, "uploadAnalyticsReport: Uploading analytics report to Loggos. Total event: ${messages.size}")
        // An empty event queue gives an empty list, and sendBulk then returns without calling
        // either callback method.
        logSender.sendBulk(domain, messages, certificates, object : LoggosUploader.Callback {
            override fun onSuccess(logId: String) {
                callback.onSuccess(logId)
            }

            override fun onError(messages: List<JSONObject>?, exception: Throwable) {
                callback.onError(messages, exception)
            }
        })
    }

    fun reportError() {
        // The timestamp is updated whenever the throttle passes, even if uploadNow returned early
        // for lack of init or network.
        if (!enabled || !shouldSendError()) return
        val loggosMessageFactory = LoggosMessageFactory(brandId)
        LPLog.i(TAG, "Uploading error report to Loggos...")
        uploadNow(loggosMessageFactory)
        mLastTimeErrorSent = System.currentTimeMillis()
    }

    /**
     * Sends the whole log snapshot from VERBOSE upward, one message per line, without waiting for
     * the result.
     */
    private fun uploadNow(loggosMessageFactory: LoggosMessageFactory) {
        if (domain.isEmpty() || brandId.isEmpty()) {
            LPLog.w(TAG, "Cannot upload; Loggos is not initialized.")
            return
        }

        if (!internetCheck.invoke()) {
            LPLog.w(TAG, "Cannot upload; no internet.")
            return
        }

        val loggosMessages = mutableListOf<JSONObject>()

        val snap = LPLog.getLogSnapshot(LogLevel.VERBOSE)
        for (logLine in snap) {
            loggosMessages.add(loggosMessageFactory.convertToJson(logLine))
        }

        logSender.sendBulk(domain, loggosMessages, certificates, object : LoggosUploader.Callback {
            // The upload result is already logged by LoggosUploader
            override fun onSuccess(logId: String) {}

            override fun onError(messages: List<JSONObject>?, exception: Throwable) {}
        })
    }

    /**
     * Only empty fields are refilled; a missing preference yields "", which leaves the field empty
     * so the upload paths abort.
     */
    private fun validateDomainAndBrand() {
        if (domain.isEmpty()) {
            domain = prefsMgr.getStringValue(PREFS_KEY_LOGGOS_DOMAIN, DEFAULT_BRAND_ID_FOR_PREFS, "")
            LPLog.v(TAG, "validateDomainAndBrand: Got domain from preferences: $domain")
        }

        if (brandId.isEmpty()) {
            brandId = prefsMgr.getStringValue(PREFS_KEY_LOGGOS_BRAND_ID, DEFAULT_BRAND_ID_FOR_PREFS, "")
            LPLog.v(TAG, "validateDomainAndBrand: Got targetId from preferences: $brandId")
        }
    }

    private fun shouldSendError(): Boolean {
        // Strictly greater: after a send at t=1000 ms, an error at t=1080 or t=1100 is skipped,
        // while one at t=1101 is sent.
        val shouldSendError = System.currentTimeMillis() - mLastTimeErrorSent > NUM_OF_MILLISECONDS_BETWEEN_ERRORS;
        if (!shouldSendError) LPLog.d(TAG, "Time since last error is less than $NUM_OF_MILLISECONDS_BETWEEN_ERRORS millis; no need to send to loggos")
        return shouldSendError
    }

    private fun isAnalyticsEnabled(): Boolean {
        // The preference defaults to true, so analytics stays on unless that key was explicitly
        // set to false.
        return enabled && prefsMgr.getBooleanValue("site_settings_sdk_analytics_enabled_preference_key", "appLevelPreferences", true)
    }

    companion object {
        private const val NUM_OF_MILLISECONDS_BETWEEN_ERRORS = 100L
        private const val PREFS_KEY_LOGGOS_DOMAIN = "prefs_key_loggos_domain"
        private const val PREFS_KEY_LOGGOS_BRAND_ID = "prefs_key_loggos_targetid"
        private const val DEFAULT_BRAND_ID_FOR_PREFS = "default_brand"
        private const val TAG = "Loggos"
        private const val CERTIFICATE_ERROR_ACTION = "certificate_error_action"
    }
}
