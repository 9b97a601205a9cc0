/*
 * Shows the signed-in member's own wallpapers in a grid whose first cell opens the
 * random-wallpaper screens and whose last cell adds a new wallpaper; the wallpapers sit between
 * them. initValue reads the list from the database and sorts it, and the adapter wraps that same
 * list object, so changes made through the adapter or straight to mWallpaperDataList both reach
 * the grid. A long press stores selectedIndex and opens the edit dialog; clicks in the add or edit
 * dialog go through onClick to the camera, the gallery or a delete confirmation, and
 * MyWallpaperHelper does the capture, with its activity result forwarded here. Database
 * notifications add, replace or remove entries, and the "more" button pages through the member's
 * wallpapers on the server into the database.
 */
package com.melralia.goodlock.store;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.MyWallpaperListRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.FileUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MyWallpaperHelper;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperRandomHelper;
import com.melralia.goodlock.util.WallpaperUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LDWallpaperTab2Fragment extends LDWallpaperTabBaseFragment implements MyWallpaperHelper.OnResultListener {
    private static final String TAG = "LDWallpaperTab2Fragment";

    /**
     * Built in setAdapter; null until initView runs, which is why the callbacks check it before
     * use.
     */
    private WallapperAdapter wallpaperAdapter;
    /**
     * Kept so onActivityResult can pass camera and gallery results back to the helper that started
     * them.
     */
    private MyWallpaperHelper wallpaperHelper;
    /**
     * Kept so onRequestPermissionsResult can pass results to the helper that made the request.
     */
    private PermissionHelper permissionHelper;
    /**
     * The most recently inflated custom dialog; onClick and onEtcButtonClick dismiss it.
     */
    private DialogFragment dialogFragment;
    /**
     * Index into mWallpaperDataList of the wallpaper being edited, or -1 when the next camera or
     * gallery pick should create a new wallpaper.
     */
    private int selectedIndex = -1;

    @Override
    public BaseAdapter getAdapter() {
        return wallpaperAdapter;
    }

    @Override
    protected int getTabIndex() {
        // This tab's index; the same value is passed as "where_from" to the filter screen.
        return 1;
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initValue() {
        super.initValue();

        // Only entries of type "my_wallpaper" for the current member, together with their
        // random-wallpaper data.
        mWallpaperDataList = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector()
                .getItemsWithRandomWallpaper("my_wallpaper", getMemberId());
        // Uses the same comparator as addData, so later inserts keep the same order.
        Collections.sort(mWallpaperDataList, WallpaperUtils.getWallpaperComparator());
        // The "more" button loads the member's wallpapers from the server until they are loaded.
        mIsMore = AppDataMgr.getInstance().isLogin() && !AppDataMgr.getInstance().isLoadMyWallpaper();
    }

    @Override
    protected void initView() {
        super.initView();
        setAdapter();
        showAdAfterCheckListCount();
        showMoreSeeBtn();
    }

    @Override
    public boolean isShowButtonOfEmpty() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera and gallery results reach the helper first, whatever the request code.
        if (wallpaperHelper != null)
            wallpaperHelper.onActivityResult(requestCode, resultCode, data);

        // 1073 is the request code used by startMyWallpaperSelectFilterActivity; when that screen
        // ends with result 1023 and a "wallpaper" extra, the entry is taken out of the grid.
        if (requestCode == 1073 && resultCode == 1023) {
            if (data != null) {
                WallpaperDBData wallpaperData = (WallpaperDBData)data.getParcelableExtra("wallpaper");
                if (wallpaperAdapter != null) {
                    wallpaperAdapter.removeData(wallpaperData);
                    wallpaperAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onAddedAndUpdatedWallpaper(WallpaperDBData data) {

    }

    @Override
    protected void onAppliedWallpaper() {
        super.onAppliedWallpaper();
        // Reloaded so getView can move the check mark to the newly applied wallpaper or to the
        // random cell.
        mAppliedWallpaperType = AppDataMgr.getInstance().getAppliedWallpaperType();
        mAppliedWallpaperId = AppDataMgr.getInstance().getAppliedWallpaperId();
        if (wallpaperAdapter != null)
            wallpaperAdapter.notifyDataSetChanged();
    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, ArrayList<T> dataList) {
        super.onChanged(type, dataList);

        // Only the first element's type is checked to decide whether the whole list holds
        // wallpapers.
        if (dataList.iterator().hasNext()) {
            if (dataList.iterator().next() instanceof WallpaperDBData) {
                ArrayList<WallpaperDBData> wallpaperDataList = WallpaperUtils.changeToWallpaperDataList(dataList, "wallpaper");

                if (Utils.isEmpty(wallpaperDataList)) {
                    return;
                }
                // 데이터가 변경과 동시에 변경된 데이터 적용
                if (type == BaseDBConnector.NotifyType.Delete) {
                    // removeAll matches by WallpaperDBData equality; since the adapter holds this
                    // same list, a single notify refreshes the grid.
                    if (mWallpaperDataList.removeAll(wallpaperDataList)) {
                        wallpaperAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected <T extends BaseData> void onChangedProcess(BaseDBConnector.NotifyType type, ArrayList<T> dataList) {
        super.onChangedProcess(type, dataList);

        // Collects every change first so the grid is refreshed once, not once per item.
        boolean isChanged = false;
        for (T baseData : dataList) {
            if (baseData instanceof WallpaperDBData) {
                WallpaperDBData wallpaperData = (WallpaperDBData)baseData;
                // Entries of other wallpaper types are ignored; this tab shows only
                // "my_wallpaper".
                if ("my_wallpaper".equals(wallpaperData.getType())) {
                    if (type == BaseDBConnector.NotifyType.Add) {
                        if (wallpaperAdapter != null) {
                            // The new entry is sorted into place rather than appended at the end.
                            wallpaperAdapter.addData(wallpaperData, WallpaperUtils.getWallpaperComparator());
                            isChanged = true;
                        }
                    } else if (type == BaseDBConnector.NotifyType.Delete) {
                        if (wallpaperAdapter != null) {
                            wallpaperAdapter.removeData(wallpaperData);
                            isChanged = true;
                        }
                    }
                }
            }
        }

        if (isChanged) {
            if (wallpaperAdapter != null) {
                wallpaperAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onChangedProcess(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChangedProcess(type, data);

        if (data instanceof WallpaperDBData) {
            WallpaperDBData wallpaperData = (WallpaperDBData)data;
            if ("my_wallpaper".equals(wallpaperData.getType())) {
                if (type == BaseDBConnector.NotifyType.Add) {
                    if (wallpaperAdapter != null) {
                        wallpaperAdapter.addData(wallpaperData, WallpaperUtils.getWallpaperComparator());
                        wallpaperAdapter.notifyDataSetChanged();
                        // The ad and the "more" button depend on the list size, so they are
                        // checked again after an insert.
                        showAdAfterCheckListCount();
                        showMoreSeeBtn();
                    }
                } else if (type == BaseDBConnector.NotifyType.Update) {
                    if (wallpaperAdapter != null) {
                        // Replaced in place, so the updated wallpaper keeps its grid cell.
                        wallpaperAdapter.replaceData(wallpaperData);
                        wallpaperAdapter.notifyDataSetChanged();
                    }
                } else if (type == BaseDBConnector.NotifyType.Delete) {
                    if (wallpaperAdapter != null) {
                        wallpaperAdapter.removeData(wallpaperData);
                        wallpaperAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.delete_layout: // 지움
                Logger.d(TAG, "[Dialog] delete click~");

                // While random wallpaper is applied, an entry that isRandomWallpaper reports as in
                // use cannot be deleted; only a toast is shown.
                if ("random".equals(mAppliedWallpaperType)) {
                    if (isRandomWallpaper(selectedIndex)) {
                        ToastMsgUtils.showCustom(getActivity(), R.string.random_wallpaper_delete_try_msg);
                        return;
                    }
                }

                String[] contentsArr = {getString(R.string.music_play_delete_dialog_txt)};
                // Button index 1 is "delete"; onEtcButtonClick matches this tag and index.
                showDialog(contentsArr, new int[]{R.string.cancel_txt, R.string.delete_txt}, "delete_wallpaper_for_tab2");
                break;
            case R.id.dm_camera_layout: // 카메라
                Logger.d(TAG, "[Dialog] camera click~");

                // The dialog is closed before the permission check, so it is gone even when a
                // permission prompt follows.
                dialogFragment.dismiss();

                if (!PermissionUtil.isGrantedCamera(getActivity())) {
                    requestCameraPermission();
                    return;
                }

                openCamera();
                break;
            case R.id.dm_gallery_layout: // 갤러리
                Logger.d(TAG, "[Dialog] gallery click~");

                // The toast is only a hint; the gallery is opened whatever the lock state.
                if (Utils.isLockScreen(getActivity())) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.fist_release_lock);
                }

                checkStoragePermission();
                dialogFragment.dismiss();
                break;
            case R.id.empty_btn:
                // The empty-state button opens the same add dialog as the last grid cell.
                showWallpaperDialog("add_my_wallpaper");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onClickMoreSeeBtn() {
        // Requests pages of 100 starting at mPage; onResponse increments mPage, so the next press
        // asks for the following page.
        loadMyWallpapers(100, mPage);
    }

    @Override
    public void onCompleteInflateCustomDialog(View dialogView, DialogFragment dialogFragmentParam) {
        super.onCompleteInflateCustomDialog(dialogView, dialogFragmentParam);

        // Stored for the dismiss calls made later from the dialog's own button handlers.
        dialogFragment = dialogFragmentParam;

        // The tag given to showWallpaperDialog decides which controls are wired here.
        if ("add_my_wallpaper".equals(dialogFragmentParam.getTag())) {
            LinearLayout cameraLayout = (LinearLayout) dialogView.findViewById(R.id.dm_camera_layout);
            LinearLayout galleryLayout = (LinearLayout) dialogView.findViewById(R.id.dm_gallery_layout);
            cameraLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.VISIBLE);
            cameraLayout.setOnClickListener(this);
            galleryLayout.setOnClickListener(this);
        } else if ("edit_my_wallpaper".equals(dialogFragmentParam.getTag())) {
            LinearLayout deleteLayout = (LinearLayout) dialogView.findViewById(R.id.delete_layout);
            LinearLayout cameraLayout = (LinearLayout) dialogView.findViewById(R.id.dm_camera_layout);
            LinearLayout galleryLayout = (LinearLayout) dialogView.findViewById(R.id.dm_gallery_layout);
            ImageView deleteImg = (ImageView)dialogView.findViewById(R.id.delete_img);
            TextView deleteTxt = (TextView) dialogView.findViewById(R.id.delete_txt);
            deleteLayout.setOnClickListener(this);
            cameraLayout.setOnClickListener(this);
            galleryLayout.setOnClickListener(this);
            // The delete control is reset to its enabled look on each inflation before the
            // random-wallpaper check may grey it out.
            deleteImg.setImageResource(R.drawable.emo_photo_dele);
            deleteTxt.setTextColor(Utils.getColor(getActivity(), R.color.txt_base_color));


            // Only the look changes; onClick checks the same condition again and blocks the delete
            // there.
            if ("random".equals(mAppliedWallpaperType)) {
                if (isRandomWallpaper(selectedIndex)) {
                    deleteImg.setImageResource(R.drawable.emo_photo_dele_dis);
                    deleteTxt.setTextColor(Utils.getColor(getActivity(), R.color.txt_base_disable_color));
                    ToastMsgUtils.showCustom(getActivity(), R.string.random_wallpaper_delete_try_msg);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "[Life-cycle] onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "[Life-cycle] onCreateView()");

        mMainView = inflater.inflate(R.layout.fragment_lockscreen_decoration_tab1_tab2, container, false);
        // initValue must run before initView, because setAdapter wraps mWallpaperDataList, which
        // initValue fills.
        initValue();
        initView();
        initListener();
        return mMainView;
    }

    @Override
    public void onDeleted(String type, long wallpaperId) {
        super.onDeleted(type, wallpaperId);
        // 화면에 표시되는 데이터 정보 삭제
        if ("my_wallpaper".equals(type)) {
            // A blank entry with only id and type set is used for removal, so WallpaperDBData
            // equality must match on those fields.
            WallpaperDBData deletedWallpaperDBData = new WallpaperDBData();
            deletedWallpaperDBData.setWallpaperId(wallpaperId);
            deletedWallpaperDBData.setType(type);
            mWallpaperDataList.remove(deletedWallpaperDBData);
            // The adapter shares mWallpaperDataList, so removing from it and notifying updates the
            // grid.
            wallpaperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeletedWallpaper(WallpaperDBData wallpaperDBData) {

    }

    @Override
    public void onDeletedWallpaperList(ArrayList<WallpaperDBData> deletedDataList) {

    }

    @Override
    public void onEtcButtonClick(int which, DialogFragment dialogFragment) {
        super.onEtcButtonClick(which, dialogFragment);

        String tag = dialogFragment.getTag();
        // Confirmation raised from the delete control of the edit dialog.
        if ("delete_wallpaper_for_tab2".equals(tag)) { // 이미지 삭제
            // Index 1 is the second button, "delete"; "cancel" (0) leaves the entry and the edit
            // dialog open.
            if (which == 1) {
                if (selectedIndex != -1) {
                    WallpaperDBData wallpaperDBData = mWallpaperDataList.get(selectedIndex);
                    // The image file is removed only after the database row is deleted
                    // successfully.
                    boolean isOK = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItem(wallpaperDBData);
                    if (isOK) {
                        FileUtils.deleteFile(wallpaperDBData.getWallpaperImgPath());

                        // 랜덤 삭제
                        ArrayList<RandomWallpaperData> deletedDataList = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getDeletedItems(getMemberId());
                        DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().deleteItem(deletedDataList);
                        WallpaperRandomHelper.deleteRandomFiles(deletedDataList);
                    }
                }

                // Cleared so the next camera or gallery pick creates a new wallpaper.
                selectedIndex = -1;
                // Closes the edit dialog stored in the field, not the confirmation passed in as
                // the parameter.
                this.dialogFragment.dismiss();
            }

        } else if ("first_release_lockscreen".equals(tag)) {
            if (which == 0) {
                Utils.finishGoodLock(getActivity());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions: 0 is the random cell, 1..n are wallpapers at list index position - 1,
        // and n + 1 is the add cell; for 3 wallpapers the count is 5 and position 4 is the add
        // cell.
        if (wallpaperAdapter.isLast(position)) {
            Logger.d(TAG, "Go store!!!");
            // -1 makes the camera or gallery helper create a new wallpaper instead of replacing
            // one.
            selectedIndex = -1;
            showWallpaperDialog("add_my_wallpaper");
            return;
        }

        if (wallpaperAdapter.isFirstPosition(position)) {
            Logger.d(TAG, "First item!!!");
            // Which random screen opens depends on whether the member already has random-wallpaper
            // entries.
            ArrayList<RandomWallpaperData> randomWallpaperDataList = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItems(AppDataMgr.getInstance().getLoginMemberId());
            if (Utils.isEmpty(randomWallpaperDataList)) {
                ((LockScreenDecorationActivity)getActivity()).startWallpaperRandomEmptyActivity();
            } else {
                ((LockScreenDecorationActivity)getActivity()).startWallpaperRandomActivity();
            }
            return;
        }

        // Shifted by one because grid position 0 is the random cell.
        WallpaperDBData wallpaperData = (WallpaperDBData) parent.getItemAtPosition(position - 1);
        String filterType = AppDataMgr.getInstance().getRecentFilterType();
        // Uses the filter type chosen most recently as the starting filter.
        startMyWallpaperSelectFilterActivity(wallpaperData, filterType);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-pressing the random cell or the add cell opens the store instead of the edit
        // dialog.
        if (wallpaperAdapter.isFirstPosition(position) || wallpaperAdapter.isLast(position)) {
            Logger.d(TAG, "Go store!!!");
            ((LockScreenDecorationActivity)getActivity()).startStoreActivity(1);
            return true;
        }

        WallpaperDBData wallpaperData = (WallpaperDBData) parent.getItemAtPosition(position - 1);
        // The applied wallpaper cannot be edited; returning false leaves the long press
        // unconsumed.
        if (isAppliedItem(wallpaperData)) {
            ToastMsgUtils.showCustom(getActivity(), R.string.applied_img_info_txt);
            return false;
        }

        showWallpaperDialog("edit_my_wallpaper");
        // For example, a long press at position 2 selects list index 1.
        selectedIndex = position - 1;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only logs the code; the result is handled by the helper that made the request.
        Logger.d(TAG, "kht requestCode: " + requestCode);

        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public <T> void onResponse(int resultCode, T data) {
        super.onResponse(resultCode, data);

        if (data instanceof MyWallpaperListRequest) {
            MyWallpaperListRequest request = (MyWallpaperListRequest) data;
            if (request.getResultData() != null) {
                ArrayList<MyWallpaperListRequest.Wallpaper> myWallpaperList = request.getResultData().getWallpaperList();
                // "Y" keeps the "more" button available; any other value hides it on the next
                // showMoreSeeBtn.
                mIsMore = "Y".equals(request.getResultData().getMoreYn());
                // Server entries go into the database; the grid gets them through the add
                // notifications handled in onChangedProcess.
                boolean success = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addServerItemsForMyWallpaper(myWallpaperList);
                if (success) {
                    showMoreSeeBtn();
                    // Once set, initValue leaves mIsMore false when this fragment is created
                    // again.
                    AppDataMgr.getInstance().setLoadMyWallpaper(true);
                }
            } else {
                Logger.e(TAG, "Result data is null.");
            }

            mIsFirstLoad = true;
            // The page advances even when the result data is null.
            mPage++;
        }
    }

    @Override
    public void onResultFile(File destFile) {

    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.d(TAG, "[Life-cycle] onResume()");
    }

    @Override
    public void onShowPage() {
        Logger.d(TAG, "onShowPage() Tab2");
    }

    public void startMyWallpaperSelectFilterActivity(WallpaperDBData wallpaperDBData, String filterType) {
        Intent intent = new Intent(getActivity(), MyWallpaperSelectFilterActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a filter screen already on the stack instead of
        // stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wallpaper", wallpaperDBData);
        intent.putExtra("filter_type", filterType);
        intent.putExtra("where_from", 1);
        // 1073 is the code that onActivityResult matches to remove the returned wallpaper.
        startActivityForResult(intent, 1073);
    }

    class WallapperAdapter extends ArrayAdapter<WallpaperDBData> {
        private ArrayList<WallpaperDBData> dataList;
        private Context context;
        private int layoutResId;
        private LayoutInflater inflater;
        private int thumbHeight;

        public WallapperAdapter(Context context, int layoutResId, ArrayList<WallpaperDBData> list) {
            // ArrayAdapter keeps the list it is given, so the superclass and dataList refer to the
            // same list.
            super(context, layoutResId, list);

            this.context = context;
            this.layoutResId = layoutResId;
            dataList = list;
            initResources();
        }

        private void initResources() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Height in pixels used to request a thumbnail for each cell.
            thumbHeight = LDWallpaperTab2Fragment.this.getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_thumb_height);
        }

        // The first grid cell is the random wallpaper entry
        private boolean isFirstPosition(int position) {
            return position == 0;
        }

        public void addData(WallpaperDBData wallpaperData, Comparator comparator) {
            // Appended first and then sorted; with a null comparator the entry stays at the end.
            dataList.add(wallpaperData);

            if (comparator != null)
                Collections.sort(dataList, comparator);
        }

        // Wallpapers plus the leading random cell and the trailing add cell
        @Override
        public int getCount() {
            // An empty list gives no cells at all, not even the random and add cells; otherwise
            // two cells are added, e.g. 3 wallpapers give 5 cells.
            if (Utils.isEmpty(dataList))
                return 0;
            else
                return dataList.size() + 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(TAG, "getView() position: " + position);

            ViewHolder viewHolder = null;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResId, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.wallpaperLayout = (FrameLayout) convertView.findViewById(R.id.wallpaper_layout);
                viewHolder.firstRandomLayout = (LinearLayout) convertView.findViewById(R.id.first_random_layout);
                viewHolder.lastAddLayout = (FrameLayout) convertView.findViewById(R.id.last_add_layout);
                viewHolder.wallpaperImg = (ImageView) convertView.findViewById(R.id.wallpaper_img);
                viewHolder.selectedImg = (ImageView) convertView.findViewById(R.id.selected_img);
                viewHolder.randomCheckImg = (ImageView) convertView.findViewById(R.id.random_check_img);
                viewHolder.randomTxt = (TextView) convertView.findViewById(R.id.random_txt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every part is hidden first because recycled views keep the visibility they had in
            // their earlier position.
            viewHolder.wallpaperLayout.setVisibility(View.GONE);
            viewHolder.firstRandomLayout.setVisibility(View.GONE);
            viewHolder.lastAddLayout.setVisibility(View.GONE);
            viewHolder.selectedImg.setVisibility(View.GONE);
            viewHolder.randomCheckImg.setVisibility(View.GONE);

            // The add cell is checked before the random cell; with a non-empty list the count is
            // at least 3, so the two never coincide.
            if (isLast(position)) {
                viewHolder.lastAddLayout.setVisibility(View.VISIBLE);
            } else if (isFirstPosition(position)) {
                viewHolder.firstRandomLayout.setVisibility(View.VISIBLE);
                viewHolder.randomTxt.setText(R.string.wallpaper_random_txt);

                // The random cell is marked as selected when random wallpaper is the applied type.
                if ("random".equals(mAppliedWallpaperType))
                    viewHolder.selectedImg.setVisibility(View.VISIBLE);
                else
                    viewHolder.selectedImg.setVisibility(View.GONE);

            } else {
                viewHolder.wallpaperLayout.setVisibility(View.VISIBLE);
                viewHolder.selectedImg.setVisibility(View.GONE);
                // The previous image is cleared so a recycled cell does not show an old thumbnail
                // while Glide loads.
                viewHolder.wallpaperImg.setImageResource(0);
                // getItem reads the shared list, shifted by one for the random cell.
                WallpaperDBData wallpaperData = getItem(position - 1);
                Glide.with(context).load(wallpaperData.getWallpaperImgUri(thumbHeight)).into(viewHolder.wallpaperImg);

                if (isAppliedItem(wallpaperData)) {
                    viewHolder.selectedImg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectedImg.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        public boolean isLast(int position) {
            // Depends on getCount, so with an empty list this matches position -1.
            return position == getCount() - 1;
        }

        public void removeData(WallpaperDBData wallpaperData) {
            // Matches by WallpaperDBData equality; nothing happens when no entry matches.
            dataList.remove(wallpaperData);
        }

        public void replaceData(WallpaperDBData wallpaperData) {
            // Finds the entry equal to the updated one, then puts the new object in the same slot;
            // no change when it is not found.
            int position = dataList.indexOf(wallpaperData);
            if (position != -1) {
                dataList.remove(position);
                dataList.add(position, wallpaperData);
            }
        }

        public class ViewHolder {
            FrameLayout wallpaperLayout;
            LinearLayout firstRandomLayout;
            FrameLayout lastAddLayout;
            ImageView wallpaperImg;
            ImageView selectedImg;
            ImageView randomCheckImg;
            TextView randomTxt;
        }
    }

    private void openCamera() {
        // -1 starts a new wallpaper; otherwise the helper works on the selected existing entry.
        if (selectedIndex == -1)
            wallpaperHelper = new MyWallpaperHelper(this);
        else {
            // An index past the end of the list stops here without starting the camera.
            if (selectedIndex > mWallpaperDataList.size() - 1) {
                Logger.d(TAG, "Invalid index~");
                return;
            }
            WallpaperDBData wallpaperDBData = mWallpaperDataList.get(selectedIndex);
            wallpaperHelper = new MyWallpaperHelper(this, wallpaperDBData);
        }

        // This fragment gets the helper's add, delete and file results through OnResultListener.
        wallpaperHelper.setListener(this);
        wallpaperHelper.startCameraIntent();
    }

    private void openGallery() {
        // Same selection rule as openCamera: -1 creates a new wallpaper.
        if (selectedIndex == -1) {
            wallpaperHelper = new MyWallpaperHelper(this);
        } else {
            WallpaperDBData wallpaperDBData = mWallpaperDataList.get(selectedIndex);
            wallpaperHelper = new MyWallpaperHelper(this, wallpaperDBData);
        }

        wallpaperHelper.setListener(this);
        wallpaperHelper.takePhotoFromAlbum();
    }

    private void checkStoragePermission() {
        try {

            // Below Android 13 the gallery path needs WRITE_EXTERNAL_STORAGE; from Android 13 on
            // the gallery opens without this check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (PermissionUtil.isGrantedPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    openGallery();
                } else {
                    permissionHelper = new PermissionHelper(getActivity());
                    permissionHelper.setListener((requestCode, grantResult) -> onStoragePermissionResult(requestCode, grantResult));
                    // 1112 is the code onStoragePermissionResult accepts.
                    permissionHelper.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1112);
                }
            } else {
                openGallery();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStoragePermissionResult(int requestCode, int grantResult) {
        if (requestCode == 1112) {
            if (grantResult == PermissionHelper.STATE_ALLOW) {
                // After a granted prompt the selection is cleared, so this path always adds a new
                // wallpaper.
                selectedIndex = -1;
                openGallery();
            }
        }
    }

    private void loadMyWallpapers(int limitCount, int page) {
        NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();

        GoodLockApplication myApp = (GoodLockApplication) getActivity().getApplication();
        // The URL, carrying member id, page size and page number, is registered under the request
        // class's canonical name before the request is sent.
        GoodLockApplication.updateServerInfo(MyWallpaperListRequest.class.getCanonicalName(),
                0,
                serverConfig.MY_WALLPAPER_LIST_URL + "?memberSeq=" + mProfile.getMemberId() + "&limitCount=" + limitCount + "&page=" + page);

        MyWallpaperListRequest request = new MyWallpaperListRequest();
        // The returned sequence is kept in mRequestSequence.
        mRequestSequence = requestData(request);
    }
    private void requestCameraPermission() {
        permissionHelper = new PermissionHelper(getActivity());
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
            @Override
            public void onAllowed(int requestCode, int result) {
                // Once allowed, the camera starts with the selectedIndex still in place.
                if (result == PermissionHelper.STATE_ALLOW) {
                    openCamera();
                } else if (result == PermissionHelper.STATE_DISALLOW || result == PermissionHelper.STATE_DO_NOT_SHOW) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.permission_disallow_msg);
                }
            }
        });
        permissionHelper.requestPermissions(new String[]{"android.permission.CAMERA"}, 1104);
    }
    /**
     * The tag also tells onCompleteInflateCustomDialog which controls to wire; other tags get no
     * custom layout.
     */
    private void showWallpaperDialog(String tag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

        if ("add_my_wallpaper".equals(tag)) {
            builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_create);
        } else if ("edit_my_wallpaper".equals(tag)) {
            builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_edit);
        }

        builder.showDialog(getChildFragmentManager(), tag);
    }

    private void setAdapter() {
        wallpaperAdapter = new WallapperAdapter(getActivity(), R.layout.list_item_wallpaper, mWallpaperDataList);
        // mGridView is expected to exist by now, since this runs from initView.
        mGridView.setAdapter(wallpaperAdapter);
    }

    private void showAdAfterCheckListCount() {
        if (Utils.isEmpty(mWallpaperDataList))
            return;

        // The ad shows only when there are more than 14 wallpapers, e.g. 15; an empty list returns
        // early.
        if (mWallpaperDataList.size() > 14)
            showAd();
    }
}
