/*
 * A developer test screen that runs a batch of device and account probes at startup and offers
 * buttons that each exercise one app feature. onCreate reads the stored temperature unit and binds
 * views, then wires listeners. After that it logs accounts, services, version, location and device
 * IDs, loads two images with Glide and schedules a READ_PHONE_STATE request. Every button goes
 * through onClick, which switches on the view id to toggle AppDataMgr flags, start other
 * activities, query the calendar provider or drive Google sign-in. permissionHelper, googleSns and
 * locationListener are shared across calls: onRequestPermissionsResult and onActivityResult pass
 * results on to the first two, and onDestroy unregisters the listener.
 */
package com.melralia.goodlock;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melralia.goodlock.data.GoogleCalendar;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.SnsProfile;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.listener.OnProfileListener;
import com.melralia.goodlock.receiver.ShutdownConfigAdminReceiver;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.LoginActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.LangContentUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.LyricsHelper;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.sns.GoogleSns;
import com.melralia.goodlock.util.sns.Sns;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One instance serves as the click listener for every button and as the OnProfileListener passed
 * to GoogleSns, so Google profile results come back through onResult.
 */
public class TestActivity extends BaseActivity implements View.OnClickListener, OnProfileListener {
    private static final String TAG = "TestActivity";
    private Button serverModeButton;
    private Button admobModeButton;
    private RadioButton groupCRadioButton;
    private RadioButton groupFRadioButton;
    /**
     * The default of true is replaced in onCreate by initValue before showTemperatureSelectButton
     * reads it, so the stored preference, not this initializer, decides which radio button starts
     * checked.
     */
    private boolean isFahrenheit = true;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Empty override, so when the base class calls this hook this screen does nothing.
     */
    @Override
    protected void startPermissionInfoActivity() {

    }

    /**
     * Reads two yyyyMMdd strings from the edit texts and logs how they order. Only the comparison
     * is logged; input that fails to parse is printed as a stack trace and nothing else happens.
     */
    private void compareDates() {
        EditText fromDateEtxt = (EditText) findViewById(R.id.cal_et_txt_1);
        EditText toDateEtxt = (EditText) findViewById(R.id.cal_et_txt_2);
        String dateFrom = fromDateEtxt.getText().toString();
        String dateTo = toDateEtxt.getText().toString();
        // SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls into
        // the following year instead of throwing. Parsed values land at midnight in the default
        // time zone.
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(formatter.parse(dateFrom));
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(formatter.parse(dateTo));

            // Calendar.compareTo compares the millisecond instants, so two equal strings give 0
            // regardless of the time each Calendar held before setTime.
            int result = cal1.compareTo(cal2);

            // result => -1: 날짜가 작음, 0: 날짜가 같음, 1: 날짜가 큼
            Logger.d(TAG, "Result: " + result);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs every entry getRunningServices returns and marks those that belong to this package and
     * run in the foreground. Since API 26 that call returns only the caller's own services, so on
     * newer devices the loop sees only this app's entries.
     */
    private void checkForegroundService(Context context) {
        Logger.d(TAG, "kht " + "checkForegroundService()");
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            Logger.d(TAG, "kht " + "Running service name: " + service.service.getClassName() + ", started: " + service.started);

            if (service.service.getPackageName().equals(context.getPackageName())) {
                if (service.foreground) {
                    Logger.d(TAG, "kht " + "This is foreground service.");
                }
            }

        }
    }

    /**
     * getAccounts returns only the accounts this app is allowed to see. Any exception is caught
     * and printed, so a failure here does not stop the rest of onCreate.
     */
    private void logAccounts(Context context) {

        try {
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                Logger.d(TAG, "account info type: " + account.type + " , name: " + account.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // A value of 0 is ConnectionResult.SUCCESS; any other value is an error code from that
        // class.
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        Logger.d(TAG, "GooglePlayService result: " + result);
    }


    private void checkNotificationStatus() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        boolean isEnabled = mNotificationManager.areNotificationsEnabled();
    }

    /**
     * onCreate calls this only on API 33 and above. When the app's notifications are off it shows
     * the explanatory bottom sheet; it does not ask for the runtime permission itself.
     */
    private void checkPostNotifications13() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean enabled = notificationManagerCompat.areNotificationsEnabled();
        Logger.d(TAG, "checkPostNotifications13() " + enabled);
        if (!enabled) {
            showNotificationPermissionSheet();
        }
    }

    private void logVersionInfo(Context context) {
        String versionName = Utils.getVersionName(context);
        int versionCode = Utils.getVersionCode(context);
        Logger.d(TAG, "virsionName: " + versionName + ", virsionCode: " + versionCode);
    }

    /**
     * Lists the instances of one calendar inside a 24-hour window that starts at 23:59 on the
     * previous day and ends at 23:59 today. The instances URI makes the provider expand recurring
     * events into single occurrences that overlap the window.
     */
    private void listGoogleSchedule(long calendarId) {
        Logger.d(TAG, "getGoogleSchedule() " + calendarId);

        Calendar calendarJob = Calendar.getInstance();
        Logger.d(TAG, "Date1: " + calendarJob.getTimeInMillis());

        // Only day, hour and minute are changed, so seconds and milliseconds keep the current
        // values. Called at 10:15:30, the window runs from yesterday 23:59:30 to today 23:59:30.
        // getInstance already uses the default zone, so setTimeZone does not move the instant.
        calendarJob.add(Calendar.DATE, -1);
        calendarJob.set(Calendar.HOUR_OF_DAY, 23);
        calendarJob.set(Calendar.MINUTE, 59);
        calendarJob.setTimeZone(TimeZone.getDefault());

        long startMillis = calendarJob.getTimeInMillis();

        calendarJob.add(Calendar.DATE, 1);

        long endMillis = calendarJob.getTimeInMillis();

        // The instances URI needs the begin time and then the end time as two path segments, so
        // the two appendId calls have to stay in this order.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);

        // The loop below reads columns by position (0 title, 1 begin, 2 end, 3 all-day), so
        // reordering this array changes what each getter returns.
        String[] EVENT_PROJECTION = new String[]{
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.ALL_DAY
        };

        String selection = CalendarContract.Instances.CALENDAR_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(calendarId)};

        Cursor cursor = getContentResolver().query(builder.build(), EVENT_PROJECTION,
                selection, selectionArgs,
                CalendarContract.Instances.START_DAY + " ASC, " + CalendarContract.Instances.DTSTART + " ASC");

        while (cursor.moveToNext()) {
            String title = cursor.getString(0);
            Date begin = new Date(cursor.getLong(1));
            Date end = new Date(cursor.getLong(2));
            // ALL_DAY is read as text: "0" means a timed event and any other value counts as
            // all-day.
            Boolean allDay = !cursor.getString(3).equals("0");
            Logger.d(TAG, "Title: " + title + " Begin: " + begin + " End: " + end +
                    " All Day: " + allDay);
        }
        cursor.close();

    }

    /**
     * Without location permission it returns at once. It logs the cached GPS fix, and only when
     * one exists does it register locationListener for GPS and network updates. With no cached
     * fix, no updates are requested. The lint suppression is there because PermissionUtil, not an
     * inline check, guards the call.
     */
    @SuppressLint("MissingPermission")
    private void logLastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGrantLocation = PermissionUtil.isGrantedLocation(this);
        if (!isGrantLocation)
            return;

        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (location != null) {
            String provider = location.getProvider();

            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            double altitude = location.getAltitude();

            Logger.d(TAG, "최근 위치정보 : " + provider + "\n위도 : " + latitude
                    + "\n경도 : " + longitude + "\n고도  : " + altitude);

            // minTime 60000 ms and minDistance 10 m mean updates arrive no more often than once a
            // minute and only after at least 10 metres of movement. onDestroy removes both
            // registrations through the same listener.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener);

        }
    }

    /**
     * One listener serves both providers, so each logged fix carries its provider name. Only
     * onLocationChanged does any work. The other three methods are overridden empty because older
     * API levels declare them abstract.
     */
    final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            String provider = location.getProvider();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double altitude = location.getAltitude();
            Logger.d(TAG, "GpsLocationListener " + "위치정보 : " + provider + "\n위도 : " + latitude
                    + "\n경도 : " + longitude + "\n고도  : " + altitude);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Passes a fixed file path on shared storage to LyricsHelper and ignores the return value.
     */
    private void printLyrics() {
        LyricsHelper.getLyrics("/storage/emulated/0/Music/02 그 사람.wma");
    }

    private void logPhoneNumber(Context context) {
        String phoneNumber = Utils.getPhoneNumber(context);
        Logger.d(TAG, "getPhoneNumber: " + phoneNumber);
    }

    /**
     * Builds an Audience Network interstitial object and keeps it in interstitialAd. It then posts
     * the READ_PHONE_STATE request to run 250 ms later on the thread's looper, which is the main
     * thread when called from onCreate.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");

        Handler handler = new Handler();
        handler.postDelayed(() ->
                requestPhoneStatePermissionLater(), 250);
    }

    /**
     * Uses request code 1103. Together with the identical method below, which onCreate also posts
     * after 250 ms, this sends the same request twice per launch. Results go to
     * onRequestPermissionsResult.
     */
    private void requestPhoneStatePermissionLater() {
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        int requestCode = 1103;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    private void requestPhoneStatePermission() {
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        int requestCode = 1103;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Returns one GoogleCalendar per provider row whose account type is com.google and whose
     * VISIBLE flag is 1. Each carries the row id and the NAME column. The list is empty, never
     * null, when the cursor is null or empty or when READ_CALENDAR is denied (SecurityException).
     * A mid-loop exception returns the rows read so far.
     */
    public ArrayList<GoogleCalendar> getGoogleCalendarList() {
        ArrayList<GoogleCalendar> googleCalendarList = new ArrayList<>();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;

        // These indices must follow the order of LOADED_PROJECTION below; the row reads use them
        // instead of looking up column names.
        int LOADED_PROJECTION_ID_INDEX = 0;       // column index in projection
        int LOADED_PROJECTION_DISPLAY_NAME_INDEX = 1;
        int LOADED_PROJECTION_ACCOUNT_NAME_INDEX = 2;
        int LOADED_PROJECTION_ACCOUNT_TYPE_INDEX = 3;
        int LOADED_PROJECTION_VISIBLE_INDEX = 4;

        String LOADED_PROJECTION[] = new String[]
                {
                        CalendarContract.Calendars._ID,           // 0
                        CalendarContract.Calendars.NAME,         // 1
                        CalendarContract.Calendars.ACCOUNT_NAME, // 2
                        CalendarContract.Calendars.ACCOUNT_TYPE, // 3
                        CalendarContract.Calendars.VISIBLE // 4
                };

        Cursor cursor = null;
        try {

            String selectionClause =
                    CalendarContract.Calendars.ACCOUNT_TYPE + "=? and " + CalendarContract.Calendars.VISIBLE + "=?";
            // The two values bind in order to the two ? placeholders in selectionClause.
            String args[] = new String[]{"com.google", "1"};

            cursor = getContentResolver().query(uri, LOADED_PROJECTION, selectionClause, args, null);

            // moveToFirst places the cursor on the first row so the do-while reads it before its
            // first moveToNext.
            if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                Logger.e(TAG, "Cursor is null or empty~~");
            } else {

                do {
                    long id = cursor.getLong(LOADED_PROJECTION_ID_INDEX);
                    String displayName = cursor.getString(LOADED_PROJECTION_DISPLAY_NAME_INDEX);
                    String accountName = cursor.getString(LOADED_PROJECTION_ACCOUNT_NAME_INDEX);
                    String accountType = cursor.getString(LOADED_PROJECTION_ACCOUNT_TYPE_INDEX);
                    int visible = cursor.getInt(LOADED_PROJECTION_VISIBLE_INDEX);

                    GoogleCalendar googleCalendar = new GoogleCalendar();
                    googleCalendar.setId(id);
                    googleCalendar.setName(displayName);

                    // Per-row details, including account names, are logged only in dev mode.
                    if (AppDataMgr.getInstance().isDevMode()) {
                        Logger.d(TAG, "id: " + id + " , " + "name: " + displayName + " , accountName: " + accountName + ", accountType: " + accountType + ", visible: " + visible);
                    }
                    googleCalendarList.add(googleCalendar);

                } while (cursor.moveToNext());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on success, on an empty result and on either
            // caught exception.
            if (cursor != null)
                cursor.close();
        }

        return googleCalendarList;
    }

    /**
     * Logs build and locale fields separately and then in one block. With SDK_INT 33, release
     * "13", country "US" and language "en", the last line of the result reads "Android 13 (API
     * 33)" followed by "US-en" on its own line, under a first line of manufacturer and model.
     */
    public void getMyDeviceInfo() {
        int apiVersion = Build.VERSION.SDK_INT;
        String release = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        Locale currentLocale = Utils.getLocale(this);

        Logger.d(TAG, "apiVirsion: " + apiVersion);
        Logger.d(TAG, "release: " + release);
        Logger.d(TAG, "manufacturer: " + manufacturer);
        Logger.d(TAG, "model: " + model);
        Logger.d(TAG, "country: " + currentLocale.getCountry());
        Logger.d(TAG, "language: " + currentLocale.getLanguage());

        String PHONE_INFO_TEMPLATE = "%s %s\nAndroid %s (API %d)\n%s-%s";
        String result = String.format(PHONE_INFO_TEMPLATE, manufacturer, model, release, apiVersion, currentLocale.getCountry(), currentLocale.getLanguage());

        Logger.d(TAG, "result: " + result);
    }

    /**
     * Null, empty or shorter-than-eight input is logged and rejected before any parsing. Only
     * year, month and day are set on a Calendar holding the current instant, so the logged value
     * keeps the current hour, minute and second.
     */
    private void logDateInfo(String inputDate) {
        Logger.d(TAG, "logDateInfo() " + inputDate);

        if (TextUtils.isEmpty(inputDate) || inputDate.length() < 8) {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Input is expected as yyyyMMdd. Calendar.MONTH is zero-based, hence the minus 1.
        // substring(6) takes everything after the month, so "202403151" gives day 151, which the
        // lenient Calendar rolls into a later month. Non-digit input is logged and rejected.
        try {
            calendar.set(Calendar.YEAR, Integer.parseInt(inputDate.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.parseInt(inputDate.substring(4, 6)) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(inputDate.substring(6)));
        } catch (NumberFormatException e) {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        String result = DateUtils.getDateString(calendar.getTimeInMillis());
        Logger.d(TAG, "input date: " + result);

    }

    /**
     * Order matters here. initValue must run before showTemperatureSelectButton, and initView must
     * run before initListener and showTemperatureSelectButton, because they use the fields
     * initView assigns. The probes that follow only log.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        initValue();
        initView();
        initListener();
        loadInterstitialAd();
        showTemperatureSelectButton();

        checkNotificationStatus();
        logAccounts(this);
        checkForegroundService(this);

        // Since API 26 ANDROID_ID is scoped per app signing key and user, so another app on the
        // same device sees a different value.
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.d(TAG, "kht androidId: " + deviceId);

        logLocalizedText();

        logVersionInfo(this);

        logPhoneNumber(this);

        checkGooglePlayServices();

        logLastKnownLocation();

        // A constant signature of 1 keeps the same cache key on every launch, so Glide can serve
        // this image from its cache.
        Glide
                .with(this)
                .load("https://i.pinimg.com/originals/dd/5b/5c/dd5b5cda2e670c25f9c81b35d1e2ee59.gif")
                .signature(new ObjectKey(1))
                .into((ImageView) findViewById(R.id.contact_test_1_img));

        // The signature uses the current time, so the cache key changes on every launch and the
        // contact photo is always fetched fresh from the contacts provider.
        Glide.with(this).load("content://com.android.contacts/contacts/773")
                .signature(new ObjectKey(System.currentTimeMillis()))
                .into((ImageView) findViewById(R.id.contact_test_2_img));

        boolean result = PermissionUtil.isGrantedPhone(this);
        Logger.d(TAG, "Is granted READ_PHONE_STATE: " + result);

        // This second delayed request runs in addition to the one loadInterstitialAd posted, both
        // 250 ms after onCreate, both with request code 1103.
        Handler handler = new Handler();
        handler.postDelayed(() ->
                requestPhoneStatePermission(), 250);


        // API 33 is where POST_NOTIFICATIONS became a runtime permission, so the sheet is offered
        // only there and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPostNotifications13();
        }
    }

    private void logLocalizedText() {
        // The input carries an English and a Korean variant, each with a language tag. Whatever
        // getTextByLang selects is logged.
        String basicText = "en:Neon analog clock + a week schedule%$#ko:네온 아날로그 시계 + 주간일정";
        String temp = LangContentUtils.getTextByLang(basicText);

        Logger.d(TAG, "test: " + temp);

    }

    /**
     * Binds the fields used by initListener and the label updaters. It puts the stored weather air
     * and temperature JSON strings into the text views as they are, then sets the two mode labels
     * from the current AppDataMgr flags.
     */
    @Override
    protected void initView() {
        super.initView();

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        serverModeButton = (Button) findViewById(R.id.server_mode_btn);
        admobModeButton = (Button) findViewById(R.id.admob_mode_btn);

        groupCRadioButton = (RadioButton) findViewById(R.id.group_c_rb);
        groupFRadioButton = (RadioButton) findViewById(R.id.group_f_rb);

        instreamVideoContainer = (FrameLayout) findViewById(R.id.ad_instream_video_container);

        TextView tempWeatherAirTextView = (TextView) findViewById(R.id.temp_weather_air_txt);
        TextView tempWeatherTempTextView = (TextView) findViewById(R.id.temp_weather_temp_txt);

        String airStr = AppDataMgr.getInstance().getTempRecentWeatherAirInfoJson();
        String tempStr = AppDataMgr.getInstance().getTempRecentWeatherTempInfoJson();
        tempWeatherAirTextView.setText(airStr);
        tempWeatherTempTextView.setText(tempStr);

        updateServerLabel();
        updateAdAccountLabel();
    }

    /**
     * The label mirrors isTestAD when the view is set up. The admob button in onClick flips the
     * flag and restarts the splash screen instead of calling this again.
     */
    private void updateAdAccountLabel() {
        if (AppDataMgr.getInstance().isTestAD()) {
            admobModeButton.setText("[광고] 테스트 계정 상태");
        } else {
            admobModeButton.setText("[광고] 실제 계정 상태");
        }
    }

    /**
     * Checks exactly one of the two radio buttons, based on isFahrenheit. It only changes the UI;
     * the preference itself is written in onClick.
     */
    private void showTemperatureSelectButton() {
        if (isFahrenheit) {
            groupFRadioButton.setChecked(true);
        } else {
            groupCRadioButton.setChecked(true);
        }
    }

    private void updateServerLabel() {
        if (AppDataMgr.getInstance().isDevServer()) {
            serverModeButton.setText("개발서버 상태");
        } else {
            serverModeButton.setText("상용서버 상태");
        }
    }

    /**
     * Every id listed here is handled in onClick. A new button needs both a registration here and
     * a case there, or presses do nothing.
     */
    private void initListener() {
        serverModeButton.setOnClickListener(this);
        admobModeButton.setOnClickListener(this);

        findViewById(R.id.mobiwith_ad_btn).setOnClickListener(this);
        findViewById(R.id.lockscreen_setting_btn).setOnClickListener(this);
        findViewById(R.id.join_member_btn).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
        findViewById(R.id.lockscreen_decoration_btn).setOnClickListener(this);
        findViewById(R.id.old_wallpaper_btn).setOnClickListener(this);
        findViewById(R.id.phone_info_btn).setOnClickListener(this);
        findViewById(R.id.init_shared_btn).setOnClickListener(this);
        findViewById(R.id.permission_btn).setOnClickListener(this);
        findViewById(R.id.calendar_result_btn).setOnClickListener(this);
        findViewById(R.id.permission_setting_btn).setOnClickListener(this);
        findViewById(R.id.calendar_btn).setOnClickListener(this);
        findViewById(R.id.country_checking_btn).setOnClickListener(this);
        findViewById(R.id.weather_btn).setOnClickListener(this);
        findViewById(R.id.slogan_area_mode_btn).setOnClickListener(this);
        findViewById(R.id.google_schedule_btn).setOnClickListener(this);
        findViewById(R.id.inapp_product_list_btn).setOnClickListener(this);
        findViewById(R.id.audience_network_btn).setOnClickListener(this);
        findViewById(R.id.audience_network_reward_btn).setOnClickListener(this);
        findViewById(R.id.audience_network_instream_btn).setOnClickListener(this);
        findViewById(R.id.google_login_btn).setOnClickListener(this);
        findViewById(R.id.logout_google_btn).setOnClickListener(this);
        findViewById(R.id.lyric_btn).setOnClickListener(this);
        findViewById(R.id.go_notification_access_setting_page_btn).setOnClickListener(this);
        findViewById(R.id.is_notification_access_btn).setOnClickListener(this);
        findViewById(R.id.not_status_bar_btn).setOnClickListener(this);
        findViewById(R.id.backup_db_btn).setOnClickListener(this);
        findViewById(R.id.cal_result_btn).setOnClickListener(this);
        findViewById(R.id.video_play_btn).setOnClickListener(this);
        findViewById(R.id.screen_off_btn).setOnClickListener(this);

        groupCRadioButton.setOnClickListener(this);
        groupFRadioButton.setOnClickListener(this);


        // The refresh callback only stops the spinner, so a swipe shows the indicator briefly and
        // reloads nothing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Reads the same preference key that the two temperature radio buttons write in onClick.
     */
    private void initValue() {
        isFahrenheit = SharedpreferenceUtils.getInstance().getBooleanValue("is_temperature_fahrenheit");
    }

    /**
     * Runs whether or not logLastKnownLocation registered the listener, so the two update requests
     * made there cannot outlive the activity.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    private void startLoginActivity() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        safedkStartActivity(this, loginIntent);
    }

    /**
     * Dispatches on view id. Several cases start activities through safedkStartActivity, which
     * skips a null intent, and some flip AppDataMgr flags that other screens read.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audience_network_instream_btn:
                handleInstreamAdClick();
                break;
            case R.id.backup_db_btn:
                // Passes the database file name to Utils.backupDB; the backup work happens there.
                Utils.backupDB(this, "GoodLock.db");
                break;
            case R.id.cal_result_btn:
                compareDates();
                break;
            case R.id.slogan_area_mode_btn:
                // Toggles whether weather shows in the slogan area. It is a plain read-then-write
                // of the flag, followed by a confirmation toast.
                boolean status = AppDataMgr.getInstance().isShowWeatherOnSloganArea();
                AppDataMgr.getInstance().setShowWeatherOnSloganArea(!status);
                ToastMsgUtils.showCustom(this, R.string.applied_msg);
                break;
            case R.id.audience_network_reward_btn:
                handleRewardAdClick();
                break;
            case R.id.audience_network_btn:
                handleNetworkAdClick();
                break;
            case R.id.go_notification_access_setting_page_btn:
                Utils.startSettingNotificationListener(this);
                break;
            case R.id.is_notification_access_btn:
                Utils.isEnableNotificationListener(this);
                break;
            // The radio buttons write the preference only. The isFahrenheit field stays as it was
            // until initValue runs on the next onCreate.
            case R.id.group_c_rb:
                SharedpreferenceUtils.getInstance().setValue("is_temperature_fahrenheit", Boolean.FALSE);
                break;
            case R.id.group_f_rb:
                SharedpreferenceUtils.getInstance().setValue("is_temperature_fahrenheit", Boolean.TRUE);
                break;
            case R.id.lockscreen_decoration_btn:
                startLockScreenDecorationActivity();
                break;
            case R.id.lockscreen_setting_btn:
                startLockScreenSettingActivity();
                break;
            case R.id.mobiwith_ad_btn:
                startMobiWithAdActivity();
                break;
            case R.id.join_member_btn:
                startLoginActivity();
                break;
            case R.id.logout_btn:
                logout();
                break;
            case R.id.init_shared_btn:
                // Resets only the default-wallpaper flag in AppDataMgr, then shows a success
                // toast.
                AppDataMgr.getInstance().setDefaultWallpaper(false);
                ToastMsgUtils.showCustom(this, "초기화 성공!");
                break;
            case R.id.calendar_result_btn:
                EditText testEditText = (EditText) findViewById(R.id.calendar_date_et_txt);
                String inputValue = testEditText.getText().toString();
                logDateInfo(inputValue);
                break;
            case R.id.permission_setting_btn:
                // Opens the system app-details page for a package name written as a literal
                // instead of getPackageName(). FLAG_ACTIVITY_NEW_TASK puts that page in its own
                // task.
                Intent appInfo = new Intent();
                appInfo.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                appInfo.setData(Uri.fromParts("package", "com.melralia.goodlock", null));
                appInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                safedkStartActivity(this, appInfo);
                break;
            case R.id.lyric_btn:
                Logger.d(TAG, "lyric_btn click~");
                printLyrics();
                break;
            case R.id.phone_info_btn:
                getMyDeviceInfo();
                break;
            case R.id.permission_btn:
                String contactPermission = Manifest.permission.READ_CONTACTS;
                // shouldShowRequestPermissionRationale is true only after the user denied once
                // without choosing not to be asked again. It is false when the permission is
                // granted, never requested or permanently denied, so the logged value does not
                // mean the permission is held.
                boolean isDisAllowReadContactPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, contactPermission);
                Logger.d(TAG, "kht has permission? " + isDisAllowReadContactPermission);

                contactPermission = Manifest.permission.WRITE_CONTACTS;
                isDisAllowReadContactPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, contactPermission);
                Logger.d(TAG, "kht has permission? " + isDisAllowReadContactPermission);

                // Each press replaces permissionHelper, so onRequestPermissionsResult forwards
                // only to the latest one. Its listener toasts on STATE_DISALLOW or
                // STATE_DO_NOT_SHOW and stays silent on STATE_ALLOW.
                permissionHelper = new PermissionHelper(this);
                permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
                    @Override
                    public void onAllowed(int requestType, int grantResult) {
                        switch (grantResult) {
                            case PermissionHelper.STATE_ALLOW:
                                break;
                            case PermissionHelper.STATE_DISALLOW:
                            case PermissionHelper.STATE_DO_NOT_SHOW:
                                ToastMsgUtils.showCustom(getBaseContext(), R.string.permission_disallow_msg);
                                break;
                        }
                    }
                });

                String permission = Manifest.permission.READ_PHONE_NUMBERS;
                int requestCode = 1105;
                // Request code 1105 asks for READ_PHONE_NUMBERS through the helper; the outcome
                // arrives via onRequestPermissionsResult.
                permissionHelper.requestPermissions(new String[]{permission}, requestCode);

                break;
            case R.id.calendar_btn:
                startTestCalendarActivity();
                break;
            case R.id.country_checking_btn:
                Utils.isKoreaLocation(this);
                break;
            case R.id.server_mode_btn:
                // Switches the application-wide server mode and then starts SplashActivity so the
                // app sets up again against the other server. This activity is not finished.
                GoodLockApplication gla = (GoodLockApplication) getApplication();
                gla.changeServerMode();
                Intent splashActivityIntent = new Intent(this, SplashActivity.class);
                safedkStartActivity(this, splashActivityIntent);
                break;
            case R.id.admob_mode_btn:
                // Flips the test-ad flag and toasts the new state, then restarts through
                // SplashActivity in the same way as the server toggle.
                if (AppDataMgr.getInstance().isTestAD()) {
                    AppDataMgr.getInstance().setTestAD(false);
                    ToastMsgUtils.showCustom(this, "[광고] 실제 계정으로 적용완료!");
                } else {
                    AppDataMgr.getInstance().setTestAD(true);
                    ToastMsgUtils.showCustom(this, "[광고] 테스트 계정으로 적용완료!");
                }

                Intent splashActivityIntent2 = new Intent(this, SplashActivity.class);
                safedkStartActivity(this, splashActivityIntent2);
                break;
            case R.id.weather_btn:
                startTestWeatherActivity();
                break;
            case R.id.google_schedule_btn:
                // For each visible Google calendar, logs the instances in its one-day window. An
                // empty list, for example without calendar permission, logs nothing.
                ArrayList<GoogleCalendar> googleCalendarList = getGoogleCalendarList();
                for (GoogleCalendar googleCalendar : googleCalendarList) {
                    listGoogleSchedule(googleCalendar.getId());
                }

                break;
            case R.id.google_login_btn:
                Logger.d(TAG, "google_login_btn click~");

                // Reuses the existing GoogleSns unless it is missing or of another type. A
                // replaced instance has its callback removed first, so the old one stops
                // delivering to this activity.
                if (googleSns == null || googleSns.getSnsType() != Sns.SnsType.GOOGLE) {
                    if (googleSns != null)
                        googleSns.removeCallback();

                    googleSns = new GoogleSns(this, (SignInButton) findViewById(R.id.google_login_btn), this);
                }

                // Runs on every press, whether the GoogleSns instance is new or reused; profiles
                // arrive in onResult.
                googleSns.requestProfile();
                break;
            case R.id.logout_google_btn:
                Logger.d(TAG, "logout_google_btn click~");
                // A sign-out press before any sign-in press does nothing, because googleSns is
                // still null.
                if (googleSns != null)
                    googleSns.signOut();
                break;
            case R.id.video_play_btn:
                Logger.d(TAG, "video_play_btn click~");
                startVideoPlayActivity();
                break;
            case R.id.not_status_bar_btn:
                finish();
                break;
            case R.id.screen_off_btn:
                doScreenOff();
                break;
        }
    }

    private void startLockScreenDecorationActivity() {
        Intent intent = new Intent(this, LockScreenDecorationActivity.class);
        safedkStartActivity(this, intent);
    }

    private void startLockScreenSettingActivity() {
        Intent intent = new Intent(this, LockScreenSettingActivity.class);
        safedkStartActivity(this, intent);
    }

    private void startMobiWithAdActivity() {
        Intent intent = new Intent(this, MobiWithAdActivity.class);
        safedkStartActivity(this, intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing VideoPlayActivity that would end up on top,
     * delivering this intent to it instead of creating a second one. The video path under the
     * app's external files directory is fixed.
     */
    private void startVideoPlayActivity() {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String cacheVideoPath = "/storage/emulated/0/Android/data/com.melralia.goodlock/files/TrimmedVideo/trimmed_video_2021_6_27_23_46_6.mp4";
        intent.putExtra("video_path", cacheVideoPath);
        safedkStartActivity(this, intent);
    }

    /**
     * Without active device-admin rights it opens the system add-admin screen for
     * ShutdownConfigAdminReceiver with request code 9999. onActivityResult only logs that code and
     * passes it to googleSns, so the lock happens on a later press. With admin active, lockNow
     * turns the screen off and locks the device.
     */
    private void doScreenOff() {
        DevicePolicyManager dpm = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName demoDeviceAdmin = new ComponentName(getApplicationContext(), ShutdownConfigAdminReceiver.class);
        boolean active = dpm.isAdminActive(demoDeviceAdmin);

        if (!active) {
            // 권한이 없을 경우 Dialog 띄움
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, demoDeviceAdmin);
            safedkStartActivityForResult(this, intent, 9999);
        } else {
            // 권한이 있다면 스크린 잠금 시킨다.
            dpm.lockNow();
        }
    }

    /**
     * Shows a bottom sheet that cannot be cancelled, dragged shut or collapsed, so only its two
     * buttons close it. The title text from the layout is split at a fixed offset per language:
     * everything before it is bold and everything after it is red. The title must be at least that
     * long, or setSpan throws.
     */
    private void showNotificationPermissionSheet() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_notification_permission, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();

        ((ViewGroup) view.getParent()).setBackgroundColor(Color.parseColor("#00000000"));
        // BottomSheetBehavior.from works only on a view whose layout params carry a bottom-sheet
        // behavior, which the dialog's container does and the inflated view does not.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setSkipCollapsed(true);
        behavior.setHideable(false);

        ImageView imgInfo = (ImageView) view.findViewById(R.id.noti_info_img);
        TextView txtTitle = (TextView) view.findViewById(R.id.title_txt);
        boolean isKorean = Utils.isKorean(this);
        imgInfo.setImageResource(isKorean ? R.drawable.intro_sample_ko : R.drawable.intro_sample_en);

        String mContentsDescription = txtTitle.getText().toString();
        int targetStart;
        if (isKorean) {
            targetStart = 29;
        } else {
            targetStart = 52;
        }
        int targetEnd = mContentsDescription.length();

        SpannableStringBuilder contentsDescriptionSpanned = new SpannableStringBuilder(mContentsDescription);
        contentsDescriptionSpanned.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), targetStart, targetEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentsDescriptionSpanned.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, targetStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTitle.setText(contentsDescriptionSpanned);
        view.findViewById(R.id.allow_btn).setOnClickListener(v -> allow(bottomSheetDialog, v));
        view.findViewById(R.id.not_allow_btn).setOnClickListener(v -> disAllow(bottomSheetDialog, v));
    }

    /**
     * Allow and deny both only dismiss the sheet; neither one requests a permission or opens
     * settings.
     */
    private static void allow(BottomSheetDialog bottomSheetDialog, View v) {
        bottomSheetDialog.dismiss();
    }

    private static void disAllow(BottomSheetDialog bottomSheetDialog, View v) {
        bottomSheetDialog.dismiss();
    }

    public void startTestCalendarActivity() {
        Intent intent = new Intent(this, TestCalendarActivity.class);
        safedkStartActivity(this, intent);
    }

    public void startTestWeatherActivity() {
        Intent intent = new Intent(this, TestWeatherActivity.class);
        safedkStartActivity(this, intent);
    }

    /**
     * The login flag is cleared first, so it is already false even if the database delete below
     * throws.
     */
    private void logout() {
        AppDataMgr.getInstance().setLogin(false);

        Profile profile = AppDataMgr.getInstance().getProfile();
        // With no stored profile, only the in-memory state is cleared. The database row is
        // deleted by member id before the in-memory profile is
        // cleared.
        if (profile != null)
            DBMgr.getInstance().getDBConnector().getProfileDBConnector().deleteItem(profile.getMemberId());
        AppDataMgr.getInstance().setProfile(null);
    }

    /**
     * All activity results, including the 9999 device-admin result, are logged and then passed to
     * googleSns when one exists; GoogleSns uses them to finish sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult() " + requestCode);

        if (googleSns != null)
            googleSns.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission results reach permissionHelper only if the permission button created one. The
     * 1103 phone-state results from onCreate are only passed to super when no helper exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Receives the profile from GoogleSns after requestProfile; it only logs, and the profile
     * itself is not stored.
     */
    @Override
    public void onResult(SnsProfile snsProfile) {
        Logger.d(TAG, "onResult() ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart()");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both permissionHelper and googleSns are created lazily in onClick and stay null until their
     * buttons are pressed; the forwarding methods check for null.
     */
    private PermissionHelper permissionHelper;
    private GoogleSns googleSns;
    private FrameLayout instreamVideoContainer;

    private long delayMillis = 3000;
    private Handler handler = new Handler();
    /**
     * When run, it sets isDelayPassed to true. The flag starts false and changes only through this
     * runnable.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            isDelayPassed = true;
        }
    };

    private boolean isDelayPassed = false;

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Shows the rewarded video only when an instance exists and has finished loading. Otherwise it
     * returns without queuing anything.
     */
    private void showRewardedVideoIfLoaded() {
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
            return;
        }
        rewardedVideoAd.show();
    }

    /**
     * onAdLoaded shows the ad as soon as it is ready, so loading with this listener also displays
     * the ad. The two server callbacks report the outcome of server-side reward validation. All
     * other callbacks only log.
     */
    private S2SRewardedVideoAdListener rewardedVideoListener = new S2SRewardedVideoAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            Logger.d(TAG, "[Network-Audience] onAdLoaded() " + ad.toString());
            showRewardedVideoIfLoaded();
        }

        @Override
        public void onRewardServerSuccess() {
            Logger.d(TAG, "[Network-Audience] onRewardServerSuccess()");
        }

        @Override
        public void onRewardServerFailed() {
            Logger.d(TAG, "[Network-Audience] onRewardServerFailed()");
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.d(TAG, "[Network-Audience] onAdClicked() " + ad.toString());
        }

        @Override
        public void onError(Ad ad, AdError error) {
            Logger.d(TAG, "[Network-Audience] onError() " + error.getErrorMessage());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.d(TAG, "[Network-Audience] onLoggingImpression() " + ad.toString());
        }

        @Override
        public void onRewardedVideoCompleted() {
            Logger.d(TAG, "[Network-Audience] onRewardedVideoCompleted()");
        }

        @Override
        public void onRewardedVideoClosed() {
            Logger.d(TAG, "[Network-Audience] onRewardedVideoClosed()");
        }
    };

    private void handleInstreamAdClick() {
    }

    private void handleRewardAdClick() {
    }


    private void handleNetworkAdClick() {
    }

    /**
     * Logs a fixed marker line through a separate Logger class, then returns silently on a null
     * intent; otherwise it starts the activity for a result. doScreenOff uses it with request code
     * 9999.
     */
    public static void safedkStartActivityForResult(ComponentActivity activity, Intent intent, int requestCode) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Used for every plain activity start in this class. It logs the same kind of marker and
     * ignores a null intent instead of letting startActivity fail on it.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
