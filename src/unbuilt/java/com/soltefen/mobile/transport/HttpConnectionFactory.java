/*
 * Creates HttpConnection transports for a fixed base URL, session state and stores, choosing on
 * each call between a default trust adapter and a pinning adapter. Each createConnection call
 * builds new ConnectionParams and a new HttpConnection, so a cached challenge key is never shared
 * between transports. They do share URL_OPENER and the same SessionState.
 */
package com.soltefen.mobile.transport;

import android.content.Context;

import com.soltefen.mobile.service.communication.SSLTrustAdapter;
import com.soltefen.mobile.storage.ConfigProvider;
import com.soltefen.mobile.storage.StorageProvider;
import com.soltefen.mobile.utils.ObjectUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class HttpConnectionFactory implements TransportFactory {

    /**
     * Opens URLs with plain new URL(url) and keeps no state, so this one shared instance serves
     * every transport.
     */
    public static final HttpConnection.UrlFactory URL_OPENER = new HttpConnection.UrlFactory() {
        @Override
        public URL openUrl(String url) throws MalformedURLException {
            return new URL(url);
        }
    };
    public final Context context;
    public final SessionState settings;
    public final String baseUrl;
    public final ConfigProvider sessionStore;
    public final StorageProvider deviceStore;

    public HttpConnectionFactory(final String baseUrl, SessionState settings, Context context,ConfigProvider sessionStore,StorageProvider deviceStore) {
        this.baseUrl = baseUrl;
        this.settings = settings;
        this.context = context;
        this.sessionStore = sessionStore;
        this.deviceStore = deviceStore;
    }

    /**
     * Uses DefaultTrustAdapter only when ObjectUtils.isEmpty holds for both the pin list and the
     * certificate list; if either has entries, PinnedTrustAdapter receives both lists. The
     * response cap is always MAX_PAYLOAD_BYTES.
     */
    @Override
    public HttpTransport createConnection(int connectionTimeout, List<String> pinnedSha256Keys, List<byte[]> trustedCertificates) {
        ConnectionParams connectionParams = new ConnectionParams(baseUrl, connectionTimeout,sessionStore);
        SSLTrustAdapter sslTrustAdapter = ObjectUtils.isEmpty(pinnedSha256Keys) && ObjectUtils.isEmpty(trustedCertificates) ? new DefaultTrustAdapter(deviceStore) : new PinnedTrustAdapter(context, pinnedSha256Keys, trustedCertificates);
        return new HttpConnection(sslTrustAdapter, connectionParams, settings, URL_OPENER, HttpConnection.MAX_PAYLOAD_BYTES);
    }

}
