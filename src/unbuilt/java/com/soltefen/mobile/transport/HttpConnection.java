/*
 * Builds HTTP connections with timeouts, user agent, optional keep-alive and challenge headers,
 * cookies and no-cache headers, then passes each to the SSL trust adapter, and uses them for GET
 * requests, reachability checks and POSTs of strings, bytes or JSON. Each request method opens a
 * connection through openConnection, adds extra and referrer headers, and writes or reads. It then
 * saves any Set-Cookie pairs into the shared SessionState, along with a token found in the body
 * for POSTs, and disconnects in a finally block. Bodies are read through readBody, which caps them
 * at maxResponseSize characters. A challenge key, once fetched from the settings, is cached in the
 * instance and reused by later POSTs.
 */
package com.soltefen.mobile.transport;

import android.util.Pair;

import com.soltefen.mobile.logging.LogFactory;
import com.soltefen.mobile.logging.Logger;
import com.soltefen.mobile.service.communication.SSLTrustAdapter;
import com.soltefen.mobile.exceptions.SecurityTrustException;
import com.soltefen.mobile.metrics.ExecutionMetrics;
import com.soltefen.mobile.utils.TextExtractor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Provides http connectivity to an endpoint allowing
 * get or post requests.
 */
public class HttpConnection implements HttpTransport {
    /**
     * Request method names compared against the method argument of openConnection; only POST
     * changes the connection, any other value leaves the default GET.
     */
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";
    public static final String COOKIE_HEADER = "Cookie";
    /**
     * Default cap used by the four-argument constructor: 1024 * 1024 = 1,048,576, which readBody
     * counts in characters rather than bytes.
     */
    public static final int MAX_PAYLOAD_BYTES = 1024 * 1024;
    public static final String SET_COOKIE_HEADER = "Set-Cookie";

    public static final Logger LOGGER = LogFactory.getLogger(HttpConnection.class);
    public final UrlFactory urlFactory;
    /**
     * Largest body length, in characters, that readBody accepts; one more character makes it
     * throw.
     */
    public final int maxResponseSize;

    public final ConnectionParams settings;
    public final SSLTrustAdapter sslAdapter;
    public final SessionState cookieStore;
    /**
     * Cached challenge key, filled from settings on the first openConnection call that reports a
     * challenge and finds one, then reused; while settings return null it stays null and settings
     * are asked again next time.
     */
    public String challengeKey;

    /**
     * Turns a URL string into a URL; a MalformedURLException from it makes openConnection return
     * null.
     */
    public interface UrlFactory {
        URL openUrl(String url) throws MalformedURLException;
    }

    public HttpConnection(SSLTrustAdapter sslAdapter, ConnectionParams settings, SessionState cookieStore, UrlFactory urlFactory) {
        this(sslAdapter, settings, cookieStore, urlFactory, MAX_PAYLOAD_BYTES);
    }

    /**
     * Disconnects only a non-null connection, so it can be called after a failed open.
     */
    public final void closeConnection(HttpURLConnection con) {
        if (con != null) {
            con.disconnect();
        }
    }

    public HttpConnection(SSLTrustAdapter sslAdapter, ConnectionParams settings, SessionState cookieStore, UrlFactory urlFactory, int maxResponseSize) {
        this.sslAdapter = sslAdapter;
        this.settings = settings;
        this.urlFactory = urlFactory;
        this.cookieStore = cookieStore;
        this.maxResponseSize = maxResponseSize;
    }

    /**
     * Returns a configured connection that has not yet sent anything, or null when the URL cannot
     * be opened. If a later step such as the trust adapter throws IOException, the connection is
     * returned as configured up to that step. Method values other than "POST" leave the default
     * GET.
     */
    public final HttpURLConnection openConnection(String urlStr,
                                              String method,
                                              boolean header,
                                              boolean reportChallenge,
                                              String cookie){
        HttpURLConnection con = null;
        // Only whether a cookie is present is logged, never its value.
        LOGGER.log('d',"Cookie %s", cookie != null ? "<hidden>" : null);
        try {
            URL url = urlFactory.openUrl(urlStr);
            con = (HttpURLConnection)url.openConnection();
            // The one timeout from settings bounds both connecting and each read.
            con.setConnectTimeout(settings.getConnectionTimeout());
            con.setReadTimeout(settings.getConnectionTimeout());
            con.setRequestProperty("User-Agent", settings.getUserAgent());

            if (header)con.setRequestProperty("Connection", "Keep-Alive");

            // Only the POST paths pass true, so GET and reachability requests never carry the
            // challenge header.
            if (reportChallenge) {
                if (challengeKey == null) {
                    challengeKey = settings.getChallengeKey();
                }
                if (challengeKey != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.log('i', "using challenge key %s", "<hidden>");
                    }
                    con.setRequestProperty("X-Glassbox-Challenge", challengeKey);
                }
            }

            if (HTTP_POST.equals(method)){
                con.setRequestMethod("POST");
                con.setDoOutput(true);
            }
            if (cookie != null) {
                con.setRequestProperty(COOKIE_HEADER, cookie);
            }

            // addRequestProperty appends rather than replaces, so both Cache-Control values are
            // sent.
            con.addRequestProperty("Cache-Control", "no-cache");
            con.addRequestProperty("Cache-Control", "max-age=0");

            sslAdapter.adapt(con);

        } catch (IOException e) {
            LOGGER.log('e',"Exception when trying to obtain URL connection for URL %s", e, urlStr);
        }
        return con;
    }

    /**
     * Adds X-Referrer-Cookie only when the context exists and returns a non-empty referrer cookie;
     * a null context or a null or empty value leaves the header unset.
     */
    public final void applyReferrerCookie(HttpURLConnection con, RequestContext referrerCookieContext) {
        String cookie = null;

        if (referrerCookieContext != null) {
            cookie = referrerCookieContext.getReferrerCookie();
        }

        if (cookie != null && cookie.length() > 0) {
            con.setRequestProperty("X-Referrer-Cookie", referrerCookieContext.getReferrerCookie());
        }
    }

    /** {@inheritDoc}*/
    @Override
    public ResponseResult get(String urlStr, RequestContext cookieContext, Map<String, String> additionalHeaders) {
        // Sends a GET and returns the status, the body, and the time spent waiting for the status
        // line, with payload length 0 and no token. Status stays -1 when no status arrived. A
        // certificate failure in the SSL layer leaves this method as a SecurityTrustException,
        // while other SSL errors are logged and the values gathered before them are returned.
        HttpURLConnection con = null;
        String responseMsg = null;
        int status = -1;
        long responseDuration = 0;
        try {
            con = openConnection(urlStr, HTTP_GET,false,false,cookieContext.value());
            // A URL that cannot be opened gives no connection and fails as unreachable.
            if (con == null) throw new IOException("No connection for URL " + urlStr);
            // Extra headers are applied before the referrer header here, so they cannot replace
            // X-Referrer-Cookie; post applies them in the opposite order.
            applyHeaders(con, additionalHeaders);
            applyReferrerCookie(con, cookieContext);
            // The timer covers only getResponseCode, which sends the request and waits for the
            // status, and not the reading of the body.
            long start = System.currentTimeMillis();
            status = con.getResponseCode();
            responseDuration = System.currentTimeMillis() - start;
            InputStream in = con.getInputStream();
            responseMsg = readBody(in);
            // GET responses always store cookies as transient, whatever the context says.
            storeCookies(con, true);
            LOGGER.log('d', "HTTP response = %d; HTTP message = %s , duartion = %s", status, responseMsg,responseDuration);
        }
        catch (SSLException sslex) {
            handleSslException(sslex);
        } catch (IOException ex) {
            // An error status read before the body failed is kept; only a request that got no
            // status at all is reported as unreachable.
            LOGGER.log('e',"Exception when trying to GET URL connection for URL %s", ex, urlStr);
            responseMsg = status == -1 ? "Network is unreachable" : responseMsg;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return new HttpResult(status,responseMsg,responseDuration,0L,null);
    }

    /**
     * True only for status 200; any other status, a URL that cannot be opened or an IOException
     * gives false. The body is never read.
     */
    @Override
    public boolean isReachable(String urlStr, RequestContext cookieContext) {
        int status;
        HttpURLConnection con = null;
        try {
            con = openConnection(urlStr, HTTP_GET,false,false,cookieContext.value());
            if (con == null) throw new IOException("No connection for URL " + urlStr);
            status = con.getResponseCode();
            return HttpURLConnection.HTTP_OK == status;
        } catch (IOException e) {
            LOGGER.log('e',"Exception when trying to obtain URL connection for URL %s", e, urlStr);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        // Reached only after an IOException or when the URL could not be opened.
        return false;
    }

    /**
     * A CertificateException cause is rethrown as SecurityTrustException carrying its message, so
     * certificate failures reach the caller as an exception; any other SSL error is only logged
     * and the caller goes on with its partial result.
     */
    public final void handleSslException(SSLException ex) {
        if (ex.getCause() instanceof CertificateException) {
            throw new SecurityTrustException(ex.getCause().getMessage());
        }
        LOGGER.log('e', "Security exception when trying to open URL connection", ex);
    }

    /**
     * Writes the bytes and then calls getResponseCode, which completes the request; the stream is
     * closed afterwards, and a close failure is only logged so the returned status stands.
     */
    public final int writeBytes(byte[] bytes, HttpURLConnection con) throws IOException  {
        DataOutputStream writer = null;
        try {
            writer = new DataOutputStream(con.getOutputStream());
            writer.write(bytes);
            return con.getResponseCode();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LOGGER.log('d', "Failed closing DataOutPutStream object", e);
                }
            }
        }
    }

    /**
     * Sends data, which must be a String or byte[]; any other type fails the cast, is caught below
     * and leaves status -1. The recorded time covers writing and waiting for the status. length is
     * the character count for a String and the byte count for a byte[], so "héllo" gives 5.
     * Metrics receive time and length even on failure, and both stay 0 when the failure came
     * before the write finished.
     */
    @Override
    public ResponseResult post(String urlStr, Object data, Map<String, String> additionalHeaders, RequestContext cookieContext, ExecutionMetrics metrics) {
        HttpURLConnection con = null;
        long length = 0;
        String respString = null;
        int status = -1;
        long time = 0;
        String newToken = null;
        try {
            con = openConnection(urlStr,HTTP_POST,true,true,cookieContext.value());

            // The referrer header is set before the extra headers, so an additional
            // X-Referrer-Cookie entry replaces it.
            applyReferrerCookie(con, cookieContext);
            applyHeaders(con, additionalHeaders);

            long startTime = System.currentTimeMillis();
            status = data instanceof String ? writeString((String)data,con) : writeBytes((byte[]) data, con);
            length = data instanceof String ? ((String)data).length() : ((byte[])data).length;
            time = System.currentTimeMillis() - startTime;
            // Cookies are stored before the body is read, so they are kept even if reading the
            // body fails or exceeds the size cap.
            storeCookies(con, cookieContext.isTransient());
            respString = readBody(con.getInputStream());
            newToken = extractToken(respString);
            LOGGER.log('d', "HTTP response = %d; package data %s; time %d", status, data, time);
        }catch (SSLException sslex) {
            handleSslException(sslex);
        } catch(Exception ex){
            LOGGER.log('e',"Exception when trying to POST data to URL %s",ex, urlStr);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        if (metrics !=null){
            metrics.setDuration(time);
            metrics.setPayloadSize(length);
        }
        return new HttpResult(status,respString,time,length,newToken);
    }

    /**
     * Returns true for status 200 or any status of 500 and above. Other statuses give false, as
     * does -1 when an exception stopped the request before a status came back. A token in the body
     * is saved to the session state but not returned.
     */
    @Override
    public boolean postJson(String urlStr, String json, RequestContext cookieContext) {
        HttpURLConnection con = null;
        int status = -1;
        try {
            con = openConnection(urlStr,HTTP_POST,true,true,cookieContext.value());
            applyReferrerCookie(con, cookieContext);
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            status = writeString(json,con);

            storeCookies(con, cookieContext.isTransient());
            String respString = readBody(con.getInputStream());
            extractToken(respString);

            LOGGER.log('d', "HTTP response = %d", status);
        }catch (SSLException sslex) {
            handleSslException(sslex);
        } catch(Exception ex){
            LOGGER.log('e',"Exception when trying to POST URL connection for url %s", ex, urlStr);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return HttpURLConnection.HTTP_OK == status || status >= HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    /**
     * Writes through an OutputStreamWriter in the platform default charset and flushes so all
     * buffered characters reach the connection before getResponseCode sends the request, then
     * returns that status.
     */
    public final int writeString(String str, HttpURLConnection con) throws IOException {
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(con.getOutputStream());
            writer.write(str);
            writer.flush();
            return con.getResponseCode();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LOGGER.log('d', "Failed closing OutputStreamWriter object", e);
                }
            }
        }
    }

    /**
     * Parses the Set-Cookie values into name/value pairs and saves them in one call, passing
     * isSaveTransient through unchanged. Nothing is saved when the headers are missing, the
     * Set-Cookie list is missing or empty, or every parsed name is empty. For example, "sid=abc;
     * Path=/" and "flag" give {sid=abc, flag=}.
     */
    public final void storeCookies(HttpURLConnection con, boolean isSaveTransient) {
        Map<String, List<String>> headerFields = con.getHeaderFields();
        if (headerFields == null){
            LOGGER.log('d',"Response headers are null, can't process");
            return;
        }

        List<String> cookies = headerFields.get(SET_COOKIE_HEADER);

        if( cookies == null || cookies.isEmpty()){
            LOGGER.log('d',"No cookie header set by reporting server");
            return;
        }

        Map<String,String> cookieHolder = new HashMap<>();
        for(String cookie : cookies) {
            // Only the leading name=value pair is the cookie; attributes such as Path or Expires
            // after the first ';' are not stored. A pair with no '=' is stored under its name
            // with an empty value. A later duplicate name overwrites an earlier one.
            String cookieSeg = cookie.split(";", 2)[0];
            String[] cookieKeyValue = cookieSeg.split("=", 2);
            if (cookieKeyValue.length == 2) {
                String key = cookieKeyValue[0].trim();
                String value = cookieKeyValue[1].trim();
                if (!key.isEmpty()) {
                    cookieHolder.put(key, value);
                }
            } else if (cookieKeyValue.length == 1) {
                String key = cookieKeyValue[0].trim();
                if (!key.isEmpty()) {
                    cookieHolder.put(key,"");
                }
            }
        }

        if(!cookieHolder.isEmpty()) {
            cookieStore.saveCookies(cookieHolder,isSaveTransient);
        }
    }

    /**
     * Looks for the marker "clse". When it is present and TextExtractor.extractBetween returns a
     * non-null value for that marker on both sides, that value is saved to the session state and
     * returned; otherwise the method returns null.
     */
    public final String extractToken(String resp) {
        if (resp != null && resp.contains("clse")) {
            String token = TextExtractor.extractBetween(resp, "clse", "clse");
            if(token != null){
                cookieStore.saveToken(token);
                return token;
            }
        }
        return null;
    }

    /**
     * Reads one character at a time in the default charset, counting characters, not bytes. With
     * maxResponseSize 3, a 3-character body is returned whole. A 4-character body makes the loop
     * read the fourth character, see size 4 > 3 and throw SecurityException, so nothing beyond the
     * cap plus one is read. The reader, and with it the stream, is closed in every case.
     */
    public final String readBody(InputStream stream) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            int value;

            long size = 0;
            while (size <= maxResponseSize && (value = reader.read()) != -1) {
                sb.append((char)value);
                ++size;

            }
            if (size > maxResponseSize) {
                throw new SecurityException("Response payload exceed sdk thresholds");
            }

            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Each entry replaces any earlier value for its key, so extra headers can override User-Agent,
     * Cache-Control or Content-Type set before; a null or empty map changes nothing.
     */
    public final void applyHeaders(HttpURLConnection con, Map<String, String> additionalHeaders) {
        if(additionalHeaders != null && additionalHeaders.size() > 0){
            for (Map.Entry<String, String> entry: additionalHeaders.entrySet()) {
                String key = entry.getKey();
                // Cookie entries are skipped so additional headers cannot replace the Cookie
                // header that openConnection set.
                if(COOKIE_HEADER.equals(key)) continue;
                String value = entry.getValue();
                con.setRequestProperty(key,value);
            }
        }
    }

    /**
     * True when the pair exists and at least one of its two results is non-null and successful.
     */
    public static boolean hasUsableResult(Pair<ResponseResult, ResponseResult> pair) {
        return pair != null && (isUsable(pair.first) || isUsable(pair.second));
    }

    public static boolean isUsable(ResponseResult result) {
        return result != null && result.isSuccessful();
    }
}
