/*
 * Application entry point that wires up the app's singletons, third-party SDKs and the HTTP
 * endpoint table before any screen runs. onCreate stores the application context in a static
 * field, then calls initManagers, the Kakao and Naver Map setup, locale receiver registration and
 * a preference repair, in that order. Later steps read flags loaded by AppDataMgr earlier in the
 * same sequence. createServerApiInfo builds the map from request class names to server endpoints
 * that NetworkManager is given at startup. changeServerMode wipes user state, flips the dev-server
 * flag and rebuilds that map; updateServerInfo edits single entries.
 */
package com.melralia.goodlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.kakao.sdk.common.KakaoSdk;
import com.mobon.sdk.MobonSDK;
import com.naver.maps.map.NaverMapSdk;
import com.safedk.android.internal.DexBridge;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.net.data.DeleteMyWallpaperRequest;
import com.melralia.goodlock.net.data.DeleteMyWallpapersRequest;
import com.melralia.goodlock.net.data.JoinMemberRequest;
import com.melralia.goodlock.net.data.LoginRequest;
import com.melralia.goodlock.net.data.MeasureInfoRequest;
import com.melralia.goodlock.net.data.MeasureStationListRequest;
import com.melralia.goodlock.net.data.MyWallpaperListRequest;
import com.melralia.goodlock.net.data.SaveMemberRequest;
import com.melralia.goodlock.net.data.SaveMyWallpaperRequest;
import com.melralia.goodlock.net.data.SavePaymentRequest;
import com.melralia.goodlock.net.data.SearchMeasureStationRequest;
import com.melralia.goodlock.net.data.StoreMyItemListRequest;
import com.melralia.goodlock.net.data.StoreWallpaperListRequest;
import com.melralia.goodlock.net.data.StoreWidgetListRequest;
import com.melralia.goodlock.net.data.VersionInfoEtcRequest;
import com.melralia.goodlock.net.data.WithdrawalCancelRequest;
import com.melralia.goodlock.net.data.WithdrawalRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.AppLockSharedPrefUtils;
import com.melralia.goodlock.util.CustomImageDownloader;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.CameraFlashMng;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.NotificationChannelMgr;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.data.ServerApiInfo;

import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GoodLockApplication extends MultiDexApplication {
    private static final String LOG_TAG = GoodLockApplication.class.getSimpleName();

    /**
     * Static application context, set in onCreate or by setContext; it stays null until one of
     * them runs, so static helpers below depend on that having happened.
     */
    public static Context mContext;

    private LocaleChangeReceiver localeChangeReceiver;
    /**
     * Created lazily by getFirebaseAnalytics rather than in onCreate.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Order matters here: AppDataMgr.loadData runs before the isDebug checks further down, and
     * SharedpreferenceUtils is initialised before ensureLastPlayListId reads from it in onCreate.
     */
    private void initManagers() {
        DBMgr.getInstance().initialize(getBaseContext());
        AppDataMgr.getInstance().loadData(getBaseContext());
        SharedpreferenceUtils.getInstance().init(getBaseContext());
        CameraFlashMng.getInstance().init(getBaseContext());
        AppLockSharedPrefUtils.getInstance().init(getBaseContext());
        // The image loader is configured once with a custom downloader; every later
        // ImageLoader.getInstance() call in the app shares this configuration.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getBaseContext())
                .imageDownloader(new CustomImageDownloader(getBaseContext())).build());

        if(OSVersion.isAfterMarshMallow())
            AppPermission.getInstance().loadPermission(getBaseContext());

        if(OSVersion.isAfterO())
            NotificationChannelMgr.getInstance().initNotificationChannel();

        // Hands NetworkManager the request-to-endpoint map for whichever server AppDataMgr
        // currently selects.
        NetworkManager.getInstance().init(this, createServerApiInfo());

        if(AppDataMgr.getInstance().isDebug())
            logKeyHash();

        AudienceNetworkAds.initialize(this);

        //구글 광고 id 로그
        if(AppDataMgr.getInstance().isDebug()) {
            // Fetching the advertising ID blocks, so it runs on a separate thread and only in
            // debug builds; each failure is caught and printed, never rethrown.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Uses the static getContext(), which works because onCreate assigns
                        // mContext before calling initManagers.
                        Logger.d(LOG_TAG, "AdvertisingIdClient musicId: " + AdvertisingIdClient.getAdvertisingIdInfo(getContext()).getId());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        //모비위스 광고 sdk 초기화
        new MobonSDK(this, getString(R.string.mobiwith_ad_media_code));

    }

    private void initKakaoSdk() {
        //KakaoSdk 초기화
        KakaoSdk.init(this, getString(R.string.kakao_app_key));
    }

    private void initNaverMapSdk() {
        //네이버 지도 sdk 사용 위한 초기화
        NaverMapSdk.getInstance(this).setClient(
                new NaverMapSdk.NaverCloudPlatformClient(getString(R.string.naver_map_sdk_client_id)));
    }

    /**
     * Reads last_play_list_id as a long only to test that it can be read that way; the returned
     * value is discarded.
     */
    private void ensureLastPlayListId() {
        try {
            SharedpreferenceUtils.getInstance().getLongValue("last_play_list_id");
        } catch (Exception e) {
            //long 형으로 읽을 수 없는 값이면 초기화
            e.printStackTrace();
            // Example: if the key holds a value that cannot be read as a long, the read throws and
            // the key is overwritten with -1L, so later long reads succeed.
            SharedpreferenceUtils.getInstance().setValue("last_play_list_id", -1L);
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Lazy singleton that needs mContext to be non-null, so it must not be called before onCreate
     * or setContext. Analytics collection is switched on once, when the instance is first created.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        }

        return firebaseAnalytics;
    }

    @Override
    public void onCreate() {
        com.safedk.android.utils.Logger.d("SafeDK|SafeDK: App> Lcom/melralia/goodlock/GoodLockApplication;->onCreate()V");
        // The SafeDK hook runs before the superclass onCreate so it sees the application before
        // any other initialisation.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        MultiDex.install(this);

        Logger.d(LOG_TAG, "onCreate()");
        // Assigned before initManagers so code started there, such as the advertising-ID thread,
        // can reach getContext().
        mContext = getApplicationContext();

        initManagers();
        initKakaoSdk();
        initNaverMapSdk();
        registerLocaleReceiver();
        ensureLastPlayListId();

        // Runs last, after AppDataMgr has loaded, because isDevMode reads its data.
        if(AppDataMgr.getInstance().isDevMode())
            trustAllCertificates();
    }

    /**
     * The receiver instance is kept in a field so unregisterLocaleReceiver can remove the same
     * object later.
     */
    private void registerLocaleReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);

        // Registered with RECEIVER_EXPORTED, so the system's locale-changed broadcast can reach
        // it.
        registerReceiver(
                localeChangeReceiver = new LocaleChangeReceiver(),
                filter,
                Context.RECEIVER_EXPORTED
        );
    }

    /**
     * Failures such as the receiver never having been registered are printed and swallowed.
     */
    private void unregisterLocaleReceiver() {
        try {
            unregisterReceiver(localeChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 서버 인증서 검증 설정 코드 (dev mode 에서만)
    private void trustAllCertificates() {
        // Builds a TLS context from the platform's default trust managers (a null KeyStore selects
        // the system store) and installs its socket factory as the default for every later
        // HttpsURLConnection. Any exception leaves the previous default in place.
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the context that getContext() and getFirebaseAnalytics() read.
     */
    public static void setContext(Context mContext) {
        GoodLockApplication.mContext = mContext;
    }

    /**
     * For each signing certificate of this package, logs the Base64 text of its SHA digest; it is
     * called only in debug builds.
     */
    private void logKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d(LOG_TAG, "KeyHash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it can use the outer LOG_TAG. On each locale change it re-runs the
     * notification channel setup on Android O and above, the same call made at startup.
     */
    class LocaleChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(LOG_TAG, "LocaleChangeReceiver onReceive()");
            if (OSVersion.isAfterO()) {
                NotificationChannelMgr.getInstance().initNotificationChannel();
            }
        }
    }

    /**
     * Convenience overload with no extra headers.
     */
    public static void updateServerInfo(String dataName, int method, String url) {
        updateServerInfo(dataName, method, url, null);
    }

    /**
     * Replaces the entry under dataName with a new ServerApiInfo whose URL has passed through
     * NetworkConstants.getBusUrl. A header map is attached only when it is non-null, so passing
     * null leaves the header unset.
     */
    public static void updateServerInfo(String dataName, int method, String url, Map<String,String> header) {
        // Edits the map returned by NetworkManager's getServerInfos in place rather than a new
        // copy built here.
        HashMap<String, ServerApiInfo> serverInfos = NetworkManager.getInstance().getServerInfos();
        serverInfos.remove(dataName);

        ServerApiInfo serverInfo = new ServerApiInfo(NetworkConstants.getBusUrl(url), method);
        if(header != null)
            serverInfo.setHeader(header);

        serverInfos.put(dataName, serverInfo);
    }

    /**
     * Switches between development and production servers, clearing local user data first so
     * nothing from one server is reused with the other.
     */
    public void changeServerMode() {
        SharedpreferenceUtils.getInstance().getStringValue("my_photo_file");
        SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file");

        DBMgr.getInstance().deleteContactTables();

        // The current flag is captured before preferences are cleared and the profile reset, so
        // the toggle and the toast below use the value that was in effect when the call began.
        boolean isOldDevServer = AppDataMgr.getInstance().isDevServer();

        SharedpreferenceUtils.getInstance().remove();
        AppDataMgr.getInstance().setProfile(null);

        // Stops the lock-screen service and releases the launcher so neither keeps running with
        // the old server's state.
        LockScreenUtil.getInstance().stopGoodLockService(this);
        Utils.releaseLauncher(this);

        //해당옵션만 획득 후 변경된 값으로 새로 생성후 셋팅
        AppDataMgr.getInstance().setDevServer(!isOldDevServer);
        // Rebuilds the whole endpoint map, because createServerApiInfo reads the server choice
        // through a new ServerConfig.
        NetworkManager.getInstance().init(this, createServerApiInfo());

        // Example: if isOldDevServer was true, the app now points at production and the message
        // reports the change to the production server.
        ToastMsgUtils.showCustom(this, isOldDevServer ? "상용서버로 변경완료!" : "개발서버로 변경완료!");
    }

    /**
     * Keys are each request class's canonical name; values pair a ServerConfig URL with an integer
     * method code. Some URL constants are shared by several request types.
     */
    public HashMap<String, ServerApiInfo> createServerApiInfo() {
        NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();

        HashMap<String, ServerApiInfo> serverInfos = new HashMap<>();
        // JoinMemberRequest and SaveMemberRequest both map to SAVE_MEMBER_URL with the same method
        // code.
        serverInfos.put(JoinMemberRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.SAVE_MEMBER_URL, 1));
        serverInfos.put(SaveMemberRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.SAVE_MEMBER_URL, 1));
        serverInfos.put(LoginRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.LOGIN_URL, 1));
        serverInfos.put(StoreWallpaperListRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.STORE_WALLPAPER_LIST_URL, 0));
        serverInfos.put(MyWallpaperListRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.MY_WALLPAPER_LIST_URL, 0));
        // The only entry built without an explicit method code, so ServerApiInfo's single-argument
        // constructor chooses the method.
        serverInfos.put(SaveMyWallpaperRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.SAVE_MY_WALLPAPER_URL));
        serverInfos.put(DeleteMyWallpaperRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.DELETE_MY_WALLPAPER_URL, 3));
        serverInfos.put(DeleteMyWallpapersRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.DELETE_MY_WALLPAPERS_URL, 3));

        serverInfos.put(StoreWidgetListRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.STORE_WIDGET_LIST_URL, 0));

        serverInfos.put(SavePaymentRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.SAVE_PAYMENT_URL, 1));

        serverInfos.put(StoreMyItemListRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.MY_ITEM_LIST_URL, 0));

        serverInfos.put(VersionInfoEtcRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.VERSION_INFO_URL, 0));

        serverInfos.put(MeasureStationListRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.NEAR_MEASURE_STATION_LIST_URL, 0));
        serverInfos.put(MeasureInfoRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.MEASURE_INFO_URL, 0));
        serverInfos.put(SearchMeasureStationRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.SEARCH_MEASURE_STATION_LIST_URL, 0));
        // The bus station search uses a fixed external URL wrapped by getBusUrl, the same path
        // updateServerInfo uses, instead of a ServerConfig field.
        serverInfos.put(BusStationSearchRequest.class.getCanonicalName(), new ServerApiInfo(NetworkConstants.getBusUrl("http://ws.bus.go.kr/api/rest/stationinfo/getStationByName"), 0));

        serverInfos.put(WithdrawalRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.DELETE_MEMBER_URL, 0));
        serverInfos.put(WithdrawalCancelRequest.class.getCanonicalName(), new ServerApiInfo(serverConfig.DELETE_MEMBER_CANCEL_URL, 0));

        return serverInfos;
    }

    /**
     * The receiver is unregistered after super.onTerminate; unregisterLocaleReceiver tolerates an
     * unregistered receiver.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterLocaleReceiver();
    }
}
