/*
 * A lifecycle module that sets up AppsFlyer and gives its ID to native code. On application create
 * it initializes the library with a dev key and registers purchase validation, turning on debug
 * logging only for debuggable builds. On activity create it sets the customer user ID from a
 * device ID, with a fallback ID when that fails. Both listeners only log what they receive. Native
 * action 60001 is answered with the AppsFlyer UID.
 */
package com.fenvabex.libraryappsflyer;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.fenvabex.MyApplication;
import com.fenvabex.iap.AbstractGameIapModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.util.Map;

import org.OpenUDID.OpenUDID_manager;

/**
 * APPSFLYER 分析模块
 * <p>
 * 此模块需要注意 meta-data 中的 appsflyerDevKey 变量，一定要设置对，
 * 不同的包分析后台不一致
 */
public class AppsFlyerModule extends AbstractGameIapModule {

    /**
     * Used only when the appsflyerDevKey meta-data is empty.
     */
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";


    /**
     * 此消息被发送时，必须同步执行 AppsFlyerLib.getInstance().getAppsFlyerUID，并返回结果，
     * 不能处理 googleplay 部分的逻辑
     */
    private static final int ACTION_RETSTR_APPSFLYER_ID = 60001;

    @Override
    public void onApplicationCreate() {
        super.onApplicationCreate();

        // The application object is passed to init, to the validator listener and to the debug
        // check.
        MyApplication app = ModuleProvider.get().application;

        LogUtils.D("AppsFlyer init");

        String devKey = MetaDataUtils.getStringValue("appsflyerDevKey");

        if (devKey.isEmpty()) {
            LogUtils.D("appsflyerDevKey is empty,use default:" + AF_DEV_KEY);
            AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, app);
        } else {
            AppsFlyerLib.getInstance().init(devKey, conversionListener, app);
        }
        AppsFlyerLib.getInstance().enableTCFDataCollection(true);
        // Debug logging follows the manifest debuggable flag, so release builds log nothing from
        // the library.
        AppsFlyerLib.getInstance().setDebugLog(isApkInDebug(app));
        AppsFlyerLib.getInstance().registerValidatorListener(app, validatorListener);
    }

    private boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        // On success the device ID becomes the customer user ID. On failure the fallback ID is
        // used only when it is non-null. If both are missing, no customer ID is set.
        DeviceUtils.getDeviceIdByGooglePlay(ModuleProvider.get().activity, new DeviceUtils.Callback() {
            @Override
            public void onSuccess(String deviceId) {
                AppsFlyerLib.getInstance().setCustomerUserId(deviceId);
            }

            @Override
            public void onFailed(String msg) {
                if (OpenUDID_manager.getOpenUDID() != null) {
                    AppsFlyerLib.getInstance().setCustomerUserId(OpenUDID_manager.getOpenUDID());
                }
            }
        });
    }

    /**
     * Field initializers run in the constructor, so both listeners already exist when
     * onApplicationCreate passes them to the library.
     */
    private AppsFlyerInAppPurchaseValidatorListener validatorListener = new AppsFlyerInAppPurchaseValidatorListener() {
        @Override
        public void onValidateInApp() {
            LogUtils.D("Purchase validated successfully");
        }

        @Override
        public void onValidateInAppFailure(String error) {
            LogUtils.D("onValidateInAppFailure :" + error);
        }
    };

    private AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            // Each conversion attribute is logged as its own line, name and value.
            for (String attrName : conversionData.keySet())
                LogUtils.D("AppsFlyer onConversionDataSuccess attribute:" + attrName + " = " + conversionData.get(attrName));
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            LogUtils.D("AppsFlyer onConversionDataFail:" + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            LogUtils.D("AppsFlyer onAppOpenAttribution");
            for (String attrName : attributionData.keySet()) {
                LogUtils.D("AppsFlyer onAppOpenAttribution attribute :" + attrName + " = " + attributionData.get(attrName));
            }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            LogUtils.D("AppsFlyer onAttributionFailure:" + errorMessage);
        }

    };

    @Override
    public String onReceiveCppMessageAndReturn(int action, String data) {
        // Only action 60001 returns a value; every other action returns null.
        switch (action) {
            case ACTION_RETSTR_APPSFLYER_ID:
                return AppsFlyerLib.getInstance().getAppsFlyerUID(ModuleProvider.get().application);
        }
        return null;
    }

}
