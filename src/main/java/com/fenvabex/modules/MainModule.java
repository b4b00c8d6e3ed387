/*
 * Bridges the native game layer and the Android host: onReceiveCppMessage handles one-way requests
 * from native code (dialogs, sharing, saving pictures, web pages, permissions, vibration, video,
 * rating), and onReceiveCppMessageAndReturn answers synchronous queries with a string, or null for
 * types it does not handle. Replies and user choices go back through WJUtils.sendMessageToCpp, and
 * dialog button results are sent under type -1. onActivityCreate must run first: it captures the
 * activity, adds the SDK RelativeLayout over the game content, shows the optional splash, and
 * starts the device-id lookup and the startup requests, and most handlers rely on the activity and
 * root view it sets. Dialogs are tracked per message code in dialogMap and media-store writes run
 * on a private HandlerThread; onActivityDestroy dismisses the former, quits the latter and
 * releases the movie player.
 */
package com.fenvabex.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvabex.MyApplication;
import com.fenvabex.R;
import com.fenvabex.api.InitializeApi;
import com.fenvabex.dialog.GiftCodeDialogFragment;
import com.fenvabex.dialog.WebDialogFragment;
import com.fenvabex.dialog.XDialog;
import com.fenvabex.jni.ChannelUtils;
import com.fenvabex.libcamera.ICameraToGameCallBack;
import com.fenvabex.libcamera.FenvabexCamera;
import com.fenvabex.libpromo.utils.DownloadUtils;
import com.fenvabex.media.WJMoviePlayer;
import com.fenvabex.provider.GameFileProvider;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.AssetsFileUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.NetworkUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.permission.Permission;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;
import com.fenvabex.view.CopyrightView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

/**
 * 主模块。
 * 负责Acticity或Application生命周期、WJUtils通信等公共模块的处理。
 *
 */
@ModulePriority(1000)
public class MainModule implements IModule {
    // 是否有网络连接
    private final static int MSG_NETWORK_INFO = 64;
    // 获取deviceId
    private final static int MSG_DEVICE_ID = 65;

    /**
     * Taken from ModuleProvider.get() in the constructor. Its activity field is read only in
     * onActivityCreate, so the module can be built before an activity exists.
     */
    private ModuleProvider moduleProvider;
    private MyApplication application;

    /**
     * 对话框集合。统一管理、回收
     */
    private Map<Integer, Dialog> dialogMap = new HashMap<>();
    /**
     * Activity对象引用
     */
    private Activity activity;
    /**
     * SDK根布局容器。在Activity的根布局基础上创建。用于显示SDK自带的view。
     */
    private ViewGroup mRootViewGroup;

    /**
     * Stays null when the splash is not shown (meta-data flag off, or a non-HCG game where
     * GameUtils.isUnityGame() is true), which is why hideSplashView checks it first.
     */
    private CopyrightView mCopyrightView;
    /**
     * Holds only the most recently created player. Each playVideo call replaces it, and the
     * resume, pause and destroy callbacks act on whichever player is stored here.
     */
    private WJMoviePlayer moviePlayer;

    /**
     * False by default, so MSG_APP_EXIT opens the built-in confirmation dialog. When it is true,
     * the message is ignored here and the game supplies its own exit flow.
     */
    private boolean useCustomExitWindow;
    /**
     * Read once from manifest meta-data. When true, onActivityCreate skips the download cleanup,
     * the product, review, reward and update requests, and the splash closes on its own after 5 s
     * with no sound.
     */
    private boolean isHCGProject;
    private boolean needShowSplashPage;
    /**
     * Its reviewStatus and praiseRewardedParam fields are returned unchanged by the synchronous
     * query handler, so a query answers with whatever those fields hold at that moment.
     */
    private InitializeApi initializeApi;

    /**
     * 额外启动一个工作线程。用于处理文件读写等比较耗时的操作。
     */
    private HandlerThread workThread;
    /**
     * Bound to workThread's looper. Only the media-store branch of scanMediaFile posts to it, so
     * those writes stay off the main thread.
     */
    private Handler workHandler;

    /**
     * Reads both meta-data flags once and starts the worker thread. Nothing here touches the
     * activity, which is not available until onActivityCreate.
     */
    public MainModule() {
        this.moduleProvider = ModuleProvider.get();
        this.application = moduleProvider.application;
        this.isHCGProject = MetaDataUtils.getBooleanValue("hcg_project");
        this.needShowSplashPage = MetaDataUtils.getBooleanValue("needShowSplashPage");
        this.initializeApi = new InitializeApi();
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that has not been started.
        this.workThread = new HandlerThread("GameMainModule-work");
        this.workThread.start();
        this.workHandler = new Handler(workThread.getLooper());
    }

    /**
     * 设置是否需要自定义的退出逻辑。
     * 默认使用SDK自带的退出窗口。
     *
     * @param useCustomExitWindow true，自定义；false，默认。
     */
    public void setUseCustomExitWindow(boolean useCustomExitWindow) {
        // Takes effect on the next MSG_APP_EXIT message. A dialog already cached in dialogMap is
        // not removed.
        this.useCustomExitWindow = useCustomExitWindow;
    }

    /**
     * 获取SDK根View。与Game同级。
     */
    public RelativeLayout getSdkFrameView() {
        // Returns null until onActivityCreate assigns mRootViewGroup. The cast holds because that
        // field is only ever set to the RelativeLayout built there.
        return (RelativeLayout) mRootViewGroup;
    }

    /**
     * ................................................................................
     * ............................Activity生命周期....................................
     * ................................................................................
     */

    @Override
    public void onActivityCreate() {
        // The branch only picks the startup log text; the layout setup below is the same for both
        // engines.
        if (GameUtils.isUnityGame()) {
            Log.d("WJUtilsAndroid", "start...for Unity.");
        } else {
            Log.d("WJUtilsAndroid", "start...for Cocos.");
        }
        // Every handler that opens a dialog, fragment or intent uses this field. A message that
        // arrives before onActivityCreate would find it null.
        this.activity = moduleProvider.activity;
        /*
         * 创建SDK根布局容器，添加到内容布局的第一个子View中
         */
        ViewGroup rootGroup = activity.findViewById(android.R.id.content);
        // Assumes the first child of the content view is a FrameLayout. Any other view type makes
        // this cast throw a ClassCastException.
        FrameLayout topFrame = (FrameLayout) rootGroup.getChildAt(0);
        // A RelativeLayout is used so that getSdkFrameView can return it under that type. Adding
        // it after the game view puts SDK views above the game.
        ViewGroup frameView = new RelativeLayout(activity);
        frameView.setTag("view_frame");
        frameView.setId(R.id.sdk_frame);
        // Fills the parent by default. adapterScreen, called next, may replace these params with a
        // centred 16:9 size.
        frameView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        topFrame.addView(frameView);
        // 适配屏幕
        adapterScreen(frameView);
        // 开屏处理
        showSplashView(frameView);
        // !!!! 在显示了开屏后再赋值 !!!!
        mRootViewGroup = frameView;

        // 非HCG的项目
        if (!isHCGProject) {
            // From here to the delayed update check, only non-HCG projects run these network
            // requests. The update check is posted 5000 ms later on the main handler, so it starts
            // after the other requests have been sent.
            DownloadUtils.cleanUpDownloadDic();
            // 请求产品信息
            initializeApi.requestProductInfo();
            // 请求审核状态
            initializeApi.requestReviewStatus();
            // 拉取点赞奖励参数
            initializeApi.requestPraiseRewardedParam();
            // 检测更新
            application.getMainHandler().postDelayed(() -> initializeApi.checkUpdate(), 5000);
        }

        // 相机模块初始化
        FenvabexCamera.getInstance().init(activity);

        // 获取deviceId
        initDeviceId();
    }

    /**
     * The two early returns mean the splash appears only when the needShowSplashPage meta-data
     * flag is on, and, for a Unity-type game, only if it is also an HCG project.
     */
    private void showSplashView(ViewGroup frameView) {
        // meta中配置 needShowSplashPage 控制是否显示
        if (!needShowSplashPage) {
            return;
        }
        // 非HCG项目的Unity游戏不显示开屏
        if (GameUtils.isUnityGame() && !isHCGProject) {
            return;
        }
        // The view is built on the frame passed in, because mRootViewGroup is not yet assigned
        // when this runs.
        mCopyrightView = new CopyrightView(activity, frameView);
        mCopyrightView.show();
        // HCG projects close the splash on their own after 5000 ms and skip the sound. Other
        // projects keep the splash up until native code sends MSG_HIDE_SPLASH_VIEW.
        if (isHCGProject) {
            application.getMainHandler().postDelayed(mCopyrightView::hide, 5000);
            return;
        }
        // Only reached by non-HCG projects, so the title sound and a splash that stays open until
        // native code hides it always go together.
        playFenvabexSound();
    }

    /**
     * Safe to call more than once and when no splash was created. Any second call just calls hide
     * on the same view again.
     */
    private void hideSplashView() {
        if (mCopyrightView != null)
            mCopyrightView.hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Only a video started by playVideo is resumed here. The game itself is not touched by this
     * module.
     */
    @Override
    public void onActivityResume() {
        if (moviePlayer != null) {
            moviePlayer.resume();
        }
    }

    /**
     * Pauses the video ad together with the activity, so a video played through playVideo does not
     * keep running in the background.
     */
    @Override
    public void onActivityPause() {
        if (moviePlayer != null) {
            moviePlayer.pause();
        }
    }

    /**
     * Teardown order: dialogs first while the window still exists, then the player, the worker
     * thread, tracking and camera, and last the notice to native code.
     */
    @Override
    public void onActivityDestroy() {
        // Every dialog stored per message code is dismissed, including ones already hidden.
        // Dialogs not stored in the map, such as the rate or out-of-memory dialogs, are not
        // covered here.
        for (Dialog dialog : dialogMap.values()) {
            dialog.dismiss();
        }
        // Clearing the map drops the cached exit dialog too, so a new one would be built on the
        // next use.
        dialogMap.clear();
        // moviePlayer is null if no video was ever played.
        if (moviePlayer != null) {
            moviePlayer.releasePlayer();
        }
        // Queued jobs are removed before quitting, so a pending media-store save is dropped and
        // not run. quit() alone would also discard pending messages, but this makes it explicit.
        workHandler.removeCallbacksAndMessages(null);
        workThread.quit();
        FenvabexTracking.destroy();
        FenvabexCamera.getInstance().destroy();
        // The value 16 is also used by MSG_APP_EXIT. This copy is only sent outward, at activity
        // destroy.
        WJUtils.sendMessageToCpp(MSG_APP_WILL_TERMINATE, ""); //App 即将退出.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public void onRestart() {
    }

    /**
     * Only logs the new screen size. The layout is not recomputed after rotation; adapterScreen
     * runs once in onActivityCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Returns early when the change comes before onActivityCreate has finished setting both
        // fields.
        if (activity == null || mRootViewGroup == null) {
            return;
        }
        DisplayMetrics metric = ActivityUtils.getScreenMetrics();
        String result = metric.widthPixels + "," + metric.heightPixels;
        LogUtils.D("Screen configuration changed: " + result);
    }

    /**
     * 响应CPP消息。
     *
     * @param messageType 消息类型
     * @param messageValue 消息值
     */
    @Override
    public void onReceiveCppMessage(int messageType, String messageValue) {
        // Message types not listed here are ignored without any reply. The numbers in the trailing
        // comments are the constant values defined at the bottom of the class.
        switch (messageType) {
            case MSG_OPEN_EXTERNAL_LINK: //1
                // The message value is passed to GameUtils.openUrl as the URL to open.
                GameUtils.openUrl(activity, messageValue);
                break;
            case MSG_CALL_NATIVE_APP: //2
            case MSG_APP_ENHANCE_2: //8
                // Email (2) and share (8) share one intent builder. It tells the two apart by
                // messageType and reads the fields from different positions of the "|"-separated
                // value.
                sendMessageToApp(messageType, messageValue);
                break;
            case MSG_INTERNET_CONNECTION_STATUS_CHANGE: //4
                // Shows the message text itself as a long toast. The network state is not checked.
                Toast.makeText(application, messageValue, Toast.LENGTH_LONG).show();
                break;
            case MSG_DIALOG_SHOW: //3
            case MSG_APP_ENHANCE: //7
            case MSG_DIALOG_SHOW_PROGRESSDIALOG: //9
            case MSG_DIALOG_SHOW_CUSTOM: //27
                // All four dialog kinds go through showDialog. It keys the dialog by this same
                // code, so a later MSG_DIALOG_HIDE_PROGRESSDIALOG can find the progress dialog.
                showDialog(messageType, messageValue);
                break;
            case MSG_DIALOG_HIDE_PROGRESSDIALOG: //10
                // Uses the show code (9) as the lookup key, because showDialog stores the progress
                // dialog under that code and not under 10.
                dismissDialog(MSG_DIALOG_SHOW_PROGRESSDIALOG);
                break;
            case MSG_HIDE_SPLASH_VIEW: //14
                hideSplashView();
                break;
            case MSG_PICTURE_SAVE_TO_ALBUM:
            case MSG_PICTURE_SHARE_OF_APP:
                // Both the save and the share message only copy the file into the shared image
                // collection; nothing is shared from here.
                scanMediaFile(messageValue);
                break;
            case MSG_WEB_URL_OPEN_P1:
            case MSG_WEB_PARENT_OPEN:
            case MSG_WEB_KUKI_OPEN_WARRANTY:
                // Three web dialog types share one method. Each reads the message value
                // differently; see showWebViewDialog.
                showWebViewDialog(messageType, messageValue);
                break;
            case MSG_SHOW_GIFT_CODE:
                // The result callback feeds back into this switch: "verifying" opens the progress
                // dialog with a localized text, while "redeemed" and "finished" close it. Only
                // "redeemed" also tells native code that the redeem succeeded.
                GiftCodeDialogFragment.show(activity.getFragmentManager(), checkGiftCodeResult -> {
                    if (checkGiftCodeResult == GiftCodeDialogFragment.RESULT_VERIFYING) { // 1.开始验证 2.兑换成功 3.验证结束
                        onReceiveCppMessage(MSG_DIALOG_SHOW_PROGRESSDIALOG, application.getString(R.string.game_api_gift_code_verifying));
                    } else if (checkGiftCodeResult == GiftCodeDialogFragment.RESULT_REDEEMED) {
                        onReceiveCppMessage(MSG_DIALOG_HIDE_PROGRESSDIALOG, "");
                        WJUtils.sendMessageToCpp(MSG_GIFT_CODE_REDEEM_SUCCESS, "");
                    } else if (checkGiftCodeResult == GiftCodeDialogFragment.RESULT_FINISHED) {
                        onReceiveCppMessage(MSG_DIALOG_HIDE_PROGRESSDIALOG, "");
                    }
                });
                break;
            case MSG_CAMERA_SHOW_CAMERA2GAME:
                // The tag is captured now, so the later onSuccess callback reports the photo under
                // the tag that was current when the camera was opened.
                cameraTag = WJUtils.tag;
                FenvabexCamera.getInstance().showCamera(messageValue, mCameraToGameCallBack);
                break;
            case MSG_APP_EXIT:
                // With a custom exit window the message is ignored, and the game must handle the
                // exit itself.
                if (!useCustomExitWindow) {
                    showDefaultExitWindow();
                }
                break;
            case MSG_APP_RATE_MSG:
            case MSG_APP_EVALUATE_MSG:
                // A plain rate request is dropped on the "GOOGLE_PLAY" channel. The evaluate
                // variant (23) still goes through and is forced, so it skips every throttling rule
                // in showRateDialog.
                if (messageType == MSG_APP_RATE_MSG && application.currentChannel.equals("GOOGLE_PLAY")) {
                    return;
                }
                showRateDialog(messageValue, MSG_APP_EVALUATE_MSG == messageType);
                break;
            case MSG_IMPACT_FEEDBACK:
                impactFeedback(messageValue);
                break;
            case MSG_VIBRATE_DEVICE:
                vibrateDevice();
                break;
            case MSG_VIDEO_ADVERTISING:
                playVideo(messageValue);
                break;
            case MSG_UMENG_EVENT:
                sendUmengEvent(messageValue);
                break;
            case MSG_OUT_OF_MEMORY:
                showOutMemoryDialog(messageValue);
                break;
            case MSG_REQUEST_PERMISSION:
                // An empty value is dropped without a reply, so native code gets no
                // REQUEST_PERMISSIONS_SUCCESSFULLY message for it.
                if (TextUtils.isEmpty(messageValue)) {
                    return;
                }
                requestPermission(messageValue);
                break;
        }
    }

    /**
     * 同步响应CPP，返回处理结果。
     * 方法里面尽量不要有耗时较长的操作。
     *
     * @param messageType 消息类型
     * @param messageValue 消息值
     * @return 返回值，未处理的消息类型返回null
     */
    @Override
    public String onReceiveCppMessageAndReturn(int messageType, String messageValue) {
        // Stays null for any unhandled type, and that null is the documented "not handled" answer.
        String returnValue = null;
        switch (messageType) {
            case GET_DIRECTORY_TYPE_PURPOSE_EXTERNAL_STORAGE: //5
            case MSG_SDCARD_HOME_PATH: //40
                // Returns "" when the app-specific external directory is unavailable, for example
                // when shared storage is not mounted, so native code never receives null for types
                // 5 and 40.
                File saveFolder = application.getExternalFilesDir("game");
                if (saveFolder == null) {
                    return "";
                } else {
                    return saveFolder.getAbsolutePath(); //在系统分配给App目录下的子目录 "game"
                }
            case MSG_VERSION_NUMBER: //18
                returnValue = application.versionName;
                break;
            case WJUtils._ACTION_RETSTR_BACK_PRESSED: //32
            case WJUtils.ACTION_RETSTR_GET_DEVICE_ORIENTATION: //38
                // Both the back-press and the orientation query always answer "0" here.
                returnValue = "0";
                break;
            case MSG_PLATFORM_NAME: //33
                returnValue = "Android";
                break;
            case MSG_SYSTEM_RELEASE: //72
                returnValue = Build.VERSION.RELEASE;
                break;
            case 77: //返回apk签名信息
                returnValue = getApkSignatures();
                break;
            case MSG_NETWORK_INFO:
                // Connectivity answers use "Y" and "N", the same convention as the WIFI,
                // asset-exists and permission queries below.
                returnValue = NetworkUtils.isInternetConnected() ? "Y" : "N";
                break;
            case MSG_DEVICE_ID:
                // Types 65 and 105 both return deviceId. It stays "" until initDeviceId sets it,
                // which on the "GOOGLE_PLAY" channel happens later through a callback.
                returnValue = deviceId;
                break;
            case WJUtils.ACTION_RETSTR_GET_MAC: //66 MAC地址（固定值）
                // A fixed placeholder is returned and no hardware address is read.
                returnValue = "02:00:00:00:00:00";
                break;
            case MSG_OPEN_UDID: //67
                // Returns "" when no OpenUDID is available yet, so native code never gets null for
                // this query. The fallback type 112 below does the same in one expression.
                if (OpenUDID_manager.getOpenUDID() == null) {
                    return "";
                }
                returnValue = OpenUDID_manager.getOpenUDID();
                break;
            case MSG_WIFI_INFO: //Wi-Fi 连接
                returnValue = NetworkUtils.isWIFIConnected() ? "Y" : "N";
                break;
            case MSG_DEVICE_TYPE: //105  CPP获取deviceId
                returnValue = deviceId;
                break;
            case MSG_SYSTEM_VERSION:
                returnValue = "Android " + android.os.Build.VERSION.RELEASE; //106  CPP获取操作系统版本
                break;
            case MSG_DEVICE_MANUFACTURER_AND_MODEL:
                returnValue = android.os.Build.MANUFACTURER + "|" + android.os.Build.MODEL; //107  CPP获取设备制造商和机型
                break;
            case MSG_APP_PACKAGE_NAME: //APP包名
                returnValue = application.getPackageName();
                break;
            case MSG_APP_CHANNEL_NAME: //78 友盟渠道
                returnValue = application.getCurrentUmengChannel();
                break;
            case MSG_GET_STRING_BY_NAME: //114 根据名称获取string资源
                returnValue = getStringResourceByName(messageValue);
                break;
            case MSG_DEVICE_SYSTEM_TIME_ZONE: //111 系统时间区域(city)  ,如： China Standard Time
                // TimeZone.getDisplayName() gives the long name in the default locale, so the text
                // changes with the device language.
                returnValue = TimeZone.getDefault().getDisplayName();
                break;
            case MSG_GET_GAME_SP_ALL_KEY: //获取sp所有key
                returnValue = getGameSPAllKey();
                break;
            case MSG_DEVICE_MODEL: //获取手机型号
                returnValue = android.os.Build.MODEL;
                break;
            case MSG_LOCALE: //113 系统区域设置
                returnValue = Locale.getDefault().toString();
                break;
            case MSG_LANGUAGE: //131 系统语言  eg : en-US
                // Turns the locale's underscore form into a hyphen form; for example "en_US"
                // becomes "en-US". A bare language such as "fr" is returned unchanged.
                returnValue = Locale.getDefault().toString().replaceAll("_","-");
                break;
            case MSG_GET_APP_CHANNEL:
                returnValue = application.getCurrentChannel(); //126 渠道名称
                break;
            case MSG_OPEN_UDID_FALLBACK: //112
                returnValue = OpenUDID_manager.getOpenUDID() == null ? "" : OpenUDID_manager.getOpenUDID();
                break;
            case MSG_GET_ASSETS_FILE_IS_EXIST: //查询File 是否存在
                // Both asset queries use the activity, so they need onActivityCreate to have run.
                returnValue = AssetsFileUtils.assetsFileIsExist(activity, messageValue) ? "Y" : "N";
                break;

            case MSG_GET_ASSETS_FILE_DETAILS: //读取assets文件内容
                returnValue = AssetsFileUtils.readFiles(activity, messageValue);
                break;
            case MSG_GET_REVIEW_STATUS: // 获取审核状态
                // Returns the field as it is; it may still hold no value if the startup request
                // has not completed or was skipped for an HCG project.
                returnValue = initializeApi.reviewStatus;
                break;
            case MSG_GET_PRAISE_REWARDED_PARAM:
                returnValue = initializeApi.praiseRewardedParam;
                break;
            case MSG_GET_SYSTEM_UPTIME:
                // Whole seconds since boot, including deep sleep. For example, 3,723,500 ms
                // becomes "3723", because the integer division drops the remainder.
                returnValue = String.valueOf(SystemClock.elapsedRealtime() / 1000);
                break;
            case MSG_GET_SPECIFIED_ASSETS_DIR_FILES:
                returnValue = getSpecifiedAssetsDirFiles(messageValue);
                break;
            case MSG_GET_SYSTEM_INSETS:
                // Returns the static string kept in ChannelUtils as it is, with no formatting or
                // checks.
                returnValue = ChannelUtils.systemInsets;
                break;
            case MSG_CHECK_PERMISSION:
                // The value is a comma-separated permission list, and the answer is "Y" only if
                // the app holds every permission in it.
                return PermissionUtils.hasPermissions(application, messageValue.split(",")) ? "Y" : "N";
        }
        return returnValue;
    }

    /**
     * ================================================================================================
     * =================================【消息处理】 ========================================================
     * ================================================================================================
     */

    private void showDefaultExitWindow() {
        // The exit dialog is built once and cached under MSG_APP_EXIT. Repeated exit messages
        // reuse it, and the isShowing check stops it from being shown twice.
        Dialog dialog = dialogMap.get(MSG_APP_EXIT);
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        } else {
            // Yes tells native code first and then exits the app. No has an empty handler because
            // AlertDialog buttons dismiss the dialog by themselves. With setCancelable(false), the
            // back key cannot close the dialog.
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.game_api_exit_game_title)
                    .setMessage(R.string.game_api_exit_game_message)
                    .setPositiveButton(R.string.game_api_yes, (dialogInterface, which) -> {WJUtils.sendMessageToCpp(MSG_APP_EXIT, "");
                        AppHelper.exitApp();
                    })
                    .setNegativeButton(R.string.game_api_no, (dialogInterface, which) -> { })
                    .setCancelable(false)// 返回键无效
                    .create();
            dialogMap.put(MSG_APP_EXIT, dialog);
        }
        // hideWindowNavigationBar is called after show(), once the dialog's window is in use.
        // Every dialog in this class follows the same order.
        dialog.show();
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    /**
     * Expects JSON with "title", "message" and "yesBtnText". getString throws on the first missing
     * key, so any fields after it stay null and no dialog is shown.
     */
    private void showOutMemoryDialog(String messageValue) {
        LogUtils.D("showOutMemoryDialog:text= "+messageValue);
        // 解析JSON数据
        String title = null;
        String message = null;
        String yesBtnText = null;
        try {
            JSONObject jsonObject = new JSONObject(messageValue);
            title = jsonObject.getString("title");
            message = jsonObject.getString("message");
            yesBtnText = jsonObject.getString("yesBtnText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (title != null && message != null && yesBtnText != null){
            // This dialog is not stored in dialogMap. Each call builds a new one and
            // onActivityDestroy does not dismiss it. The only button sends MSG_OUT_OF_MEMORY back
            // to native code.
            Dialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(yesBtnText, (dialogInterface, which) -> WJUtils.sendMessageToCpp(MSG_OUT_OF_MEMORY, ""))
                    .setCancelable(false)
                    .create();
            dialog.show();
            GameUtils.hideWindowNavigationBar(dialog.getWindow());
        }
    }

    /**
     * 请求权限
     * @param permissions 需要请求的权限。通过","分割
     */
    private void requestPermission(String permissions) {
        // Splits the list on "," and uses the runtime permission flow with the default rationale.
        // Success sends "Y". A denial with "never ask again" sends the user to the settings
        // dialog; any other denial sends "N" at once.
        PermissionUtils.with(activity)
                .runtime()
                .permission(permissions.split(","))
                .rationale(new RuntimeDefaultRationale())
                .onGranted(it -> requestPermissionSuccess())
                .onDenied(it -> {
                    if (PermissionUtils.hasAlwaysDeniedPermission(activity, it)) {
                        showSettingDialog(activity, it);
                    } else {
                        requestPermissionFailed();
                    }
                }).start();
    }

    /**
     * Joins the readable names of the denied permissions with a localized separator; for example,
     * two names A and B become "A" + separator + "B". The result goes into the settings prompt
     * text.
     */
    private void showSettingDialog(Activity activity, List<String> deniedList) {
        String separator = activity.getString(R.string.dialog_rationale_msg2_sep);
        StringBuilder deniedPermissions = new StringBuilder();
        List<String> deniedPermissionsName = Permission.transformText(activity, deniedList);
        for (String permissionsName : deniedPermissionsName) {
            if (deniedPermissions.length() > 0) {
                deniedPermissions.append(separator);
            }
            deniedPermissions.append(permissionsName);
        }
        String message = activity.getResources().getString(R.string.dialog_rationale_setting_msg2, deniedPermissions.toString());
        GameUtils.hideWindowNavigationBar(new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_setting, (dialog, which) ->
                        PermissionUtils.with(activity).runtime().setting().onComeback(() -> {
                            if (PermissionUtils.hasPermissions(activity, deniedList.toArray(new String[0]))) {
                                requestPermissionSuccess();
                            } else {
                                requestPermissionFailed();
                            }
                        }).start())
                .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> requestPermissionFailed())
                .show().getWindow());
    }

    /**
     * Success and failure share one message type and differ only by the "Y" or "N" value.
     */
    private void requestPermissionSuccess() {
        WJUtils.sendMessageToCpp(REQUEST_PERMISSIONS_SUCCESSFULLY, "Y");
    }

    private void requestPermissionFailed() {
        WJUtils.sendMessageToCpp(REQUEST_PERMISSIONS_SUCCESSFULLY, "N");
    }

    /**
     * The value is split on ","; positions 2 (store URL) and 3 (per-version flag) are read. Fewer
     * than four parts throws, the catch returns, and no dialog appears. When force is true every
     * throttling rule below is skipped.
     */
    private void showRateDialog(String messageValue, boolean force) {
        String rateUrl, keyHadRated;
        try {
            String[] data = messageValue.split(",");
            rateUrl = data[2];
            keyHadRated = data[3];
        } catch (Exception e) {
            // 参数解析异常
            Log.w("WJUtilsAndroid", "show Rate Dialog  (param parser exception).");
            return;
        }
        // force为true时直接显示
        final String versionName = application.versionName;
        if (!force) {
            // "is_rated" holds the version name at the moment the user chose to rate. With the
            // flag "1", the prompt is blocked only for that same version; otherwise any stored
            // value blocks it for good.
            String hadRated = SPUtils.getInstance().getString("is_rated", null);
            if ("1".equals(keyHadRated)) {
                if (versionName.equals(hadRated)) {
                    Log.w("WJUtilsAndroid", "show Rate Dialog  (already rated).");
                    return;
                }
            } else {
                if (hadRated != null) {
                    Log.w("WJUtilsAndroid", "show Rate Dialog  (already rated).");
                    return;
                }
            }
            // 拒绝过不提示
            boolean declined = SPUtils.getInstance().getBoolean("rate_declined", false);
            if (declined) {
                Log.w("WJUtilsAndroid", "show Rate Dialog (show declined).");
                return;
            }
            // The counter is saved only while it is below 3, so the stored value stops at 2. From
            // the third call on, the local count is 3 every time. For example: calls 1 and 2 store
            // 1 and 2, and call 3 computes 3 without storing it.
            int count = SPUtils.getInstance().getInt("rate_count", 0);
            count = count + 1;
            if (count < 3) {
                SPUtils.getInstance().put("rate_count", count);
            }
            // 稍后重试间隔为1天
            long lastLater = SPUtils.getInstance().getLong("rate_later", 0);
            // The first call starts the one-day timer at the current time. This means the dialog
            // is never shown on the first day, even when the count would allow it.
            if (lastLater == 0) {
                lastLater = System.currentTimeMillis();
                SPUtils.getInstance().put("rate_later", lastLater);
            }
            long elapsed = System.currentTimeMillis() - lastLater;
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. The product fits in an int. Choosing "later"
            // resets the timer, which starts a new one-day wait.
            if (elapsed < 24 * 60 * 60 * 1000) {
                Log.w("WJUtilsAndroid", "show Rate Dialog (show later).");
                return;
            }
            // Shown only when both hold: at least one day since "rate_later" and at least the
            // third call. Before that, returning here leaves the already stored counter in place.
            if (count < 3) {
                Log.w("WJUtilsAndroid", "show Rate Dialog (show next time).");
                return;
            }
        }

        // Rate now stores the version and opens the store URL, Later restarts the one-day timer,
        // and No thanks sets "rate_declined" so that no prompt appears again unless forced.
        GameUtils.hideWindowNavigationBar(new AlertDialog.Builder(activity)
                .setMessage(R.string.game_api_rate_message)
                .setPositiveButton(R.string.game_api_rate_now, (dialog, which) -> {
                    SPUtils.getInstance().put("is_rated", versionName);
                    GameUtils.openUrl(activity, rateUrl);
                })
                .setNeutralButton(R.string.game_api_rate_later, (dialog, which) ->
                        SPUtils.getInstance().put("rate_later", System.currentTimeMillis()))
                .setNegativeButton(R.string.game_api_rate_no_thanks, (dialog, which) ->
                        SPUtils.getInstance().put("rate_declined", true))
                .show().getWindow());
    }

    /**
     * 隐藏对话框
     *
     * @param code 对话框类型
     */
    private void dismissDialog(int code) {
        // The dialog is dismissed but left in the map. A later show for the same code replaces the
        // entry, and onActivityDestroy dismisses it again without harm.
        Dialog dialog = dialogMap.get(code);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 扫描媒体文件，使其他应用可以读取到。
     * 一般应用于分享、保存应用外部文件夹。
     *
     * @param path 路径
     */
    private void scanMediaFile(String path) {
        // A path to a file that does not exist is only logged; native code gets no reply and no
        // toast appears.
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            Log.w("WJUtilsAndroid", "scan image imageFile failed. imageFile is not exists. " + path);
            return;
        }
        ContentResolver resolver = application.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android Q and later the copy needs no storage permission: a pending entry is
            // inserted, filled and then published, all on the worker thread.
            workHandler.post(() -> {
                final ContentValues imageDetails = new ContentValues();
                imageDetails.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFile.getName());
                // The bytes written below are JPEG; the media store refuses a wildcard type.
                imageDetails.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                imageDetails.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                imageDetails.put(MediaStore.MediaColumns.IS_PENDING, 1);
                // insert may return null, for example if the volume is unavailable. In that case
                // nothing is written and no toast is shown.
                Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), imageDetails);
                if (uri != null) {
                    // try-with-resources closes the descriptor even when the early return runs.
                    // The stream is flushed and closed inside so the JPEG bytes are complete
                    // before publishing.
                    try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null)) {
                        if (pfd == null) {
                            Log.w("dev", "scan image imageFile failed. ParcelFileDescriptor is null.");
                            return;
                        } else {
                            FileDescriptor fd = pfd.getFileDescriptor();
                            FileOutputStream fos = new FileOutputStream(fd);
                            // The file is decoded and encoded again at quality 100, so the stored
                            // image is always JPEG whatever the source format was.
                            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            bitmap.recycle();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The unwritten entry is dropped, never published.
                        resolver.delete(uri, null, null);
                        Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Clearing IS_PENDING publishes the entry once its bytes are written.
                    imageDetails.clear();
                    imageDetails.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, imageDetails, null, null);
                    Toast.makeText(application, application.getString(R.string.game_api_picture_save_success), Toast.LENGTH_SHORT).show();
                    Log.d("WJUtilsAndroid", "androidQ save to album complete " + uri);
                }
            });
        } else {
            // Before Q the MediaStore insert needs WRITE_EXTERNAL_STORAGE. The rationale dialog
            // lets the user continue (execute) or cancel, and a cancel shows the save-failed
            // toast.
            PermissionUtils.with(application)
                    .runtime()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .rationale((context, permissions, callback) -> GameUtils.hideWindowNavigationBar(new AlertDialog.Builder(activity)
                            .setTitle(R.string.permission_rationale_title)
                            .setMessage(R.string.permission_rationale_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.game_api_ok, (dialog, which) -> callback.execute())
                            .setNegativeButton(R.string.game_api_cancel, (dialog, which) -> {
                                callback.cancel();
                                Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                            })
                            .show().getWindow()))
                    .onGranted(permissions -> scanMediaFileLowerApi(imageFile))
                    .onDenied(permissions -> {
                        // && binds tighter than ||, so the settings dialog shows when the denial
                        // is permanent, or when Build.MANUFACTURER contains the listed name and
                        // the storage permission is among the denied ones. Any other denial ends
                        // with no message.
                        if (PermissionUtils.hasAlwaysDeniedPermission(activity, permissions)
                                || Build.MANUFACTURER.toLowerCase().contains("vivo")
                                && permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            GameUtils.hideWindowNavigationBar(new AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setTitle(R.string.permission_rationale_title)
                                    .setMessage(R.string.permission_setting_message)
                                    .setPositiveButton(R.string.dialog_button_setting, (dialog, which) ->
                                            PermissionUtils.with(application)
                                                    .runtime()
                                                    .setting()
                                                    .onComeback(() -> {
                                                        // After returning from settings the permission is
                                                        // checked once. If granted, the save runs; otherwise
                                                        // the failure toast is shown.
                                                        if (PermissionUtils.hasPermissions(application, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                                            scanMediaFileLowerApi(imageFile);
                                                        } else {
                                                            Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                                                        }
                                                    })
                                                    .start())
                                    .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) ->
                                            Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show())
                                    .show().getWindow());
                        }
                    }).start();
        }
    }

    /**
     * AndroidQ以下扫描媒体
     * @param imageFile 图片文件
     */
    private void scanMediaFileLowerApi(File imageFile) {
        // Runs on the calling thread. MediaStore.Images.Media.insertImage copies the file into the
        // image collection with the file name as title and a fixed description.
        ContentResolver resolver = application.getContentResolver();
        try {
            // insertImage can return null without throwing, and the success toast is shown even
            // then.
            String saveUri = MediaStore.Images.Media.insertImage(resolver, imageFile.getPath(), imageFile.getName(), "game screenshots");
            Toast.makeText(application, application.getString(R.string.game_api_picture_save_success), Toast.LENGTH_SHORT).show();
            Log.d("WJUtilsAndroid", "android lower save to album complete " + saveUri);
        } catch (FileNotFoundException e) {
            Log.w("WJUtilsAndroid", "android lower save to album failed. file not found.");
        }catch (SecurityException e){
            Log.w("WJUtilsAndroid", "android lower save to album failed. permission denied.");
        }
    }

    /**
     * 调起邮件、分享应用。
     * 通过系统自带的Intent进行操作，由用户选择需要跳转的应用。
     * 在解析内容时请注意分割的顺序和规则，以|为分割符。
     *
     * 1.发邮件
     * 参数顺序为 收件人、主题、内容、图片路径。
     * 例如 收件人|主题|内容|图片路径，xxx@studio.example|问题反馈|问题是xxxx|/sdcard/123.jpeg。
     *
     * 2.分享
     * 第二、三个值分别代表 图片路径、内容。
     *
     * @param messageType type
     * @param messageValue value
     */
    private void sendMessageToApp(int messageType, String messageValue) {
        // Fields left unset stay null. The TextUtils.isEmpty checks below then skip them, so a
        // partly filled message still builds a valid intent.
        String chooserTitle = null;
        String content = null;
        String filePath = null;
        String sendToEmailAddress = null;
        String emailSubject = null;
        try {
            // Email reads address|subject|content|path from positions 0 to 3; share ignores
            // position 0 and reads the path and text from 1 and 2. A short value throws at the
            // first missing index, and only the fields read before it are kept.
            String[] data = messageValue.split("\\|");
            if (messageType == MSG_APP_ENHANCE_2) {
                // 分享
                chooserTitle = application.getString(R.string.game_api_send_mail_title);
                filePath = data[1]; //分享的图片
                content = data[2]; //分享的文字
            } else if (messageType == MSG_CALL_NATIVE_APP){
                chooserTitle = application.getString(R.string.game_api_send_mail_title);
                sendToEmailAddress = data[0];
                emailSubject = data[1];
                content = data[2];
                filePath = data[3];
            }
        } catch (IndexOutOfBoundsException e) {
            Log.w("WJUtilsAndroid", "sending mail waring. IndexOutOfBoundsException. ");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (!TextUtils.isEmpty(sendToEmailAddress)) {
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sendToEmailAddress});
            // vivo渠道特化处理：直接显示客服邮箱
            if (sendToEmailAddress.contains("@studio") && "VIVO".equals(application.currentChannel)) {
                new XDialog.Builder(activity).setMessage("客服邮箱：support@studio.example").setPositiveButton("", null).show();
                return;
            }
        }
        if (!TextUtils.isEmpty(emailSubject)) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        }
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }

        if (!TextUtils.isEmpty(filePath)) {
            Uri uri;
            // From Android N on, a content URI from GameFileProvider is needed, since a file URI
            // shared with another app fails there. Before N a plain file URI is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = GameFileProvider.getUriForFile(application, application.getPackageName() + ".game.files.provider", new File(filePath));
            } else {
                uri = Uri.fromFile(new File(filePath));
            }
            if (uri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // setFlags replaces all flags, so it must come before addFlags below; otherwise
                // the NEW_TASK flag would be cleared.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            // Without a file the type is text/plain. With a file path whose URI is null, no type
            // is set.
            intent.setType("text/plain");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the share flow uses startActivityForResult, with request code MSG_APP_ENHANCE_2
        // (8), so the result can be matched to a share.
        if (messageType == MSG_APP_ENHANCE_2) {
            activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), MSG_APP_ENHANCE_2);
        } else {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }

    /**
     * 播放视频广告
     *
     * @param messageValue 消息值
     */
    private void playVideo(String messageValue) {
        // 解析参数
        String[] param = messageValue.split("\\|");
        // 视频路径
        String path = param[0];
        // 跳过按钮文本
        String guideText = param[1];
        // 跳过按钮rect
        Rect guideRect = parseRectString(param[2]);
        // 视频rect
        Rect videoRect = parseRectString(param[3]);

        // The value is path|skip text|skip rect|video rect, and each rect is "l,t,w,h". The player
        // is added to the SDK root view, so onActivityCreate must have run.
        moviePlayer = new WJMoviePlayer(activity);
        mRootViewGroup.addView(moviePlayer);
        // 未指定视频区域时全屏
        if (videoRect.width() != 0) {
            moviePlayer.setFrame(videoRect);
        } else {
            moviePlayer.setFullScreen();
        }
        // 播放
        moviePlayer.play(path, player -> {
            // On completion native code gets MSG_VIDEO_ADVERTISING with 0, and the player view is
            // removed. The field still points to the player until the next playVideo.
            WJUtils.sendMessageToCpp(MSG_VIDEO_ADVERTISING, 0, "");
            mRootViewGroup.removeView(player);
        });
        // The skip button shows only when a text and a rect of positive width are both given.
        if (guideText.length() > 0 && guideRect.width() > 0) {
            moviePlayer.showSkipButtonOnClick(guideText, guideRect);
        }
    }

    /**
     * Turns width and height into right and bottom edges: "10,20,100,50" becomes Rect(10, 20, 110,
     * 70). Fewer than four numbers, or text that is not a number, throws.
     */
    private Rect parseRectString(String rectString) {
        String[] tmp = rectString.split(",");
        int l = Integer.parseInt(tmp[0]);
        int t = Integer.parseInt(tmp[1]);
        int w = Integer.parseInt(tmp[2]);
        int h = Integer.parseInt(tmp[3]);
        return new Rect(l, t, l + w, t + h);
    }

    /**
     * 展示对话框
     *
     * @param code 对话框类型
     * @param messageValue 消息值，以|分割
     */
    private void showDialog(int code, String messageValue) {
        // A value with no "|" becomes the message only, with no title. With several parts, the
        // fields fill title, content, ok, neutral and cancel in order, and a short value stops at
        // the first missing index.
        String[] data = messageValue.split("\\|");
        String title = null;
        String neutralTitle = null;
        String cancelTitle = null;
        String okTitle = null;
        String content = null;
        if (data.length > 1) {
            try {
                title = data[0]; //标题
                content = data[1]; //对话框内容
                okTitle = data[2]; //ok
                neutralTitle = data[3]; //中间按钮
                cancelTitle = data[4]; //取消
            } catch (IndexOutOfBoundsException e) {
                Log.w("WJUtilsAndroid", "show dialog waring. IndexOutOfBoundsException. ");
            }
        } else {
            content = data[0];
        }

        // The progress dialog cannot be cancelled; only MSG_DIALOG_HIDE_PROGRESSDIALOG closes it,
        // or a new one, which would otherwise leave the one showing open for good.
        if (code == MSG_DIALOG_SHOW_PROGRESSDIALOG) {
            // The progress dialog is the only kind whose earlier instance is dismissed first.
            // Other codes just replace the map entry with the new dialog.
            dismissDialog(code);
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(title);
            progressDialog.setMessage(content);
            progressDialog.setIndeterminate(true); // 设置ProgressDialog 是否为进度不确定
            progressDialog.setCancelable(false);// 设置ProgressDialog 是否可以按退回按键取消
            progressDialog.show();
            GameUtils.hideWindowNavigationBar(progressDialog.getWindow());
            dialogMap.put(code, progressDialog);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title).setMessage(content);
            // Every choice goes back under type -1. A yes/no dialog answers "Y" or "N", an OK
            // dialog answers "O", and a custom dialog answers "1", "2" or "3". Cancel listeners
            // give the same answer as the negative or OK button.
            if (code == MSG_DIALOG_SHOW) {
                // 是/否对话框
                builder.setPositiveButton(R.string.game_api_yes, (dialog, which) -> WJUtils.sendMessageToCpp(-1, "Y"));
                builder.setNegativeButton(R.string.game_api_no, (dialog, which) -> WJUtils.sendMessageToCpp(-1, "N"));
                builder.setOnCancelListener(dialog -> WJUtils.sendMessageToCpp(-1, "N"));
            } else if (code == MSG_APP_ENHANCE) {
                // 只有确定按钮
                builder.setPositiveButton(R.string.game_api_ok, (dialog, which) -> WJUtils.sendMessageToCpp(-1, "O"));
                builder.setOnCancelListener(dialog -> WJUtils.sendMessageToCpp(-1, "O"));
            } else if (code == MSG_DIALOG_SHOW_CUSTOM) {
                // 自定义按钮：确定 1，中间按钮 2，取消 3
                builder.setPositiveButton(okTitle, (dialog, which) -> WJUtils.sendMessageToCpp(-1, "1"));
                // The neutral and cancel buttons appear only when the value had five parts.
                // Otherwise the field is null and the button is left out.
                if(neutralTitle != null){
                    builder.setNeutralButton(neutralTitle, (dialog, which) -> WJUtils.sendMessageToCpp(-1, "2"));
                }
                if(cancelTitle != null){
                    builder.setNegativeButton(cancelTitle, (dialog, which) -> WJUtils.sendMessageToCpp(-1, "3"));
                    builder.setOnCancelListener(dialog -> WJUtils.sendMessageToCpp(-1, "3"));
                }
            }
            // Because the dialog cannot be cancelled, the cancel listeners above never run from
            // the back key or an outside touch; the buttons are the only way to close it.
            builder.setCancelable(false);
            final AlertDialog alertDialog = builder.show();
            GameUtils.hideWindowNavigationBar(alertDialog.getWindow());
            dialogMap.put(code, alertDialog);
        }
    }

    /**
     * 展示WebView弹窗。
     *
     * @param code 对话框类型
     * @param messageValue 消息值  ---> appId|url
     */
    private void showWebViewDialog(int code, String messageValue) {
        // The value is appId|url for types 29 and 63. Type 75 uses the whole value as the URL.
        String[] data = messageValue.split("\\|");
        if (code == MSG_WEB_URL_OPEN_P1) {
            String title = application.getString(R.string.game_api_show);
            // When no "|" is present the value is opened as a URL as it is, and no query
            // parameters are added.
            if (data.length == 1) {
                WebDialogFragment.show(activity.getFragmentManager(), title, messageValue);
            } else {
                StringBuilder urlBuilder = new StringBuilder(data[1]);
                // Parameters are joined with "&" if the URL already has a query part and start
                // with "?" otherwise. The appended set is appId, a platform tag, the OpenUDID, the
                // fixed MAC placeholder and the language code.
                if (data[1].contains("?")) {
                    urlBuilder.append("&");
                } else {
                    urlBuilder.append("?");
                }
                urlBuilder.append("appId=").append(data[0]).append("&platform=googleplay&likeInfo.udid=").append(OpenUDID_manager.getOpenUDID()).append("&likeInfo.mac=").append("02:00:00:00:00:00").append("&lang=").append(Locale.getDefault().getLanguage());
                WebDialogFragment.show(activity.getFragmentManager(), title, urlBuilder.toString());
            }

        } else if (code == MSG_WEB_PARENT_OPEN) {
            // The parent page reads data[1] without a length check, so the value must contain the
            // "|" separator.
            StringBuilder urlBuilder = new StringBuilder(data[1]);
            if (data[1].contains("?")) {
                urlBuilder.append("&");
            } else {
                urlBuilder.append("?");
            }
            urlBuilder.append("appId=").append(data[0]).append("&devicetype=googleplay").append("&os_lang=").append(Locale.getDefault().getLanguage());
            WebDialogFragment.show(activity.getFragmentManager(), application.getString(R.string.game_api_for_parents), urlBuilder.toString());
        } else if (code == MSG_WEB_KUKI_OPEN_WARRANTY) {
            // Only this web dialog has a close callback. It sends MSG_WEB_KUKI_CLOSE_WARRANTY back
            // to native code.
            WebDialogFragment.show(activity.getFragmentManager(), application.getString(R.string.game_api_candy_story), messageValue, () -> WJUtils.sendMessageToCpp(MSG_WEB_KUKI_CLOSE_WARRANTY, ""));
        }

    }

    /**
     * 震动反馈
     *
     * @param data 强度类型，可带时长前缀：时长|类型
     */
    public void impactFeedback(String data) {
        // The value is either a strength level or duration|level. For example, "60|2" gives 60 ms
        // at amplitude 200, and "1" gives the default 40 ms at 100.
        int amplitude;
        long duration = 40L;
        if (data.contains("|")) {
            String[] split = data.split("\\|");
            // The duration is parsed before the try block below, so this parse is not covered by
            // that catch.
            duration = Long.parseLong(split[0]);
            data = split[1];
        }

        // Levels 1 and 2 map to amplitudes 100 and 200. Level 3 and any other value both use 255,
        // the highest amplitude VibrationEffect accepts.
        if ("1".equals(data)) {
            amplitude = 100;
        } else if ("2".equals(data)) {
            amplitude = 200;
        } else if ("3".equals(data)) {
            amplitude = 255;
        } else {
            amplitude = 255;
        }

        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            try {
                // Amplitude needs VibrationEffect from API 26 on. Older devices vibrate for the
                // same duration at the device's fixed strength.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(duration, amplitude);
                    vibrator.vibrate(vibrationEffect);
                } else {
                    vibrator.vibrate(duration);
                }
            } catch (Exception e) {
                // 震动失败时忽略
            }
        }
    }

    /**
     * 震动反馈（手机震动）
     */
    private void vibrateDevice() {
        // Unlike impactFeedback, this does not check hasVibrator and always uses the plain
        // duration call for a fixed 500 ms.
        final Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // 手机震动500ms
            vibrator.vibrate(500);
        }
    }

    /**
     * 根据id获取string资源内容
     *
     * @param idString id
     * @return 内容
     */
    private String getStringResourceByName(String idString) {
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException to the caller.
        int resId = application.getResources().getIdentifier(idString, "string", application.getPackageName());
        return application.getResources().getString(resId);
    }

    /**
     * 获取签名信息
     *
     * @return 签名信息
     */
    private String getApkSignatures() {

        // Each signature's hex text is appended with no separator, so an app with two signatures
        // returns both strings joined into one.
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            StringBuilder sb = new StringBuilder();
            for (Signature sign : signs) {
                sb.append(sign.toCharsString());
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 获取指定assets下文件。
     * 外部通过"|"分割文件夹和后缀名。
     *
     * @param assetsPath file path
     * @return file names
     */
    private String getSpecifiedAssetsDirFiles(String assetsPath) {
        // The value is dir|suffix, and both parts must be present. For example, "sounds|.ogg" over
        // the files a.ogg, b.ogg and c.mp3 returns "a.ogg|b.ogg|", where every name ends with "|".
        String[] pathSplit = assetsPath.split("\\|");
        try {
            String[] list = application.getAssets().list(pathSplit[0]);
            // An unreadable or missing folder also gives "", through the IOException branch below.
            if (list == null) {
                return "";
            }
            StringBuilder files = new StringBuilder();
            for (String s : list) {
                if (s.endsWith(pathSplit[1])) {
                    files.append(s).append("|");
                }
            }
            return files.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 返回游戏sp的所有key
     *
     * @return sp的所有key
     */
    private String getGameSPAllKey() {
        // Reads the preference file named after the package with ".v2.playerprefs", opened with
        // mode 0 (private).
        SharedPreferences sp = application.getSharedPreferences(application.getPackageName() + ".v2.playerprefs", 0);
        Map<String, ?> allContent = sp.getAll();
        StringBuilder spAllKey = new StringBuilder();
        // Keys are joined with "##@##" and no trailing separator; an empty file gives "". The
        // order of the keys is not fixed.
        for (String key : allContent.keySet()) {
            if (spAllKey.length() > 0) {
                spAllKey.append("##@##");
            }
            spAllKey.append(key);
        }
        return spAllKey.toString();
    }

    /**
     * 屏幕适配。
     * 通过metadata配置 needAdapterShapedScreen 控制是否需要手动适配异形屏游戏，
     * 适配时按16:9比例居中显示。
     *
     * @param layout frameLayout
     */
    private void adapterScreen(ViewGroup layout) {
        // Unity游戏不进行全面屏适配
        if (GameUtils.isUnityGame()) {
            // Unity-type games and devices that are not full-screen keep the full-size frame set
            // in onActivityCreate.
            return;
        }
        if (!DeviceUtils.isAllScreenDevice()) {
            return;
        }
        // 异形屏适配由游戏配置 needAdapterShapedScreen = true 来决定。
        if (MetaDataUtils.getBooleanValue("needAdapterShapedScreen")) {
            Log.d("WJUtilsAndroid", "is all screen device, adapter to 16:9 ratio.");
            DisplayMetrics metric = ActivityUtils.getScreenMetrics();
            int width = metric.widthPixels;     // 屏幕宽度（像素）
            int height = metric.heightPixels;   // 屏幕高度（像素）
            // 游戏对应的标准屏幕适配比
            float standardScaleRatio = 1.77f;
            // 1.77 is close to 16:9. A landscape screen of 2400x1080 gives 1911x1080 (1080 * 1.77
            // = 1911.6, truncated). A portrait screen of 1080x2400 gives 1080x1911. The frame is
            // centred, leaving bars on both sides.
            int specWidth = width > height ? (int) (height * standardScaleRatio) : width;
            int specHeight = width > height ? height : (int) (width * standardScaleRatio);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(specWidth, specHeight);
            lp.gravity = Gravity.CENTER;
            layout.setLayoutParams(lp);
        } else {
            Log.d("WJUtilsAndroid", "Large screen support enabled, using full screen layout.");
        }
    }

    /**
     * ================================================================================================
     * ===================================【 游戏内处理 】 =====================================================
     * =================================================================================================
     */

    private int cameraTag;
    /**
     * Empty until initDeviceId assigns it. On the "GOOGLE_PLAY" channel it stays empty if the
     * lookup fails or returns an ID made only of zeros and dashes.
     */
    private String deviceId = "";
    /**
     * Sends the photo path under type -1 with the tag saved when the camera opened, so native code
     * can match the photo to its request.
     */
    private ICameraToGameCallBack mCameraToGameCallBack = new ICameraToGameCallBack() {
        @Override
        public void onSuccess(String photoPath) {
            WJUtils.sendMessageToCpp(-1, cameraTag, photoPath);
        }
    };

    private void initDeviceId() {
        // OpenUDID_manager.sync is started here first, so later OpenUDID queries can return a
        // value.
        OpenUDID_manager.sync(application);
        if ("GOOGLE_PLAY".equals(application.getCurrentChannel())) {
            DeviceUtils.getDeviceIdByGooglePlay(application, new DeviceUtils.Callback() {
                @Override
                public void onSuccess(String deviceId) {
                    // The class [0|-] matches '0', '|' and '-'. This rejects placeholder IDs made
                    // only of those characters, such as "00000000-0000-0000-0000-000000000000",
                    // and keeps deviceId empty instead.
                    Pattern pattern = Pattern.compile("^[0|-]+$");
                    if (!pattern.matcher(deviceId).matches()) {
                        MainModule.this.deviceId = deviceId;
                    }
                }

                @Override
                public void onFailed(String message) {
                    LogUtils.W(message);
                }
            });
        } else {
            // Other channels get the identifier at once, on the calling thread.
            this.deviceId = DeviceUtils.getDeviceIdentifiers();
        }
    }

    private void playFenvabexSound() {
        try {
            // MediaPlayer.create returns null when it fails, and the resulting exception is caught
            // below so a missing sound cannot stop startup. The player releases itself when the
            // sound ends.
            MediaPlayer mediaPlayer = MediaPlayer.create(application, R.raw.titlesound);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.start();
            mediaPlayer.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏事件统计。当前不做处理。
     *
     * @param messageValue : string type;
     */
    private void sendUmengEvent(String messageValue) {
    }

    /**
     * =================================================================================================
     * ==================================【MSG_TYPE令】====================================================
     * =================================================================================================
     */

    /**
     * 打开外部链接
     */
    private static final int MSG_OPEN_EXTERNAL_LINK = 1;
    /**
     * 调起原生应用（发邮件）
     */
    private static final int MSG_CALL_NATIVE_APP = 2;
    /**
     * Dialog Show（是/否）
     */
    private static final int MSG_DIALOG_SHOW = 3;
    /**
     * Toast
     */
    private static final int MSG_INTERNET_CONNECTION_STATUS_CHANGE = 4;
    /**
     * 返回应用外部存储目录
     */
    private static final int GET_DIRECTORY_TYPE_PURPOSE_EXTERNAL_STORAGE = 5;
    /**
     * 保存图片到相册
     */
    private static final int MSG_PICTURE_SAVE_TO_ALBUM = 6;
    /**
     * Handled the same way as MSG_PICTURE_SAVE_TO_ALBUM: both only copy the file into the shared
     * image collection.
     */
    private static final int MSG_PICTURE_SHARE_OF_APP = 17;
    /**
     * 提示对话框（确定）
     */
    private static final int MSG_APP_ENHANCE = 7;
    /**
     * 分享
     */
    private static final int MSG_APP_ENHANCE_2 = 8;
    /**
     * 显示loading框
     */
    private static final int MSG_DIALOG_SHOW_PROGRESSDIALOG = 9;
    /**
     * 隐藏loading框
     */
    private static final int MSG_DIALOG_HIDE_PROGRESSDIALOG = 10;
    /**
     * 返回版本名
     */
    private static final int MSG_VERSION_NUMBER = 18;
    /**
     * 返回应用外部存储地址(SD卡)
     */
    private static final int MSG_SDCARD_HOME_PATH = 40;
    /**
     * 隐藏开屏
     */
    private static final int MSG_HIDE_SPLASH_VIEW = 14;
    /**
     * 应用退出
     */
    private static final int MSG_APP_EXIT = 16;

    /**
     * Message types from here on have no doc comments. Each value must match the number native
     * code sends for that request.
     */
    private static final int MSG_PLATFORM_NAME = 33;
    private static final int MSG_SYSTEM_RELEASE = 72;
    private static final int MSG_LOCALE = 113;
    private static final int MSG_LANGUAGE = 131;
    private static final int MSG_APP_CHANNEL_NAME = 78;
    private static final int MSG_APP_PACKAGE_NAME = 73;
    private static final int MSG_GET_APP_CHANNEL = 126;
    private static final int MSG_WIFI_INFO = 104;
    private static final int MSG_DEVICE_TYPE = 105;
    private static final int MSG_SYSTEM_VERSION = 106;
    private static final int MSG_DEVICE_MANUFACTURER_AND_MODEL = 107;
    private static final int MSG_DEVICE_SYSTEM_TIME_ZONE = 111;
    private static final int MSG_GET_GAME_SP_ALL_KEY = 147;
    private static final int MSG_DEVICE_MODEL = 26; // 获取手机型号
    private static final int MSG_OPEN_UDID = 67;
    private static final int MSG_OPEN_UDID_FALLBACK = 112;
    private static final int MSG_APP_RATE_MSG = 22;
    private static final int MSG_APP_EVALUATE_MSG = 23;
    private static final int MSG_GET_REVIEW_STATUS = 151;
    private static final int MSG_GET_PRAISE_REWARDED_PARAM = 148;
    private static final int MSG_UMENG_EVENT = 43;
    /**
     * Both asset message types use four-digit values. They are matched only as numbers and form no
     * separate range.
     */
    private static final int MSG_GET_ASSETS_FILE_IS_EXIST = 3771;
    private static final int MSG_GET_ASSETS_FILE_DETAILS = 3772;
    private static final int MSG_GET_SPECIFIED_ASSETS_DIR_FILES = 28;
    /**
     * 自定义按钮的对话框
     */
    private static final int MSG_DIALOG_SHOW_CUSTOM = 27;
    private static final int MSG_WEB_URL_OPEN_P1 = 29;
    // 家长模式 webView url
    private static final int MSG_WEB_PARENT_OPEN = 63;
    private static final int MSG_WEB_KUKI_OPEN_WARRANTY = 75; // 显示Kuki 网页
    private static final int MSG_WEB_KUKI_CLOSE_WARRANTY = 76; // 关闭Kuki 网页
    private static final int MSG_GIFT_CODE_REDEEM_SUCCESS = 109; // 礼物码成功领取
    /**
     * Used in both directions: received to show the dialog, and sent back when its button is
     * pressed.
     */
    private static final int MSG_OUT_OF_MEMORY = 10011; // 内存溢出事件

    private static final int MSG_SHOW_GIFT_CODE = 108;
    private static final int MSG_IMPACT_FEEDBACK = 133;
    private static final int MSG_VIBRATE_DEVICE = 117; // 安卓震动
    private static final int MSG_VIDEO_ADVERTISING = 90;
    private static final int MSG_CAMERA_SHOW_CAMERA2GAME = 30; // 显示相机返回照片
    /**
     * Has the same value as MSG_APP_EXIT. It is only sent outward from onActivityDestroy, while
     * MSG_APP_EXIT is matched on incoming messages.
     */
    private static final int MSG_APP_WILL_TERMINATE = 16;
    private static final int MSG_GET_STRING_BY_NAME = 114;
    private static final int MSG_GET_SYSTEM_UPTIME = 80; // 获取系统开机到现在时长
    private static final int MSG_GET_SYSTEM_INSETS = 1503;
    /**
     * Its answer comes later as REQUEST_PERMISSIONS_SUCCESSFULLY with "Y" or "N"; the request
     * itself gets no direct reply.
     */
    private static final int MSG_REQUEST_PERMISSION = 6001;// 启动权限
    /**
     * Answered synchronously in onReceiveCppMessageAndReturn, while MSG_REQUEST_PERMISSION answers
     * later.
     */
    private static final int MSG_CHECK_PERMISSION = 6000;// 检测权限，可同时检查多个权限，以“,”分割
    private static final int REQUEST_PERMISSIONS_SUCCESSFULLY = 6002; // 请求是否成功

}
