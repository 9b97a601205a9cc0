/*
 * Holds one instance of every table connector and is the single point through which tables are
 * created and connectors are handed out. The fields are created with the object, and each getter
 * returns that same instance every time, so any state kept in a connector is shared by all callers
 * of one DBConnector. createTables issues the create statements one connector after another on the
 * given database. The narrower create methods run just one table, or a related set, on the same
 * instances without touching the others.
 */
package com.melralia.goodlock.db;

import android.database.sqlite.SQLiteDatabase;

public class DBConnector {
    /**
     * These are final and built eagerly, so every connector exists as soon as DBConnector is
     * constructed, whether or not it is ever used.
     */
    private final NotificationDBConnector notificationDBConnector = new NotificationDBConnector();
    private final MusicPlayListDBConnector musicPlayListDBConnector = new MusicPlayListDBConnector();
    private final MusicDBConnector musicDBConnector = new MusicDBConnector();
    private final WeatherDBConnector weatherDBConnector = new WeatherDBConnector();
    private final EmergencyContactDBConnector emergencyContactDBConnector = new EmergencyContactDBConnector();
    private final WidgetDBConnector widgetDBConnector = new WidgetDBConnector();
    private final MiniHomeWidgetDBConnector miniHomeWidgetDBConnector = new MiniHomeWidgetDBConnector();
    private final FavoriteSiteDBConnector favoriteSiteDBConnector = new FavoriteSiteDBConnector();
    private final SearchKeywordDBConnector searchKeywordDBConnector = new SearchKeywordDBConnector();
    private final ContactGroupDBConnector contactGroupDBConnector = new ContactGroupDBConnector();
    private final ContactDBConnector contactDBConnector = new ContactDBConnector();
    private final AppGroupDBConnector appGroupDBConnector = new AppGroupDBConnector();
    private final AppDBConnector appDBConnector = new AppDBConnector();
    private final BookmarkDBConnector bookmarkDBConnector = new BookmarkDBConnector();
    private final FavoriteAppDBConnector favoriteAppDBConnector = new FavoriteAppDBConnector();
    private final FavoriteContactDBConnector favoriteContactDBConnector = new FavoriteContactDBConnector();
    private final OrgContactDBConnector orgContactDBConnector = new OrgContactDBConnector();
    private final OrgContactChildDBConnector orgContactChildDBConnector = new OrgContactChildDBConnector();
    private final WhiteAppDBConnector whiteAppDBConnector = new WhiteAppDBConnector();
    private final ProfileDBConnector profileDBConnector = new ProfileDBConnector();
    private final WallpaperDBConnector wallpaperDBConnector = new WallpaperDBConnector();
    private final RandomWallpaperDBConnector randomWallpaperDBConnector = new RandomWallpaperDBConnector();
    private final DownloadDBConnector downloadDBConnector = new DownloadDBConnector();
    private final NoticeDBConnector noticeDBConnector = new NoticeDBConnector();
    private final QuickMenuDBConnector quickMenuDBConnector = new QuickMenuDBConnector();
    private final MeasureStationConnector measureStationConnector = new MeasureStationConnector();
    private final GlideSignatureDBConnector glideSignatureDBConnector = new GlideSignatureDBConnector();
    private final MemoDBConnector memoDBConnector = new MemoDBConnector();
    private final ViewerDBConnector viewerDBConnector = new ViewerDBConnector();
    private final BusStationDBConnector busStationDBConnector = new BusStationDBConnector();
    private final BusRouteDBConnector busRouteDBConnector = new BusRouteDBConnector();

    /**
     * The bookmark table is created only here, because createTables does not include
     * bookmarkDBConnector.
     */
    public void createBookmarkTable(SQLiteDatabase db) {
        bookmarkDBConnector.createTable(db);
    }

    /**
     * Creates the contact group, contact, app group and app tables, in that order, and nothing
     * else. For the contact group table, an already existing table is logged and skipped, so the
     * calls that follow still run.
     */
    public void createConactAppGroupReferTable(SQLiteDatabase db) {
        contactGroupDBConnector.createTable(db);
        contactDBConnector.createTable(db);
        appGroupDBConnector.createTable(db);
        appDBConnector.createTable(db);
    }

    /**
     * Creates only the emergency contact table. createTables creates it as well, so calling both
     * on one database tries to create it twice.
     */
    public void createEmergencyContactTable(SQLiteDatabase db) {
        emergencyContactDBConnector.createTable(db);
    }

    /**
     * Creates only the favorite site table, which createTables also covers.
     */
    public void createFavoriteSiteTable(SQLiteDatabase db) {
        favoriteSiteDBConnector.createTable(db);
    }

    /**
     * Creates only the mini home widget table, which createTables also covers.
     */
    public void createMiniHomeWidgetTable(SQLiteDatabase db) {
        miniHomeWidgetDBConnector.createTable(db);
    }

    /**
     * Creates only the search keyword table, which createTables also covers.
     */
    public void createSearchKeywordTable(SQLiteDatabase db) {
        searchKeywordDBConnector.createTable(db);
    }

    /**
     * Runs each connector's createTable, except the bookmark one, on the same database handle in
     * the fixed order below. The contact group connector catches its own SQLException, so a
     * failure there does not stop the later tables from being created.
     */
    public void createTables(SQLiteDatabase db) {
        notificationDBConnector.createTable(db);
        musicPlayListDBConnector.createTable(db);
        musicDBConnector.createTable(db);
        weatherDBConnector.createTable(db);
        emergencyContactDBConnector.createTable(db);
        widgetDBConnector.createTable(db);
        miniHomeWidgetDBConnector.createTable(db);
        favoriteSiteDBConnector.createTable(db);
        searchKeywordDBConnector.createTable(db);
        favoriteAppDBConnector.createTable(db);
        favoriteContactDBConnector.createTable(db);
        // The contact group, contact, app group and app tables are created here in the same order
        // that createConactAppGroupReferTable uses.
        contactGroupDBConnector.createTable(db);
        contactDBConnector.createTable(db);
        appGroupDBConnector.createTable(db);
        appDBConnector.createTable(db);
        orgContactDBConnector.createTable(db);
        orgContactChildDBConnector.createTable(db);
        whiteAppDBConnector.createTable(db);
        profileDBConnector.createTable(db);
        wallpaperDBConnector.createTable(db);
        downloadDBConnector.createTable(db);
        randomWallpaperDBConnector.createTable(db);
        noticeDBConnector.createTable(db);
        quickMenuDBConnector.createTable(db);
        measureStationConnector.createTable(db);
        glideSignatureDBConnector.createTable(db);
        memoDBConnector.createTable(db);
        viewerDBConnector.createTable(db);
        busStationDBConnector.createTable(db);
        busRouteDBConnector.createTable(db);
    }

    /**
     * Creates only the widget table, which createTables also covers.
     */
    public void createWidgetTable(SQLiteDatabase db) {
        widgetDBConnector.createTable(db);
    }

    /**
     * From here on, each getter returns the shared instance held in its field. No new connector is
     * built per call.
     */
    public AppDBConnector getAppDBConnector() {
        return appDBConnector;
    }

    public AppGroupDBConnector getAppGroupDBConnector() {
        return appGroupDBConnector;
    }

    public BookmarkDBConnector getBookmarkDBConnector() {
        return bookmarkDBConnector;
    }

    public BusRouteDBConnector getBusRouteDBConnector() {
        return busRouteDBConnector;
    }

    public BusStationDBConnector getBusStationDBConnector() {
        return busStationDBConnector;
    }

    public ContactDBConnector getContactDBConnector() {
        return contactDBConnector;
    }

    /**
     * Callers reach contact group storage through this instance, and the table it creates is the
     * one named by ContactGroupDBConnector.TABLE_NAME.
     */
    public ContactGroupDBConnector getContactGroupDBConnector() {
        return contactGroupDBConnector;
    }

    public DownloadDBConnector getDownloadDBConnector() {
        return downloadDBConnector;
    }

    public EmergencyContactDBConnector getEmergencyContactDBConnector() {
        return emergencyContactDBConnector;
    }

    public FavoriteAppDBConnector getFavoriteAppDBConnector() {
        return favoriteAppDBConnector;
    }

    public FavoriteContactDBConnector getFavoriteContactDBConnector() {
        return favoriteContactDBConnector;
    }

    public FavoriteSiteDBConnector getFavoriteSiteDBConnector() {
        return favoriteSiteDBConnector;
    }

    public GlideSignatureDBConnector getGlideSignatureDBConnector() {
        return glideSignatureDBConnector;
    }

    /**
     * The method name says DBConnector, but the returned object is the field of type
     * MeasureStationConnector.
     */
    public MeasureStationConnector getMeasureStationDBConnector() {
        return measureStationConnector;
    }

    public MemoDBConnector getMemoDBConnector() {
        return memoDBConnector;
    }

    public MiniHomeWidgetDBConnector getMiniHomeWidgetDBConnector() {
        return miniHomeWidgetDBConnector;
    }

    public MusicDBConnector getMusicDBConnector() {
        return musicDBConnector;
    }

    public MusicPlayListDBConnector getMusicPlayListDBConnector() {
        return musicPlayListDBConnector;
    }

    public NoticeDBConnector getNoticeDBConnector() {
        return noticeDBConnector;
    }

    public NotificationDBConnector getNotificationDBConnector() {
        return notificationDBConnector;
    }

    public OrgContactChildDBConnector getOrgContactChildDBConnector() {
        return orgContactChildDBConnector;
    }

    public OrgContactDBConnector getOrgContactDBConnector() {
        return orgContactDBConnector;
    }

    public ProfileDBConnector getProfileDBConnector() {
        return profileDBConnector;
    }

    public QuickMenuDBConnector getQuickMenuDBConnector() {
        return quickMenuDBConnector;
    }

    public RandomWallpaperDBConnector getRandomWallpaperDBConnector() {
        return randomWallpaperDBConnector;
    }

    public SearchKeywordDBConnector getSearchKeywordDBConnector() {
        return searchKeywordDBConnector;
    }

    public ViewerDBConnector getViewerDBConnector() {
        return viewerDBConnector;
    }

    public WallpaperDBConnector getWallpaperDBConnector() {
        return wallpaperDBConnector;
    }

    public WeatherDBConnector getWeatherDBConnector() {
        return weatherDBConnector;
    }

    public WhiteAppDBConnector getWhiteAppDBConnector() {
        return whiteAppDBConnector;
    }

    /**
     * This returns the same widget connector that createWidgetTable and createTables use to build
     * the widget table.
     */
    public WidgetDBConnector getWidgetDBConnector() {
        return widgetDBConnector;
    }
}
