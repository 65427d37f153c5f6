/*
 * Gathers app, device and account properties once at init and queues tracked events, stamping each
 * event with a log time and an account id. init must run first. It stores the context, brandId and
 * appId, then fills the property map, which reads all three plus sessionId. logUserEvent adds to a
 * queue while analytics is enabled, and uses an empty brandId if none has been set yet. Setting
 * brandId later affects new events only; the property map already filled is not rebuilt.
 */
package com.evdedex.infra.analytics

import android.content.Context
import android.os.Build
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.managers.PreferenceManager
import com.evdedex.infra.utils.AnalyticsUtils
import com.evdedex.infra.utils.DeviceUtils
import com.evdedex.infra.utils.VersionUtils
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

/**
 * Collects the common user properties and caches the user events to be tracked.
 */

open class AnalyticsService {
    private lateinit var appContext: Context
    private lateinit var brandId: String
    private var appId: String = ""
    private val userProperties = HashMap<String, Any?>()
    /**
     * Created without a capacity, so the queue is unbounded. An add that fails would land in
     * logUserEvent's catch block.
     */
    private val userEvents = LinkedBlockingQueue<AnalyticsEvent>()
    private var isAnalyticsEnabled = true
    private var sessionId: String = ""
        get() {
            // A new session id is generated on first use
            if (field.length == 0) {
                // The assignment goes through the default setter into the backing field, so every
                // later read returns this same id for the life of the instance.
                this.sessionId = UUID.randomUUID().toString()
            }
            return field
        }


    /**
     * @param applicationContext
     * @param brandId
     * @param appId
     */
    fun init(applicationContext: Context, brandId: String, appId: String) {
        this.appContext = applicationContext
        this.brandId = brandId
        this.appId = appId
        setUserProperties()
    }

    open fun logUserEvent(event: AnalyticsEvent?) {
        try {
            if (isAnalyticsEnabled && event != null) {
                // brandId is lateinit, so reading it before init or setBrandId would throw.
                // Assigning an empty string avoids that, and later events keep using it until
                // setBrandId supplies a non-empty id.
                if (!::brandId.isInitialized) {
                    LPLog.d(TAG, "logUserEvent: We don't have brandId yet. Use empty")
                    brandId = ""
                }
                val propArray = arrayOf(
                    EventProperty(LOG_TIME, AnalyticsUtils.getStartTime()),
                    EventProperty(BRAND_ID, brandId)
                )
                // The common properties come first. For example, an event with two properties
                // becomes four, with event_time and accountID at indexes 0 and 1. If the event
                // brings its own accountID, both entries are kept.
                val resultProps = propArray + event.eventProperties
                LPLog.d(
                    TAG,
                    "logUserEvent: Adding user event ${event.eventName} into the list."
                )
                // A new AnalyticsEvent is built from the merged array through the spread operator,
                // since the caller's event carries only its own properties.
                userEvents.add(
                    AnalyticsEvent(
                        event.eventName,
                        *resultProps
                    )
                )
                LPLog.d(
                    TAG,
                    "logUserEvent: Total events cached: ${userEvents.size}"
                )
            } else {
                LPLog.d(TAG, "logUserEvent: Analytics is disabled. Do not log event.")
            }
        } catch (e: Exception) {
            LPLog.w(TAG, "logUserEvent: Failed to log user event: ", e)
        }
    }

    /**
     * Maps the common shared properties ex: LiveEngage Brand ID, SDK Version, etc.
     */
    private fun setUserProperties() {
        try {
            // This must run after init's assignments, because brandAppId and the BRAND_ID entry
            // read brandId. If any put throws, the puts after it are skipped, but the entries
            // already stored remain.
            with(userProperties) {
                put(APP_ID, brandAppId)
                put(APP_VERSION, VersionUtils.getAppVersion(appContext))
                put(SDK_VERSION, "5.25.1")
                put(BRAND_ID, brandId)
                put(DEVICE_API, Build.VERSION.SDK_INT)
                put(DEVICE_LANGUAGE, Locale.getDefault().toString())
                put(DEVICE_REGION, Locale.getDefault().country)
                put(DEVICE_TIME_ZONE, TimeZone.getDefault().id)
                put(DEVICE_MAKE, Build.MANUFACTURER)
                put(DEVICE_MODEL, Build.MODEL)
                put(DEVICE_OS, DeviceUtils.osName)
                put(DEVICE_OS_VERSION, Build.VERSION.RELEASE)
                // Reading sessionId here creates the session id if none exists yet.
                put(SESSION_ID, sessionId)
            }
        } catch (e: Exception) {
            LPLog.w(
                TAG,
                "setUserProperties: Exception while mapping user properties.",
                e
            )
        }
    }

    /**
     * Returns the host app's ID
     *
     * @return Host app's ID
     */
    private val brandAppId: String
        private get() {
            // The preference fallback runs only when appId is empty and brandId is known. A
            // non-empty result is cached in appId, so it is fetched once. An empty result means
            // the next read tries again.
            if (appId.length == 0 && brandId.length > 0) {
                LPLog
                    .d(
                        TAG,
                        "getBrandAppId: Missing appId, trying to get it from shared preference."
                    )
                appId = PreferenceManager.getInstance().getStringValue("APP_ID_PREFERENCE_KEY", brandId, "")
            }
            return appId
        }

    /**
     * This is used to set brandId in case it's assigned after initialization
     * we only change it when its called with valid account
     * @param brandId
     */
    fun setBrandId(brandId: String?) {
        // Null or empty ids are ignored, so a known account id is never replaced by a blank one.
        if (brandId != null && brandId.length > 0) {
            this.brandId = brandId
        }
    }

    /**
     * This is used to set context in case it's assigned after initialization
     * we only change it when its called with valid context
     * @param appContext
     */
    fun setAppContext(appContext: Context?) {
        if (appContext != null) this.appContext = appContext
    }

    /**
     * Disabling only stops new events from being queued. Events already cached and the collected
     * properties stay as they are.
     */
    fun setIsAnalyticsEnabled(isEnabled: Boolean) {
        isAnalyticsEnabled = isEnabled
    }

    /**
     * These are the key names written into the property map and into each event's properties.
     */
    companion object {
        private const val TAG = "AnalyticsService"
        private const val LOG_TIME = "event_time"
        private const val BRAND_ID = "accountID"
        private const val APP_ID = "hostAppName"
        private const val APP_VERSION = "hostAppVersion"
        private const val SDK_VERSION = "sdkVersion"
        private const val DEVICE_API = "deviceApi"
        private const val DEVICE_LANGUAGE = "language"
        private const val DEVICE_REGION = "region"
        private const val DEVICE_SCRIPT = "deviceScript"
        private const val DEVICE_TIME_ZONE = "geoip.timezone"
        private const val DEVICE_MAKE = "deviceFamily"
        private const val DEVICE_MODEL = "deviceModel"
        private const val DEVICE_OS = "deviceOS"
        private const val DEVICE_OS_VERSION = "deviceOSVersion"
        private const val SESSION_ID = "sessionId"
    }
}
