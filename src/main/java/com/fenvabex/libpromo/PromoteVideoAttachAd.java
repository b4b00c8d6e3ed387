/*
 * Loads an associated-video promotion for the running app and presents it in a dialog fragment.
 * loadAd clears old data, sends the installed games list, and passes itself as callback, so
 * onSuccess stores the result. show displays the dialog when data exists and the dialog is not
 * already added; otherwise it finishes the host activity. When the dialog is dismissed with
 * notPopAgain, a separate request asks the server to stop popping it.
 */
package com.fenvabex.libpromo;

import android.app.Activity;
import android.app.FragmentManager;
import android.util.Log;

import com.fenvabex.libpromo.api.PromoteDataRequestImp;
import com.fenvabex.libpromo.api.PromoteRequestCallback;
import com.fenvabex.libpromo.api.PromoteVideoAttachData;
import com.fenvabex.libpromo.ui.PromoteVideoAttachDialogFragment;
import com.fenvabex.libpromo.utils.PackagesUtils;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteVideoAttachAd extends BasePromoAd implements PromoteRequestCallback<PromoteVideoAttachData> {

    private final String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");

    /**
     * Field initializers run after super(activity), so getActivity() already returns the host
     * activity here.
     */
    private String currentAppId = getActivity().getPackageName();

    private final PromoteDataRequestImp<PromoteVideoAttachData> promoteDataRequestImp;

    private JSONObject requestParams;

    private final PromoteVideoAttachDialogFragment mAttachDialog;

    private PromoteVideoAttachData mAdData;

    public PromoteVideoAttachAd(Activity activity){
        super(activity);

        promoteDataRequestImp = new PromoteDataRequestImp<>(activity, PromoteVideoAttachData.class);

        // initRequestParams reads the device id from promoteDataRequestImp, so it must run after
        // that field is assigned.
        initRequestParams();

        mAttachDialog = new PromoteVideoAttachDialogFragment();
        // When the dialog reports notPopAgain, the server is told not to pop it for this app and
        // device.
        mAttachDialog.setDismissListener((notPopAgain, dialog) -> {
                if (notPopAgain){
                    promoteDataRequestImp.requestPromoteNotShowPop(Constants.PROMOTE_ASSOCIATED_CLICKNOTPOP_URL,channel,currentAppId,promoteDataRequestImp.getAuid());
                }
        });
    }

    private void initRequestParams() {
        try {
            requestParams = new JSONObject();
            requestParams.put("appId", currentAppId);
            requestParams.put("channel", channel);
            requestParams.put("language", PromoteUtils.isChineseLocale() ? "CN" : "EN");
            requestParams.put("deviceType", "ANDR");
            requestParams.put("udid", promoteDataRequestImp.getAuid());
            // The launch time is captured once, when the request parameters are built in the
            // constructor.
            requestParams.put("launchTime", PromoteSDK.getInitTime());
            requestParams.put("landOrPort", ActivityUtils.getScreenOrientation(getActivity()) == 0 ? "LAND" : "PORT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void loadAd() {
        try {

            // Cleared first so that until a new result arrives, show finishes the activity instead
            // of showing stale data.
            mAdData = null;
            JSONArray deviceData = new JSONArray();
            List<String> installedGame = PackagesUtils.getInstalledGame();
            for (String appId : installedGame) {
                deviceData.put(appId);
            }
            // The previous installList is replaced on each load.
            requestParams.put("installList", deviceData);

            promoteDataRequestImp.requestPromoteAd(Constants.PROMOTE_ASSOCIATED_URL, requestParams.toString(), this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // The isAdded check keeps the same fragment instance from being shown twice.
        if (mAdData != null && !mAttachDialog.isAdded()) {
            mAttachDialog.setAdData(mAdData);
            FragmentManager fragmentManager = getActivity().getFragmentManager();

            mAttachDialog.show(fragmentManager, "mAttachlDialog");

            // The focus delay matches the dialog animation duration from resources.
            int duration = getActivity().getResources().getInteger(R.integer.dialog_anim_duration);

            mAttachDialog.setFocusDelay(duration);

        } else {
            // Runs both when nothing has loaded and when the dialog is already showing.
            getActivity().finish();
        }
    }

    @Override
    public void onSuccess(PromoteVideoAttachData adData) {
        mAdData = adData;
    }

    @Override
    public void onFailed(String error) {
        Log.w("PromoteAd", "Promote video attachad load failed. " + error);
    }
}
