package com.melralia.goodlock.constants;

import android.net.Uri;
import android.os.Environment;

/**
 * Values shared across the app: the ad network kinds, list item kinds, group kinds, colour themes
 * of the lock views and the lock screen run state (stored in preferences by its name).
 */
public class Constants {

    public static final Uri CONTENT_URI_ALBUMART = Uri.parse("content://media/external/audio/albumart");

    public enum ADType {
        AdMob,
        Adfit,
        AppLovinNativeManual,
        AppLovinNativeSmall,
        Applovin,
        Facebook,
        MobiWithApi,
        MobiWithSdk,
        Mopub
    }

    public enum ColorType {
        Black,
        White,
        White_trans
    }

    public enum ContactAddType {
        ContactGroupType,
        OrgGroupType,
        OrgOneType
    }

    public enum GroupType {
        App,
        Contact
    }

    public enum ItemType {
        NewAddType,
        NormalType,
        SearchType,
        WhiteList
    }

    public enum LockScreenState {
        LauncherType,
        NormalType,
        None
    }

    public static class File {
        public static final String FILE_SP = "/";
        public static final String DIR_GOOD_LOCK_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_SP + "GoodLock";
        public static final String BG_FOLDER = DIR_GOOD_LOCK_ROOT + FILE_SP + "Background";
    }
}
