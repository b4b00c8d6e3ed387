/*
 * Reports app events to a tracking server as signed JSON posts. Public track methods and lifecycle
 * callbacks each fill a request bean with app id, channel, version, local time and zone, then pass
 * it to checkAuidAndTrace. That method waits for the unique device id if needed, then hands off to
 * doTrace, which serializes, signs and posts the bean to the base URL plus an endpoint path.
 * Install, active and session in/out events come only from lifecycle callbacks of one exact
 * activity class. Session numbers and the first-play flag persist in shared preferences. With
 * forceWait and no group id, those lifecycle reports are sent 4000 ms late through a handler.
 */
package com.fenvabex.statistics.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fenvabex.auid.AuidManager;
import com.fenvabex.auid.bean.AuidInfo;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.bean.AdTrackReqBean;
import com.fenvabex.statistics.bean.BaseTrackReqBean;
import com.fenvabex.statistics.bean.UserTrackReqBean;
import com.fenvabex.statistics.exception.FenvabexTrackException;
import com.fenvabex.utils.JacksonUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.HttpException;

public class TrackingService implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "fenvabex-statistics";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String KEY_FIRST_PLAY = "first_play";
    private static final String KEY_SESSION_FLAG = "sessionId";
    private static final String JOIN_PRE = "/event_pre";
    private static final String JOIN_CUSTOM = "/event_custom";
    private static final String JOIN_PROMO = "/promo";
    private static final String CHANNEL_GOOGLE_PLAY = "GOOGLE_PLAY";
    private static final String KEY_SIGN = "sign";
    private static final String CHANNEL_KEY = "FENVABEX_CHANNEL";

    private String mHostUrl;
    private Context mContext;
    private SharedPreferences mSharedPreference;
    private SimpleDateFormat mTimeFormat;
    private String mAppKey;
    private String mChannel;
    private String mVersion;
    private String mAppId;
    private String mTimeZone;
    private boolean mFirstPlay;
    /**
     * -1 marks the counter as not loaded. The constructor loads the stored value, defaulting to 0,
     * and updateSessionFlag reloads it if it still sees -1.
     */
    private int mSessionFlag = -1;
    /**
     * The longest gap between a pause and the next resume that still counts as the same session;
     * only a longer gap advances the session counter.
     */
    private long mSessionContinueMillis = 60 * 1000;
    /**
     * Stays 0 until the first pause, so the first resume in a process always exceeds the gap and
     * starts a new session.
     */
    private long mPauseTime;
    /**
     * -1 means no A/B group, and the request then carries no group id.
     */
    private int groupId;
    private boolean forceWait;
    /**
     * Created with no looper argument, so it binds to the looper of the thread running the
     * constructor, and the delayed lifecycle reports run there.
     */
    private Handler trackHandler = new Handler();

    /**
     * TrackingService
     *
     * @param context      context
     * @param appKey       appkey
     * @param groupId      A/B test
     * @param forceWait    未分组时是否延迟4秒再上报生命周期事件
     * @param debug        true测试环境，false正式环境
     * @param host         未使用
     */
    public TrackingService(Context context, String appKey, int groupId, boolean forceWait, boolean debug, int host) {
        // The host argument plays no part; only debug picks the base URL that endpoint paths are
        // appended to.
        mHostUrl = debug ? "http://192.168.0.23:28080/log_entry" : "https://track.example/v2";
        mAppKey = appKey;
        this.groupId = groupId;
        this.forceWait = forceWait;
        // Only the application context is stored, and the registration cast below relies on it
        // being the Application.
        mContext = context.getApplicationContext();
        mTimeFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        mSharedPreference = mContext.getSharedPreferences("track", Context.MODE_PRIVATE);
        // An absent key reads as true, so a fresh install reports install when the app activity is
        // first created.
        mFirstPlay = mSharedPreference.getBoolean(KEY_FIRST_PLAY, true);

        getTimezone();
        // An empty key throws here, before the package lookup. Registration comes last, so
        // callbacks start only after app id, version, channel and the session counter are loaded.
        checkAppKey();
        getAppParam();
        getSessionFlag();
        ((Application) mContext).registerActivityLifecycleCallbacks(this);
    }

    private void getTimezone() {
        try {
            TimeZone tz = TimeZone.getDefault();
            // Uses the short name in effect now, picking the daylight variant when daylight time
            // applies. Any error, including an AssertionError, is swallowed and leaves the zone
            // null.
            mTimeZone = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
        } catch (AssertionError | Exception e) {
        }
    }

    /**
     * 设置Session间隔时长，默认60000毫秒
     *
     * @param millis 毫秒
     */
    public void setSessionContinueMillis(long millis) {
        // Read on every resume, so a new value applies from the next resume check.
        mSessionContinueMillis = millis;
    }

    public void trackPurchase(String currency, double money, String purchaseItem) {
        UserTrackReqBean bean = new UserTrackReqBean();
        bean.setAppId(mAppId);
        bean.setChannel(mChannel);
        bean.setLocalTime(mTimeFormat.format(new Date()));
        bean.setLocalTimeZone(mTimeZone);
        bean.setDeviceType("Android");
        bean.setVersion(mVersion);
        // Non-session events send -1 as their session flag; only trackSession sends the counter.
        bean.setSessionFlag(-1);
        bean.setActionType("purchase");
        bean.setCurrency(currency);
        bean.setPurchaseCost(money);
        bean.setPurchaseItem(purchaseItem);
        checkAuidAndTrace(JOIN_PRE, bean);
    }

    public void trackCustomEvent(boolean tpPay, boolean custom, String actionType, String... customValue) {
        UserTrackReqBean bean = new UserTrackReqBean();
        bean.setAppId(mAppId);
        bean.setChannel(mChannel);
        bean.setLocalTime(mTimeFormat.format(new Date()));
        bean.setLocalTimeZone(mTimeZone);
        bean.setDeviceType("Android");
        // The source is set only for third-party pay events and stays null otherwise.
        bean.setActionSource(tpPay ? "tp_pay" : null);
        bean.setVersion(mVersion);
        bean.setSessionFlag(-1);

        // Custom events keep the caller's name in the custom-event field, use a fixed custom
        // action type, and go to the custom endpoint. Other events use the name as the action type
        // and go to the pre endpoint.
        if (custom) {
            bean.setActionType("custom");
            bean.setCustomEvent(actionType);
        } else {
            bean.setActionType(actionType);
        }

        if (customValue != null && customValue.length > 0) {
            try {
                Class clazz = bean.getClass();
                // values go to setV1..setV8
                for (int i = 0; i < customValue.length && i <= 7; i++) {
                    Method method = clazz.getMethod("setV" + (i + 1), String.class);
                    method.invoke(bean, customValue[i]);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        checkAuidAndTrace(custom ? JOIN_CUSTOM : JOIN_PRE, bean);
    }

    /**
     * Sends the same device fields as trackActive, but always reports launch and never touches the
     * first-play flag.
     */
    private void trackLauncher() {
        UserTrackReqBean bean = new UserTrackReqBean();
        bean.setAppId(mAppId);
        bean.setChannel(mChannel);
        bean.setLocalTime(mTimeFormat.format(new Date()));
        bean.setLocalTimeZone(mTimeZone);
        bean.setDeviceType("Android");
        bean.setDeviceModel(Build.MODEL);
        bean.setOsVersion(Build.VERSION.RELEASE);
        bean.setVersion(mVersion);
        bean.setActionType("launch");
        bean.setSessionFlag(-1);
        checkAuidAndTrace(JOIN_PRE, bean);
    }

    private void trackActive() {
        UserTrackReqBean bean = new UserTrackReqBean();
        bean.setAppId(mAppId);
        bean.setChannel(mChannel);
        bean.setLocalTime(mTimeFormat.format(new Date()));
        bean.setLocalTimeZone(mTimeZone);
        bean.setDeviceType("Android");
        bean.setDeviceModel(Build.MODEL);
        bean.setOsVersion(Build.VERSION.RELEASE);
        bean.setVersion(mVersion);
        bean.setSessionFlag(-1);
        // The flag is cleared, in memory and stored, when the first install is reported, so later
        // reports, in this process or later ones, say "active".
        if (mFirstPlay) {
            bean.setActionType("install");
            mFirstPlay = false;
            mSharedPreference.edit().putBoolean(KEY_FIRST_PLAY, false).apply();
        } else {
            bean.setActionType("active");
        }
        checkAuidAndTrace(JOIN_PRE, bean);
    }

    /**
     * Carries the persisted session counter, so the sessionIn and sessionOut of one visit share a
     * number unless a long gap advanced it in between.
     */
    private void trackSession(boolean in) {
        UserTrackReqBean bean = new UserTrackReqBean();
        bean.setAppId(mAppId);
        bean.setChannel(mChannel);
        bean.setLocalTime(mTimeFormat.format(new Date()));
        bean.setLocalTimeZone(mTimeZone);
        bean.setDeviceType("Android");
        bean.setVersion(mVersion);
        bean.setSessionFlag(mSessionFlag);
        bean.setActionType(in ? "sessionIn" : "sessionOut");
        checkAuidAndTrace(JOIN_PRE, bean);
    }

    /**
     * Outer ad events go to the promo endpoint with a fixed outer source and the caller's ad type
     * in the show-type field.
     */
    public void trackOuterAdEvent(String eventCode, String outerAdType) {
        AdTrackReqBean bean = new AdTrackReqBean();
        bean.setAppId(mAppId);
        bean.setDeviceType("Android");
        bean.setChannel(mChannel);
        bean.setVersion(mVersion);
        bean.setActionType(eventCode);
        bean.setAdSource("outer");
        bean.setAdShowType(outerAdType);
        bean.setLocalTime(mTimeFormat.format(new Date()));
        bean.setLocalTimeZone(mTimeZone);
        checkAuidAndTrace(JOIN_PROMO, bean);
    }

    /**
     * Extra-data keys not set on params arrive as null fields. The promo type is inner or
     * moregame, taken from the params flag.
     */
    public void trackInnerPromo(PromoTrackParameters params) {
        AdTrackReqBean bean = new AdTrackReqBean();
        bean.setAppId(mAppId);
        bean.setDeviceType("Android");
        bean.setChannel(mChannel);
        bean.setVersion(mVersion);
        bean.setPromotedAppId(params.getAdAppId());
        bean.setAdSource(params.getPromoType());
        bean.setActionType(params.getAction());
        bean.setAdShowType(params.getExtData(PromoTrackParameters.KEY_POSITION));
        bean.setPictureId(params.getExtData(PromoTrackParameters.KEY_PICTURE_IDS));
        bean.setAdLocation(params.getExtData(PromoTrackParameters.KEY_EVENT_LOCATION));
        bean.setVideoId(params.getExtData(PromoTrackParameters.KEY_VIDEO_IDS));
        bean.setLocalTime(mTimeFormat.format(new Date()));
        bean.setLocalTimeZone(mTimeZone);
        checkAuidAndTrace(JOIN_PROMO, bean);
    }

    /**
     * 统计内部推广事件
     *
     * @param promotedAppId   被推广app id
     * @param promoType inner or moregame
     * @param action    事件名称
     * @param pictureId 推广图片id
     * @param position  展示位置
     * @param location  点击的具体位置
     */
    @Deprecated
    public void trackInnerPromo(String promotedAppId, String promoType, String action, String pictureId, String position, String location) {
        AdTrackReqBean bean = new AdTrackReqBean();
        bean.setAppId(mAppId);
        bean.setDeviceType("Android");
        bean.setChannel(mChannel);
        bean.setVersion(mVersion);
        bean.setPromotedAppId(promotedAppId);
        bean.setAdSource(promoType);
        bean.setActionType(action);
        bean.setAdShowType(position);
        bean.setPictureId(pictureId);
        bean.setAdLocation(location);
        bean.setLocalTime(mTimeFormat.format(new Date()));
        bean.setLocalTimeZone(mTimeZone);
        checkAuidAndTrace(JOIN_PROMO, bean);
    }

    /**
     * The bean, including its local time, is built before this call, so a request held until the
     * id is ready still reports when the event happened.
     */
    private void checkAuidAndTrace(final String join, final BaseTrackReqBean bean) {
        if (AuidManager.INSTANCE.isUniqueIdInitialized()) {
            bean.setUdid(AuidManager.INSTANCE.getUniqueIdInfo().getId());
            doTrace(join, bean);
        }
        else {
            // Each waiting event registers its own callback, and the id is read again from the
            // manager when that callback fires.
            AuidManager.INSTANCE.addIdInitFinishCallback(new AuidManager.Callback() {
                @Override
                public void onIdFinish(AuidInfo uniqueIdInfo) {
                    bean.setUdid(AuidManager.INSTANCE.getUniqueIdInfo().getId());
                    doTrace(join, bean);
                }
            });
        }
    }

    private void doTrace(final String join, final BaseTrackReqBean bean) {
        Log.i(TAG, "udid is:" + bean.getUdid());
        // The group is read at send time, so a group set during a 4000 ms delay, or before a
        // queued event is released, is included.
        if (groupId != -1) bean.setGroupId(groupId);
        String param = JacksonUtils.beanAsString(bean);
        // The signature covers the same serialized string that is sent as the body, and it travels
        // in the sign header.
        String sign = signParam(param);
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addHeaderParams(KEY_SIGN, sign)
                .addBodyParams(param)
                .build();
        // Posting is asynchronous. Both outcomes only log, and a failed event is not retried or
        // queued again.
        HttpUtils.getInstance().post(this, mHostUrl+join, request, new StringCallback() {
            @Override
            public void onFailure(Throwable e) {
                // Logs the HTTP status for an HttpException, the message for other errors, and a
                // literal null when no throwable is given.
                if (e != null) {
                    if (e instanceof HttpException) {
                        Log.e(TAG, "Track failed. Join = " + join + " | actionType = " + bean.getActionType() + " | msg = " + ((HttpException) e).code());
                    } else {
                        Log.e(TAG, "Track failed. Join = " + join + " | actionType = " + bean.getActionType() + " | msg = " + e.getMessage());
                    }
                } else {
                    Log.e(TAG, "Track failed. Join = " + join + " | actionType = " + bean.getActionType() + " | msg = " + "null");
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "Track success. ActionType = " + bean.getActionType());
            }
        });

    }

    private void checkAppKey() {
        if (mAppKey.isEmpty()) {
            throw new FenvabexTrackException("appKey is invalid.");
        }
        Log.d(TAG, "app key is set.");
    }

    private void getAppParam() {
        // get appId
        mAppId = mContext.getPackageName();
        // get version and channel
        PackageManager pm = mContext.getPackageManager();
        try {
            // The package name serves as the app id. If the lookup fails, version and channel stay
            // null and construction continues.
            PackageInfo packageInfo = pm.getPackageInfo(mAppId, 0);
            ApplicationInfo appInfo = pm.getApplicationInfo(mAppId, PackageManager.GET_META_DATA);
            if (packageInfo != null) mVersion = packageInfo.versionName;
            // Channel comes from the manifest meta-data entry named by CHANNEL_KEY; with no
            // meta-data at all it stays null.
            if (appInfo.metaData != null) mChannel = appInfo.metaData.getString(CHANNEL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateSessionFlag() {
        if (mSessionFlag == -1) getSessionFlag();
        // Example: with 4 stored, a long gap on resume gives 5, written back asynchronously so the
        // next process starts from 5.
        mSessionFlag += 1;
        mSharedPreference.edit().putInt(KEY_SESSION_FLAG, mSessionFlag).apply();
    }

    private void getSessionFlag() {
        // A missing key reads as 0, so the first session of a new install is numbered 1.
        mSessionFlag = mSharedPreference.getInt(KEY_SESSION_FLAG, 0);
    }

    private String signParam(String param) {
        try {
            // The app key is appended to the JSON before hashing, so the same body signed with
            // another key gives a different signature.
            String signSource = param + mAppKey;
            // 获得加密对象,传递加密算法为MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 参数拼接appKey后计算MD5
            byte[] bs = digest.digest(signSource.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : bs) {
                // b & 255 turns a signed byte into 0..255. For example, byte -1 gives ff and 10
                // gives a, which is padded below to 0a, so 16 digest bytes yield 32 hex
                // characters.
                String str = Integer.toHexString(b & 255);
                if (str.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(str);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // 没有这个算法是抛出异常, 但是不可能抛出
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, and the sign header is then null.
        return null;
    }

    private boolean isAppActivity(Object ctx) {
        try {
            // The class is looked up by name on every call. If it cannot be found, every activity
            // is rejected and no lifecycle events are sent.
            Class appActivityClass = Class.forName("com.fenvabex.AppActivity");
            // This is an exact class match, so a subclass of that activity does not count.
            if (ctx.getClass() == appActivityClass) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation of the app activity reports install the first time and active afterwards.
        if (isAppActivity(activity)) {
            if (forceWait && groupId == -1) {
                trackHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trackActive();
                    }
                }, 4000);
            } else {
                trackActive();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isAppActivity(activity)) {
            // Example: paused at t and resumed at t + 30000 ms stays in the same session; resumed
            // at t + 90000 ms advances the counter before sessionIn is sent.
            if (System.currentTimeMillis() - mPauseTime > mSessionContinueMillis) {
                updateSessionFlag();
            }
            // The counter is advanced at once even when the report is delayed, and the delayed
            // sessionIn reads the counter's value when it runs.
            if (forceWait && groupId == -1) {
                trackHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trackSession(true);
                    }
                }, 4000);
            } else {
                trackSession(true);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isAppActivity(activity)) {
            // The pause time is stored before any delay, so the next resume measures the gap from
            // the real pause.
            mPauseTime = System.currentTimeMillis();
            if (forceWait && groupId == -1) {
                trackHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trackSession(false);
                    }
                }, 4000);
            } else {
                trackSession(false);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A null token removes every pending delayed event on this handler. Only the app
        // activity's end drops reports still waiting out their 4000 ms; another activity ending
        // (a splash, say) leaves them to be sent.
        if (isAppActivity(activity)) trackHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Affects every event sent after this call, including lifecycle reports still waiting in the
     * handler, but it does not cancel their delay.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
