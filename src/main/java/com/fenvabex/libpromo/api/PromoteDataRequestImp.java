/*
 * Fetches promotion ad data over HTTP and turns the server's JSON envelope into a bean of the
 * class given to the constructor, which Jackson uses for the mapping. It also sends a query-string
 * GET saying the promote pop was not shown, whose result is only logged. requestPromoteAd posts
 * the caller's text as the body and expects an object with act, msg and data. An act of 1 with
 * non-empty data is mapped to a bean and passed to onSuccess, empty data gives onSuccess(null),
 * and any other outcome reaches onFailed.
 */
package com.fenvabex.libpromo.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvabex.auid.AuidManager;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoteDataRequestImp<T> {

    private static final String PROMOTE_TAG = "PromoteAd";

    /**
     * Application context taken from the activity, so this object does not keep the activity
     * itself alive.
     */
    private Context mContext;
    private String channel;
    private Class<T> beanClass;

    public PromoteDataRequestImp(Activity activity, Class<T> clazz) {
        mContext = activity.getApplicationContext();
        channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        beanClass = clazz;
    }

    /**
     * Returns the id only once AuidManager reports it initialized; before that the result is an
     * empty string rather than null.
     */
    public String getAuid() {
        if (AuidManager.INSTANCE.isUniqueIdInitialized()) {
            return AuidManager.INSTANCE.getUniqueIdInfo().getId();
        }

        return "";
    }

    /**
     * Reports that the promote pop was not shown.
     *
     * @param url       request url
     * @param channel   game channel
     * @param appId     app id
     * @param udid      device id
     */
    public void requestPromoteNotShowPop(String url, String channel, String appId, String udid) {
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addUrlParams("channel", channel)
                .addUrlParams("appId", appId)
                .addUrlParams("udid", udid)
                .build();
        // The caller gets no result; success and failure are only logged.
        HttpUtils.getInstance().get(PROMOTE_TAG, url, request, new StringCallback() {

            @Override
            public void onFailure(Throwable e) {
                Log.d(PROMOTE_TAG, "submit Promote not show pop failed\uff1a" + e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Log.d(PROMOTE_TAG, "submit Promote not show pop success");
            }
        });
    }

    public void requestPromoteAd(String url, String requestParams, final PromoteRequestCallback<T> callback) {
        Log.d(PROMOTE_TAG, "Promote ad request start.");
        if (PromoteSDK.isDebug()) {
            Log.d(PROMOTE_TAG, "request params:\n " + requestParams);
        }
        // requestParams is sent as the body exactly as given, so the caller must already have
        // serialized it.
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addBodyParams(requestParams)
                .build();
        HttpUtils.getInstance().post(PROMOTE_TAG, url, request, new StringCallback() {
            @Override
            public void onFailure(Throwable e) {
                // The message is always the same; the exception itself is logged only in debug
                // mode.
                callback.onFailed("Http error or interval error. ");
                if (PromoteSDK.isDebug()) {
                    Log.w(PROMOTE_TAG, e);
                }
            }

            @Override
            public void onSuccess(String response) {
                // A null or empty body counts as a failure, not as an empty success.
                if (TextUtils.isEmpty(response)) {
                    callback.onFailed("Callback is null.");
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt and getString throw JSONException when a key is missing, which ends
                    // in the first catch below with the generic parse message.
                    int act = jsonObject.getInt("act");
                    String msg = jsonObject.getString("msg");
                    // data is read as a string so Jackson can parse it again at the mapping step.
                    String data = jsonObject.getString("data");
                    if (act == 1) {
                        if (TextUtils.isEmpty(data)) {
                            Log.d(PROMOTE_TAG, "Promote ad request. Ad data is null.");
                            // Success with no data delivers null, so callbacks must handle a null
                            // bean.
                            callback.onSuccess(null);
                        } else {
                            ObjectMapper mapper = new ObjectMapper();
                            // Fields in the payload that the bean lacks are skipped instead of
                            // failing the mapping.
                            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                            T returnData = mapper.readValue(data, beanClass);
                            Log.d(PROMOTE_TAG, "Promote ad request. Success.");
                            callback.onSuccess(returnData);
                        }
                    } else {
                        // The server's msg is embedded, e.g. act 0 with msg "closed" gives "Server
                        // callback error (closed). ".
                        callback.onFailed("Server callback error (" + msg + "). ");
                    }
                } catch (JSONException e) {
                    callback.onFailed("Parser data json failed. ");
                    if (PromoteSDK.isDebug()) {
                        Log.w(PROMOTE_TAG, e);
                    }
                } catch (JsonParseException e) {
                    callback.onFailed("Parser data json failed. ");
                    if (PromoteSDK.isDebug()) {
                        Log.w(PROMOTE_TAG, e);
                    }
                } catch (JsonMappingException e) {
                    callback.onFailed("Parser data json failed. ");
                    if (PromoteSDK.isDebug()) {
                        Log.w(PROMOTE_TAG, e);
                    }
                } catch (IOException e) {
                    callback.onFailed("Parser data json failed. ");
                    if (PromoteSDK.isDebug()) {
                        Log.w(PROMOTE_TAG, e);
                    }
                }
            }
        });
    }

}
