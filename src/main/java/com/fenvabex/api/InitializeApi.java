/*
 * Fetches startup data from the server through one shared GET helper. Product info is saved to
 * shared preferences, while review status and praise parameters replace public field defaults. The
 * update check compares version codes and may show a dialog. The helper passes on the data field
 * only when act is 1; a refusal, an unreadable answer or a network failure is logged instead.
 * Nothing orders the calls, and each field keeps its default until its own answer arrives.
 */
package com.fenvabex.api;

import android.app.Activity;

import com.fenvabex.R;
import com.fenvabex.dialog.XDialog;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动时向服务器请求的公共数据：产品信息、审核状态、点赞奖励参数，以及版本更新检测。
 * 每个请求都带 appId、channel、version，服务器回答 {"act":1,"msg":"","data":...}。
 */
public class InitializeApi {
    private static final String TAG = "InitializeApi";
    private static final String PRODUCT_INFO_URL = "https://www.vendor.example/app/product_info";
    private static final String REVIEW_STATUS_URL = "https://austatus.vendor-cn.example/app/review_status";
    private static final String PRAISE_PARAM_URL = "https://www.vendor.example/app/praise_reward_param";
    private static final String CHECK_UPDATE_URL = "https://version-upgrade.vendor-cn.example/app/check_update";
    private static final String KEY_PRODUCT_INFO = "product_info";

    /**
     * 审核状态（"Y" 当前版本审核中，"N" 否）。服务器回答前为 "N"。
     */
    public String reviewStatus = "N";
    /**
     * 点赞奖励参数（JSON）。服务器回答前为空串。
     */
    public String praiseRewardedParam = "";

    /**
     * Receives the data string of an accepted answer. It may throw JSONException, which request
     * catches and logs as an unreadable answer.
     */
    private interface DataCallback {
        void onData(String data) throws JSONException;
    }

    /**
     * 请求产品信息，保存到 SP（key：product_info），供之后的启动使用。
     */
    public void requestProductInfo() {
        request(PRODUCT_INFO_URL, data -> SPUtils.getInstance().put(KEY_PRODUCT_INFO, data));
    }

    public void requestReviewStatus() {
        // The data string is stored as-is, so any value the server sends replaces the default N.
        request(REVIEW_STATUS_URL, data -> reviewStatus = data);
    }

    public void requestPraiseRewardedParam() {
        request(PRAISE_PARAM_URL, data -> praiseRewardedParam = data);
    }

    /**
     * 检测更新：服务器给出的版本号比当前版本新时，弹出更新对话框，“更新”打开商店链接。
     */
    public void checkUpdate() {
        request(CHECK_UPDATE_URL, data -> {
            JSONObject info = new JSONObject(data);
            // A server versionCode equal to or below the installed one ends here. For example, 12
            // against an installed 12 shows nothing.
            if (info.getLong("versionCode") <= AppInfoUtils.getVersionCode()) {
                LogUtils.D("No newer version.");
                return;
            }
            // A missing url or versionName key throws JSONException, and request logs it as an
            // unreadable answer.
            String storeUrl = info.getString("url");
            Activity activity = ModuleProvider.get().activity;
            // A dialog needs a live window, so nothing is shown when there is no activity or it is
            // finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The later button has a null listener, so pressing it only closes the dialog.
            new XDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.game_api_update_title))
                    .setMessage(activity.getString(R.string.game_api_update_message, info.getString("versionName")))
                    .setPositiveButton(R.string.game_api_update_now, (dialog, which) -> GameUtils.openUrl(activity, storeUrl))
                    .setNegativeButton(R.string.game_api_update_later, null)
                    .show();
        });
    }

    private void request(String url, DataCallback callback) {
        // The version code is turned into a string by concatenation. The channel comes from the
        // FENVABEX_CHANNEL meta-data.
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addUrlParams("appId", AppInfoUtils.getPackageName())
                .addUrlParams("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"))
                .addUrlParams("version", "" + AppInfoUtils.getVersionCode())
                .build();
        HttpUtils.getInstance().get(TAG, url, request, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // An answer whose act is not 1, or that lacks act or data, never reaches the
                    // callback.
                    if (json.getInt("act") == 1) {
                        callback.onData(json.getString("data"));
                    } else {
                        LogUtils.W(url + " refused: " + json.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.W(url + " answer unreadable: " + response);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.W(url + " failed: " + throwable);
            }
        });
    }
}
