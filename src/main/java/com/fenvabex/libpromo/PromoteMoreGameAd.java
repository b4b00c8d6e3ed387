/*
 * Runs one more-game promotion per host activity. It builds a request JSON, loads promo data
 * through PromoteDataRequestImp with itself as the callback, and keeps the result in mAdData. The
 * result feeds the small icons of a floating button placed in the activity's "view_frame" view. A
 * button click or show() then opens PromoteMoreGameActivity with that data. notifyUnity can
 * forward the big icons to Unity by reflection. Local broadcast events drive page tracking,
 * listener callbacks and clearing "new" flags in the stored data. initMoreGameAd must run before
 * getInstance, and loadAd must succeed before show does anything.
 */
package com.fenvabex.libpromo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvabex.libpromo.api.MoreGameNormalAppData;
import com.fenvabex.libpromo.api.MoreGameVideoAppData;
import com.fenvabex.libpromo.api.PromoteDataRequestImp;
import com.fenvabex.libpromo.api.PromoteMoreGameData;
import com.fenvabex.libpromo.api.PromoteRequestCallback;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.ui.PromoteMoreGameActivity;
import com.fenvabex.libpromo.ui.widget.PromoteMoreGameButton;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

public class PromoteMoreGameAd extends BasePromoAd implements PromoteRequestCallback<PromoteMoreGameData>, IPromoteMessageListener {

    /**
     * Set only by initMoreGameAd and read by getInstance.
     */
    private static PromoteMoreGameAd instance;

    /**
     * Each call builds a fresh instance, which again adds a button and registers as message
     * listener in place of the previous one; getInstance returns the latest one.
     */
    public static void initMoreGameAd(Activity activity) {
        if (instance != null) {
            LocalBroadcastReceiverManager.getInstance().removePromoteMessageListener(instance);
        }
        instance = new PromoteMoreGameAd(activity);
    }

    /**
     * Throws instead of returning null, so any call made before initMoreGameAd fails loudly.
     */
    public static PromoteMoreGameAd getInstance() {
        if(instance == null) {
            throw new RuntimeException("Get More Game instance exception. More Game ad is uninitialized.");
        }
        return instance;
    }

    private PromoteDataRequestImp<PromoteMoreGameData> promoteDataRequestImp;

    /**
     * Built once in the constructor; loadAd adds installList and udid before each request, and put
     * replaces them, so repeated loads do not pile up values.
     */
    private JSONObject requestParams;

    /**
     * Null until onSuccess; isLoaded, show and the event handling for 2003 all depend on it being
     * set.
     */
    private PromoteMoreGameData mAdData;

    private PromoteMoreGameButton promoteMoreGameButton;

    /**
     * While true, notifyUnity returns at once and does not set isUnityInitFinish.
     */
    private boolean disableUnityNotify = true;

    /**
     * Set by notifyUnity so that a later onSuccess resends the data to Unity.
     */
    private boolean isUnityInitFinish;

    private String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");

    /**
     * The button is created and attached before this object registers as a message listener, so
     * events and lifecycle calls always find promoteMoreGameButton set.
     */
    private PromoteMoreGameAd(Activity activity) {
        super(activity);

        promoteDataRequestImp = new PromoteDataRequestImp<>(activity, PromoteMoreGameData.class);

        initRequestParams();
        initMoreGameButton();
        LocalBroadcastReceiverManager.getInstance().addPromoteMessageListener(this);
    }

    private void initRequestParams() {
        try {
            requestParams = new JSONObject();
            requestParams.put("appId", getContext().getPackageName());
            requestParams.put("channel", channel);
            requestParams.put("language", PromoteUtils.isChineseLocale() ? "CN" : "EN");
            requestParams.put("deviceType", "ANDR");
            // Only orientation value 0 is sent as LAND; any other value is sent as PORT.
            requestParams.put("landOrPort", ActivityUtils.getScreenOrientation(getActivity()) == 0 ? "LAND" : "PORT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initMoreGameButton() {
        promoteMoreGameButton = new PromoteMoreGameButton(getActivity());

        View decor = getActivity().getWindow().getDecorView();
        // The decor view must contain a view tagged "view_frame"; if none exists, view is null and
        // addView throws a NullPointerException.
        ViewGroup view = decor.findViewWithTag("view_frame");
        promoteMoreGameButton.setOnClickListener(v -> {
            show();
            PromoteTracker.trackMoreGameEntry().click().entry("moregame_butt_main_entry").start();
        });
        view.addView(promoteMoreGameButton);
        // Initial size comes from the SDK setting; setMoreGameButtonStyle can change it later.
        promoteMoreGameButton.setStyle(PromoteSDK.isEnableLargeMoreGameButton());
    }

    @Override
    public boolean isLoaded() {
        return mAdData != null;
    }

    @Override
    public void loadAd() {
        try {
            // installList is always sent empty here, and the device id is read again on every
            // load.
            requestParams.put("installList", new JSONArray());
            requestParams.put("udid", promoteDataRequestImp.getAuid());
            promoteDataRequestImp.requestPromoteAd(Constants.PROMOTE_MOREGAME_URL, requestParams.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // With no loaded data, show does nothing and no activity starts.
        if (mAdData != null) {
            Intent intent = new Intent(getActivity(), PromoteMoreGameActivity.class);
            intent.putExtra("data", mAdData);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button's runnables follow the activity lifecycle: they resume here and pause in
        // onStop.
        promoteMoreGameButton.resumeAllRunnable();
    }

    @Override
    public void onStop() {
        super.onStop();
        promoteMoreGameButton.pauseAllRunnable();
    }

    public void showMoreGameDialog() {
        show();
    }

    public void setMoreGameButtonStyle(boolean enableLargeStyle) {
        promoteMoreGameButton.setStyle(enableLargeStyle);
    }

    public void showMoreGameButton(String params) {
        // Expects "startX,startY,position,vertical"; for example, "20,40,1,0" gives startX 20,
        // startY 40, left side and bottom. Fewer than four parts throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] paramsList = params.split(",");
        showMoreGameButton(Integer.parseInt(paramsList[0]), Integer.parseInt(paramsList[1]), Integer.parseInt(paramsList[2]), Integer.parseInt(paramsList[3]));
    }

    private void showMoreGameButton(int startX, int startY, int position, int vertical) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)promoteMoreGameButton.getLayoutParams();

        // position 1 anchors to the left, and any other value to the right; vertical 1 anchors to
        // the top, and any other value to the bottom.
        int h = position == 1 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;
        int v = vertical == 1 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;

        // When the wanted rule is not set, it is added and the opposite
        // rule is cleared. LEFT(9) + RIGHT(11) - h gives the other side, so h = 9 clears 11.
        // TOP(10) + BOTTOM(12) - 10 clears 12.
        if (lp.getRules()[h] != RelativeLayout.TRUE) {
            lp.addRule(h);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT + RelativeLayout.ALIGN_PARENT_RIGHT - h, 0);
        }

        if (lp.getRules()[v] != RelativeLayout.TRUE) {
            lp.addRule(v);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP + RelativeLayout.ALIGN_PARENT_BOTTOM - v, 0);
        }

        // Negative offsets are clamped to 0.
        startX = startX < 0 ? 0 : startX;
        startY = startY < 0 ? 0 : startY;

        // Margins apply only on the anchored sides. For "20,40,1,0" this gives left 20, top 0,
        // right 0 and bottom 40.
        lp.setMargins(position == 1 ? startX : 0, vertical == 1 ? startY : 0, position == 1 ? 0 : startX, vertical == 1 ? 0 : startY);

        // The show event is tracked only when the button reports itself available and is actually
        // shown.
        if (promoteMoreGameButton.isAvailable()) {
            promoteMoreGameButton.show();

            PromoteTracker.trackMoreGameEntry().entry("moregame_butt_main_entry").show().start();

        } else {
            Log.d("PromoteAd", "Show more game button failed.");
        }
    }

    public void hideMoreGameButton() {
        promoteMoreGameButton.hide();
    }

    /**
     * Tracks the game's own more-game button, under an entry name separate from the built-in
     * button.
     */
    public void trackGameMoreGameButtonClick() {
        PromoteTracker.trackMoreGameEntry().entry("moregame_butt_game_own").click().start();
    }

    public void trackGameMoreGameButtonShown() {
        PromoteTracker.trackMoreGameEntry().entry("moregame_butt_game_own").show().start();
    }

    public void notifyUnity() {
        if(disableUnityNotify) {
            return;
        }

        // The flag is set before the data check, so if data arrives later, onSuccess calls back
        // into this method.
        isUnityInitFinish = true;

        if(mAdData == null) {
            return;
        }

        // Only the big icon URLs are passed on; a null list stops the notify with a warning.
        List<String> data = mAdData.getBigIcons();

        if(data == null) {
            Log.w("PromoteAd", "Notify unity failed. Data is empty.");
            return;
        }

        //其实支持unity带更多code在回调，这里暂时只传递大图icon，更多数据通道
        String dataCode = compatibilityOldCode(data);
        try {
            // The message has the form "0#$#<json>#$#<action>". Unity is reached by reflection, so
            // no compile-time link is needed, and a missing class or method is only logged.
            String msg = "0" + "#$#" + dataCode + "#$#" + WJUtils._ACTION_VOID_CALLBACK_MOREGAME_DATA_READY;
            Class playerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method sendMethod = playerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            sendMethod.invoke(null, "_LBLibraryUnity_", "Native_Callback", msg);
            Log.d("PromoteAd", "Notify unity success.");
        } catch (ClassNotFoundException e) {
            Log.w("PromoteAd", "Notify unity failed. Reflect exception.", e);
        } catch (IllegalAccessException e) {
            Log.w("PromoteAd", "Notify unity failed. Reflect exception.", e);
        } catch (InvocationTargetException e) {
            Log.w("PromoteAd", "Notify unity failed. Reflect exception.", e);
        } catch (NoSuchMethodException e) {
            Log.w("PromoteAd", "Notify unity failed. Reflect exception.", e);
        }
    }

    /**
     * Wraps each big icon in the item shape the receiver reads: only "icon" is filled and every
     * other field is an empty string. Two icons, for example, give an appTableData of two items
     * inside an envelope with act 0 and msg "successfully".
     */
    private String compatibilityOldCode(List<String> bigIcons) {
        try {
            JSONObject data = new JSONObject();
            data.put("ifMoreGameOpen", true);
            data.put("bannerRolliInterval", 0);
            data.put("jumpOutTime", 0);
            data.put("appBannerData", new JSONArray());
            JSONArray tableData = new JSONArray();
            for(String bigIcon : bigIcons) {
                JSONObject item = new JSONObject();
                item.put("appName", "");
                item.put("appId", "");
                item.put("link", "");
                item.put("icon", bigIcon);
                item.put("linkType", "");
                item.put("isNew", "");
                item.put("banPic", "");
                item.put("launchUrl", "");
                item.put("desc", "");
                tableData.put(item);
            }
            data.put("appTableData", tableData);

            JSONObject obj = new JSONObject();
            obj.put("act", 0);
            obj.put("msg", "successfully");
            obj.put("data", data);
            return obj.toString();
        } catch (JSONException e) {

        }
        return null;
    }

    @Override
    public void onSuccess(PromoteMoreGameData adData) {
        // Once stored, isLoaded turns true and show can open the page.
        mAdData = adData;

        // The button gets its icons from each new result, so a reload refreshes what it shows.
        promoteMoreGameButton.setData(adData.getSmallIcons());

        //unity可能晚于loaded，因此在加载完成之后如果unity已经初始化完成，直接通知回去
        if(isUnityInitFinish) {
            notifyUnity();
        }
    }

    @Override
    public void onFailed(String error) {
        Log.w("PromoteAd", "Promote more game load failed. " + error);
    }

    @Override
    public void onReceived(int eventId, Serializable serializable) {
        // For 2000 and 2002, tracking runs only when a payload is present, while the listener set
        // in BasePromoAd is notified either way.
        switch (eventId){
            case 2000:
                if (PromoteSDK.isDebug()) Log.d("PromoteAd", "more game page in ");
                if (serializable != null) PromoteTracker.trackMoreGame().pageIn().start();
                if (promoteAdListener != null) promoteAdListener.onShown();

                break;
            case 2002:
                if (PromoteSDK.isDebug()) Log.d("PromoteAd", "more game page out ");
                if (serializable != null) PromoteTracker.trackMoreGame().pageOut().start();
                if (promoteAdListener != null) promoteAdListener.onClose();
                break;

            case 2003:
                if (PromoteSDK.isDebug()) Log.d("PromoteAd", "more game new tag change");
                // Flags can be cleared only after data has loaded; otherwise the event is dropped.
                if (mAdData == null) {
                    if (PromoteSDK.isDebug()) Log.e("PromoteAd", "more game data is null.");
                    return;
                }
                // Group ids "A", "B" and "C" select a pool, and any other id is ignored. The index
                // must lie within that pool, or get throws.
                if (serializable instanceof MoreGameNormalAppData) {
                    MoreGameNormalAppData moreGameData = (MoreGameNormalAppData) serializable;
                    String groupId = moreGameData.getGroupId();
                    int index = moreGameData.getIndex();
                    if ("A".equals(groupId)) {
                        mAdData.getaPoolData().get(index).setIsNew(false);
                    } else if ("B".equals(groupId)){
                        mAdData.getbPoolData().get(index).setIsNew(false);
                    } else if ("C".equals(groupId)) {
                        mAdData.getcPoolData().get(index).setIsNew(false);
                    }
                } else if (serializable instanceof MoreGameVideoAppData) {
                    MoreGameVideoAppData moreGameData = (MoreGameVideoAppData) serializable;
                    int index = moreGameData.getIndex();
                    // Video payloads carry no group, so only the index into vidData is used.
                    mAdData.getVidData().get(index).setIsNew(false);
                }
                break;
        }
    }

}
