/*
 * Builds the JSON objects sent to Loggos: one per log line for log reports, and one per analytics
 * event that merges user properties with the event's name and properties. Keys and fixed values
 * come from the companion constants, and the accountId given at construction is stamped only on
 * log-line messages. convertToJson and parseAnalyticsEvent catch serialization errors, log them
 * and return whatever was filled so far.
 */
package com.evdedex.infra.loggos

import com.evdedex.infra.analytics.AnalyticsEvent
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.log.LogLine
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class LoggosMessageFactory(private val accountId: String) {
    /**
     * Convert the Log Line to a Loggos message in the desired format for backend Loggos.
     */
    fun convertToJson(logLine: LogLine): JSONObject {
        val loggosMessage = JSONObject()
        try {
            loggosMessage.put(LOGGOS_CONTEXT, LOGGOS_ANDROID_CONTEXT)
            loggosMessage.put(SDK_VERSION, "5.21.0")
            loggosMessage.put(ACCOUNT_ID, accountId)
            // A new formatter per call, using the default time zone; Locale.ENGLISH keeps the
            // digits and layout fixed whatever the device locale, with a comma before the
            // milliseconds.
            loggosMessage.put(TIME, SimpleDateFormat(TIMESTAMP_FORMAT, Locale.ENGLISH).format(logLine.time))
            loggosMessage.put(FILENAME, logLine.tag)
            loggosMessage.put(LOG_LEVEL, logLine.level.apiName)
            loggosMessage.put(TITLE, logLine.message)
            // The title holds the bare message, while msg holds the LogLine's full string form.
            loggosMessage.put(MESSAGE, logLine.toString())
            // A fresh random id per message, so identical log lines still get distinct ids.
            loggosMessage.put(UUID, java.util.UUID.randomUUID().toString())
        } catch (e: JSONException) {
            LPLog.w(TAG, "Exception when serializing Logs to LoggosMessages", e)
        }
        return loggosMessage
    }

    fun parseAnalyticsData(userProperties: HashMap<String, Any>, analyticsEvent: AnalyticsEvent): JSONObject {
        // A null or empty error gives "info"; any other text gives "error" and is also copied into
        // error_message.
        val logLevel = if (analyticsEvent.error.isNullOrEmpty()) INFO else ERROR
        val loggosMessage = JSONObject().apply {
            put(LOGGOS_CONTEXT, LOGGOS_ANDROID_CONTEXT)
            if (!analyticsEvent.error.isNullOrEmpty()) {
                put(ERROR_MESSAGE, analyticsEvent.error)
            }
            put(LOG_LEVEL, logLevel)

            // Add user data to the report
            for ((propertyName, propertyValue) in userProperties) {
                put(propertyName, propertyValue)
            }
        }

        val eventProperties = parseAnalyticsEvent(analyticsEvent)
        loggosMessage.put(EVENT, analyticsEvent.eventName)
        loggosMessage.put(EVENT_PROPERTIES, eventProperties)
        return loggosMessage
    }

    /**
     * Produces {event_name, properties:[{name, value}, ...]}; if an exception stops the loop,
     * event_name is kept and the properties array is left out.
     */
    private fun parseAnalyticsEvent(analyticsEvent: AnalyticsEvent): JSONObject {
        val eventObject = JSONObject()

        try {
            val propertiesArr = JSONArray()
            eventObject.put(EVENT_NAME, analyticsEvent.eventName)

            for (property in analyticsEvent.eventProperties) {
                val propertyObject = JSONObject()
                propertyObject.put(PROPERTY_NAME, property.propertyName)
                propertyObject.put(PROPERTY_VALUE, property.propertyValue)
                propertiesArr.put(propertyObject)
            }

            eventObject.put(PROPERTIES, propertiesArr)
        } catch (e: Exception) {
            LPLog.w(TAG, "Exception when serializing LPEvents to LoggosMessages", e)
        }

        return eventObject
    }

    companion object {
        private const val TAG = "LoggosMessage"
        private const val LOGGOS_CONTEXT = "context"
        private const val LOGGOS_ANDROID_CONTEXT = "AndroidSdk"
        private const val SDK_VERSION = "integrationVersion"
        private const val ACCOUNT_ID = "accountId"
        private const val TIME = "time"
        private const val TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS"
        private const val FILENAME = "filename"
        private const val LOG_LEVEL = "logLevel"
        private const val TITLE = "title"
        private const val MESSAGE = "msg"
        private const val UUID = "uid"
        private const val EVENT = "event"
        private const val EVENT_PROPERTIES = "event_properties"
        private const val ERROR_MESSAGE = "error_message"
        private const val PROPERTIES = "properties"
        private const val PROPERTY_NAME = "name"
        private const val PROPERTY_VALUE = "value"
        private const val ERROR = "error"
        private const val INFO = "info"
        private const val EVENT_NAME = "event_name"
    }
}
