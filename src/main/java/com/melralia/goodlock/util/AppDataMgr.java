/*
 * Holds the app's settings and session state in one process-wide object. Most methods read or
 * write a single SharedpreferenceUtils key, while a few fields cache data loaded from DBMgr and
 * from resources. Callers reach it through getInstance(), which creates the object lazily.
 * loadData(Context) should run before the widget, white-app and locale lookups, because those
 * caches stay null until then; the widget lookups build a probe WidgetData and match it through
 * indexOf. The profile and token are cached in fields on first read, and a dummy profile with
 * member id 0 is used when no real login member is saved.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.text.TextUtils;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fields hold in-memory state that lasts as long as the process, while settings that must survive
 * a restart go through SharedpreferenceUtils.
 */
public class AppDataMgr {
    private static final String logTag = AppDataMgr.class.getSimpleName();
    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static AppDataMgr instance = null;

    /**
     * Returns a fixed store identifier; getMarketType returns the same constant, so keep the two
     * in step.
     */
    public String getInAppType() {
        return "oneStore";
    }

    /**
     * Read through getAdId, which substitutes a fixed placeholder string while this is null.
     */
    private String adId;

    /**
     * In-memory copy of the login token; getToken fills it from the login_token preference when it
     * is empty, and initToken clears it.
     */
    private String token;

    /**
     * These flags keep their defaults until loadData fills them from boolean resources.
     */
    private boolean debug = false;
    private boolean devMode = false;
    /**
     * Only read here; nothing in this class changes it from true.
     */
    private boolean enableAd = true;
    private boolean enableAdmobTestDevice = false;
    /**
     * Member id 0, the same id that loadDummyProfile gives the dummy profile it creates or loads.
     */
    private final long dummyMemberId = 0;
    /**
     * Session-only flags kept in memory and not persisted, so they return to false when the
     * process restarts.
     */
    private boolean tempFirstMusicWidget = false;
    private boolean notVideoPause = false;

    /**
     * Cached lists that the load methods replace in full; they are null until loaded, which the
     * index lookups absorb through their catch blocks or null checks.
     */
    private ArrayList<AppInfo> whiteAppList;
    private ArrayList<WidgetData> widgetDataList;
    private ArrayList<WidgetData> miniHomeWidgetDataList;

    /**
     * Set by loadLocale during loadData; null before that.
     */
    private Locale locale;

    /**
     * Class name of the main-list clip widget as last saved by setClipWidget; the mini-home choice
     * uses a separate key.
     */
    public String getClipWidget()
    {
        return SharedpreferenceUtils.getInstance().getStringValue("clip_widget_name");
    }

    /**
     * Finds the clip entry in the mini-home list by probing with a WidgetData of type ClicpCheck
     * marked as clip, so whether an entry matches is decided by WidgetData.equals for that probe.
     * A miss (-1) or any exception, such as the list not yet being loaded, becomes 0, so callers
     * always get a non-negative index; if the clip entry sits third, the result is 2.
     */
    public int getClipMinihomeWidgetIndex() {
        WidgetData data = new WidgetData(WidgetData.DataType.ClicpCheck);
        data.setClip(true);

        int ret = 0;
        try {
            int index = miniHomeWidgetDataList.indexOf(data);
            if(index == -1) {
                ret = 0;
            } else {
                ret = index;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }

        return ret;
    }

    /**
     * Uses the same probe as getClipMinihomeWidgetIndex but against the main widget list; unlike
     * that method, a miss is returned as -1 and only an exception is turned into 0.
     */
    public int getClipWidgetIndex() {
        WidgetData data = new WidgetData(WidgetData.DataType.ClicpCheck);
        data.setClip(true);

        int ret = 0;
        try {
            ret = widgetDataList.indexOf(data);
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }

        return ret;
    }

    /**
     * Same fixed constant as getInAppType.
     */
    public String getMarketType() {
        return "oneStore";
    }

    public void setClipWidget(String className)
    {
        SharedpreferenceUtils.getInstance().setValue("clip_widget_name", className);
    }

    public String getClipMiniHomeWidget()
    {
        return SharedpreferenceUtils.getInstance().getStringValue("clip_mini_home_widget_name");
    }

    public void setClipMiniHomeWidget(String className) {
        SharedpreferenceUtils.getInstance().setValue("clip_mini_home_widget_name", className);
    }

    /**
     * Memo type index stored as an int; what a missing key yields depends on
     * SharedpreferenceUtils.getIntValue.
     */
    public int getMemoIndex()
    {
        return SharedpreferenceUtils.getInstance().getIntValue("memo_type_index");
    }

    public void setMemoIndex(int index)
    {
        SharedpreferenceUtils.getInstance().setValue("memo_type_index", index);
    }

    /**
     * Reads the same is_login key as isLogin() but passes the Context to SharedpreferenceUtils;
     * getProfile(Context) uses this variant.
     */
    public boolean isLogin(Context context) {
        return SharedpreferenceUtils.getInstance().getBooleanValue(context, "is_login");
    }

    public boolean isLogin() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_login");
    }

    /**
     * Returns true only when IS_FIRST_LAUNCH is set and is_shown_notice_all_lock is not: first
     * launch true with shown false gives true, and every other combination gives false. It is
     * static, so it works without getInstance().
     */
    public static boolean isShownNoticeAllLock() {
        boolean isFirstLaunch = SharedpreferenceUtils.getInstance().getBooleanValue("IS_FIRST_LAUNCH");
        boolean isShow =  SharedpreferenceUtils.getInstance().getBooleanValue("is_shown_notice_all_lock");
        if(isFirstLaunch && !isShow) {
            return true;
        }
        return false;
    }

    public void setShownNoticeAllLock(boolean isShown) {
        SharedpreferenceUtils.getInstance().setValue("is_shown_notice_all_lock", isShown);
    }

    /**
     * Only changes the stored flag; the cached profile and token fields are untouched, so
     * getProfile keeps returning the earlier profile until setProfile or a load method replaces
     * it.
     */
    public void setLogin(boolean isLogin) {
        SharedpreferenceUtils.getInstance().setValue("is_login", isLogin);
    }

    /**
     * Raw stored token; setToken writes this key, and getToken adds the in-memory cache on top of
     * it.
     */
    public String getLoginToken() {
        return SharedpreferenceUtils.getInstance().getStringValue("login_token");
    }

    /**
     * Stored as the long it is given; no unit conversion happens here.
     */
    public void setLoginTime(long loginTime) {
        SharedpreferenceUtils.getInstance().setValue("login_time", loginTime);
    }

    public long getLoginTime() {
        return SharedpreferenceUtils.getInstance().getLongValue("login_time");
    }


    /**
     * The knock settings are static and go straight to preferences, so they work without the
     * singleton.
     */
    public static boolean isKnockEnable(){
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_knock_enable");
    }

    /**
     * Stores the knock type first, so it is saved even when infos is null or empty, then writes
     * each AppInfo under keys suffixed with the type and its array position. For type 2 with two
     * apps this gives knock_app_package_name_2_0 and knock_app_package_name_2_1, plus the matching
     * class-name keys.
     */
    public static void saveKnockData(int knockType, AppInfo[] infos) {
        SharedpreferenceUtils.getInstance().setValue("knock_type", knockType);
        if (infos == null || infos.length <= 0) {
            Logger.d(logTag, "Data is null.");
            return;
        }
        int index = 0;
        for (AppInfo info : infos) {
            saveKnockData(knockType, index, info);
            index++;
        }
    }

    /**
     * Writes one slot; knock_type is written again on every call, so the last call decides the
     * stored type. info must be non-null, because its getters are called directly.
     */
    public static void saveKnockData(int knockType, int index, AppInfo info) {
        SharedpreferenceUtils.getInstance().setValue("knock_type", knockType);
        SharedpreferenceUtils.getInstance().setValue("knock_app_package_name_" + knockType + "_" + index, info.getAppPackge());
        SharedpreferenceUtils.getInstance().setValue("knock_app_class_name_" + knockType + "_" + index, info.getClassName());
    }

    /**
     * Stored member id of the logged-in user; getProfile treats -1 as meaning there is no real
     * member and falls back to the dummy profile.
     */
    private long getSavedLoginMemberId() {
        return SharedpreferenceUtils.getInstance().getLongValue("login_member_id");
    }

    /**
     * getProfile checks this saved id; storing -1 makes the next profile load fall back to the
     * dummy profile, but a profile already cached is kept.
     */
    public void setLoginMemberId(long memberId) {
        SharedpreferenceUtils.getInstance().setValue("login_member_id", memberId);
    }

    /**
     * Returns the cached profile's member id, filling the cache through getProfile() first; when
     * no real member is saved, this is the dummy id 0.
     */
    public long getLoginMemberId() {
        if (profile == null) {
            profile = getProfile();
        }
        return profile.getMemberId();
    }

    /**
     * Keeps a direct reference to the given activity; only this setter changes it, so passing null
     * is the way to drop it.
     */
    public void setTopActivity(BaseActivity topActivity) {
        this.topActivity = topActivity;
    }

    /**
     * Simple class name of the tracked activity, or an empty string when none is set.
     */
    public String getTopActivityClass() {
        if (topActivity != null) {
            return topActivity.getClass().getSimpleName();
        }
        return "";
    }

    public static void setKnockEnable(boolean enable){
        SharedpreferenceUtils.getInstance().setValue("is_knock_enable",enable);
    }


    private BaseActivity topActivity;

    /**
     * Creates the single instance lazily on first use and returns the same object afterwards.
     */
    public static AppDataMgr getInstance() {
        if(instance == null) {
            instance = new AppDataMgr();
        }

        return instance;
    }

    /**
     * Delegates to SharedpreferenceUtils.remove(); cached fields here, such as profile, token and
     * the widget lists, keep their values.
     */
    public void removeShared()
    {
        SharedpreferenceUtils.getInstance().remove();
    }

    /**
     * Clears the cached token field and writes null under login_token, so getToken goes back to
     * the preference on its next call.
     */
    public void initToken() {
        token = null;
        setToken(null);
    }

    /**
     * Looks up an entry by class name. Null or empty names become "", a probe WidgetData built
     * from the name is matched through indexOf, and the stored element (not the probe) is
     * returned. Returns null on a miss or when the lookup throws, for example before
     * loadWidgetData has filled the list.
     */
    public WidgetData getWidgetData(String className) {
        WidgetData data = null;
        if(TextUtils.isEmpty(className)) {
            className = "";
        }
        try {
            int index = widgetDataList.indexOf(new WidgetData(className));
            if(index != -1) {
                data = widgetDataList.get(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Both getters return the cached lists themselves, not copies, so any change a caller makes is
     * seen by every lookup here.
     */
    public ArrayList<WidgetData> getMiniHomeWidgetDataList() {
        return miniHomeWidgetDataList;
    }

    public ArrayList<WidgetData> getWidgetDataList() {
        return widgetDataList;
    }

    /**
     * Startup load: the widget lists, white-app list and locale first, then the build flags from
     * resources, then the ad id. Call it before the lookups that need these caches; calling it
     * again reloads each cache from the database.
     */
    public void loadData(Context context) {
        loadWidgetData();
        loadMiniHomeWidgetData();
        loadWhiteAppList();
        loadLocale(context);
        debug = context.getResources().getBoolean(R.bool.is_debug);
        devMode = context.getResources().getBoolean(R.bool.is_dev_mode);
        enableAdmobTestDevice = context.getResources().getBoolean(R.bool.is_enable_admob_test_device);

        //개발모드 일때만 test device 사용.
        if (!devMode) {
            enableAdmobTestDevice = false;
        }

        loadAdId(context);
    }

    private void loadLocale(Context context) {
        locale = Utils.getLocale(context);
        Logger.d(logTag, "Locale: " + locale);
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isDevMode() { return devMode; }

    public boolean isEnableAd() {
        return enableAd;
    }

    public boolean isEnableAdmobTestDevice() {
        return enableAdmobTestDevice;
    }

    /**
     * The index must be in 0..size-1; for a list of 3, an index of 3 or -1 returns null, and so
     * does an unloaded list.
     */
    public WidgetData getWidgetData(int index) {
        if(widgetDataList == null || index < 0 || index > widgetDataList.size() -1) {
            return null;
        }

        if(widgetDataList == null || widgetDataList.size() == 0) {
            return null;
        }

        return widgetDataList.get(index);
    }

    /**
     * Same range rule as getWidgetData(int), but returns "" instead of null when out of range.
     */
    public String getWidgetClassName(int index) {
        if(widgetDataList == null || index < 0 || index > widgetDataList.size() -1) {
            return "";
        }

        if(widgetDataList == null || widgetDataList.size() == 0) {
            return "";
        }

        return widgetDataList.get(index).getClassName();
    }

    /**
     * Mini-home counterpart of getWidgetClassName, with the same range check and empty-string
     * result.
     */
    public String getMiniHomeWidgetClassName(int index) {
        if(miniHomeWidgetDataList == null || index < 0 || index > miniHomeWidgetDataList.size() -1) {
            return "";
        }

        if(miniHomeWidgetDataList == null || miniHomeWidgetDataList.size() == 0) {
            return "";
        }

        return miniHomeWidgetDataList.get(index).getClassName();
    }

    /**
     * No mini-home setting position is tracked, so callers always get -1.
     */
    public int getMiniHomeSettingIndex() {
        return -1;
    }

    /**
     * Returns the position of the entry that equals a probe built from className, or -1 when there
     * is no match or the list is not loaded; null and empty names are probed as "".
     */
    public int getMiniHomeWidgetIndex(String className) {
        if(TextUtils.isEmpty(className)) {
            className = "";
        }
        int index = -1;
        try {
            index = miniHomeWidgetDataList.indexOf(new WidgetData(className));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }



    /**
     * Main-list version of getMiniHomeWidgetIndex, with the same -1 rules.
     */
    public int getWidgetIndex(String className) {
        if(TextUtils.isEmpty(className)) {
            className = "";
        }
        int index = -1;
        try {
            index = widgetDataList.indexOf(new WidgetData(className));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Replaces the cached list with the enabled widgets from the database, which drops earlier
     * in-memory changes such as those made by replaceWidgetData.
     */
    public void loadWidgetData() {
        widgetDataList = DBMgr.getInstance().getEnableWidgetList();

    }

    /**
     * Replaces the mini-home cache the same way.
     */
    public void loadMiniHomeWidgetData() {
        miniHomeWidgetDataList = DBMgr.getInstance().getEnableMiniHomeWidgetList();
    }

    public void setEnableGoodLockViewer(boolean isEnable){
        SharedpreferenceUtils.getInstance().setValue("is_enable_goodLock_viewer", isEnable);
    }

    public boolean isEnableGoodLockViewer(){
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_enable_goodLock_viewer");
    }

    public void setShownSettingNotiBadge(boolean isShow) {
        SharedpreferenceUtils.getInstance().setValue("is_shown_setting_noti_badge", isShow);
    }

    public boolean isShownSettingNotiBadge() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_shown_setting_noti_badge");
    }

    public boolean isNoNotificationPermission() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_no_notification_permission");
    }

    public void setNoNotificationPermission(boolean isNoPermission) {
        SharedpreferenceUtils.getInstance().setValue("is_no_notification_permission", isNoPermission);
    }

    public int getGoodLockViewerMode(){
        return SharedpreferenceUtils.getInstance().getIntValue("goodlock_view_mode");
    }

    public void setGoodLockViewerMode(int mode){
        SharedpreferenceUtils.getInstance().setValue("goodlock_view_mode", mode);
    }

    public void setDoNotShowStoreWidgetHeader(boolean isDoNotShow) {
        SharedpreferenceUtils.getInstance().setValue("do_not_show_widget_store_header", isDoNotShow);
    }

    public boolean isDoNotShowStoreWidgetHeader() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("do_not_show_widget_store_header");
    }

    public void setDoNotShowStoreWallpaperHeader(boolean isDoNotShow) {
        SharedpreferenceUtils.getInstance().setValue("do_not_show_wallpaper_store_header", isDoNotShow);
    }

    public boolean isDoNotShowStoreWallpaperHeader() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("do_not_show_wallpaper_store_header");
    }

    public long getDummyMemberId() {
        return dummyMemberId;
    }

    /**
     * Adds to the in-memory list only, creating the list if no load has happened yet; this method
     * does not write the database.
     */
    public void addWhiteApp(AppInfo info) {
        if(whiteAppList == null) {
            whiteAppList = new ArrayList<AppInfo>();
        }

        whiteAppList.add(info);

    }

    /**
     * Replaces the cached list with the database items, discarding in-memory additions and
     * removals.
     */
    public void loadWhiteAppList() {
        whiteAppList = DBMgr.getInstance().getDBConnector().getWhiteAppDBConnector().getItems();
    }

    public ArrayList<AppInfo> getWhiteAppList() {
        return whiteAppList;
    }

    /**
     * Removes the first element equal to info; does nothing when the list is null or empty.
     */
    public void removeWhiteApp(AppInfo info) {
        if(!Utils.isEmpty(whiteAppList)) {
            whiteAppList.remove(info);
        }
    }

    /**
     * Puts replaceData at the position of the element it equals, keeping list order: if it matches
     * index 4, element 4 is removed and replaceData is inserted at 4. Returns false for null
     * input, an empty or unloaded list, or no match. Only the cache changes; the database is not
     * written here.
     */
    public boolean replaceWidgetData(WidgetData replaceData) {
        if(replaceData != null && !Utils.isEmpty(widgetDataList)) {
            int index = widgetDataList.indexOf(replaceData);
            if(index != -1) {
                widgetDataList.remove(index);
                widgetDataList.add(index, replaceData);
                return true;
            }
        }

        return false;
    }

    public void setLoadPhoneContacts(boolean isLoad) {
        SharedpreferenceUtils.getInstance().setValue("is_load_phone_contacts", isLoad);
    }

    public boolean isLoadPhoneContacts() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_load_phone_contacts");
    }

    /**
     * Lock values are stored as the strings given, under separate keys for PIN, pattern and voice.
     */
    public void setLockValuePinNumber(String value) {
        SharedpreferenceUtils.getInstance().setValue("lock_value_pin_number", value);
    }

    public String getLockValuePinNumber() {
        return SharedpreferenceUtils.getInstance().getStringValue("lock_value_pin_number");
    }

    public void setLockValuePattern(String value) {
        SharedpreferenceUtils.getInstance().setValue("lock_value_pattern", value);
    }

    public String getLockValuePattern() {
        return SharedpreferenceUtils.getInstance().getStringValue("lock_value_pattern");
    }

    public void setEnablePatternLock(boolean isEnable) {
        SharedpreferenceUtils.getInstance().setValue("is_enable_pattern_lock", isEnable);
    }

    public void setEnableVoiceLock(boolean isEnable) {
        SharedpreferenceUtils.getInstance().setValue("is_enable_voice_lock", isEnable);
    }

    public boolean isEnablePatternLock() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_enable_pattern_lock");
    }

    public boolean isEnableVoiceLock() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_enable_voice_lock");
    }

    /**
     * Stores the voice value together with its language code; the two getters read them back
     * separately.
     */
    public void setLockValueVoice(String value, String code) {
        SharedpreferenceUtils.getInstance().setValue("lock_value_voice", value);
        SharedpreferenceUtils.getInstance().setValue("lock_value_voice_lang_code", code);
    }

    public String getLockValueVoice() {
        return SharedpreferenceUtils.getInstance().getStringValue("lock_value_voice");
    }

    public String getLockValueVoiceLangCode() {
        return SharedpreferenceUtils.getInstance().getStringValue("lock_value_voice_lang_code");
    }

    public void setShownVoiceInfoLayout(boolean isShown) {
        SharedpreferenceUtils.getInstance().setValue("is_shown_voice_info_layout", isShown);
    }

    public boolean isShownVoiceInfoLayout() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_shown_voice_info_layout");
    }

    public boolean isShownSystemLockInfoPopup() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_see_system_lockscreen_popup_of_mini_home_setting");
    }

    public void setShownSystemLockInfoPopup(boolean isShown) {
        SharedpreferenceUtils.getInstance().setValue("is_see_system_lockscreen_popup_of_mini_home_setting", isShown);
    }

    /**
     * A stored -1 is treated as unset: the default style 2 is written first and then read back, so
     * the first call also persists the default.
     */
    public int getGVStyle() {
        if(SharedpreferenceUtils.getInstance().getIntValue("gv_type") == -1){
            setGVStyle(2); // 2번이 default
        }
        return SharedpreferenceUtils.getInstance().getIntValue("gv_type");
    }

    public boolean isNotKeepGVStatus() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_no_keep_gv_status");
    }

    public void setNotKeepGVStatus(boolean isNotKeep) {
        SharedpreferenceUtils.getInstance().setValue("is_no_keep_gv_status", isNotKeep);
    }

    public void setGVStyle(int position) {
        SharedpreferenceUtils.getInstance().setValue("gv_type", position);
    }

    /**
     * Stored as given; getMemoTxtSize maps a stored -1 to 14 when reading.
     */
    public void setMemoTxtSize(int size) {
        SharedpreferenceUtils.getInstance().setValue("memo_text_size", size);
    }

    public boolean isMemoTxtBig() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_memo_text_big");
    }

    public void setMemoTxtBig(boolean isBig) {
        SharedpreferenceUtils.getInstance().setValue("is_memo_text_big", isBig);
    }

    public void setShowWeatherOnSloganArea(boolean isShow) {
        SharedpreferenceUtils.getInstance().setValue("is_show_weather_on_slogan_area", isShow);
    }

    public boolean isShowWeatherOnSloganArea() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_show_weather_on_slogan_area");
    }

    /**
     * Weather cache: the time of the last view, plus the temperature and air data as JSON strings
     * under the recent_weather keys.
     */
    public void setRecentWeatherViewTime(long time) {
        SharedpreferenceUtils.getInstance().setValue("recent_weather_view_time", time);
    }

    public long getRecentWeatherViewTime() {
        return SharedpreferenceUtils.getInstance().getLongValue("recent_weather_view_time");
    }

    public String getRecentWeatherTempInfoJson() {
        return SharedpreferenceUtils.getInstance().getStringValue("recent_weather_temp_info_json");
    }

    public void setRecentWeatherTempInfoJson(String json) {
        SharedpreferenceUtils.getInstance().setValue("recent_weather_temp_info_json", json);
    }

    public String getRecentWeatherAirInfoJson() {
        return SharedpreferenceUtils.getInstance().getStringValue("recent_weather_air_info_json");
    }

    public void setRecentWeatherAirInfoJson(String json) {
        SharedpreferenceUtils.getInstance().setValue("recent_weather_air_info_json", json);
    }

    /**
     * A separate temp_-prefixed pair of keys, independent of the recent_weather keys above;
     * nothing here copies between the two sets.
     */
    public String getTempRecentWeatherTempInfoJson() {
        return SharedpreferenceUtils.getInstance().getStringValue("temp_recent_weather_temp_info_json");
    }

    public void setTempRecentWeatherTempInfoJson(String json) {
        SharedpreferenceUtils.getInstance().setValue("temp_recent_weather_temp_info_json", json);
    }

    public String getTempRecentWeatherAirInfoJson() {
        return SharedpreferenceUtils.getInstance().getStringValue("temp_recent_weather_air_info_json");
    }

    public void setTempRecentWeatherAirInfoJson(String json) {
        SharedpreferenceUtils.getInstance().setValue("temp_recent_weather_air_info_json", json);
    }

    public String getLatestAppVersion() {
        return SharedpreferenceUtils.getInstance().getStringValue("latest_app_version");
    }

    public void setLatestAppVersion(String appVersion) {
        SharedpreferenceUtils.getInstance().setValue("latest_app_version", appVersion);
    }

    public String getPreviewType() {
        return SharedpreferenceUtils.getInstance().getStringValue("preview_type");
    }

    public void setPreviewType(String value) {
        SharedpreferenceUtils.getInstance().setValue("preview_type", value);
    }
    
    public boolean isVideoSoundOn() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_video_sound_on");
    }
    
    public void setVideoSoundOn(boolean isOn) {
        SharedpreferenceUtils.getInstance().setValue("is_video_sound_on", isOn);
    }

    public String getMyWallpaperFilterType() {
        return SharedpreferenceUtils.getInstance().getStringValue("my_photo_filter_type");
    }

    public void setHideWallpaperThumb(boolean isHide) {
        SharedpreferenceUtils.getInstance().setValue("is_hide_wallpaper_thumb",isHide);
    }
    public boolean isHideWallpaperThumb() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_hide_wallpaper_thumb");
    }

    public void setLoadDefaultOfferWallpaper(boolean isLoadDefaultOfferWallpaper) {
        SharedpreferenceUtils.getInstance().setValue("is_load_default_offer_wallpaper",isLoadDefaultOfferWallpaper);
    }

    public boolean isLoadDefaultOfferWallpaper() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_load_default_offer_wallpaper");
    }

    public boolean isNotVideoPause() {
        return notVideoPause;
    }

    public void setNotVideoPause(boolean notVideoPause) {
        this.notVideoPause = notVideoPause;
    }

    public void setLoadMyWallpaper(boolean isLoadMyWallpaper) {
        SharedpreferenceUtils.getInstance().setValue("is_load_my_wallpaper",isLoadMyWallpaper);
    }

    public boolean isLoadMyWallpaper() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_load_my_wallpaper");
    }

    public boolean isEnableMiniHomeLock() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_enable_minihome_lock");
    }

    public void setEnableMiniHomeLock(boolean isEnableMiniLock) {
        SharedpreferenceUtils.getInstance().setValue("is_enable_minihome_lock",isEnableMiniLock);
    }

    /**
     * Applied wallpaper type string; isAutoChangeWallpaper compares it with "random".
     */
    public String getAppliedWallpaperType() {
        return SharedpreferenceUtils.getInstance().getStringValue("applied_wallpaper_type");
    }

    public void setAppliedWallpaperType(String wallpaperType) {
        SharedpreferenceUtils.getInstance().setValue("applied_wallpaper_type",wallpaperType);
    }


    public long getAppliedWallpaperId() {
        return SharedpreferenceUtils.getInstance().getLongValue("applied_wallpaper_id");
    }

    public void setAppliedWallpaperId(long wallpaperId) {
        SharedpreferenceUtils.getInstance().setValue("applied_wallpaper_id",wallpaperId);
    }

    public String getSlogan() {
        return SharedpreferenceUtils.getInstance().getStringValue("SLOGAN");
    }

    public void setSlogan(String slogan) {
        SharedpreferenceUtils.getInstance().setValue("SLOGAN",slogan);
    }

    public void setTestAD(boolean isTestAD) {
        SharedpreferenceUtils.getInstance().setValue("is_test_ad",isTestAD);
    }

    public boolean isTestAD() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_test_ad");
    }

    public void setDoNotShowMyPhotoInfo(boolean isDoNotShow) {
        SharedpreferenceUtils.getInstance().setValue("do_not_show_my_photo_info",isDoNotShow);
    }

    public boolean isDoNotShowMyPhotoInfo() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("do_not_show_my_photo_info");
    }

    public void setDoNotShowLoginInfoInSetting(boolean isDoNotShow) {
        SharedpreferenceUtils.getInstance().setValue("do_not_show_login_info_in_setting",isDoNotShow);
    }

    public boolean isDoNotShowLoginInfoInSetting() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("do_not_show_login_info_in_setting");
    }

    /**
     * Returns the cached profile, loading it on first use. When logged in with a saved member id
     * other than -1, it loads that member from the database; otherwise it loads or creates the
     * dummy profile. If a load yields null, the field stays null and the next call tries again.
     */
    public Profile getProfile() {
        if(profile == null) {
            if (isLogin()) {
                if (getSavedLoginMemberId() == -1) {
                    loadDummyProfile();
                } else {
                    loadProfile();
                }
            } else {
                loadDummyProfile();
            }
        }
        return profile;
    }

    /**
     * Sets the cache directly; passing null makes the next getProfile call reload.
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Same flow as getProfile(), except the login check reads through the given Context.
     */
    public Profile getProfile(Context context) {
        if(profile == null) {
            if (isLogin(context)) {
                if (getSavedLoginMemberId() == -1) {
                    loadDummyProfile();
                } else {
                    loadProfile();
                }
            } else {
                loadDummyProfile();
            }
        }
        return profile;
    }
    /**
     * Loads the profile for the saved member id from the database and replaces the cache with the
     * result, even when that result is null.
     */
    public void loadProfile() {
        long memberId = getSavedLoginMemberId();
        profile = DBMgr.getInstance().getProfile(memberId);
    }

    /**
     * is_add_dummy_user is set only when addProfile reports success. If the insert fails, the flag
     * stays false and the next call tries to add the profile again, while the in-memory profile is
     * still used for this session.
     */
    public void loadDummyProfile() {
        if (isAddDummyUser()) {
            profile = DBMgr.getInstance().getProfile(0L);
        } else {
            // First time: create the dummy profile and remember that it was stored
            profile = new Profile();
            profile.setMemberId(0L);
            profile.setName("dummy_user");
            if (DBMgr.getInstance().addProfile(profile)) {
                setAddDummyUser(true);
            }
        }
    }

    public void loadAdId(Context context) {
    }

    /**
     * Falls back to a fixed placeholder string whenever adId is null.
     */
    public String getAdId() {
        return adId == null ? "android_adid_error" : adId;
    }

    public void setDoNotShowAndroidPieInfo(boolean isDoNotShow) {
        SharedpreferenceUtils.getInstance().setValue("do_not_show_android_pie_version_info", isDoNotShow);
    }

    public boolean isDoNotShowAndroidPieInfo() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("do_not_show_android_pie_version_info");
    }

    public void setDoNotShowWhiteAppListInfo(boolean isDoNotShow) {
        SharedpreferenceUtils.getInstance().setValue("do_not_show_white_app_list_info", isDoNotShow);
    }

    public boolean isDoNotShowWhiteAppListInfo() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("do_not_show_white_app_list_info");
    }

    public void setShownWhiteAppListHeader(boolean isShown) {
        SharedpreferenceUtils.getInstance().setValue("is_shown_white_app_list_header", isShown);
    }

    public boolean isShownWhiteAppListHeader() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_shown_white_app_list_header");
    }

    /**
     * Held in memory only, unlike the auto-change settings below, which go to preferences.
     */
    public void setRandomWallpaperData(RandomWallpaperData randomWallpaperData) {
        this.randomWallpaperData = randomWallpaperData;
    }

    /**
     * Auto-change time is stored as the long it is given; callers decide its unit.
     */
    public long getAutoChangeWallpaperTime() {
        return  SharedpreferenceUtils.getInstance().getLongValue("auto_change_time");
    }

    public void setAutoChangeWallpaperTime(long time) {
        SharedpreferenceUtils.getInstance().setValue("auto_change_time", time);
    }

    /**
     * The stored auto-change flag counts only when the applied wallpaper type is "random"; for any
     * other or missing type this returns false even if the flag is true.
     */
    public boolean isAutoChangeWallpaper() {
        String appliedWallpaerType = getAppliedWallpaperType();
        if("random".equals(appliedWallpaerType)) {
            return SharedpreferenceUtils.getInstance().getBooleanValue("is_auto_change_wallpaper");
        } else {
            return false;
        }
    }

    /**
     * Writes the flag whatever the current wallpaper type is; isAutoChangeWallpaper applies the
     * type check when reading.
     */
    public void setAutoChangeWallpaper(boolean isAutoChange) {
        SharedpreferenceUtils.getInstance().setValue("is_auto_change_wallpaper", isAutoChange);
    }

    public boolean isDoNotShowMemoDisplayCancelPopup() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("do_not_show_memo_display_cancel_popup");
    }

    public void setDoNotShowMemoDisplayCancelPopup(boolean isDoNotShow) {
        SharedpreferenceUtils.getInstance().setValue("do_not_show_memo_display_cancel_popup", isDoNotShow);
    }

    /**
     * Bus stop cache kept as two sets, plain keys and _on_viewer keys, each holding a station id,
     * a time and raw XML, so the two sets can be updated independently.
     */
    public void setRecentBusStationArsId(String arsId) {
        SharedpreferenceUtils.getInstance().setValue("recent_bus_station_arsid", arsId);
    }

    public void setRecentBusStationArsIdOnViewer(String arsId) {
        SharedpreferenceUtils.getInstance().setValue("recent_bus_station_arsid_on_viewer", arsId);
    }

    public String getRecentBusStationArsId() {
        return SharedpreferenceUtils.getInstance().getStringValue("recent_bus_station_arsid");
    }

    public String getRecentBusStationArsIdOnViewer() {
        return SharedpreferenceUtils.getInstance().getStringValue("recent_bus_station_arsid_on_viewer");
    }

    public long getRecentBusStationTime() {
        return SharedpreferenceUtils.getInstance().getLongValue("recent_bus_station_time");
    }

    public long getRecentBusStationTimeOnViewer() {
        return SharedpreferenceUtils.getInstance().getLongValue("recent_bus_station_time_on_viewer");
    }

    public String getRecentBusStationXml() {
        return SharedpreferenceUtils.getInstance().getStringValue("recent_bus_station_xml");
    }

    public String getRecentBusStationXmlOnViewer() {
        return SharedpreferenceUtils.getInstance().getStringValue("recent_bus_station_xml_on_viewer");
    }

    public void setRecentBusStationTime(long time) {
        SharedpreferenceUtils.getInstance().setValue("recent_bus_station_time", time);
    }

    public void setRecentBusStationTimeOnViewer(long time) {
        SharedpreferenceUtils.getInstance().setValue("recent_bus_station_time_on_viewer", time);
    }

    public void setRecentBusStationXml(String xml) {
        SharedpreferenceUtils.getInstance().setValue("recent_bus_station_xml", xml);
    }

    public void setRecentBusStationXmlOnViewer(String xml) {
        SharedpreferenceUtils.getInstance().setValue("recent_bus_station_xml_on_viewer", xml);
    }

    public RandomWallpaperData getRandomWallpaperData() {
        return randomWallpaperData;
    }

    /**
     * Session data read through the getters above; profile is filled lazily by getProfile.
     */
    private RandomWallpaperData randomWallpaperData;
    private Profile profile;

    public boolean isDisableLeftBottomInfo() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_disable_left_bottom_info");
    }

    public void setDisableLeftBottomInfo(boolean isDisable ) {
        SharedpreferenceUtils.getInstance().setValue("is_disable_left_bottom_info", isDisable);
    }

    public boolean isDisableRightBottomInfo() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_disable_right_bottom_info");
    }

    public void setDisableRightBottomInfo(boolean isDisable ) {
        SharedpreferenceUtils.getInstance().setValue("is_disable_right_bottom_info", isDisable);
    }

    /**
     * Reads sel_my_photo_type, which is a different key from the my_photo_filter_type read by
     * getMyWallpaperFilterType.
     */
    public String getAppliedFilterType() {
        return SharedpreferenceUtils.getInstance().getStringValue("sel_my_photo_type");
    }

    public void setDoNotShowGVDetailMemoPopup(boolean isDoNotShow) {
        SharedpreferenceUtils.getInstance().setValue("is_do_not_show_goodLock_viewer_detail_memo_popup", isDoNotShow);
    }

    public boolean isDoNotShowGVDetailMemoPopup() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_do_not_show_goodLock_viewer_detail_memo_popup");
    }

    public void setDoNotShowGoodLickViewerFinishPopup(boolean isDoNotShow) {
        SharedpreferenceUtils.getInstance().setValue("is_do_not_show_goodLock_viewer_finish_popup", isDoNotShow);
    }

    public boolean isDoNotShowGoodLickViewerFinishPopup() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_do_not_show_goodLock_viewer_finish_popup");
    }

    public boolean isEnablleCallDirectly() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_enable_call_directly");
    }

    public void setEnablleCallDirectly(boolean enableCallDirectly) {
        SharedpreferenceUtils.getInstance().setValue("is_enable_call_directly", enableCallDirectly);
    }

    public boolean isHideGoodLockNotificationInfo() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_hide_goodlock_notification_info");
    }

    public void setHideGoodLockNotificationInfo(boolean isHide ) {
        SharedpreferenceUtils.getInstance().setValue("is_hide_goodlock_notification_info", isHide);
    }
    /**
     * A stored -1 is read as unset and mapped to 14 without being written back, unlike getGVStyle,
     * which persists its default.
     */
    public int getMemoTxtSize() {
        int txtSize = SharedpreferenceUtils.getInstance().getIntValue("memo_text_size");
        if(txtSize == -1) {
            txtSize = 14;
        }
        return txtSize;
    }

    public long getGoogleCalendarIdForHolidayDisplay() {
        return SharedpreferenceUtils.getInstance().getLongValue("goolge_calendar_id_for_holiday_display");
    }

    public void setGoogleCalendarIdForHolidayDisplay(long id) {
        SharedpreferenceUtils.getInstance().setValue("goolge_calendar_id_for_holiday_display", id);
    }

    public String getPushRegistrationId() {
        return SharedpreferenceUtils.getInstance().getStringValue("push_registration_id");
    }


    public void setPushRegistrationId(String registrationId) {
        SharedpreferenceUtils.getInstance().setValue("push_registration_id", registrationId);
    }

    public boolean isAppliedHomeScreen() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_applied_homescreen");
    }

    public void setAppliedHomeScreen(boolean isApplied) {
        SharedpreferenceUtils.getInstance().setValue("is_applied_homescreen",isApplied);
    }

    public boolean isAppliedClearInHomeScreen() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_applied_clear_in_homescreen");
    }

    public void setAppliedClearInHomeScreen(boolean isAppliedClear) {
        SharedpreferenceUtils.getInstance().setValue("is_applied_clear_in_homescreen",isAppliedClear);
    }

    public boolean isSetDefaultWallpaper() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_set_default_wallpaper");
    }

    public void setDefaultWallpaper(boolean isDefault) {
        SharedpreferenceUtils.getInstance().setValue("is_set_default_wallpaper", isDefault);
    }

    public String getLockscreenRunType() {
        return SharedpreferenceUtils.getInstance().getStringValue("lockscreen_run_type");
    }

    public void setLockscreenRunType(String runType) {
        SharedpreferenceUtils.getInstance().setValue("lockscreen_run_type", runType);
    }

    public boolean isTempFirstMusicWidget() {
        return tempFirstMusicWidget;
    }

    public void setTempFirstMusicWidget(boolean tempFirstMusicWidget) {
        this.tempFirstMusicWidget = tempFirstMusicWidget;
    }

    public boolean isShowMusicWidgetWhenNotEnableAndNotPlaying() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_show_music_widget_when_not_enable_and_not_playing");
    }

    public void setShowMusicWidgetWhenNotEnableAndNotPlaying(boolean isShowMusicWidgetWhenNotEnableAndNotPlaying) {
        SharedpreferenceUtils.getInstance().setValue("is_show_music_widget_when_not_enable_and_not_playing", isShowMusicWidgetWhenNotEnableAndNotPlaying);
    }

    /**
     * Probes with a MusicCheck WidgetData named WidgetMusic and returns the stored element's class
     * name rather than the probe's; returns "" when Utils.isEmpty reports the list empty or
     * nothing matches.
     */
    public String getMusicWidgetClassName() {
        if (Utils.isEmpty(widgetDataList)) {
            return "";
        }

        WidgetData data = new WidgetData(WidgetData.DataType.MusicCheck);
        data.setClassName("WidgetMusic");
        int index = widgetDataList.indexOf(data);
        Logger.d(logTag, "music widget index: " + index);
        if(index != -1) {
            return widgetDataList.get(index).getClassName();
        } else {
            return "";
        }
    }

    /**
     * Uses the same kind of probe, named CheckWidgetMusic, and returns its index, or -1 when the
     * list is empty or there is no match.
     */
    public int getMusicWidgetIndex() {
        if (Utils.isEmpty(widgetDataList)) {
            return -1;
        }

        WidgetData data = new WidgetData(WidgetData.DataType.MusicCheck);
        data.setClassName("CheckWidgetMusic");

        int index = widgetDataList.indexOf(data);
        Logger.d(logTag, "music widget index: " + index);

        return index;
    }

    public boolean isShowNotice() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_show_notice");
    }
    public void setShowNotice(boolean isShowNotice) {
        SharedpreferenceUtils.getInstance().setValue("is_show_notice", isShowNotice);
    }


    public boolean isClickWallpaperFreeTxt() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_click_wallpaper_free_txt");
    }

    public void setClickWallpaperFreeTxt(boolean flag) {
        SharedpreferenceUtils.getInstance().setValue("is_click_wallpaper_free_txt", flag);
    }

    public boolean isClickWallpaperBadge() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_click_wallpaper_badge");
    }

    public void setClickWallpaperBadge(boolean flag) {
        SharedpreferenceUtils.getInstance().setValue("is_click_wallpaper_badge", flag);
    }

    public boolean isCloseWidgetGuidePage() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_close_widget_guide_page");
    }

    public void setCloseWidgetGuidePage(boolean flag) {
        SharedpreferenceUtils.getInstance().setValue("is_close_widget_guide_page", flag);
    }

    public boolean isDevServer() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_dev_server");
    }

    public void setDevServer(boolean isDev) {
        SharedpreferenceUtils.getInstance().setValue("is_dev_server", isDev);
    }

    /**
     * Records whether the dummy profile has been stored; loadDummyProfile uses it to choose
     * between loading and creating that profile.
     */
    public boolean isAddDummyUser() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("is_add_dummy_user");
    }

    public void setAddDummyUser(boolean isAddDummyUser) {
        SharedpreferenceUtils.getInstance().setValue("is_add_dummy_user", isAddDummyUser);
    }

    public long getRecentShowViewerId(){
        return SharedpreferenceUtils.getInstance().getLongValue("recent_show_viewer_id");
    }

    public void setRecentShowViewerId(long viewerId){
        SharedpreferenceUtils.getInstance().setValue("recent_show_viewer_id" , viewerId);
    }

    public void setRecentFilterType(String filterType){
        SharedpreferenceUtils.getInstance().setValue("recent_filter_type" , filterType);
    }

    public String getRecentFilterType(){
        return SharedpreferenceUtils.getInstance().getStringValue("recent_filter_type");
    }

    public void setRecentWeatherStationName(String name) { SharedpreferenceUtils.getInstance().setValue("recent_weather_station_name" , name); }

    public String getRecentWeatherStationName(){ return SharedpreferenceUtils.getInstance().getStringValue("recent_weather_station_name"); }

    /**
     * Writes only the preference; while the cached token field is non-empty, getToken keeps
     * returning that field until initToken clears it.
     */
    public void setToken(String token) {
        SharedpreferenceUtils.getInstance().setValue("login_token", token);
    }

    /**
     * Uses the cached field while it holds text and otherwise reloads from login_token, caching
     * that value; a null or empty stored token is read again on each call.
     */
    public String getToken() {
        if(TextUtils.isEmpty(token)) {
            token = getLoginToken();
        }
        return token;
    }

    /**
     * Null until loadData has run loadLocale.
     */
    public Locale getLocale() {
        return locale;
    }
}
