/*
 * Posts a batch of JSON messages as one JSON array to the Loggos path on the given domain,
 * attaching the certificate pinning keys, and runs the request through HttpHandler. The outcome is
 * logged here and then forwarded to the optional Callback, whose error path gets back the messages
 * that were sent.
 */
package com.evdedex.infra.loggos

import android.net.Uri
import com.evdedex.infra.ICallback
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.network.http.HttpHandler
import com.evdedex.infra.network.http.body.LPJSONArrayBody
import com.evdedex.infra.network.http.request.HttpPostRequest
import com.evdedex.infra.otel.LPTraceType
import org.json.JSONArray
import org.json.JSONObject

open class LoggosUploader {

    open fun sendBulk(domain: String, messages: List<JSONObject>, certificates: List<String>, callback: Callback?) {
        // Returns without invoking the callback, so callers get no notification for an empty
        // batch.
        if (domain.isEmpty() || messages.isEmpty()) {
            LPLog.w(TAG, "Domain or Message is empty. Did not send log to Loggos.")
            return
        }
        val messagesJsonArray = JSONArray()
        for (msg in messages) {
            messagesJsonArray.put(msg)
        }

        val bulkUrl = LOGGOS_URL.format(domain)
        val url = Uri.parse(bulkUrl).buildUpon().appendQueryParameter(APP_NAME, MESSAGING_SDK).build()
        val request = HttpPostRequest(url.toString(), LPTraceType.HTTP_REQUEST)
        val body = LPJSONArrayBody(messagesJsonArray)
        request.setBody(body)
        request.setCertificatePinningKeys(certificates)
        request.setCallback(object : ICallback<String, Throwable> {
            override fun onSuccess(response: String) {
                LPLog.i(TAG, "Successfully uploaded report to Loggos.")
                // The raw response body is passed on as the logId.
                callback?.onSuccess(response)
            }

            override fun onError(exception: Throwable) {
                LPLog.w(TAG, "Error uploading report to Loggos.", exception)
                // The original message list is handed back so the caller knows which batch failed.
                callback?.onError(messages, exception)
            }
        })

        HttpHandler.execute(request)
    }

    /**
     * messages is nullable because Loggos reports a missing init with null before anything is
     * built.
     */
    interface Callback {
        fun onSuccess(logId: String)
        fun onError(messages: List<JSONObject>?, exception: Throwable)
    }

    companion object {
        private const val APP_NAME = "appName"
        private const val MESSAGING_SDK = "messaging_SDK_Android"
        private const val TAG = "LoggosUploader"
        private const val LOGGOS_URL = "https://%s/api/loggos/log/"
    }
}
