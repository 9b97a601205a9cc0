/*
 * Runs the "my_wallpaper" tab of the wallpaper picker on top of WallpaperSelectBaseFragment, which
 * owns the main view, adapter, list and screen type. The empty-state button and the last "add"
 * cell both open a dialog with camera and gallery choices. The dialog's inflate callback stores
 * the dialog and registers this fragment as the click listener for both choices. A camera choice
 * first goes through PermissionHelper when the permission is missing. Camera and gallery choices
 * create a MyWallpaperHelper whose activity results are forwarded from onActivityResult. Database
 * change notifications for "my_wallpaper" entries add, replace or remove adapter items, while list
 * notifications only handle deletions.
 */
package com.melralia.goodlock.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MyWallpaperHelper;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class WallpaperSelectTab2Fragment extends WallpaperSelectBaseFragment implements MyWallpaperHelper.OnResultListener {

    private static final String logTag = "WallpaperSelectTab2Fragment";

    private PermissionHelper permissionHelper;
    private MyWallpaperHelper wallpaperHelper;
    private DialogFragment dialogFragment;

    @Override
    protected int getTabIndex() {
        return 1;
    }

    @Override
    protected String getWallpaperType() {
        return "my_wallpaper";
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The main view must be inflated before the init methods run, since the base class looks
        // up its views from it.
        mMainView = inflater.inflate(R.layout.fragment_wallpaper_select_tab2, container, false);
        initValue();
        initView();
        initListener();
        return mMainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onShowPage() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.d(logTag, "kht requestCode: " + requestCode);

        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.empty_btn:
                showAddWallpaperDialog("add_my_wallpaper");
                break;
            case R.id.dm_camera_layout:
                Logger.d(logTag, "[Dialog] camera click~");
                // dialogFragment is set in onCompleteInflateCustomDialog, so these cases rely on
                // the dialog having been inflated first.
                dialogFragment.dismiss();
                if (PermissionUtil.isGrantedCamera(getActivity()) == false) {
                    requestCameraPermission();
                }
                else{
                    openCamera();
                }
                break;
            case R.id.dm_gallery_layout:
                Logger.d(logTag, "[Dialog] gallery click~");
                // The toast is only a notice, and the album picker below is opened regardless.
                if (Utils.isLockScreen(getActivity())) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.fist_release_lock);
                }

                // A new helper replaces any earlier one, so onActivityResult reaches only the most
                // recent camera or gallery helper.
                wallpaperHelper = new MyWallpaperHelper(this);
                wallpaperHelper.setListener(this);
                wallpaperHelper.takePhotoFromAlbum();
                dialogFragment.dismiss();
                break;
        }
    }

    @Override
    public void onChangedProcess(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChangedProcess(type, data);

        if (data instanceof WallpaperDBData) {
            WallpaperDBData wallpaperData = (WallpaperDBData) data;
            if ("my_wallpaper".equals(wallpaperData.getType())) {
                if (type == BaseDBConnector.NotifyType.Add) {
                    if (mAdapter != null) {
                        // The comparator places the new item in sorted order, and showMoreSeeBtn
                        // then refreshes that button's visibility for the larger list.
                        mAdapter.addData(wallpaperData, WallpaperUtils.getWallpaperComparator());
                        mAdapter.notifyDataSetChanged();
                        showMoreSeeBtn();
                    }
                } else if (type == BaseDBConnector.NotifyType.Update) {
                    if (mAdapter != null) {
                        mAdapter.replaceData(wallpaperData);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (type == BaseDBConnector.NotifyType.Delete) {
                    if (mAdapter != null) {
                        mAdapter.removeData(wallpaperData);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected <T extends BaseData> void onChangedProcess(BaseDBConnector.NotifyType type, ArrayList<T> list) {
        super.onChangedProcess(type, list);

        // The first item decides whether the list holds wallpapers
        Iterator<T> iterator = list.iterator();
        if (iterator.hasNext()) {
            BaseData data = iterator.next();
            if (data instanceof WallpaperDBData) {
                // Converts the list and keeps only entries of the "my_wallpaper" type, so a
                // deletion from another tab's type ends up empty and returns early.
                ArrayList<WallpaperDBData> wallpaperDataList = WallpaperUtils.changeToWallpaperDataList(list, "my_wallpaper");
                if (Utils.isEmpty(wallpaperDataList)) {
                    return;
                }

                if (type == BaseDBConnector.NotifyType.Delete) {
                    // removeAll matches items by WallpaperDBData.equals, and the adapter is
                    // refreshed only when at least one item was removed.
                    boolean isRemove = mWallpaperDataList.removeAll(wallpaperDataList);
                    if (isRemove) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onAddedAndUpdatedWallpaper(WallpaperDBData wallpaperData) {

    }

    @Override
    public void onDeletedWallpaper(WallpaperDBData wallpaperData) {

    }

    @Override
    public void onDeletedWallpaperList(ArrayList<WallpaperDBData> list) {

    }

    @Override
    protected void onClickLastAddLayout() {
        super.onClickLastAddLayout();

        showAddWallpaperDialog("add_my_wallpaper");
    }


    @Override
    public boolean isShowButtonOfEmpty() {
        if (WallpaperSelectActivity.WallpaperSelectScreenType.RegisterRandomImage == mScreenType) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results only once the camera or gallery path has created a helper.
        if (wallpaperHelper != null) {
            wallpaperHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCompleteInflateCustomDialog(View customView, DialogFragment dialogFragment) {
        super.onCompleteInflateCustomDialog(customView, dialogFragment);

        this.dialogFragment = dialogFragment;

        // Both choices are hidden by default in the shared dialog layout, so this tab makes them
        // visible and routes their clicks to onClick.
        LinearLayout dmCameraLayout = (LinearLayout) customView.findViewById(R.id.dm_camera_layout);
        LinearLayout dmGalleryLayout = (LinearLayout) customView.findViewById(R.id.dm_gallery_layout);

        dmCameraLayout.setVisibility(View.VISIBLE);
        dmGalleryLayout.setVisibility(View.VISIBLE);

        dmCameraLayout.setOnClickListener(this);
        dmGalleryLayout.setOnClickListener(this);
    }

    @Override
    public void onEtcButtonClick(int index, DialogFragment dialogFragment) {
        super.onEtcButtonClick(index, dialogFragment);

        // Only index 0 of the "first_release_lockscreen" dialog finishes the app, and other
        // buttons and tags do nothing here.
        if ("first_release_lockscreen".equals(dialogFragment.getTag())) {
            if (index == 0) {
                Utils.finishGoodLock(getActivity());
            }
        }
    }

    @Override
    public void onResultFile(File file) {

    }

    private void openCamera(){
        // setListener routes the helper's results to this fragment's OnResultListener methods.
        wallpaperHelper = new MyWallpaperHelper(this);
        wallpaperHelper.setListener(this);
        wallpaperHelper.startCameraIntent();
    }

    private void requestCameraPermission(){
        // A fresh helper is stored in the field so onRequestPermissionsResult can forward the
        // matching results to it.
        permissionHelper = new PermissionHelper(getActivity());
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {

            @Override
            public void onAllowed(int requestCode, int permissionState) {
                // Only a state of 1 opens the camera; 2 or 3 shows the disallow message, and any
                // other state does nothing.
                if (permissionState == PermissionHelper.STATE_ALLOW) {
                    openCamera();
                } else if (permissionState == PermissionHelper.STATE_DISALLOW || permissionState == PermissionHelper.STATE_DO_NOT_SHOW) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.permission_disallow_msg);
                }
            }
        });

        // 1104 is the request code passed with the camera permission request.
        permissionHelper.requestPermissions(new String[]{
                "android.permission.CAMERA"}, 1104);
    }


    private void showAddWallpaperDialog(String fragmentTag){
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        // Only the "add_my_wallpaper" tag gets the camera/gallery layout, which is the tag both
        // callers pass.
        if ("add_my_wallpaper".equals(fragmentTag)) {
            builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_create);
        }
        builder.showDialog(getChildFragmentManager(), fragmentTag);
    }

}
