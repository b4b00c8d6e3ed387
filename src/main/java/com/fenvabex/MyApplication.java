/*
 * Sets up process-wide state at launch. onCreate gives each secondary process its own WebView data
 * directory and stops there. In the main process it reads channel and version data from the
 * package manager, builds the HTTPS client, loads and sorts the game modules and calls their
 * onApplicationCreate. It then starts the AdManager, AuidManager, PromoteSDK and tracking
 * libraries unless the channel gate skips them, and loads a feature-switch file on a background
 * thread. The meta-data read in the first step is needed by the module and library steps. Process
 * detection compares the running process's name with the app's declared main process name.
 */
package com.fenvabex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.auid.AuidManager;
import com.fenvabex.auid.Options;
import com.fenvabex.channels.Channels;
import com.fenvabex.channels.ChannelsFeature;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.modules.MoreGameModule;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.JacksonUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyApplication extends Application {
    public static final String TAG = "WJUtilsAndroid";

    /**
     * These four fields are filled by initApplicationAttribute in the main process. They stay null
     * or 0 in other processes or when the lookup fails.
     */
    public String currentChannel;
    public String currentUmengChannel;
    public long versionCode;
    public String versionName;

    private static final String GAME_MODULE_TAG = "game_module";

    public String getCurrentChannel() {
        return currentChannel;
    }

    public String getCurrentUmengChannel() {
        return currentUmengChannel;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Created in onCreate on the main thread, so it posts to the main looper. It stays null in
     * secondary processes.
     */
    private Handler mainHandler;

    /**
     * Starts as a default instance and is replaced from the work thread once game_switch.json is
     * parsed. It is volatile so that readers on other threads see the new instance.
     */
    private volatile ChannelsFeature channelsFeature = new ChannelsFeature();

    public ChannelsFeature getGameFeatureSwitch() {
        return channelsFeature;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate runs, so the rest of startup can load classes from secondary
        // dex files.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in every process, before the main-process check.
        ModuleProvider.get().application = this;
        // From API 28, WebView needs a separate data directory per process, so each process not
        // named after the package gets a suffix of its own name.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Everything below runs only in the main process.
        if (!isMainProcess()) {
            return;
        }

        mainHandler = new Handler();

        // Must come first, because it sets applicationInfo, whose metaData initGameModule and
        // initLibrary read.
        initApplicationAttribute();
        AppHelper.init(this);
        // The HTTP client is configured before any module's onApplicationCreate runs.
        initNetworkModule();
        initGameModule();
        initLibrary();
        // Loaded asynchronously. Until the work thread finishes, getGameFeatureSwitch returns the
        // default instance.
        initGameFeatureSwitch();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onTerminate();
        }
    }

    private void initLibrary() {
        // When the hcg_project flag is set, only the CHUANYIN channel initializes these libraries.
        // Every other channel returns here, including a null channel, since equals(null) is false.
        if (MetaDataUtils.getBooleanValue("hcg_project") && !Channels.LBPublish.CHUANYIN.value.equals(currentChannel)) {
            return;
        }
        // Bundle.getBoolean yields false for an absent key, so each debug flag defaults to off.
        AdManager.setDebugModule(applicationInfo.metaData.getBoolean("debug.admanager"));
        AdManager.init();

        // The context and options are set before initUniqueId, which runs with them.
        AuidManager.INSTANCE.setContext(this).setOptions(new Options.Builder()
                .enableGoogleSetID(true)
                .enableAndroidID(true)
                .build()
        );
        AuidManager.INSTANCE.initUniqueId();

        PromoteSDK.setDebugModule(applicationInfo.metaData.getBoolean("debug.promote"));
        PromoteSDK.init(this);

        FenvabexTracking.setDebugModule(applicationInfo.metaData.getBoolean("debug.track"));
        FenvabexTracking.init(this);
    }

    private HandlerThread workThread;
    private Handler workHandler;

    private void initGameFeatureSwitch() {
        workThread = new HandlerThread("GameApplication-work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        workHandler.post(() -> {
            // readLine drops line breaks, so the file is joined into one line before parsing. An
            // IOException is ignored and leaves the default instance in place.
            try (InputStream inputStream = this.getAssets().open("game_switch.json");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                channelsFeature = JacksonUtils.stringAsBean(builder.toString(), ChannelsFeature.class);
                Log.d(TAG, "Application init game feature switch success. ");
                workThread.quit();
            } catch (IOException e) {
                //ignore
            }
        });
    }

    private void initApplicationAttribute() {
        try {
            // GET_META_DATA is needed for metaData to be filled. Any failure here is swallowed and
            // leaves the channel fields null.
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            currentChannel = applicationInfo.metaData.getString("FENVABEX_CHANNEL");
            currentUmengChannel = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            //ignore
        }
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // From API 28 the long version code is used; older APIs only have the int field.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
    }

    /**
     * Set by initApplicationAttribute and read later by initGameModule and initLibrary.
     */
    private ApplicationInfo applicationInfo;

    private void initGameModule() {
        ModuleProvider provider = ModuleProvider.get();
        // The two built-in modules are requested first, then the modules named in meta-data.
        provider.getGameModule(MainModule.class);
        provider.getGameModule(MoreGameModule.class);
        // Meta-data entries whose value is the module tag name a module class to load
        for (String key : applicationInfo.metaData.keySet()) {
            // For example, an entry with key com.example.FooModule and value game_module makes the
            // provider load that class by name. Entries with other values or non-string values are
            // skipped.
            Object obj = applicationInfo.metaData.get(key);
            if (obj instanceof String) {
                if (GAME_MODULE_TAG.equals(obj)) {
                    provider.getGameModule(key);
                }
            }
        }
        // Sorted before the callbacks, so onApplicationCreate runs in the provider's sorted order.
        provider.sortModulesMap();
        for (IModule module : provider.getGameModules()) {
            module.onApplicationCreate();
        }
    }


    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        // The declared main process name is the package name unless the manifest sets another.
        String mainProcessName = getMainProcessName();
        return isPidOfProcessName(pid, mainProcessName);
    }

    /**
     * Returns null when the package lookup fails, which makes isPidOfProcessName report false.
     */
    public String getMainProcessName() {
        String mainProcess = "";
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getPackageName(), 0);
            mainProcess = info.processName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return mainProcess;
    }

    public boolean isPidOfProcessName(int pid, String processName) {
        if (processName == null) {
            return false;
        }
        ActivityManager acm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (acm.getRunningAppProcesses() == null) {
            return false;
        }

        // Returns the name match of the first entry with this pid. The result is false when no
        // entry has that pid or when the process list is null.
        for (ActivityManager.RunningAppProcessInfo process : acm.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName.equals(processName);
            }
        }
        return false;
    }

    private static final String[] VERIFY_HOST_NAME_ARRAY = new String[]{
            "www.vendor.example",
            "track.vendor-cn.example",
            "mgapi.vendor-cn.example",
            "lbpurchase.vendor-cn.example",
            "gamepromote.vendor-cn.example",
            "iap.vendor-cn.example",
            "austatus.vendor-cn.example",
            "redeem.vendor.example",
            "version-upgrade.vendor-cn.example",
            "192.168.0.23",
            "iapreport.vendor.example",
            "area.vendor.example",
    };

    /**
     * A host passes only if it is non-empty, equals one array entry exactly (case-sensitive,
     * through List.contains), and also passes the platform's default verifier against the session.
     * A host outside the array is rejected before the certificate check.
     */
    private static HostnameVerifier hostnameVerifier = (hostname, session) -> !TextUtils.isEmpty(hostname)
            && Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(hostname)
            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

    private void initNetworkModule() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted CA certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager trustManager;
            // Exactly one X509TrustManager is required. Otherwise an IllegalStateException is
            // thrown, which the catch blocks below do not handle, so it propagates out of
            // onCreate.
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                trustManager = (X509TrustManager) trustManagers[0];
            } else {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered, and a null
            // SecureRandom selects the default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            HttpUtils.ClientBuilder clientBuilder = new HttpUtils.ClientBuilder();
            // The same trust manager goes with the socket factory, and hostname checks are
            // narrowed to the list above.
            clientBuilder.sslSocketFactory(socketFactory, trustManager).hostnameVerifier(hostnameVerifier);
            HttpUtils.initClient(clientBuilder);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }


}
