package com.melralia.goodlock.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;

import java.util.List;

/**
 * Notification Channel을 생성/관리/체크하는 매니저
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannelMgr {
    private static final String TAG = NotificationChannelMgr.class.getSimpleName();

    /**
     * These IDs are the keys the system stores channels under. NotificationMgr posts to
     * CHANNEL_ID_NOTICE directly, so renaming one registers a separate new channel.
     */
    public static final String CHANNEL_ID_COMMON = "common";
    public static final String CHANNEL_ID_MUSIC = "music";
    public static final String CHANNEL_ID_NOTICE = "notice";

    private static NotificationChannelMgr mInstance;
    private NotificationManager mNotificationManager;
    private NotificationChannel mChannelForCommon;
    private NotificationChannel mChannelForMusic;
    private NotificationChannel mChannelForNotice;

    private Context mContext;

    /**
     * 외부에서 생성 못하게 private로 선언
     */
    private NotificationChannelMgr() {
        // The context comes from GoodLockApplication, so getInstance needs no caller context.
        mContext = GoodLockApplication.getContext();
    }

    public static NotificationChannelMgr getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationChannelMgr();
        }
        return mInstance;
    }

    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            // Fetched lazily. getNotifyStatus reads mNotificationManager directly, so it depends
            // on this having run first, through a channel getter, initNotificationChannel or
            // isEnableStatus.
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * 채널의 알림 상태를 반환
     * (-1: 알림 불가, 0: OFF, 1: 사운드만, 2: 진동만, 3: 사운드와 진동)
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private int getNotifyStatus(NotificationChannel channel) {
        // -1 covers both an app-wide block and a channel set to IMPORTANCE_NONE, so callers can
        // treat -1 alone as blocked.
        if (mNotificationManager.areNotificationsEnabled() == false) {
            return -1;
        }
        int importance = channel.getImportance();
        if (importance == NotificationManager.IMPORTANCE_NONE) {
            return -1;
        } else if (importance < NotificationManager.IMPORTANCE_DEFAULT) {
            return 0;
        }
        Uri sound = channel.getSound();
        // A null sound URI counts as no sound.
        boolean hasSound = sound == null ? false : true;
        boolean hasVibe = channel.shouldVibrate();
        if (hasSound && hasVibe) {
            return 3;
        } else if (hasSound && !hasVibe) {
            return 1;
        } else if (!hasSound && hasVibe) {
            return 2;
        }

        // 사운드 진동 둘다 OFF이면 OFF상태로 분류
        return 0;
    }

    /**
     * Channel ID for general purpose
     */
    @SuppressLint("WrongConstant")
    private void initChannelIdForCommon() {
        mChannelForCommon = new NotificationChannel(CHANNEL_ID_COMMON, mContext.getString(R.string.noti_channel_name_common),
                NotificationManager.IMPORTANCE_DEFAULT);    // 또는 생성자 없는 것으로 생성 후 별도의 함수로 각각 설정
        // Sound and badge only take effect when the channel is first created. After that the
        // user's settings win, so editing them here does not change existing installs.
        mChannelForCommon.setSound(null, null);
        mChannelForCommon.setShowBadge(false);
        // Creating a channel whose ID already exists keeps the user's settings and does not reset
        // them.
        getNotificationManager().createNotificationChannel(mChannelForCommon);
    }

    /**
     * Channel ID for music
     */
    @SuppressLint("WrongConstant")
    private void initChannelIdForMusic() {
        mChannelForMusic = new NotificationChannel(CHANNEL_ID_MUSIC, mContext.getString(R.string.noti_channel_name_music),
                NotificationManager.IMPORTANCE_DEFAULT);    // 또는 생성자 없는 것으로 생성 후 별도의 함수로 각각 설정
        mChannelForMusic.setSound(null, null);
        mChannelForMusic.setShowBadge(false);
        getNotificationManager().createNotificationChannel(mChannelForMusic);
    }

    /**
     * Channel ID for notice(공지)
     */
    @SuppressLint("WrongConstant")
    private void initChannelIdForNotice() {
        mChannelForNotice = new NotificationChannel(CHANNEL_ID_NOTICE, mContext.getString(R.string.noti_channel_name_notice),
                NotificationManager.IMPORTANCE_DEFAULT);    // 또는 생성자 없는 것으로 생성 후 별도의 함수로 각각 설정
        // Unlike the common and music channels, the notice channel keeps the default sound and
        // shows a badge.
        mChannelForNotice.setShowBadge(true);
        getNotificationManager().createNotificationChannel(mChannelForNotice);
    }

    /**
     * 일반적인 용도의 알림 채널 아이디를 반환
     */
    public String getCommonChannelId() {
        // Creates and registers the channel on first request. Later calls reuse the cached object.
        if (mChannelForCommon == null) {
            initChannelIdForCommon();
        }
        return mChannelForCommon.getId();
    }

    public String getMusicChannelId() {
        if (mChannelForMusic == null) {
            initChannelIdForMusic();
        }
        return mChannelForMusic.getId();
    }

    public String getNoticeChannelId() {
        if (mChannelForNotice == null) {
            initChannelIdForNotice();
        }
        return mChannelForNotice.getId();
    }

    /**
     * 지원하는 채널(즉, Channel Id)에 대해 모두 생성
     */
    public void initNotificationChannel() {
        // 각각의 목적에 따라 채널을 추가로 만들어야 할 경우 이곳에 추가
        initChannelIdForCommon();
        initChannelIdForMusic();
        initChannelIdForNotice();
    }

    /**
     * OS 알림 On/Off를 체크, 해당 채널의 알림 설정 On/Off를 확인
     *
     * @param channelId 채널의 ID
     * @return 알림 On/Off 상태 T/F
     */
    public boolean isEnableStatus(String channelId) {
        Logger.d(TAG, "Is enable notification? " + getNotificationManager().areNotificationsEnabled());
        if (getNotificationManager().areNotificationsEnabled() == false) {
            return false;
        }
        NotificationChannel channel = null;
        List<NotificationChannel> channels = getNotificationManager().getNotificationChannels();
        if (Utils.isEmpty(channels) == false) {
            for (NotificationChannel notiChannel : channels) {
                if (channelId.equals(notiChannel.getId())) {
                    channel = notiChannel;

                }
            }
        }
        if (channel == null) {
            return false;
        }
        // Statuses 0 to 3 all count as enabled. A LOW-importance channel, or one with neither
        // sound nor vibration, still returns true.
        return getNotifyStatus(channel) == -1 ? false : true;
    }

    /**
     * 푸시사용 설정 이동 화면으로 이동(시스템 알림 설정값 변경 화면)
     */
    public void startNotificationSetting(Activity activity, String channelId) {
        try {
            // Open the notification settings page of the given channel
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            // ACTION_CHANNEL_NOTIFICATION_SETTINGS needs both the package and the channel ID. If
            // the activity cannot start, the exception is only printed.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
