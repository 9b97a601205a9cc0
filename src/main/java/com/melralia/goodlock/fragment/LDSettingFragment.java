/*
 * Runs the settings tab of the lock-screen decoration screen, which shows the profile photo, the
 * slogan, the lock-screen on/off label, two info banners and a grid of menu entries that open
 * other activities. onCreate creates the menu list. onCreateView then loads state, finds the
 * views, binds listeners, fills the list, attaches the grid adapter and starts listening for
 * shared-preference changes. The profile photo follows one chain: a dialog offers camera or
 * gallery, and the chosen image is cropped into a per-member file. The file path is then saved to
 * the profile in the database and the image signature is bumped, and onChanged reloads the image
 * when a profile signature change arrives. Request codes tie each launched activity to its branch
 * in onActivityResult.
 */
package com.melralia.goodlock.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.melralia.goodlock.DetailSettingActivity;
import com.melralia.goodlock.GoodLockViewerManageActivity;
import com.melralia.goodlock.InputSloganActivity;
import com.melralia.goodlock.KnockSettingActivity;
import com.melralia.goodlock.LockScreenSettingActivityV2;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.StoreActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.ImageFromGalleryUtils;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.NotificationChannelMgr;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LDSettingFragment extends BaseMiniHomeFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG = LDSettingFragment.class.getSimpleName();

    /**
     * One grid entry: its label, an icon resource and whether a badge dot is shown.
     */
    class MenuItem {
        String title;
        int iconRes;
        boolean hasBadge = false;

        public MenuItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        public MenuItem(String title, int iconRes, boolean hasBadge) {
            this.title = title;
            this.iconRes = iconRes;
            this.hasBadge = hasBadge;
        }
    }

    /**
     * Login state seen at the last check; onResume compares it with the current state to decide
     * whether to reload the profile.
     */
    private boolean isLoggedIn = false;
    /**
     * Glide cache signature for the profile image; -1 means none has been loaded, and no signature
     * is then applied.
     */
    private long glideSignatureValue = -1;
    protected View mMainView;

    private CircleImageView profileImg;
    private TextView sloganTxt;
    private TextView lockScreenUseTxt;
    private TextView lockScreenToggleTxt;
    private GridView gridView;
    private ArrayList<MenuItem> menuItems;
    private SettingMenuGridAdapter menuAdapter;
    private LinearLayout loginInfoLayout;
    private Button doNotShowBtn;
    private Button joinMemberBtn;

    private LinearLayout hideNotiInfoLayout;
    private Button doNotShowNotiBtn;
    private Button goOsNotiSettingBtn;

    // camera intent & image refresh
    private File photoFile;
    /**
     * URI handed to the crop activity as its input; photoFile is the crop output.
     */
    private Uri photoUri;
    /**
     * Set when the custom dialog finishes inflating; the camera and gallery clicks dismiss it
     * through this field.
     */
    private DialogFragment dialogFragment;

    /**
     * Created on each camera permission request; onRequestPermissionsResult forwards results to it
     * only when it is non-null.
     */
    private PermissionHelper permissionHelper;

    /**
     * Returns early when the list is already filled, so a second onCreateView on the same fragment
     * instance (the list lives from onCreate) does not duplicate entries.
     */
    private void initMenuItems() {
        if (menuItems != null && menuItems.size() > 0) {
            return;
        }

        String title;
        int iconRes;

        // The positions built here (0 detail settings, 1 knock, 2 viewer management, 3 store) are
        // the positions onItemClick branches on.
        for (int i=0; i<4; i++) {
            if (i == 0) {
                title = getString(R.string.detail_setting_title_txt);
                iconRes = R.drawable.setting_home_icon_14;
                menuItems.add(new MenuItem(title, iconRes));
            } else if (i == 1) {
                title = getString(R.string.minihome_setting_menu_knock_setting);
                // The icon reflects knock state when the list is built; getView picks its own icon
                // by position.
                iconRes = AppDataMgr.getInstance().isKnockEnable() ? R.drawable.setting_home_icon_3_on : R.drawable.setting_home_icon_3_off;
                menuItems.add(new MenuItem(title, iconRes));
            } else if (i == 2) {
                title = getString(R.string.detail_setting_goodlock_viewer_title_txt);
                iconRes = R.drawable.setting_home_icon_14;
                menuItems.add(new MenuItem(title, iconRes));
            } else if (i == 3) {
                title = getString(R.string.store_txt);
                iconRes = R.drawable.setting_home_icon_16;
                // The badge shows until the store entry has been tapped once, which stores true
                // under the key "is_new_store_menu_click".
                boolean hasBadge = SharedpreferenceUtils.getInstance().getBooleanValue("is_new_store_menu_click") ? false : true;
                menuItems.add(new MenuItem(title, iconRes, hasBadge));
            } else if (i == 4) {
                title = getString(R.string.setting_bus_item_txt);
                iconRes = R.drawable.setting_home_icon_14;
                menuItems.add(new MenuItem(title, iconRes));
            }
        }
    }

    /**
     * Both sides use the same 90-dip value, so the crop request is square (aspect 1:1, equal
     * output width and height).
     */
    private int[] getCropSize() {
        int pixel = Utils.getDipValue(getActivity(), 90);
        return new int[] {pixel, pixel};
    }

    /**
     * Returns the per-member profile JPEG in the app's external pictures folder, creating the
     * folder and file if needed. Any failure, including an unavailable directory, is caught and
     * yields null.
     */
    private File createProfileFile() {
        File file = null;
        try {
            File path = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (!path.exists()) {
                path.mkdirs();
            }

            // The file name carries the login member id, so each member has one file and repeated
            // captures overwrite it.
            String name = "profile_" + AppDataMgr.getInstance().getLoginMemberId() + ".jpg";
            file = new File(path.getAbsolutePath() + "/" + name);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * Asks for the camera permission through PermissionHelper. A grant starts the camera; a
     * denial, or denial with "don't ask again", shows a toast.
     */
    private void requestCameraPermission() {
        permissionHelper = new PermissionHelper(getActivity());
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
            @Override
            public void onAllowed(int requestCode, int result) {
                if (result == PermissionHelper.STATE_ALLOW) {
                    startCameraIntent();
                } else if (result == PermissionHelper.STATE_DISALLOW || result == PermissionHelper.STATE_DO_NOT_SHOW) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.permission_disallow_msg);
                }
            }
        });
        // 1104 is the permission request code; the result comes back through
        // onRequestPermissionsResult, which forwards it to this helper.
        permissionHelper.requestPermissions(new String[] { Manifest.permission.CAMERA }, 1104);
    }

    private void setLoginInfoVisible(boolean isVisible) {
        loginInfoLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The "add_my_wallpaper" tag is what onCompleteInflateCustomDialog checks before wiring the
     * camera and gallery rows.
     */
    private void showWallpaperDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_create);
        builder.showDialog(getChildFragmentManager(), "add_my_wallpaper");
    }

    private void startGoodLockViewerManage() {
        Intent intent = new Intent(getActivity(), GoodLockViewerManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this,intent);
    }

    /**
     * Result code 1078: onActivityResult refreshes the slogan only on RESULT_OK.
     */
    private void startSloganInput() {
        Intent intent = new Intent(getActivity(), InputSloganActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(this,intent, 1078);
    }

    /**
     * Must run after initView, since every listener is set on a view that initView looks up.
     */
    private void initListener() {
        gridView.setOnItemClickListener(this);
        sloganTxt.setOnClickListener(this);
        mMainView.findViewById(R.id.profile_img_layout).setOnClickListener(this);
        mMainView.findViewById(R.id.lockscreen_setting_layout).setOnClickListener(this);
        doNotShowBtn.setOnClickListener(this);
        joinMemberBtn.setOnClickListener(this);
        doNotShowNotiBtn.setOnClickListener(this);
        goOsNotiSettingBtn.setOnClickListener(this);
    }

    /**
     * Reads the stored Glide signature for the current profile, so the first image load uses the
     * same cache key as later reloads.
     */
    private void initValue() {
        isLoggedIn = AppDataMgr.getInstance().isLogin();

        if (AppDataMgr.getInstance().getProfile() != null) {
            GlideSignatureData data = DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector()
                    .getItem("profile", AppDataMgr.getInstance().getProfile().getId());
            if (data != null) {
                glideSignatureValue = data.getValue();
            }
        }
    }

    /**
     * Finds the views and then fills them. refreshProfile and updateLockScreenToggle need
     * profileImg, sloganTxt and lockScreenToggleTxt found first.
     */
    private void initView() {
        profileImg = (CircleImageView) mMainView.findViewById(R.id.profile_img);
        gridView = mMainView.findViewById(R.id.grid_view);
        sloganTxt = mMainView.findViewById(R.id.slogan_txt);
        sloganTxt.setTextColor(Utils.getColor(getActivity(), R.color.txt_base_color));
        lockScreenUseTxt = mMainView.findViewById(R.id.lockscreen_use_txt);
        lockScreenToggleTxt = mMainView.findViewById(R.id.lockscreen_toggle_txt);
        loginInfoLayout = mMainView.findViewById(R.id.login_info_layout);
        doNotShowBtn = mMainView.findViewById(R.id.do_not_show_btn);
        joinMemberBtn = mMainView.findViewById(R.id.join_member_btn);

        hideNotiInfoLayout = mMainView.findViewById(R.id.hide_goodlock_notification_info_layout);
        doNotShowNotiBtn = mMainView.findViewById(R.id.do_not_show_btn_for_noti);
        goOsNotiSettingBtn = mMainView.findViewById(R.id.go_os_notification_setting_btn);

        refreshProfile();
        updateLockScreenToggle();
        // The login info layout starts hidden; nothing in this fragment makes it visible.
        setLoginInfoVisible(false);
    }

    /**
     * Both extras mark the launch as coming from the lock-screen settings; result code 1035 only
     * triggers a grid redraw on RESULT_OK.
     */
    private void startKnockSetting() {
        Intent intent = new Intent(getActivity(), KnockSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_lockscreen", true);
        intent.putExtra("is_from_setting_dialog_of_lockScreen", true);
        safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(this,intent, 1035);
    }

    private void startLockScreenSetting() {
        Intent intent = new Intent(getActivity(), LockScreenSettingActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_lockscreen", true);
        intent.putExtra("is_from_setting_dialog_of_lockScreen", true);
        safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this,intent);
    }

    /**
     * tabIndex goes into the "tab_index" extra; the grid's store entry passes 1.
     */
    private void startStore(int tabIndex) {
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab_index", tabIndex);
        safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this,intent);
    }

    /**
     * The banner is visible only when the OS is O or later, the "common" notification channel is
     * enabled and the user has not chosen to hide the banner; every other case hides it.
     */
    private void updateNotiInfoVisibility() {
        if (!OSVersion.isAfterO()) {
            hideNotiInfoLayout.setVisibility(View.GONE);
            return;
        }
        if (NotificationChannelMgr.getInstance().isEnableStatus("common")) {
            if (AppDataMgr.getInstance().isHideGoodLockNotificationInfo()) {
                hideNotiInfoLayout.setVisibility(View.GONE);
            } else {
                hideNotiInfoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            hideNotiInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the toggle label's text, colour and outlined background from whether the lock screen is
     * enabled.
     */
    private void updateLockScreenToggle() {
        boolean isOn = LockScreenUtil.getInstance().isEnableLockScreen();

        LockScreenUtil.getInstance().getLockScreenType(getActivity());
        LockScreenUtil.getInstance().isEnableAllLock();

        if (isOn) {
            lockScreenToggleTxt.setText(R.string.toggle_on_txt);
            lockScreenToggleTxt.setTextColor(Utils.getColor(getActivity(), R.color.toggle_on_color));
            lockScreenToggleTxt.setBackgroundResource(R.drawable.setting_on_rectangle_radius_stroke);
        } else {
            lockScreenToggleTxt.setText(R.string.toggle_off_txt);
            lockScreenToggleTxt.setTextColor(Utils.getColor(getActivity(), R.color.toggle_off_color));
            lockScreenToggleTxt.setBackgroundResource(R.drawable.setting_off_rectangle_radius_stroke);
        }
    }

    /**
     * Picks the image source in order. A profile path that is a valid URL wins; otherwise a
     * profile path naming an existing local file is used as a file URI. If neither applies, the
     * SNS path is used, or null when there is no profile.
     */
    private void loadProfileImage() {
        Profile profile = AppDataMgr.getInstance().getProfile();

        String path = profile == null ? null : profile.getSnsProfilePath();
        if (profile != null && !TextUtils.isEmpty(profile.getProfilePath())) {
            if (Utils.isValidUrl(profile.getProfilePath())) {
                path = profile.getProfilePath();
            } else {
                File file = new File(profile.getProfilePath());
                if (file.exists()) {
                    path = Uri.fromFile(file).toString();
                }
            }
        }

        try {
            RequestBuilder<Drawable> builder = Glide.with(profileImg)
                    .load(path)
                    .placeholder(R.drawable.myhome_basic)
                    .error(R.drawable.myhome_basic);

            // A changed signature value makes Glide treat the same path as a new image, which is
            // how an overwritten profile file is reloaded instead of served from cache.
            if (glideSignatureValue != -1) {
                builder.signature(new ObjectKey(glideSignatureValue));
            }

            builder.into(profileImg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads both parts that depend on the profile: the image and the slogan.
     */
    private void refreshProfile() {
        loadProfileImage();
        updateSloganTxt();
    }

    /**
     * Registers this fragment for the key changes handled by onChanged(String, Object);
     * onDestroyView removes it.
     */
    private void registerSharedChangeListener() {
        SharedpreferenceUtils.getInstance().addListener(this);
    }

    /**
     * The adapter keeps a reference to menuItems, so changing an item and calling
     * notifyDataSetChanged redraws it.
     */
    private void setAdapter() {
        menuAdapter = new SettingMenuGridAdapter(menuItems);
        gridView.setAdapter(menuAdapter);
    }

    private void unregisterSharedChangeListener() {
        SharedpreferenceUtils.getInstance().removeListener(this);
    }

    /**
     * Each request code selects one branch. 1069 is the camera capture, 1071 the gallery pick and
     * 1070 the crop. 1078 is the slogan input and 1035 the knock settings; the other codes update
     * grid entries or the profile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);
        if (requestCode == 1078) {
            if (resultCode == Activity.RESULT_OK) {
                updateSloganTxt();
            }
        } else if (requestCode == 1044) {
            boolean enableCoverStar = LockScreenUtil.getInstance().isEnableLockScreen();
            int icon = enableCoverStar ? R.drawable.setting_home_icon_1_on : R.drawable.setting_home_icon_1_off;
            // Changes entry 0 of the list, then notifyDataSetChanged reruns getView for the grid.
            menuItems.get(0).iconRes = icon;
            menuAdapter.notifyDataSetChanged();
        } else if (requestCode == 1037) {
            if (resultCode == Activity.RESULT_OK) {
                // disable
                int iconRes = R.drawable.setting_home_icon_1_off;
                menuItems.get(0).iconRes = iconRes;
                menuAdapter.notifyDataSetChanged();

                ToastMsgUtils.showCustom(getActivity(), R.string.cover_star_off_txt);
            }
        } else if (requestCode == 1015) {
            if (resultCode == Activity.RESULT_OK) {
                int iconRes = AppLockUtil.getInstance().isEnableAppLock() ? R.drawable.setting_home_icon_2_on : R.drawable.setting_home_icon_2_off;
                menuItems.get(1).iconRes = iconRes;
                menuAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1077) {
            if (resultCode == Activity.RESULT_OK) {
                refreshProfile();
            }
        } else if (requestCode == 1035) {
            if (resultCode == Activity.RESULT_OK) {
                menuAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1069) { // capture camera image
            if (resultCode == Activity.RESULT_OK) {
                // Only a toast; the crop still starts while the device is locked.
                if (Utils.isLockScreen(getActivity())) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.fist_release_lock);
                }

                // The capture was written to photoFile through photoUri, so the same file serves
                // as both crop input and crop output.
                int[] cropSize = getCropSize();
                startCropAction(getActivity(), photoUri, photoFile, cropSize[0], cropSize[1]);
            }
        } else if (requestCode == 1071) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop output file is created before the picked image is read.
                photoFile = createProfileFile();

                // On Q and later the picked image is decoded and saved to a cache file, then
                // shared through the FileProvider so the crop activity can read it. Older versions
                // pass the picker's URI straight on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Bitmap bitmap = BitmapUtils.getBitmapFromUri(getActivity(), data.getData());

                    File temp = new File(getActivity().getCacheDir() + "/profile_pick_img.jpg");
                    // If the copy fails, no crop starts and the pick is dropped silently except
                    // for the log line.
                    boolean result = BitmapUtils.saveBitmapInFile(bitmap, temp);

                    Logger.d(TAG, "Is save pick image file? " + result);

                    if (result) {
                        photoUri = FileProvider.getUriForFile(getActivity(), "com.melralia.goodlock.provider", temp);

                        int[] cropSize = getCropSize();
                        startCropAction(getActivity(), photoUri, photoFile, cropSize[0], cropSize[1]);
                    }
                } else {
                    photoUri = data.getData();

                    int[] cropSize = getCropSize();
                    startCropAction(getActivity(), photoUri, photoFile, cropSize[0], cropSize[1]);
                }
            }
        } else if (requestCode == 1070) {
            if(resultCode == Activity.RESULT_OK) {
                // Runs only if the crop left an output file; a missing file is just logged.
                if (photoFile != null && photoFile.exists()) {
                    Logger.d(TAG, "File path: " + photoFile.getAbsolutePath());
                    // Passes the file with 300*1024 = 307200 as the size argument.
                    BitmapUtils.checkImageFileAndResizing(photoFile, 300*1024L);
                    boolean result = false;
                    Profile profile = AppDataMgr.getInstance().getProfile();
                    // Clearing the SNS path makes loadProfileImage use the local file; a non-empty
                    // profile path takes priority over the SNS path anyway.
                    profile.setProfilePath(photoFile.getAbsolutePath());
                    profile.setSnsProfilePath("");
                    // The signature is bumped only after the database write succeeds, so a failed
                    // save leaves the cached image in place.
                    result = DBMgr.getInstance().getDBConnector().getProfileDBConnector().updateItem(profile);
                    if (result) {
                        GLUtils.addOrUpdateSignature("profile", profile.getId());
                    }
                } else {
                    Logger.e(TAG, "File not exist~");
                }
            }
        }
    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);
        if (data instanceof GlideSignatureData) {
            GlideSignatureData signatureData = (GlideSignatureData) data;
            if ("profile".equals(signatureData.getContentType())) {
                glideSignatureValue = signatureData.getValue();
                loadProfileImage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_img_layout:
                showWallpaperDialog();
                break;
            case R.id.slogan_txt:
                startSloganInput();
                break;
            case R.id.lockscreen_setting_layout:
                startLockScreenSetting();
                break;
            case R.id.do_not_show_btn:
                // Stores the choice, so the preference survives, and hides the layout now.
                AppDataMgr.getInstance().setDoNotShowLoginInfoInSetting(true);
                setLoginInfoVisible(false);
                break;
            case R.id.do_not_show_btn_for_noti:
                // Stores the hide choice and reruns the visibility rule, which then hides the
                // banner.
                AppDataMgr.getInstance().setHideGoodLockNotificationInfo(true);
                updateNotiInfoVisibility();
                break;
            case R.id.go_os_notification_setting_btn:
                // Warns that the device must be unlocked first, but opens the notification
                // settings regardless.
                if (Utils.isLockScreen(getActivity())) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.fist_release_lock);
                }

                NotificationChannelMgr.getInstance().startNotificationSetting(getActivity(), "common");
                break;
            case R.id.join_member_btn:
                // Login can only be started from a LockScreenDecorationActivity host; other hosts
                // ignore the click.
                if (getActivity() instanceof LockScreenDecorationActivity) {
                    ((LockScreenDecorationActivity) getActivity()).startLoginActivity();
                }
                break;

            case R.id.dm_camera_layout:
                // The dialog is dismissed first. Without the permission, the camera starts later
                // from the permission callback instead of here.
                dialogFragment.dismiss();
                if (!PermissionUtil.isGrantedCamera(getActivity())) {
                    requestCameraPermission();
                    return;
                }
                startCameraIntent();
                break;
            case R.id.dm_gallery_layout:
                if (Utils.isLockScreen(getActivity())) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.fist_release_lock);
                }

                // The picker is launched before the dialog is dismissed; the pick result returns
                // with code 1071.
                takePhotoFromAlbum();
                dialogFragment.dismiss();
                break;
        }
    }

    @Override
    public void onCompleteInflateCustomDialog(View contentView, DialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;

        if ("add_my_wallpaper".equals(dialogFragment.getTag())) {
            LinearLayout cameraLayout = (LinearLayout) contentView.findViewById(R.id.dm_camera_layout);
            LinearLayout galleryLayout = (LinearLayout) contentView.findViewById(R.id.dm_gallery_layout);
            cameraLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.VISIBLE);
            cameraLayout.setOnClickListener(this);
            galleryLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG,"kht onCreate()");

        menuItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG,"kht onCreateView()");
        mMainView = inflater.inflate(R.layout.fragment_lockscreen_decoration_tab4, container, false);
        initValue();
        initView();
        initListener();

        initMenuItems();
        setAdapter();
        registerSharedChangeListener();
        return mMainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterSharedChangeListener();
    }

    @Override
    public void onEtcButtonClick(int buttonId, DialogFragment dialogFragment) {
        super.onEtcButtonClick(buttonId, dialogFragment);
        if ("first_release_lockscreen".equals(dialogFragment.getTag())) {
            if (buttonId == 0) {
                Utils.finishGoodLock(getActivity());
            }
        }
        dialogFragment.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(TAG, "onItemClick() position: " + position);

        try {
            if (position == 0) {
                startDetailSettingActivity();
            } else if (position == 1) {
                startKnockSetting();
            } else if (position == 2) {
                // Sets the bus station add type to Viewer before the viewer management screen
                // opens.
                BusUtils.setBusStationAddType(BusUtils.BusStationAddType.Viewer);
                startGoodLockViewerManage();
            } else if (position == 3) {
                startStore(1);

                // The first tap clears the badge and records the flag, so later list builds start
                // without the badge.
                if (!SharedpreferenceUtils.getInstance().getBooleanValue("is_new_store_menu_click")) {
                    menuItems.get(position).hasBadge = false;
                    menuAdapter.notifyDataSetChanged();
                    SharedpreferenceUtils.getInstance().setValue("is_new_store_menu_click", Boolean.TRUE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "kht requestCode: " + requestCode);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isLoggedIn != AppDataMgr.getInstance().isLogin()) {
            refreshProfile();
            isLoggedIn = AppDataMgr.getInstance().isLogin();
        }

        updateNotiInfoVisibility();
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().addListener(this);
    }

    /**
     * Points the capture at the per-member profile file and starts the camera with code 1069.
     */
    public void startCameraIntent() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // If no camera app resolves, the intent is still launched without an output URI, and
            // any resulting exception is caught and logged.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                // 찍은 사진을 그림파일로 만들기
                photoFile = createProfileFile();

                if (OSVersion.isAfterN()) {
                    photoUri = FileProvider.getUriForFile(getActivity(),
                            "com.melralia.goodlock.provider", photoFile);
                } else {
                    photoUri = Uri.fromFile(photoFile);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }

            safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(this,intent, 1069);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an explicit crop intent for the first activity that handles the crop action, and
     * starts it with code 1070. The result is written to picFile.
     */
    public void startCropAction(Context context, Uri picUri, File picFile, int cropWidth, int cropHeight) {
        // A null URI from the helper aborts the crop without any message.
        Uri cropUri = ImageFromGalleryUtils.getProperUri(context, picUri);
        if (cropUri == null) {
            return;
        }
        // Grants read and write on the input to the "com.android.camera" package ahead of the
        // query; the resolved package is granted separately below.
        context.grantUriPermission("com.android.camera", cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(cropUri, "image/*");

            // When no app handles the crop action, the list is empty and only an error is logged.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(cropIntent, 0);

            int size = list.size();
            if (size > 0) {
                context.grantUriPermission(list.get(0).activityInfo.packageName, cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cropIntent.putExtra("crop", "false"); // true:꽉 찬 상태 false:얼마큼?
                cropIntent.putExtra("scale", "true"); // 원본 비율 유지

                // Aspect and output size are set to the same numbers; with getCropSize both are
                // the 90-dip value, giving a square image.
                cropIntent.putExtra("aspectX", cropWidth);
                cropIntent.putExtra("aspectY", cropHeight);
                cropIntent.putExtra("outputX", cropWidth);
                cropIntent.putExtra("outputY", cropHeight);

                // With "return-data" false the image comes back through the output URI, not in the
                // result intent.
                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                cropIntent.putExtra("noFaceDetection", true);

                // The crop writes to picFile through a FileProvider URI, and the chosen package
                // gets write access to it below.
                Uri savedUri = FileProvider.getUriForFile(context, "com.melralia.goodlock.provider", picFile);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, savedUri);

                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // A copy of the intent is pinned to the first resolved activity by component name,
                // so no chooser appears.
                Intent i = new Intent(cropIntent);
                ResolveInfo res = list.get(0);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                context.grantUriPermission(res.activityInfo.packageName, savedUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(this,i, 1070);
            } else {
                Logger.e(TAG, "Can not crop.");
            }
        } catch (Exception anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Opens the detail settings screen for grid position 0, reusing an existing instance when it
     * is on top.
     */
    public void startDetailSettingActivity() {
        Intent intent = new Intent(getActivity(), DetailSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this,intent);
    }

    /**
     * Opens the image picker; the chosen image returns with code 1071.
     */
    public void takePhotoFromAlbum() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);

            safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(this,photoPickerIntent, 1071);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().removeListener(this);
    }

    /**
     * Shows the slogan, or a placeholder text when it is empty, followed by the update suffix
     * text. The tail is then coloured as a sub-title. It does nothing before initView has found
     * the view.
     */
    public void updateSloganTxt() {
        if (sloganTxt == null) {
            return;
        }
        try {
            String slogan = AppDataMgr.getInstance().getSlogan();
            if (TextUtils.isEmpty(slogan)) {
                slogan = getString(R.string.slogan_empty_txt);
            }

            sloganTxt.setVisibility(View.VISIBLE);
            String underbarTxt = getString(R.string.underbar_update_txt);
            slogan += underbarTxt;
            sloganTxt.setText(slogan);

            int length;
            // The coloured tail is 3 characters for Korean and 5 otherwise. For example, a
            // 10-character text with length 5 colours indices 5 to 10.
            if (Utils.isKorean(getActivity())) {
                length = 3;
            } else {
                length = 5;
            }
            SpannableStringBuilder builder=new SpannableStringBuilder(slogan);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.list_sub_title_txt_color));
            // If the whole text is shorter than length, setSpan throws; the catch keeps the plain
            // text set above.
            builder.setSpan(foregroundColorSpan, slogan.length() - length, slogan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sloganTxt.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(String key, Object value) {
        // Lock-screen and app-lock changes also refresh the toggle label, as do the lock-type and
        // pattern and voice lock keys below.
        if ("IS_RUN_COVER_STAR".equals(key)) {
            if (value instanceof Boolean) {
                boolean isOn = (boolean) value;
                int iconRes = isOn ? R.drawable.setting_home_icon_1_on : R.drawable.setting_home_icon_1_off;
                menuItems.get(0).iconRes = iconRes;
                menuAdapter.notifyDataSetChanged();

                updateLockScreenToggle();
            }
        } else if ("is_app_lock_enable".equals(key)) {
            if (value instanceof Boolean) {
                boolean isOn = (boolean) value;
                int iconRes = isOn ? R.drawable.setting_home_icon_2_on : R.drawable.setting_home_icon_2_off;
                menuItems.get(1).iconRes = iconRes;
                menuAdapter.notifyDataSetChanged();

                updateLockScreenToggle();
            }
        } else if ("lockscreen_run_type".equals(key)
                || "is_enable_pattern_lock".equals(key)
                || "is_enable_voice_lock".equals(key)) {
            updateLockScreenToggle();
        } else if ("is_knock_enable".equals(key)) {
            // Unlike the branches above, the value is cast without an instanceof check.
            boolean isOn = (boolean) value;
            int iconRes = isOn ? R.drawable.setting_home_icon_3_on : R.drawable.setting_home_icon_3_off;
            menuItems.get(2).iconRes = iconRes;
            menuAdapter.notifyDataSetChanged();
        } else if ("is_enable_goodLock_viewer".equals(key)) {
            // Only redraws; getIconRes reads the viewer state itself when the grid redraws.
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid adapter over the shared menu list. Labels and badges come from the items, but icons
     * come from getIconRes by position.
     */
    class SettingMenuGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * The same list instance as the fragment's menuItems, so item changes made there show
         * after notifyDataSetChanged.
         */
        ArrayList<MenuItem> items;

        public SettingMenuGridAdapter(ArrayList<MenuItem> items) {
            inflater = LayoutInflater.from(getActivity());
            this.items = items;
        }

        @DrawableRes
        private int getIconRes(int pos) {
            if (pos == 0) {
                return R.drawable.setting_home_icon_14;
            } else if (pos == 1) {
                return AppDataMgr.getInstance().isKnockEnable() ? R.drawable.setting_home_icon_3_on : R.drawable.setting_home_icon_off;
            } else if (pos == 2) {
                return AppDataMgr.getInstance().isEnableGoodLockViewer() ? R.drawable.setting_home_icon_15 : R.drawable.setting_home_icon_off;
            } else if (pos == 3) {
                return R.drawable.setting_home_icon_16;
            }

            return R.drawable.setting_home_icon_14;
        }

        @Override
        public int getCount() {
            if (items != null && items.size() > 0) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.minihome_setting_grid_item, parent, false);
                holder = new ViewHolder();

                holder.iconImg = (ImageView) convertView.findViewById(R.id.menu_img);
                holder.nameTxt = (TextView) convertView.findViewById(R.id.menu_name_txt);
                holder.badgeImg = (ImageView) convertView.findViewById(R.id.badge_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MenuItem item = items.get(position);

            // The icon is recomputed from getIconRes on each redraw.
            holder.iconImg.setImageResource(getIconRes(position));
            holder.nameTxt.setText(item.title);
            holder.nameTxt.setTextColor(Utils.getColor(getActivity(), R.color.txt_base_color));
            holder.badgeImg.setVisibility(item.hasBadge ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * Caches the three child views of a cell so getView avoids repeated view lookups.
         */
        public class ViewHolder {
            ImageView iconImg;
            TextView nameTxt;
            ImageView badgeImg;
        }
    }

    /**
     * Logs the call, returns without doing anything for a null intent, and otherwise starts the
     * activity for result through the given fragment, so results come back to that fragment's
     * onActivityResult.
     */
    public static void safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(Fragment fragment, Intent intent, int requestCode) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent==null){
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the method above but without a result: logs, ignores a null intent and starts the
     * activity through the fragment.
     */
    public static void safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(Fragment fragment, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent==null){
            return;
        }
        fragment.startActivity(intent);
    }
}
