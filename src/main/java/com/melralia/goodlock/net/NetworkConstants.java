/*
 * Builds the app's request URLs and holds the string constants used with them. The static
 * getServerUrl picks the root for the app's own server: a non-empty system property first, then
 * the dev root if AppDataMgr reports the dev flag, else the production root. ServerConfig joins
 * that root to each API path when an instance is built, while the public bus and ad endpoints stay
 * absolute. getBusUrl can put the bus endpoints under a second root taken from a property.
 * JsonName gathers the key strings.
 */
package com.melralia.goodlock.net;

import com.melralia.goodlock.util.AppDataMgr;

public class NetworkConstants
{
    /**
     * Production root, chosen by getServerUrl only when the URL property is unset or empty and the
     * dev flag is off.
     */
    public static final String SERVER_BASE_URL = "https://api.server.example:8543/goodlock";
    public static final String DEV_SERVER_BASE_URL = "http://203.0.113.10:8300/goodlock";

    /**
     * Settings (System properties) that point the app at another server, such as the replacement
     * server in stubs/, which sets them when it starts. Unset, the roots above are used.
     */
    public static final String SERVER_URL_PROPERTY = "goodlock.server.url";
    /**
     * Read only by getBusUrl; it has no effect on the roots returned by getServerUrl.
     */
    public static final String BUS_URL_PROPERTY = "goodlock.bus.url";

    /**
     * Reads the setting and the flag on every call, so URLs built after either changes use the new
     * root.
     */
    public static String getServerUrl()
    {
        // Checked before the dev flag, so a non-empty value wins even when the dev server is
        // selected; an empty string counts as unset.
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (url != null && !url.isEmpty())
        {
            return url;
        }
        // The flag is read from the AppDataMgr singleton on each call, so switching it changes the
        // root for the next URL built.
        if (AppDataMgr.getInstance().isDevServer())
        {
            return DEV_SERVER_BASE_URL;
        }
        else
        {
            return SERVER_BASE_URL;
        }
    }

    /**
     * Each field below is an instance field computed in the constructor, so a ServerConfig keeps
     * the root that was current when it was created. After changing the property or the dev flag,
     * build a new instance to get URLs under the new root. Example: with the property set to R,
     * LOGIN_URL becomes R followed by the login path.
     */
    public static class ServerConfig
    {
        /**
         * Unqualified getServerUrl() here binds to the instance method declared below, which
         * forwards to the static one.
         */
        public final String SAVE_MEMBER_URL = getServerUrl() + "/api/member/member/save.do";
        public final String DELETE_MEMBER_URL = getServerUrl() + "/api/member/member/delete.do";
        public final String DELETE_MEMBER_CANCEL_URL = getServerUrl() + "/api/member/member/delete/cancel";
        public final String LOGIN_URL = getServerUrl() + "/api/login/token";
        public final String MY_WALLPAPER_LIST_URL = getServerUrl() + "/api/member/background/list.do";
        public final String SAVE_MY_WALLPAPER_URL = getServerUrl() + "/api/member/background/save.do";
        public final String DELETE_MY_WALLPAPER_URL = getServerUrl() + "/api/member/background/delete.do";
        public final String DELETE_MY_WALLPAPERS_URL = getServerUrl() + "/api/member/background/deleteList";

        public final String STORE_WALLPAPER_LIST_URL = getServerUrl() + "/api/cms/background/list.do";
        public final String STORE_WIDGET_LIST_URL = getServerUrl() + "/api/cms/widget/list.do";

        public final String SAVE_PAYMENT_URL = getServerUrl() + "/api/payment/save.do";
        public final String MY_ITEM_LIST_URL = getServerUrl() + "/api/payment/list.do";


        public final String VERSION_INFO_URL = getServerUrl() + "/api/cms/version/list.do";

// 미세먼지 관련
        public final String NEAR_MEASURE_STATION_LIST_URL = getServerUrl() + "/dust/station/list";
        /**
         * The dust and weather paths are also placed under the server root, unlike the bus and ad
         * URLs further down.
         */
        public final String MEASURE_INFO_URL = getServerUrl() + "/dust/measure/last";

// 날씨 관련
        public final String WEATHER_INFO_URL = getServerUrl() + "/forecast/grib";


// 검색용 미세먼지 관측소 리스트
        public final String SEARCH_MEASURE_STATION_LIST_URL = getServerUrl() + "/dust/station/all/list";


// 버스 관련 - 서울
        public final String BUS_STATION_SEARCH_URL = "http://ws.bus.go.kr/api/rest/stationinfo/getStationByName";
        /**
         * Bus URLs are absolute and ignore the server root; callers route them through getBusUrl
         * so that the bus root setting applies.
         */
        public final String BUS_ROUTE_SEARCH_URL = "http://ws.bus.go.kr/api/rest/stationinfo/getStationByUid";

// 버스 관련 - 경기도
        public final String BUS_STATION_SEARCH_URL_GYEONGGIDO = "http://apis.data.go.kr/6410000/busstationservice/getBusStationList";
        public final String BUS_ROUTE_SEARCH_URL_GYEONGGIDO = "http://apis.data.go.kr/6410000/busstationservice/getBusStationViaRouteList";
        public final String BUS_ROUTE_DETAIL_URL_GYEONGGIDO = "http://apis.data.go.kr/6410000/busrouteservice/getBusRouteStationList";
        public final String BUS_ARRIVAL_SEARCH_URL_GYEONGGIDO = "http://apis.data.go.kr/6410000/busarrivalservice/getBusArrivalList";

// 버스 관련 - 인천
        public final String BUS_STATION_SEARCH_URL_INCHEON = "http://apis.data.go.kr/6280000/busStationService/getBusStationNmList";
        public final String BUS_ROUTE_SEARCH_URL_INCHEON = "http://apis.data.go.kr/6280000/busStationService/getBusStationViaRouteList";
        public final String BUS_ARRIVAL_SEARCH_URL_INCHEON = "http://apis.data.go.kr/6280000/busArrivalService/getAllRouteBusArrivalList";

// 광고
        public final String MOBIWITH_AD_DEV = "https://dev.mobwithad.com/api/v1/banner/app/%s";
        /**
         * The ad URLs on this line and the one above each carry one %s slot that must be filled,
         * for example with String.format, before use; neither root setting affects them.
         */
        public final String MOBIWITH_AD_PROD = "https://www.mobwithad.com/api/v1/banner/app/%s";


        /**
         * Delegates on each call, so it reflects the current setting, but fields already
         * initialized keep the value they got at construction.
         */
        public String getServerUrl()
        {
            return NetworkConstants.getServerUrl();
        }

    }

    /**
     * Puts a public bus API URL under the bus root setting, keeping its host as the first path
     * segment: "http://ws.bus.go.kr/api/..." becomes "<root>/ws.bus.go.kr/api/...". Other URLs,
     * and every URL while the setting is unset, are returned unchanged.
     */
    public static String getBusUrl(String url)
    {
        String root = System.getProperty(BUS_URL_PROPERTY);
        // A null url is returned as null, and an empty root counts as unset.
        if (root == null || root.isEmpty() || url == null)
        {
            return url;
        }
        // Only the two http prefixes match; an https URL, or any other host, is passed through
        // unchanged.
        if (url.startsWith("http://ws.bus.go.kr/") || url.startsWith("http://apis.data.go.kr/"))
        {
            // "http:/" is six characters, so the kept tail starts with the slash before the host;
            // a root ending in "/" would therefore yield a double slash.
            return root + url.substring("http:/".length());
        }
        return url;
    }

// 버스 - 서울
    public static final String BUS_SERVICE_KEY = "YOUR_BUS_SERVICE_KEY";

// 버스 - 경기도
    public static final String BUS_SERVICE_KEY_GYEONGGIDO = "YOUR_BUS_SERVICE_KEY";

// 버스 - 인천
    public static final String BUS_SERVICE_KEY_INCHEON = "YOUR_BUS_SERVICE_KEY";


    /**
     * A non-static inner class, yet its members compile as constants, so they are read as
     * NetworkConstants.JsonName.X with no instance. Several keys differ from their constant names,
     * such as PHONE_NUMBER for "phoneNumber01" and FILE_NAME for "saveFilename", so search by the
     * string when matching a key seen in data.
     */
    public class JsonName
    {
        public static final String TOKEN = "token";
        public static final String RESULT = "result";
        public static final String PUSH_KEY = "pushKey";
        public static final String LOGIN_ID = "loginId";
        public static final String MEMBER = "member";
        public static final String MEMBER_NAME = "memberName";
        public static final String MEMBER_AGE = "memberAge";
        public static final String MEMBER_SEX = "memberSex";
        public static final String PHONE_NUMBER = "phoneNumber01";
        public static final String EMAIL = "emailAddr";
        public static final String LOGIN_TYPE = "loginType";
        public static final String LANG_CD = "langCd";
        public static final String SLOGAN_TEXT = "sloganText";
        public static final String SNS_PROFILE_URL = "snsProfileUrl";
        public static final String ACTIVE_YN = "activeYn";
        public static final String MORE_YN = "moreYn";
        public static final String BG_SEQ = "bgSeq";
        public static final String BG_NAME = "bgName";
        public static final String MEMBERSEQ = "memberSeq";
        public static final String PRODUCT_SEQ = "productSeq";
        public static final String PRODUCT_CD = "productCd";
        public static final String WIDGET_CONT_LANG_DTL_LIST = "widgetContLangDtlList";
        public static final String CATEGORY_CD_LIST = "categoryCdList";
        public static final String TIMELIST = "timeList";


        public static final String IN_APP_PRICE_SEQ = "inappPriceSeq";
        public static final String IN_APP_PRICE = "inappPrice";
        public static final String VALID_STATUS_CD = "validStatusCd";
        public static final String SPACELIST = "spaceList";
        public static final String MEASURE = "measure";
        public static final String PM10VALUE = "pm10Value";
        public static final String PM25VALUE = "pm25Value";
        public static final String KHAIVALUE = "khaiValue";
        public static final String GRIB = "grib";
        public static final String MIDDLETEMP = "middleTemp";
        public static final String MIDDLELAND = "middleLand";
        public static final String FILE = "file";

        public static final String CDATE = "cdate";
        public static final String UDATE = "udate";

// 페이징
        public static final String PAGE = "page";
        public static final String IMAGE_FILES = "imageFiles";
        public static final String DOWNLOAD_COUNT = "downloadCount";
        public static final String IMAGE_FILE = "imageFile";
        public static final String IMAGE = "image";
        public static final String WIDGET_SEQ = "widgetSeq";
        public static final String WIDGET_NAME = "widgetName";
        public static final String WIDGET_DESC = "widgetDesc";
        public static final String WIDGET_IMAGE = "widgetImage";
        public static final String FREE_YN = "freeYn";
        public static final String CATEGORY_NAME_EN = "nameEn";
        public static final String CATEGORY_NAME_KR = "nameKr";
        public static final String PAYMENT = "payment";
        public static final String PRICE_LIST = "priceList";
        public static final String PAYMENT_LIST = "paymentList";
        public static final String BACKGROUND = "background";
        public static final String BACKGROUND_SEQ = "backgroundSeq";
        public static final String BACKGROUND_LIST = "backgroundList";
        public static final String CATEGORY_LIST = "categoryCdAllList";
        public static final String DEFAULT_IMAGE_YN = "defaultImageYn";
        public static final String BACKGROUND_SEQ_LIST = "bgSeqList";
        public static final String LOGIN = "login";
        public static final String WIDGET_CLASS_NAME = "widgetClassName";
        public static final String WIDGET_LIST = "widgetList";
        public static final String BACKGROUND_IMAGE_LIST = "backgroundImageList";
        public static final String WIDGET_DESCRIPTION_IMAGE_LIST = "widgetImageDtlList";
        public static final String FILE_NAME = "saveFilename";
        public static final String FILE_SIZE = "fileSize";
        public static final String VERSION_NAME = "versionName";
        public static final String BUY_YN ="buyYn";
        public static final String BUY_COUNT ="buyCount";
        public static final String LIMIT_COUNT ="limitCount";
        public static final String FILE_SEQ = "fileSeq";
        public static final String FILE_URL = "fileUrl";
        public static final String DISP_YN = "dispYn";
        public static final String DISP_SORT_TYPE = "dispSortType";
        public static final String OFFER_YN = "offerYn";
        public static final String WALLPAPER_LAST_DATE = "backgroundLastCDate";
        public static final String WIDGET_LAST_DATE = "widgetLastCDate";
        public static final String LAST_VERSION = "lastVersion";

        public static final String COUNTRY_NAME = "countryName";
        public static final String PRICE = "price";
        public static final String CATEGORY_ID = "ccId";

        public static final String STORE_UNIQUE_ID = "storeUniqueId";
        public static final String STORE_PAYMENT_ID = "storePaymentId";
        public static final String STORE_CD = "storeCd";
        public static final String WIDGET_VERSION = "widgetVersion";
        public static final String WIDGET_THUMB = "widgetThumb";
        public static final String SECURE_KEY = "secureKey";
        public static final String PRODUCT = "product";


    }
}
