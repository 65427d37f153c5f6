/*
 * Fetches an engagement's configuration from a domain held in the params cache, stores its
 * language code, and then either starts a window-configuration request or clears the brand's
 * stored welcome message. execute builds the URL, sends an asynchronous GET through HttpHandler,
 * and passes the body to parseAcCdnResponse on success; errors are only logged. The cache is taken
 * from the monitoring singleton at construction and can be swapped through setParamsCache before
 * execute, because the URL and the brand id are read from it only when used.
 */
package com.evdedex.monitoring.requests

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import com.evdedex.infra.ICallback
import com.evdedex.infra.errors.ErrorCode
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.network.http.HttpHandler
import com.evdedex.infra.network.http.request.HttpGetRequest
import com.evdedex.infra.otel.LPTraceType
import com.evdedex.infra.utils.LocaleUtils
import com.evdedex.monitoring.Command
import com.evdedex.monitoring.MonitoringFactory
import com.evdedex.monitoring.cache.MonitoringParamsCache
import com.evdedex.monitoring.model.ModelKeyNames
import org.json.JSONObject

internal class AcCdnRequest(val campaignId: String?, val engagementId: String?, val engagementRevision: String?) : Command {
    private var mParamsCache : MonitoringParamsCache? = MonitoringFactory.getMonitoring().paramsCache

    companion object {
        private const val TAG = "ACCDNRequest"
        private const val ACCDN_URL = "https://%1\$s/api/account/%2\$s/configuration/le-campaigns" +
                "/campaigns/%3\$s/engagements/%4\$s/revision/%5\$s"
    }

    override fun execute() {
        val requestUrl = getRequestUrl()
        LPLog.d(TAG, "acCdn request url: $requestUrl")
        val httpRequest =  HttpGetRequest(requestUrl, LPTraceType.ACCDN_ENGAGEMENT_REQ)
        httpRequest.setCallback(object : ICallback<String, Exception> {
            override fun onSuccess(response: String) {
                LPLog.d(TAG, "AcCdn response: $response")
                parseAcCdnResponse(response)
            }

            override fun onError(exception: Exception) {
                LPLog.e(TAG, ErrorCode.ERR_00000050, "Failed to get engagement language.", exception)
            }
        })

        HttpHandler.execute(httpRequest)
    }

    @VisibleForTesting
    fun parseAcCdnResponse(acCdnResponse: String) {
        try {
            val acCdnJson = JSONObject(acCdnResponse)

            // getString throws when the language key is missing, so the catch below logs and
            // neither the window request nor the clearing step runs.
            val langCode = acCdnJson.getString(ModelKeyNames.LANGUAGE)
            LocaleUtils.getInstance().engagementLanguageCode = langCode

            // optString yields "" for a missing key, so an absent and an empty window id both take
            // the clearing branch.
            val windowId = acCdnJson.optString(ModelKeyNames.WINDOW_ID)
            if (windowId.isNotEmpty()) {
                getConfiguredWelcomeMessage(windowId)
            } else {
                // No window configured: clear any stored welcome message for this brand
                mParamsCache?.brandId?.let { brandId ->
                    MonitoringFactory.getMonitoring().welcomeMessageMap.put(brandId, null)
                }
            }
        } catch (e: Exception) {
            LPLog.e(TAG, ErrorCode.ERR_00000051, "Failed to parse engagement language.", e)
        }
    }

    private fun getConfiguredWelcomeMessage(windowId: String) {
        val getWelcomeMessageRequest = GetWelcomeMessageRequest(windowId)
        getWelcomeMessageRequest.execute()
    }

    @VisibleForTesting
    fun getRequestUrl(): String? {
        val acCdnUrl = mParamsCache?.acCdnDomain

        // String.format writes a null argument as the text "null".
        return String.format(ACCDN_URL, acCdnUrl, mParamsCache?.brandId, campaignId, engagementId, engagementRevision)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun setParamsCache(paramsCache: MonitoringParamsCache) {
        mParamsCache = paramsCache
    }
}
