/*
 * Downloads an engagement window configuration and stores the welcome message it describes under
 * the brand id in the monitoring singleton's map. execute builds the URL from the cached domain,
 * brand id and window id, sends an asynchronous GET, and hands a successful body to
 * parseWindowConfigResponse. That method walks json → welcomeMessage and converts the object
 * through parseWelcomeMessageFromJson; request and parse failures are only logged. A null result
 * is stored as well, so a disabled or absent welcome message replaces an earlier entry for the
 * brand.
 */
package com.evdedex.monitoring.requests

import androidx.annotation.VisibleForTesting
import com.evdedex.infra.ICallback
import com.evdedex.infra.errors.ErrorCode
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.model.LPWelcomeMessage
import com.evdedex.infra.network.http.HttpHandler
import com.evdedex.infra.network.http.request.HttpGetRequest
import com.evdedex.infra.otel.LPTraceType
import com.evdedex.monitoring.Command
import com.evdedex.monitoring.MonitoringFactory
import com.evdedex.monitoring.cache.MonitoringParamsCache
import com.evdedex.monitoring.ccuiConfig.toMessageOptions
import org.json.JSONObject

internal class GetWelcomeMessageRequest(private val windowId: String) : Command {

    /**
     * Read once at construction; there is no setter here, so the URL and the storage key come from
     * the singleton's cache at creation time.
     */
    private var mParamsCache : MonitoringParamsCache? = MonitoringFactory.getMonitoring().paramsCache

    companion object {
        private const val TAG = "GetWelcomeMessageRequest"
        private const val WINDOW_CONFIG_URL = "https://%1\$s/api/account/%2\$s/configuration/" +
                "engagement-window/window-confs/%3\$s?v=1.0"
        private const val JSON_KEY = "json"
        private const val WELCOME_MESSAGE_KEY = "welcomeMessage"
        private const val TEXT_KEY = "text"
        private const val IS_ENABLE_KEY = "isEnabled"
        private const val WHEN_TO_PRESENT_KEY = "whenToPresent"
        private const val FREQUENCY_EVERY_TIME_VALUE = "EVERY_TIME"
        private const val QUICK_REPLIES_KEY = "quickReplies"
    }

    override fun execute() {
        val requestUrl = getRequestUrl()
        LPLog.d(TAG, "windowConfig request url: $requestUrl")
        val httpRequest =  HttpGetRequest(requestUrl, LPTraceType.ACCDN_WINDOW_CONFIG_REQ)
        httpRequest.setCallback(object : ICallback<String, Exception> {
            override fun onSuccess(response: String) {
                LPLog.d(TAG, "windowConfUrl response: $response")
                parseWindowConfigResponse(response)
            }

            override fun onError(exception: Exception) {
                LPLog.e(TAG, ErrorCode.ERR_0000016E, "Failed to get windowConf welcome message.", exception)
            }
        })

        HttpHandler.execute(httpRequest)
    }

    @VisibleForTesting
    private fun parseWindowConfigResponse(windowConfigResponse: String?) {
        try {
            // optJSONObject returns null for a missing or non-object value, so a missing "json" or
            // "welcomeMessage" yields a null message instead of an exception; body text that is
            // not a JSON object throws and is caught below.
            val windowConfigJson = JSONObject(windowConfigResponse)?.optJSONObject(JSON_KEY)
            val welcomeMessageJson = windowConfigJson?.optJSONObject(WELCOME_MESSAGE_KEY)
            LPLog.d(TAG, "welcomeMessage: ${welcomeMessageJson?.toString()}")
            val welcomeMessage = welcomeMessageJson?.let { parseWelcomeMessageFromJson(it) }
            // The entry is written only when a brand id is known, and a null message is written
            // too, overwriting what was there.
            if(mParamsCache?.brandId != null){
                MonitoringFactory.getMonitoring().welcomeMessageMap?.put(mParamsCache?.brandId!!, welcomeMessage)
                LPLog.d(TAG, "Stored welcome message ($welcomeMessage) from ccui")
            }

        } catch (e: Exception) {
            LPLog.e(TAG, ErrorCode.ERR_0000016F, "Failed to parse configured welcome message.", e)
        }
    }

    private fun parseWelcomeMessageFromJson(wmJson: JSONObject) : LPWelcomeMessage? {
        // optBoolean defaults to false, so a missing or non-boolean flag makes the message
        // disabled and null.
        val isEnabled = wmJson.optBoolean(IS_ENABLE_KEY)
        if(!isEnabled) return null
        val text = wmJson.optString(TEXT_KEY)
        val welcomeMessage = LPWelcomeMessage(text)
        // Only the exact value "EVERY_TIME" selects every conversation; any other value, including
        // a missing key, means first conversation only.
        wmJson.optString(WHEN_TO_PRESENT_KEY, "").also { whenToPresent ->
            if(whenToPresent == FREQUENCY_EVERY_TIME_VALUE){
                welcomeMessage.messageFrequency = LPWelcomeMessage.MessageFrequency.EVERY_CONVERSATION
            } else {
                welcomeMessage.messageFrequency = LPWelcomeMessage.MessageFrequency.FIRST_TIME_CONVERSATION
            }
        }

        // A missing array and a null conversion both end as an empty list, so this method always
        // sets messageOptions.
        wmJson.optJSONArray(QUICK_REPLIES_KEY)?.also {
            welcomeMessage.messageOptions = it.toMessageOptions() ?: emptyList()
        } ?: run {
            welcomeMessage.messageOptions = emptyList()
        }
        return welcomeMessage
    }

    private fun getRequestUrl() =  String.format(WINDOW_CONFIG_URL,
        mParamsCache?.acCdnDomain,
        mParamsCache?.brandId,
        windowId)

}
