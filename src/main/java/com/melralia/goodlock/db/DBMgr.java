/*
 * Acts as the single entry point for the app's SQLite storage. A lazily created shared instance
 * forwards each add, get, update, delete and listener call to the per-table connector taken from
 * one static DBConnector. It also builds the default rows seeded into new or upgraded databases.
 * It keeps the handle all callers share in the static mDatabase, opened through the helper that
 * initialize() creates, so initialize must run before any unlocked open. Callers pair each
 * openDatabase with one closeDatabase: a counter tracks nesting, and dbLock holds the handle open
 * across such pairs until dbUnLock. The transaction methods act on whatever handle was last
 * opened.
 */
package com.melralia.goodlock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.data.AppGroupData;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.Bookmark;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.ContactOldData;
import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.data.NotificationData;
import com.melralia.goodlock.data.PlayListData;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.QuickMenuData;
import com.melralia.goodlock.data.SearchKeyword;
import com.melralia.goodlock.data.WeatherData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.fragment.widget.WidgetClockBrownFragment;
import com.melralia.goodlock.fragment.widget.WidgetFlipClockFragment;
import com.melralia.goodlock.fragment.widget.WidgetPhotoSloganFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockLineBoxFragment;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.util.ArrayList;

public class DBMgr {
    private static final String TAG = "DBMgr";
    
    /**
     * Nesting depth of open calls not yet matched by closeDatabase. It is public and
     * unsynchronized, and because getInstance hands out one shared object it works as a single
     * count.
     */
    public int mDBOpenCount;
    private Context mContext;
    /**
     * One connector registry shared through a static field; every getXxxDBConnector method below
     * returns an object taken from it.
     */
    private static final DBConnector mDBConnector = new DBConnector();
    private static DBMgr sInstance = null;
    /**
     * Set only by the first initialize() call and null before then, so an unlocked open call made
     * earlier throws NullPointerException.
     */
    private static GoodLockDBHelper mDBHelper = null;
    /**
     * The handle returned by the most recent unlocked open. It is null until the first open and is
     * not cleared by closeDatabase, so it can hold a closed handle.
     */
    private static SQLiteDatabase mDatabase;
    /**
     * While true, open calls hand back mDatabase instead of asking the helper, and closeDatabase
     * decrements the count but never closes.
     */
    private static boolean mDBLock = false;
    
    /**
     * Lists the mini home widget rows to add for an upgrade from dbVersion. Version 6 gives the
     * favorite widget at order index 2, enabled. Version 8 gives contact_group at 3, enabled, and
     * application_group at 4, disabled, with initIndex rising by one per row. Any other version
     * returns an empty list.
     */
    private ArrayList<WidgetData> getAddedMiniHomeWidgetData(Context context, int dbVersion){
        Logger.d(TAG, "getAddedMiniHomeWidgetData() oldVersion: " + dbVersion);
        ArrayList<WidgetData> widgetDatas = new ArrayList<WidgetData>();
        int initIndex = 3;
        if(dbVersion == 6){
            WidgetData widgetData = new WidgetData("mini_home_widget_favorite", 2, true);
            widgetDatas.add(widgetData);
        }else if(dbVersion == 8){
            for(int i = 0; i < 2; i++){
                String widgetClassName = null;
                boolean isEnable = false;
                switch(i){
                case 0:
                    widgetClassName = "mini_home_widget_contact_group";
                    isEnable = true;
                    break;
                case 1:
                    widgetClassName = "mini_home_widget_application_group";
                    break;
                }
                
                WidgetData widgetData = new WidgetData(widgetClassName, initIndex, isEnable);
                widgetDatas.add(widgetData);
                initIndex++;
            }
        }
        return widgetDatas;
    }

    /**
     * Upgrade rows for the widget table. Only dbVersion 5 yields any: vertical_clock at order
     * index 3 and flip_clock at 4, both disabled. Any other version returns an empty list.
     */
    private ArrayList<WidgetData> getAddedWidgetData(Context context, int dbVersion){
        Logger.d(TAG, "getAddedWidgetData() oldVersion: " + dbVersion);
        ArrayList<WidgetData> widgetDatas = new ArrayList<WidgetData>();
        int initIndex = 3;
        if(dbVersion == 5){
            for(int i = 0; i < 2; i++){
                String widgetClassName = null;
                switch(i){
                case 0:
                    widgetClassName = "vertical_clock";
                    break;
                case 1:
                    widgetClassName = "flip_clock";
                    break;
                }
                
                WidgetData widgetData = new WidgetData(widgetClassName, initIndex, false);
                widgetDatas.add(widgetData);
                initIndex++;
            }
        }
        
        return widgetDatas;
    }
    
    /**
     * Builds the enabled default mini home widgets from old-name slots 0 to 4, taking the class
     * name and description for each slot from WidgetUtils.
     */
    private ArrayList<WidgetData> getDefaultMiniHomeWidgetData(Context context){
        ArrayList<WidgetData> widgetDatas = new ArrayList<WidgetData>();
        Utils.getSystemLanguage(context);
        for(int i = 0; i < 5; i++){
        	String oldMinihomeWidgetName = WidgetUtils.getOldMinihomeWidgetName(i);
        	// Each row keeps its slot number i as its order index, so skipping the bus slot
        	// outside Korea leaves a gap in the indexes rather than renumbering the later rows.
        	if(Utils.isKorean(context) == false && "mini_home_widget_bus".equals(oldMinihomeWidgetName)){
        		// 한국 아니면 버스 제외
        		continue;
        	}
        	
        	String[] infos = WidgetUtils.getMiniHomeWidgetInfo(context, oldMinihomeWidgetName);
            // A slot whose info lookup returns null is dropped the same way, and its index is also
            // left unused.
            if(infos != null) {
                String widgeClassName = infos[0];
                String widgetDescription = infos[1];
                
                WidgetData widgetData = new WidgetData(widgeClassName, i, true);
                widgetData.setDescription(widgetDescription);
                // Only the contact widget is flagged for clipping among the mini home defaults.
                if ("mini_home_widget_contact".equals(oldMinihomeWidgetName)) {
                    widgetData.setClip(true);
                }
                String className = WidgetUtils.getMinihomeClassName(oldMinihomeWidgetName);
                widgetData.setClassName(className);
                widgetData.setVersion("1.0.0");
                widgetDatas.add(widgetData);
            }
        }
        
        return widgetDatas;
    }

    /**
     * Builds up to seven default home widget rows, with slot i becoming order index i. The empty
     * placeholder slot is stored disabled, and slots with no info are skipped.
     */
    private ArrayList<WidgetData> getDefaultWidgetData(Context context){
        Utils.getSystemLanguage(context);
        
        ArrayList<WidgetData> widgetDatas = new ArrayList<WidgetData>();
        for(int i = 0; i < 7; i++){
        	String oldWidgetName = WidgetUtils.getOldWidgetName(i);
            boolean isEnable = true;
            if("WidgetEmptyFragment".equals(oldWidgetName)) isEnable = false;
            
            String[] infos = WidgetUtils.getWidgetInfo(context, oldWidgetName);
            if(infos != null) {
                String widgeClassName = infos[0];
                String widgetDescription = infos[1];

                WidgetData widgetData = new WidgetData(widgeClassName, i, isEnable);
                widgetData.setDescription(widgetDescription);
                // flip_clock is the only default row flagged for clipping.
                if ("flip_clock".equals(oldWidgetName)) {
                    widgetData.setClip(true);
                }

                // The mapped class name, not the old name, drives the thumbnail lookup and the
                // option choice below.
                String widgetClassName = WidgetUtils.getClassName(oldWidgetName);
                widgetData.setClassName(widgetClassName);
                widgetData.setThumbImgUrl2(WidgetUtils.getWidgetThumbImgUrl2(widgetClassName));
                
                // Options are chosen by class. The brown clock gets schedule show type -1, and the
                // flip and line-box typo clocks get 0, each starting from an empty string. Classes
                // not matched here get no setOption call.
                if(WidgetClockBrownFragment.class.getSimpleName().equals(widgetClassName)){
                    //베이직 시계
                    String optionKeyValueList = WidgetUtils.getOptionAppliedScheduleShowType("", -1);
                    widgetData.setOption(optionKeyValueList);
                }else if(WidgetFlipClockFragment.class.getSimpleName().equals(widgetClassName) ||
                        WidgetTypoClockLineBoxFragment.class.getSimpleName().equals(widgetClassName)){
            		String optionKeyValueList = WidgetUtils.getOptionAppliedScheduleShowType("", 0);
            		widgetData.setOption(optionKeyValueList);
            	}else if(WidgetPhotoSloganFragment.class.getSimpleName().equals(widgetClassName)){
            		//사진에 슬로건 기본 
                    String optionKeyValueList = WidgetUtils.getOptionAppliedSlogan(
                    		WidgetUtils.applyStringOption(
                    				WidgetUtils.getOptionAppliedScheduleShowType(
                    						WidgetUtils.applyBoolenaOption(
                    								WidgetUtils.applyBoolenaOption(
                    										WidgetUtils.applyBoolenaOption(null, true, "isPhoto")
                    										, false, "isMyPhoto")
                    								, true, "isSlogan")
                    						, -10)
                    				, "drawable://2131231488", "photo"), context.getString(R.string.words_default_txt));
                    // The nested calls run from the inside out, each returning the option string
                    // the next one extends. Starting from null, they set isPhoto true, isMyPhoto
                    // false and isSlogan true, then schedule show type -10, then the fixed
                    // drawable string as photo, and finally the localized default words as the
                    // slogan.
                    widgetData.setOption(optionKeyValueList);
            	}
                
                widgetData.setVersion("1.0.0");
                
                widgetDatas.add(widgetData);
            }
        }

        return widgetDatas;
    }
    
    /**
     * Writes the three entries from getDefaultQuickMenuData through the db handle passed in.
     */
    private void insertDefaultQuickMenuData(SQLiteDatabase db){
        QuickMenuDBConnector quickMenuDBConnector = getDBConnector().getQuickMenuDBConnector();
        quickMenuDBConnector.addItems(db, getDefaultQuickMenuData());

    }

    public void addFavoriteContacts(ArrayList<ContactOldData> datas) {
        FavoriteContactDBConnector favoriteContactDBConnector = getFavoriteContactDBConnector();
        favoriteContactDBConnector.addItems(datas);
    }

    /**
     * Lazy singleton: the first call creates the instance and later calls return it. The null
     * check and the assignment are not guarded by any lock.
     */
    public static DBMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DBMgr();
        }
        return sInstance;
    }
    
    /**
     * The addAndDelete methods hand both lists to the connector in one call, and the connector
     * applies the adds and deletes.
     */
    public void addAndDeleteAppDataList(long appGroupID, ArrayList<AppData> addDatas, ArrayList<AppData> deleteDatas) {
        AppDBConnector connector = getAppDBConnector();
        connector.addAndDeleteItems(appGroupID, addDatas, deleteDatas);
    }

    public void addAndDeleteContactDataList(long conatactGroupID, ArrayList<ContactData> addDatas, ArrayList<ContactData> deleteDatas) {
        ContactDBConnector connector = getContactDBConnector();
        connector.addAndDeleteItems(conatactGroupID, addDatas, deleteDatas);
    }

    public void addAndDeleteOneContactDataList(ArrayList<ContactData> addItems, ArrayList<ContactData> deleteDatas, int orgContactID) {
        OrgContactDBConnector orgContactDBConnector = getDBConnector().getOrgContactDBConnector();
        orgContactDBConnector.addAndDeleteItems(addItems, deleteDatas,  orgContactID);
    }

    public void addAppDataList(long appGroupID, ArrayList<AppData> appDatas) {
        AppDBConnector appDBConnector = getAppDBConnector();
        appDBConnector.addItems(appGroupID, appDatas);
    }

    public long addAppGroupData(AppGroupData appGroupData) {
        AppGroupDBConnector connector = getAppGroupDBConnector();
        return connector.addItem(appGroupData);
    }

    public void addBookmark(Bookmark bookmark) {
        BookmarkDBConnector connector = getBookmarkDBConnector();
        connector.addItems(bookmark);
    }

    public void addContactDataList(long contactGroupID, ArrayList<ContactData> datas) {
        ContactDBConnector contactDBConnector = getContactDBConnector();
        contactDBConnector.addItems(contactGroupID, datas);
    }

    public long addContactGroupData(ContactGroupData contactGroupData) {
        ContactGroupDBConnector connector = getContactGroupDBConnector();
        return connector.addItem(contactGroupData);
    }

    public void addFavoriteApps(ArrayList<AppInfo> appInfos) {
        FavoriteAppDBConnector favoriteAppDBConnector = getFavoriteAppDBConnector();
        favoriteAppDBConnector.addItems(appInfos);

    }

    /**
     * Adds the Good Lock site through the caller's db, giving it an order index one below the
     * first item the connector returns, so it comes before that item in ascending order. For
     * example, a first item at 0 gives -1; with no sites the new one gets 0. Returns false only
     * when the connector's addItem returns -1.
     */
    public boolean addFavoriteGoodLockSite(Context context, SQLiteDatabase db) {

        FavoriteSiteDBConnector favoriteSiteDBConnector = getFavoriteSiteDBConnector();
        ArrayList<FavoriteSite> items = favoriteSiteDBConnector.getItems(db);
        int orderIndex = 0;
        if (!Utils.isEmpty(items)) {
            FavoriteSite site = items.get(0);
            orderIndex = site.getOrderIndex() - 1;
        }

        FavoriteSite favoriteSite = new FavoriteSite();
        favoriteSite.setOrderIndex(orderIndex);
        favoriteSite.setName(Utils.isKorean(context) ? "굿락" : "Good Lock");
        favoriteSite.setUrl("http://www.lockscreen-home.example");
        favoriteSite.setImagePath("@drawable/bookmark_0_goodlock");

        long addItem = favoriteSiteDBConnector.addItem(db, favoriteSite);
        return ( addItem != -1);
    }

    public void addFavoriteSite(FavoriteSite site) {
        mDBConnector.getFavoriteSiteDBConnector().addItem(site);
    }

    public void addFavoriteSites(SQLiteDatabase db, ArrayList<FavoriteSite> items) {
        mDBConnector.getFavoriteSiteDBConnector().addItems(db, items);
    }

    public void addIMusicItems(long playListId, ArrayList<MusicData> rows) {
        MusicDBConnector connector = getMusicDBConnector();
        connector.addItems(playListId, rows);

    }

    public void addKeyword(SearchKeyword searchKeyword) {
        SearchKeywordDBConnector connector = mDBConnector.getSearchKeywordDBConnector();
        connector.addItem(searchKeyword);
    }

    public void addNotification(NotificationData data) {
        NotificationDBConnector connector = getNotificationDBConnector();
        connector.addItem(data);
    }

    public long addPlayList(PlayListData playListData) {
        MusicPlayListDBConnector connector = getMusicPlayListDBConnector();
        return connector.addItem(playListData);
    }

    public boolean addProfile(Profile profile) {
        return mDBConnector.getProfileDBConnector().addItem(profile);
    }

    public void addWeatherItems(ArrayList<WeatherData> datas) {
        WeatherDBConnector connector = getWeatherDBConnector();
        connector.addItems(datas);
    }

    /**
     * Starts a transaction on mDatabase, so an open call must come first. Mark it with
     * setTransactionSuccessful and end it with endTransaction on that same handle before the
     * matching closeDatabase.
     */
    public void beginTransaction(){    
        mDatabase.beginTransaction();
    }

    /**
     * The decrement always comes first, so a close made during the lock still consumes one open.
     * The handle is closed only when unlocked, when the count is at or below zero, and when a
     * handle exists. A count still above zero, for example two opens then one close leaving 1,
     * only logs an error and leaves the handle open.
     */
    public void closeDatabase(){
        Logger.d(TAG, "closeDatabase() 1");
        decreaseDBOpenCount();
        if(mDBLock) return;
        
        
        Logger.d(TAG, "closeDatabase() 2");
        if(getDBOpenCount() <= 0){
            if(mDatabase != null){
                Logger.d(TAG, "close() dbOpenCount: " + mDBOpenCount);
                mDatabase.close();
            }
        }else{
            Logger.e(TAG, "DB not close~"); 
        }
    }
    
    /**
     * The create and drop methods take the handle the caller already holds and pass it straight to
     * the connector registry.
     */
    public void createBookmarkTables(SQLiteDatabase db){
        mDBConnector.createBookmarkTable(db);
    }

    public void createConactAppGroupReferTable(SQLiteDatabase db){
        mDBConnector.createConactAppGroupReferTable(db);
    }

    public void createEmergencyContactTables(SQLiteDatabase db){
        mDBConnector.createEmergencyContactTable(db);
    }

    public void createFavoriteSiteTable(SQLiteDatabase db) {
        mDBConnector.createFavoriteSiteTable(db);
    }

    public void createMiniHomeWidgetTable(SQLiteDatabase db){
        mDBConnector.createMiniHomeWidgetTable(db);
    }

    public void createSearchKeywordTable(SQLiteDatabase db){
        mDBConnector.createSearchKeywordTable(db);
    }

    /**
     * 테이블생성
     */
    public void createTables(SQLiteDatabase db){
        mDBConnector.createTables(db);
    }

    public void createWidgetTable(SQLiteDatabase db){
        mDBConnector.createWidgetTable(db);
    }

    /**
     * After this call, openDatabase returns the current mDatabase and closeDatabase keeps it open.
     * The count still moves on both, so balanced open and close pairs made while locked leave it
     * where it was.
     */
    public void dbLock(){
        mDBLock = true;
    }

    public void dbUnLock(){
        mDBLock = false;
    }
    
    /**
     * There is no lower bound here; a negative count is corrected only by the next
     * increaseDBOpenCount.
     */
    public void decreaseDBOpenCount(){
        mDBOpenCount--;
    }

    public void deleteAppData(AppData appData) {
        AppDBConnector appDBConnector = getAppDBConnector();
        appDBConnector.deleteItem(appData);
    }
    public boolean deleteAppGroupData(AppGroupData appGroupData) {
        AppGroupDBConnector connector = getAppGroupDBConnector();
        return connector.deleteItem(appGroupData);
    }

    public void deleteBookmark(long id) {
        this.getBookmarkDBConnector().deleteItem(id);
    }

    public void deleteContactData(ContactData data) {
        ContactDBConnector contactDBConnector = getContactDBConnector();
        contactDBConnector.deleteItem(data);
    }
    public void deleteContactDataList(long contactGroupID, ArrayList<ContactData> datas) {
        ContactDBConnector contactDBConnector = getContactDBConnector();
        contactDBConnector.deleteItems(contactGroupID, datas);
    }

    public void deleteContactGroupData(ContactGroupData contactGroupData) {
        ContactGroupDBConnector connector = getContactGroupDBConnector();
        connector.deleteItem(contactGroupData);
    }

    public void deleteContactTables(){
        // Every row of these four tables is removed, because a null where clause deletes all rows
        // while keeping the tables themselves.
        String _tables[] = {          
                "org_contact",
                "org_contact_child",
                "wallpaper",
                "random_wallpaper"
            };

        // A failure on one table stops the loop, so later tables keep their rows; the exception is
        // only printed.
        try {
            // getInstance() returns this same shared object, so the close in finally pairs with
            // this open.
            SQLiteDatabase db = getInstance().openDatabase(BaseDBConnector.WRITE_MODE);
            for (int i = 0; i < _tables.length; i++) {
                db.delete(_tables[i], null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Runs even after a failure, keeping the open count balanced with the
            // openDatabase(BaseDBConnector.WRITE_MODE) above.
            closeDatabase();
        }
    }

    public void deleteEmergencyContact(long id) {
        getEmergencyContactDBConnector().deleteItem(id);
    }

    public void deleteFavoriteApp(String packageName) {
        FavoriteAppDBConnector connector = getFavoriteAppDBConnector();
        connector.deleteItem(packageName);
    }

    public void deleteFavoriteApp(SQLiteDatabase db, long id) {
        getFavoriteAppDBConnector().deleteItem(db, id);
    }

    public void deleteFavoriteApps(ArrayList<AppInfo> appInfos) {
        getFavoriteAppDBConnector().deleteItems(appInfos);
    }

    public void deleteFavoriteContacts() {
        getFavoriteContactDBConnector().deleteItems();
    }

    public boolean deleteFavoriteSite(FavoriteSite site) {
        return mDBConnector.getFavoriteSiteDBConnector().deleteItem(site);
    }

    public void deleteKeyword(long keywordId) {
        SearchKeywordDBConnector connector = mDBConnector.getSearchKeywordDBConnector();
        connector.deleteItem(keywordId);
    }

    public void deleteMusicDatas(ArrayList<MusicData> musicDatas) {
        getMusicDBConnector().deleteItems(musicDatas);
    }

    public int deleteMusics(long playListId) {
        MusicDBConnector connector = getMusicDBConnector();
        return connector.deleteItems(playListId);
    }

    public void deleteNotification(long notiDataId, String packageName) {
        NotificationDBConnector connector = getNotificationDBConnector();
        connector.deleteItem(notiDataId, packageName);
    }

    public void deleteNotifications() {
        NotificationDBConnector connector = getNotificationDBConnector();
        connector.deleteItems();
    }

    public long deletePlaylist(long playlistId) {
        MusicPlayListDBConnector connector = getMusicPlayListDBConnector();
        return connector.deleteItem(playlistId);
    }

    /**
     * Passes null where the overload below takes a caller's handle.
     */
    public void deleteWhiteApp(String packageName) {
        getDBConnector().getWhiteAppDBConnector().deleteItem(null, packageName);
    }

    public void deleteWhiteApp(SQLiteDatabase db, String packageName) {
        getDBConnector().getWhiteAppDBConnector().deleteItem(db, packageName);
    }
    
    public void dropBookmarkTable(SQLiteDatabase db){
        getBookmarkDBConnector().dropTable(db);
    }

  public void enableMiniHomeWidget(SQLiteDatabase db, String className) {
        MiniHomeWidgetDBConnector connector = getMiniHomeWidgetDBConnector();
        connector.enableItem(db, className);
    }

    /**
     * Commits only if setTransactionSuccessful was called on this handle since beginTransaction;
     * otherwise the transaction is rolled back.
     */
    public void endTransaction(){    
        mDatabase.endTransaction();
    }
    
    public AppDBConnector getAppDBConnector() {
        return mDBConnector.getAppDBConnector();
    }
    public ArrayList<AppData> getAppDataList(long groupId) {
        AppDBConnector appDBConnector = getAppDBConnector();
        return appDBConnector.getItems(groupId);
    }

    public AppGroupDBConnector getAppGroupDBConnector() {
        return mDBConnector.getAppGroupDBConnector();
    }

    public ArrayList<AppGroupData> getAppGroupList() {
        AppGroupDBConnector connector = getAppGroupDBConnector();
        return connector.getItems();
    }
    
    public BookmarkDBConnector getBookmarkDBConnector() {
        return mDBConnector.getBookmarkDBConnector();
    }

    public ArrayList<Bookmark> getBookmarkList() {
        BookmarkDBConnector connector = getBookmarkDBConnector();
        return connector.getItems();
    }

    public ContactDBConnector getContactDBConnector() {
        return mDBConnector.getContactDBConnector();
    }

    public ArrayList<ContactData> getContactDataList(long groupId) {
        ContactDBConnector contactDBConnector = getContactDBConnector();
        return contactDBConnector.getItems(groupId);
    }

    public ContactGroupDBConnector getContactGroupDBConnector() {
        return mDBConnector.getContactGroupDBConnector();
    }

    public int getCountOfPlaylist(long playListId) {
        MusicDBConnector connector = getMusicDBConnector();
        return connector.getItemCount(playListId);
    }

    /**
     * Returns the last opened handle without touching the count; it may be null or already closed.
     */
    public SQLiteDatabase getDB(){    
        return mDatabase;
    }

    public DBConnector getDBConnector(){
        return mDBConnector;
    }

    public GoodLockDBHelper getDBHelper(){    
        return mDBHelper;
    }

    public int getDBOpenCount(){
        return mDBOpenCount;
    }

    /**
     * Returns three fixed entries, contact, message and heyup, each typed default with empty
     * package and class names and with order indexes 0 to 2. Each call returns new objects.
     */
    public ArrayList<QuickMenuData> getDefaultQuickMenuData(){
        ArrayList<QuickMenuData> items = new ArrayList<QuickMenuData>();
        for(int i = 0; i < 3; i++){
            QuickMenuData data = new QuickMenuData();
            if(i == 0){
                data.setType("default");
                data.setAppName("contact");
                data.setPackageName("");
                data.setClassName("");
                data.setOrderIndex(i);
            }else if(i == 1){
                data.setType("default");
                data.setAppName("message");
                data.setPackageName("");
                data.setClassName("");
                data.setOrderIndex(i);
            }else if(i == 2){
                data.setType("default");
                data.setAppName("heyup");
                data.setPackageName("");
                data.setClassName("");
                data.setOrderIndex(i);
            }

            items.add(data);
        }
        
        return items;
    }

    public EmergencyContactDBConnector getEmergencyContactDBConnector() {
        return mDBConnector.getEmergencyContactDBConnector();
    }

    public ArrayList<ContactOldData> getEmergencyContactList() {
        EmergencyContactDBConnector connector = getEmergencyContactDBConnector();
        return connector.getItems();
    }

    public ArrayList<WidgetData> getEnableMiniHomeWidgetList(){
        MiniHomeWidgetDBConnector connector = getMiniHomeWidgetDBConnector();
        return connector.getEnableItems();
    }

    public ArrayList<WidgetData> getEnableWidgetList(){
        WidgetDBConnector connector = getWidgetDBConnector();
        return connector.getEnableItems();
    }

    public FavoriteAppDBConnector getFavoriteAppDBConnector() {
        return mDBConnector.getFavoriteAppDBConnector();
    }

    public ArrayList<AppInfo> getFavoriteApps(SQLiteDatabase db) {
        FavoriteAppDBConnector connector = getFavoriteAppDBConnector();
        return connector.getItems(db);
    }

    public FavoriteContactDBConnector getFavoriteContactDBConnector() {
        return mDBConnector.getFavoriteContactDBConnector();
    }

    public FavoriteSiteDBConnector getFavoriteSiteDBConnector() {
        return mDBConnector.getFavoriteSiteDBConnector();
    }

    public ArrayList<FavoriteSite> getFavoriteSiteList() {
        return mDBConnector.getFavoriteSiteDBConnector().getItems();
    }

    public ArrayList<SearchKeyword> getKeyword(String query) {
        SearchKeywordDBConnector searchkeywordDBConnector = mDBConnector.getSearchKeywordDBConnector();
        return searchkeywordDBConnector.getItems(query);
    }

    /**
     * Returns the keyword connector's Cursor as is; as with any Cursor, the caller must close it.
     */
    public Cursor getKeywordCursor(String query) {
        return mDBConnector.getSearchKeywordDBConnector().getCursor(query);
    }

    public MiniHomeWidgetDBConnector getMiniHomeWidgetDBConnector() {
        return mDBConnector.getMiniHomeWidgetDBConnector();
    }

    public ArrayList<WidgetData> getMiniHomeWidgetList() {
        MiniHomeWidgetDBConnector miniHomeWidgetDBConnector = getMiniHomeWidgetDBConnector();
        return miniHomeWidgetDBConnector.getItems();
    }

    public MusicDBConnector getMusicDBConnector() {
        return mDBConnector.getMusicDBConnector();
    }

    public ArrayList<MusicData> getMusicItems() {
        MusicDBConnector connector = getMusicDBConnector();
        return connector.getItems();
    }

    public ArrayList<MusicData> getMusicListOfPlaylist(long playListId) {
        MusicDBConnector connector = getMusicDBConnector();
        return connector.getItems(playListId);
    }

    public MusicPlayListDBConnector getMusicPlayListDBConnector() {
        return mDBConnector.getMusicPlayListDBConnector();
    }

    public NotificationDBConnector getNotificationDBConnector() {
        return mDBConnector.getNotificationDBConnector();
    }
    
    public ArrayList<NotificationData> getNotificationDatas(){
        NotificationDBConnector connector = getNotificationDBConnector();
        return connector.getItems();
    }

    public ArrayList<PlayListData> getPlayLists() {
        MusicPlayListDBConnector connector = getMusicPlayListDBConnector();
        return connector.getItems();
    }

    public PlayListData getPlaylistData(long id) {
        MusicPlayListDBConnector connector = getMusicPlayListDBConnector();
        return connector.getItem(id);
    }

    public Profile getProfile(long terminalId) {
        return mDBConnector.getProfileDBConnector().getItem(terminalId);
    }

    public SearchKeywordDBConnector getSearchKeywordDBConnector() {
        return mDBConnector.getSearchKeywordDBConnector();
    }

    public WeatherDBConnector getWeatherDBConnector() {
        return mDBConnector.getWeatherDBConnector();
    }

    public WeatherData getWeatherItem(long lastDate) {
        WeatherDBConnector connector = getWeatherDBConnector();
        return connector.getItem(lastDate);
    }

    public ArrayList<WeatherData> getWeatherItems(long fromTime, long toTime) {
        WeatherDBConnector connector = getWeatherDBConnector();
        return connector.getItems(fromTime, toTime);
    }

    public WidgetDBConnector getWidgetDBConnector(){
        return mDBConnector.getWidgetDBConnector();
    }

    public ArrayList<WidgetData> getWidgetList() {
        WidgetDBConnector widgetDBConnector = getWidgetDBConnector();
        return widgetDBConnector.getItems();
    }

    /**
     * Unlike openDatabase, the lock check comes first here. While locked it returns mDatabase
     * without counting. Otherwise it takes the helper's writable handle and counts one open, which
     * needs a matching closeDatabase.
     */
    public SQLiteDatabase getWritableDatabase(){
        if(mDBLock) return mDatabase;
        
        mDatabase = mDBHelper.getWritableDatabase();    
        
        increaseDBOpenCount();
        return mDatabase;
    }

    /**
     * A negative count is reset to 0 before adding. For example, -1 after an extra close becomes 0
     * and then 1.
     */
    public void increaseDBOpenCount(){
        if(mDBOpenCount < 0) {
            Logger.d(TAG, "mDBOpenCount invalid~");
            mDBOpenCount = 0;
        }
        mDBOpenCount++;
    }

    /**
     * Only the first call has an effect: it creates the shared helper and stores this context.
     * Later calls return at once, even when given another context.
     */
    public void initialize(Context context) {
        if (mDBHelper != null) return ;

        mDBHelper = new GoodLockDBHelper(context);
        mContext = context;
    }

    /**
     * Chooses rows by the version stored in db. When this runs during an upgrade, SQLiteOpenHelper
     * has not yet written the new version, so the value is the version being upgraded from. Only 6
     * and 8 produce rows.
     */
    public void insertAddedMiniHomeWidgetData(Context context, SQLiteDatabase db){
        MiniHomeWidgetDBConnector wdc = getMiniHomeWidgetDBConnector();
        int oldDBVersion = db.getVersion();
        ArrayList<WidgetData> widgets = getAddedMiniHomeWidgetData(context, oldDBVersion);
        wdc.addItems(widgets, db);
    }

    /**
     * The same version-based step for the widget table, where only version 5 produces rows.
     */
    public void insertAddedWidgetData(Context context, SQLiteDatabase db){
        WidgetDBConnector wdc = getWidgetDBConnector();
        int oldDBVersion = db.getVersion();
        ArrayList<WidgetData> widgets = getAddedWidgetData(context, oldDBVersion);
        wdc.addItems(widgets, db);
    }

    /**
     * Seeds one favorite app entry at order index 0, and only when Utils.isKorean is true;
     * otherwise it logs and writes nothing.
     */
    public void insertAppData(Context context, SQLiteDatabase db){
        if (Utils.isKorean(context) == false) {
            Logger.d(TAG, "Only apply korea.");
            return;
        }
        AppInfo appInfo = new AppInfo();
        appInfo.setAppPackge("com.hero.heyup");
        appInfo.setAppName(Utils.isKorean(context) ? "헤이업" : "heyUp");
        appInfo.setClassName("com.melralia.flashtalk.SplashActivity");
        appInfo.setOrderIndex(0);
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        appInfos.add(appInfo);
        getFavoriteAppDBConnector().addItems(db, appInfos);
    }

    /**
     * Seeds a new database in a fixed order: widgets, mini home widgets, favorite sites, then
     * quick menu, all through the same db handle passed in.
     */
    public void insertDefaultData(Context context, SQLiteDatabase db) {
        insertWidgetData(context, db);
        insertMiniHomeWidgetData(context, db);
        insertFavoriteSite(context, db);
        insertDefaultQuickMenuData(db);
    }

    /**
     * Outside Korea only the first three sites are added: Good Lock, its gallery page and Google.
     * A Korean locale extends the loop to five, adding two sites with Korean-only names. Each
     * site's order index equals its loop position, from 0 to count-1.
     */
    public void insertFavoriteSite(Context context, SQLiteDatabase db) {
        ArrayList<FavoriteSite> items = new ArrayList<FavoriteSite>();
        int count= 3;
        if(Utils.isKorean(context)){
            count = 5;
        }
        
        for(int i = 0; i < count; i++){
            FavoriteSite site = new FavoriteSite();
            site.setOrderIndex(i);
            if(i == 0){
                site.setName(Utils.isKorean(context) ? "굿락" : "Good Lock");
                site.setUrl("http://www.lockscreen-home.example");
                site.setImagePath("@drawable/bookmark_0_goodlock");
            }else if(i == 1){
                site.setName(Utils.isKorean(context) ? "굿락 BG" : "Good Lock,\nBG");
                site.setUrl(Utils.isKorean(context) ? "https://bg-gallery.example" : "https://bg-gallery.example/en");
                site.setImagePath("@drawable/bookmark_1_bg");
            }else if(i == 2){
                site.setName(Utils.isKorean(context) ? "구글" : "Google");
                site.setUrl("http://www.google.com");
                site.setImagePath("@drawable/bookmark_2_google");
            }else if(i == 3){
                site.setName("다음");
                site.setUrl("http://m.daum.net");
                site.setImagePath("@drawable/bookmark_3_daum");
            }else if(i == 4){
                site.setName("네이버");
                site.setUrl("http://m.naver.com");
                site.setImagePath("@drawable/bookmark_4_naver");
            }
            
            items.add(site);
        }
        
        FavoriteSiteDBConnector siteDBConnector = getFavoriteSiteDBConnector();
        siteDBConnector.addItems(db, items);
    }
    /**
     * Adds one enabled mini home widget at order index 101. The name must be known to
     * getMiniHomeWidgetInfo, because its result is indexed without a null check and a null throws
     * NullPointerException.
     */
    public void insertMiniHome(Context context, SQLiteDatabase db, String oldMiniHomeWidgetName){
        String[] infos = WidgetUtils.getMiniHomeWidgetInfo(context, oldMiniHomeWidgetName);
        WidgetData widgetData = new WidgetData(infos[0], 101, true);
        widgetData.setDescription(infos[1]);
        String className = WidgetUtils.getMinihomeClassName(oldMiniHomeWidgetName);
        widgetData.setClassName(className);
        widgetData.setVersion("1.0.0");
        ArrayList<WidgetData> dataList = new ArrayList<WidgetData>();
        dataList.add(widgetData);
        getMiniHomeWidgetDBConnector().addItems(dataList, db);
    }
    /**
     * Same steps as insertMiniHome, fixed to the memo widget and placed at order index 100, one
     * below insertMiniHome's 101.
     */
    public void insertMiniHomeMemo(Context context, SQLiteDatabase db){
        String[] infos = WidgetUtils.getMiniHomeWidgetInfo(context, "mini_home_widget_memo");
        WidgetData memoWidget = new WidgetData(infos[0], 100, true);
        memoWidget.setDescription(infos[1]);
        String className = WidgetUtils.getMinihomeClassName("mini_home_widget_memo");
        memoWidget.setClassName(className);
        memoWidget.setVersion("1.0.0");
        ArrayList<WidgetData> dataList = new ArrayList<WidgetData>();
        dataList.add(memoWidget);
        getMiniHomeWidgetDBConnector().addItems(dataList, db);
    }
    
    public void insertMiniHomeWidgetData(Context context, SQLiteDatabase db){
        MiniHomeWidgetDBConnector miniHomeWidgetDBConnector = getMiniHomeWidgetDBConnector();
        miniHomeWidgetDBConnector.addItems(getDefaultMiniHomeWidgetData(context), db);
    }
    
    /**
     * Adds the disabled empty widget with order index Integer.MAX_VALUE. That is above the 0 to 6
     * of the defaults and the 3 to 4 of the version 5 upgrade rows. getWidgetInfo must return
     * non-null here too, since its result is not checked.
     */
    public void insertNoWidget(Context context, SQLiteDatabase db){
        String[] infos = WidgetUtils.getWidgetInfo(context, "WidgetEmptyFragment");
        String className = WidgetUtils.getClassName("WidgetEmptyFragment");
        WidgetData widgetData = new WidgetData(infos[0], Integer.MAX_VALUE, false);
        widgetData.setDescription(infos[1]);
        widgetData.setClassName(className);
        widgetData.setThumbImgUrl2(WidgetUtils.getWidgetThumbImgUrl2(className));
        widgetData.setVersion("1.0.0");
        
        WidgetDBConnector widgetDBConnector = getWidgetDBConnector();
        widgetDBConnector.addItem(widgetData, db);
    }
    
    public void insertWidgetData(Context context, SQLiteDatabase db){
        WidgetDBConnector widgetDBConnector = getWidgetDBConnector();
        widgetDBConnector.addItems(getDefaultWidgetData(context), db);
    }

    public boolean isLock(){
        return mDBLock;
    }

    public void moveBookmarkToFavoriteSiteTable(SQLiteDatabase db){
        BookmarkDBConnector connector = getBookmarkDBConnector();
        connector.moveToFavoriteSiteTable(db);
    }
    
    /**
     * @param mode 1: Write mode, otherwise read mode
     */
    public SQLiteDatabase openDatabase(int mode){
        // The open count goes up before the lock check, so every call, locked or not, needs
        // exactly one matching closeDatabase(). Foreign key constraints are on from the helper's
        // onOpen; write mode (1) switches them on again, which changes nothing.
        Logger.d(TAG, "openDatabase() is mDBOpenLock: " + mDBLock + " , dbOpenCount: " + mDBOpenCount);
        increaseDBOpenCount();
        // While locked, mode is ignored and the handle opened earlier is returned; that handle may
        // be a read-mode one, a closed one, or null if nothing has been opened yet.
        if(mDBLock) return mDatabase;
        
        if(mode == BaseDBConnector.WRITE_MODE){
            mDatabase = mDBHelper.getWritableDatabase();    
            mDatabase.setForeignKeyConstraintsEnabled(true);
        }else{
            // For any mode other than 1, the helper's readable handle is taken and foreign keys
            // are not set again here.
            mDatabase = mDBHelper.getReadableDatabase();
        }
        
        return mDatabase;
    }
    
    /**
     * Each register method adds the listener to one table connector. Remove it with the matching
     * unregister method below, which goes to the same connector.
     */
    public void registerAppDBListener(BaseDBConnector.OnDBChangeListener listener) {
        getAppDBConnector().addListener(listener);
    }
    
    public void registerAppGroupDBListener(BaseDBConnector.OnDBChangeListener listener) {
        getAppGroupDBConnector().addListener(listener);
    }
    
    public void registerContactDBListener(BaseDBConnector.OnDBChangeListener listener) {
        getContactDBConnector().addListener(listener);
    }
    
    public void registerContactGroupDBListener(BaseDBConnector.OnDBChangeListener listener) {
        getContactGroupDBConnector().addListener(listener);
    }
    
    public void registerWhiteAppDBListener(BaseDBConnector.OnDBChangeListener listener) {
        getDBConnector().getWhiteAppDBConnector().addListener(listener);
    }

    /**
     * Marks the transaction on mDatabase to commit at endTransaction, so mDatabase must still be
     * the handle the transaction began on.
     */
    public void setTransactionSuccessful(){
        mDatabase.setTransactionSuccessful();
    }
    
    public void unregisterAppDBListener(BaseDBConnector.OnDBChangeListener listener) {
        getAppDBConnector().removeListener(listener);
    }
    
    public void unregisterAppGroupDBListener(BaseDBConnector.OnDBChangeListener listener) {
        getAppGroupDBConnector().removeListener(listener);
    }
    
    public void unregisterContactDBListener(BaseDBConnector.OnDBChangeListener listener) {
        getContactDBConnector().removeListener(listener);
    }
    
    public void unregisterContactGroupDBListener(BaseDBConnector.OnDBChangeListener listener) {
        getContactGroupDBConnector().removeListener(listener);
    }
    public void unregisterWhiteAppDBListener(BaseDBConnector.OnDBChangeListener listener) {
        getDBConnector().getWhiteAppDBConnector().removeListener(listener);
    }
    
    public boolean updateAlbumIdOfPlayList(long playListId, long albumId) {
        MusicPlayListDBConnector connector = getMusicPlayListDBConnector();
        return connector.updateAlbumId(playListId, albumId);
        
    }

    public int updateAppGroupData(AppGroupData appGroupData) {
        AppGroupDBConnector connector = getAppGroupDBConnector();
        return connector.updateItem(appGroupData);
    }
    public void updateBadgeCount(String appPackageName){
        AppDBConnector appDBConnector = getAppDBConnector();
        appDBConnector.updateBadge(appPackageName);
    }

    public void updateBookmark(Bookmark bookmark) {
        BookmarkDBConnector bookmarkDBConnector = getBookmarkDBConnector();
        bookmarkDBConnector.updateItem(bookmark);
    }

    public int updateContactGroupData(ContactGroupData contactGroupData) {
        ContactGroupDBConnector connector = getContactGroupDBConnector();
        return connector.updateItem(contactGroupData);
    }

    public boolean updateFavorite(ArrayList<FavoriteSite> favoriteSiteList) {
        FavoriteSiteDBConnector connector = mDBConnector.getFavoriteSiteDBConnector();
        return connector.updateItems(favoriteSiteList);
    }

    public void updateFavoriteSite(FavoriteSite site) {
        FavoriteSiteDBConnector connector = mDBConnector.getFavoriteSiteDBConnector();
        connector.updateItem(site);
    }

    public long updateMiniHomeWidget(WidgetData widgetData) {
        MiniHomeWidgetDBConnector connector = getMiniHomeWidgetDBConnector();
        return connector.updateItem(widgetData);
    }

    public long updateTitleOfPlayList(long playListId, String title) {
        MusicPlayListDBConnector connector = getMusicPlayListDBConnector();
        return connector.updateTitle(playListId, title );
    }

    public void updateWeatherItems(WeatherData data) {
        WeatherDBConnector weatherDBConnector = getWeatherDBConnector();
        weatherDBConnector.update(data);
    }

    public boolean updateWidget(WidgetData widgetData){
        WidgetDBConnector connector = getWidgetDBConnector();
        return connector.updateItem(widgetData);
    }
    
    /**
     * The list overloads here and below hand the whole list to the connector in one call and
     * return its result unchanged.
     */
    public int updateAppGroupData(ArrayList<AppGroupData> datas) {
        AppGroupDBConnector connector = getAppGroupDBConnector();
        return connector.updateItems(datas);
    }
    public int updateContactGroupData(ArrayList<ContactGroupData> contactGroupData) {
        ContactGroupDBConnector connector = getContactGroupDBConnector();
        return connector.updateItems(contactGroupData);
    }
    public boolean updateMiniHomeWidget(ArrayList<WidgetData> widgetDataList) {
        MiniHomeWidgetDBConnector connector = getMiniHomeWidgetDBConnector();
        return connector.updateItem(widgetDataList);
    }
    public boolean updateWidget(ArrayList<WidgetData> widgetDataList) {
        WidgetDBConnector connector = getWidgetDBConnector();
        return connector.updateItem(widgetDataList);
    }

    /**
     * Saves the list's order as the groups' order: each group's orderIndex becomes its position.
     */
    public int updateGroupOrder(ArrayList<AppGroupData> groups) {
        // The caller's objects are changed in place, so they keep the new indexes even if the
        // update fails. For a list [C, A, B], C gets 0, A gets 1 and B gets 2. An empty list skips
        // the loop and passes straight through.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setOrderIndex(i);
        }
        return updateAppGroupData(groups);
    }

    /**
     * Saves the list's order as the contact groups' order: each orderIndex becomes its position.
     */
    public int updateContactGroupOrder(ArrayList<ContactGroupData> groups) {
        // Applies the same in-place renumbering to contact groups, then makes one batch update
        // through the contact group connector.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setOrderIndex(i);
        }
        return updateContactGroupData(groups);
    }

}
