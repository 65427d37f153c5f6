/*
 * Keeps one shared OkHttpClient and replaces it with a rebuilt copy when callers add interceptors
 * or pass a different set of pinned keys, so later requests and web sockets use the newest
 * configuration. Each public method is synchronized on the object, so reassigning _okHttpClient
 * and reading it never interleave. newBuilder copies the current settings, so the timeouts, ping
 * interval and interceptor from buildNewClient carry over into every rebuilt client.
 */
package com.evdedex.infra.network.http.client

import com.dynatrace.android.callback.OkCallback
import com.evdedex.infra.log.LPLog
import java.util.concurrent.TimeUnit
import okhttp3.Callback
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * This class is used to create a singleton instance of OkHttpClient.
 * It is used to create a single instance of OkHttpClient throughout the application.
 */
internal object OkHttpClientHolder {

    private const val TAG = "OkHttpClientHolder"

    private const val CONNECT_TIMEOUT_IN_MINUTES = 1L
    private const val WRITE_TIMEOUT_IN_MINUTES = 1L
    private const val READ_TIMEOUT_IN_MINUTES = 1L
    private const val PERIODIC_PING_TIME = 20000L

    /**
     * Built when the object is first used; later methods only replace it and never set it to null.
     */
    private var _okHttpClient: OkHttpClient = buildNewClient()

    @Synchronized
    @JvmStatic
    fun setInterceptors(interceptors: List<Interceptor>) {
        val currentInterceptors = _okHttpClient.interceptors

        // A subset of the current interceptors, including an empty list, skips the rebuild;
        // otherwise only interceptors not yet present are appended, so none is added twice.
        if (currentInterceptors.containsAll(interceptors)) {
            LPLog.d(TAG, "Interceptors are the same. Skipping building new client.")
            return
        }

        val clientBuilder = _okHttpClient.newBuilder()

        // Add the new interceptors to the client builder
        interceptors
            .filterNot { currentInterceptors.contains(it) }
            .forEach { clientBuilder.addInterceptor(it) }

        // Build the new client
        _okHttpClient = clientBuilder.build()
    }

    @Synchronized
    @JvmStatic
    fun proceed(request: Request, keyPairs: List<String>, callback: Callback) {
        val certificatePinner = CertificatePinner.Builder()
            .apply {
                keyPairs.forEach { pair ->
                    // Each entry is "hostname;key"
                    val parts = pair.split(";")
                    // "host;key" splits into two parts and is pinned, while "host" or "a;b;c"
                    // gives one or three parts and is skipped without notice.
                    if (parts.size == 2) {
                        add(parts[0], parts[1])
                    }
                }
            }
            .build()

        // Comparing pin sets means repeated calls with the same keys reuse the client; an empty
        // keyPairs list against a client that has pins rebuilds it with no pinning.
        val shouldBuildNewClient = _okHttpClient.certificatePinner.pins != certificatePinner.pins
        if (shouldBuildNewClient) _okHttpClient = _okHttpClient.newBuilder()
            .certificatePinner(certificatePinner)
            .build()
        else LPLog.d(TAG, "Pinning keys are the same. Skipping building new client.")

        OkCallback.enqueue(_okHttpClient.newCall(request), callback)
    }

    @Synchronized
    @JvmStatic
    fun cancelAllRequests() = _okHttpClient.dispatcher.cancelAll()

    @Synchronized
    @JvmStatic
    fun newSocket(request: Request, listener: WebSocketListener): WebSocket =
        _okHttpClient.newWebSocket(request, listener)

    private fun buildNewClient(): OkHttpClient = OkHttpClient
        .Builder()
        .addInterceptor(TimeoutInterceptor())
        .pingInterval(PERIODIC_PING_TIME, TimeUnit.MILLISECONDS)
        .connectTimeout(CONNECT_TIMEOUT_IN_MINUTES, TimeUnit.MINUTES)
        .readTimeout(READ_TIMEOUT_IN_MINUTES, TimeUnit.MINUTES)
        .writeTimeout(WRITE_TIMEOUT_IN_MINUTES, TimeUnit.MINUTES)
        .followRedirects(true)
        .build()
}
