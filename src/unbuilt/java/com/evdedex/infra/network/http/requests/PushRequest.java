/*
 * Registers or unregisters a device with a push service by posting a JSON body over HTTP with
 * certificate pinning. execute builds the body from the constructor fields, picks the trace type
 * from isRegisterRequest, logs a copy without the jwt, and hands the request to HttpHandler. The
 * HTTP result goes to handleResponse, which treats only a response containing a non-empty pnToken
 * as success; every other outcome flows through handleError. Both report to mCallback, so
 * setCallback has to be called before execute for the caller to learn the result.
 */
package com.evdedex.infra.network.http.requests;

import android.text.TextUtils;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;
import com.evdedex.infra.log.LPLog;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.body.LPJSONObjectBody;
import com.evdedex.infra.network.http.request.HttpPostRequest;
import com.evdedex.infra.otel.LPTraceType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRequest implements Command {

    private static final String TAG = "PushRequest";

    private static final String KEY_REGISTRATION_ID = "pnToken";

    private static final String KEY_DEVICE_ID = "deviceId";

    private static final String KEY_TOKEN_ID = "jwt";

    private static final String KEY_AUTH_TYPE = "authType";

    private static final String KEY_OUTBOUND_MESSAGING_SUPPORT = "outboundMessagingSupport";

    private static final String KEY_OUTBOUND_MESSAGING_RICH_CONTENT = "outboundMessagingRichContent";

    /**
     * Package-visible so other request classes in this package can use the same body keys.
     */
    static final String KEY_APP_ID = "appId";

    static final String KEY_USER_ID = "lpid";

    static final String KEY_PLATFORM = "platform";

    private String mPusherURL;

    /**
     * Sent as deviceId in every body; no constructor argument or setter changes it.
     */
    private String mDeviceId = "12345678";
   
    private String mGcmRegistrationId;

    private String mTokenId;

    private List<String> mCertificates;

    private boolean mIsRegisterRequest;

    protected ICallback<Void, Exception> mCallback;

    String mUserId;

    String mAppId;

    String userAuthType;

    String mPlatform;

    public PushRequest(String pusherURL, String userId, String appId, String gcmRegistrationId, String tokenId, String platform, String userAuthType, List<String> certificates, boolean isRegisterRequest) {
        mPusherURL = pusherURL;
        mGcmRegistrationId = gcmRegistrationId;
        mUserId = userId;
        mAppId = appId;
        mTokenId = tokenId;
        mPlatform = platform;
        this.userAuthType = userAuthType;
        this.mCertificates = certificates;
        this.mIsRegisterRequest = isRegisterRequest;
    }

    /**
     * Returns this so it can be chained with setCallback before execute.
     */
    public PushRequest setAppId(String appId) {
        this.mAppId = appId;
        return this;
    }

    public PushRequest setCallback(ICallback<Void, Exception> callback) {
        this.mCallback = callback;
        return this;
    }

    @Override
    public void execute() {
        // getBody builds a fresh object on each call, so the sent body and the logged copy below
        // are separate instances.
        JSONObject pusherJson = getBody();


        LPTraceType lpTraceType = mIsRegisterRequest ?
                LPTraceType.PUSHER_REGISTER_REQ :
                LPTraceType.PUSHER_UNREGISTER_REQ;
        HttpPostRequest httpRequest = new HttpPostRequest(mPusherURL, lpTraceType);
        LPJSONObjectBody bodyObj = new LPJSONObjectBody(pusherJson);
        httpRequest.setBody(bodyObj);
        httpRequest.setCertificatePinningKeys(this.mCertificates);

        // send pusher HTTP request
        LPLog.INSTANCE.i(TAG, "Pusher url " + mPusherURL);
        // the auth token is left out of the logged body
        JSONObject loggedJson = getBody();
        // Only the logged copy loses the jwt; the request body keeps it.
        loggedJson.remove(KEY_TOKEN_ID);
        LPLog.INSTANCE.d(TAG, "pusherJson " +  loggedJson.toString());
        LPLog.INSTANCE.d(TAG, "pusherJson body " +  new LPJSONObjectBody(loggedJson).toString());

        // Both outcomes are passed to the public handlers, so subclasses or tests can drive them
        // directly.
        httpRequest.setCallback(new ICallback<String, Exception>() {
            @Override
            public void onSuccess(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(Exception e) {
                handleError(e);
            }
        });
        HttpHandler.execute(httpRequest);
    }

    public void handleResponse(String response) {
        // TextUtils.isEmpty treats null and "" alike, so both end in "Empty response!".
        if (!TextUtils.isEmpty(response)) {

            try {
                JSONObject responseJson = new JSONObject(response);
                // Success needs a non-empty pnToken: {"pnToken":"x"} succeeds, {"message":"bad"}
                // fails with "bad", and {} fails with "Empty register pusher response {}".
                if (TextUtils.isEmpty(responseJson.optString(KEY_REGISTRATION_ID))) {
                    String responseMessage = responseJson.optString("message");
                    if (!TextUtils.isEmpty(responseMessage)) {
                        handleError(new Exception(responseMessage));
                    } else {
                        handleError(new Exception("Empty register pusher response " + response));
                    }
                } else {
                    LPLog.INSTANCE.d(TAG, "onSuccess " + response);
                    if (mCallback != null) {
                        mCallback.onSuccess(null);
                    }
                }
            } catch (JSONException e) {
                // A body that is not JSON, such as "oops", becomes the error message itself.
                handleError(new Exception(response));
            }
        } else {
            handleError(new Exception("Empty response!"));
        }
    }

    public void handleError(Exception e) {
        // A non-null error is logged and wrapped as the cause; without a callback the result is
        // only logged.
        if (e != null) {
            LPLog.INSTANCE.d(TAG, "onError ", e);
            if (mCallback != null) {
                mCallback.onError(new Exception("Failed to register to pusher. response message = ", e));
            }
        } else if (mCallback != null) {
            mCallback.onError(new Exception("Failed to register to pusher."));
        }
    }

    /**
     * Protected so subclasses can change the body; execute uses it for both the sent and the
     * logged JSON.
     */
    protected JSONObject getBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With the platform JSONObject, putting a null value removes the key, so null
            // constructor arguments leave their fields out of the body.
            jsonObject.put(KEY_APP_ID, mAppId);
            jsonObject.put(KEY_USER_ID, mUserId);
            jsonObject.put(KEY_PLATFORM, mPlatform);
            jsonObject.put(KEY_REGISTRATION_ID, mGcmRegistrationId);
            jsonObject.put(KEY_DEVICE_ID, mDeviceId);
            jsonObject.put(KEY_TOKEN_ID, mTokenId);
            jsonObject.put(KEY_AUTH_TYPE, userAuthType);
            // Both outbound messaging flags are always sent as true.
            jsonObject.put(KEY_OUTBOUND_MESSAGING_SUPPORT, true);
            jsonObject.put(KEY_OUTBOUND_MESSAGING_RICH_CONTENT, true);
        } catch (JSONException e) {
            // consume
        }

        return jsonObject;
    }
}
