/*
 * Sends a batch of JSON events to an account's events endpoint as one authorized POST through
 * HttpHandler, and passes the result on to the optional callback. Nothing is sent when messages is
 * null or empty or domain is null or empty; a warning is logged instead.
 */
package com.evdedex.infra.network.http.requests

import com.evdedex.infra.Command
import com.evdedex.infra.ICallback
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.network.http.HttpHandler
import com.evdedex.infra.network.http.body.LPJSONArrayBody
import com.evdedex.infra.network.http.request.HttpPostRequest
import com.evdedex.infra.otel.LPTraceType
import org.json.JSONArray
import org.json.JSONObject

/**
 * This request handles sending an event to Evdedex's event manager.
 */
internal class EventManagerRequest(
    val domain: String?,
    val accountId: String,
    val token: String,
    val messages: List<JSONObject>?,
    val certificates: List<String>?,
    val callback: ICallback<String, Exception>?
) : Command {
    companion object {
        private const val TAG = "EventManagerRequest"

        private const val EVENT_MANAGER_URL = "https://%s/api/account/%s/events"
    }

    override fun execute() {
        // takeIf yields null if either check fails, which sends control to the warning after the
        // elvis operator.
        messages?.takeIf { it.isNotEmpty() && !domain.isNullOrEmpty() }?.let { messages ->
            JSONArray().apply { messages.forEach { put(it) } }.let { jsonArray ->
                LPLog.d(TAG, "sending event(s): $jsonArray")

                val url = String.format(EVENT_MANAGER_URL, domain, accountId)
                val request = HttpPostRequest(url, type = LPTraceType.HTTP_REQUEST).apply {
                    addHeader("Authorization", "Bearer $token")
                    setBody(LPJSONArrayBody(jsonArray))
                    // certificates is passed on unchanged, including when it is null.
                    setCertificatePinningKeys(certificates)
                    // The wrapper logs the outcome before forwarding it, so a null callback still
                    // leaves a log line.
                    setCallback(object : ICallback<String, Exception> {
                        override fun onSuccess(response: String) {
                            LPLog.i(TAG, "Successfully uploaded report to event manager.")
                            callback?.onSuccess(response)
                        }

                        override fun onError(exception: Exception) {
                            LPLog.i(TAG, "Error uploading report to event manager.", exception)
                            callback?.onError(exception)
                        }
                    })
                }
                HttpHandler.execute(request)
            }
        } ?: LPLog.w(TAG, "Domain or Message is empty. Did not send log to event manager.")
    }
}
