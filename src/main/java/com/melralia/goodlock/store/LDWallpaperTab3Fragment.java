/*
 * Shows the member's "video" wallpapers in a grid, followed by one extra cell that adds a new
 * wallpaper, and handles the dialogs, permissions and activity results behind those cells.
 * initValue loads and sorts mWallpaperDataList from the local database, and initView wraps that
 * same list in WallapperAdapter, so edits made through either reference show after a
 * notifyDataSetChanged. A long press records selectedIndex and opens a custom dialog;
 * onCompleteInflateCustomDialog wires its rows to onClick, and confirmation buttons come back
 * through onEtcButtonClick, which reads selectedIndex again. Database change callbacks and server
 * page responses keep the grid in step with stored data after it is first built.
 */
package com.melralia.goodlock.store;

import android.Manifest;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
import java.util.Iterator;

public class LDWallpaperTab3Fragment extends LDWallpaperTabBaseFragment
        implements MyWallpaperHelper.OnResultListener {
    private final static String TAG = LDWallpaperTab3Fragment.class.getSimpleName();

    /**
     * Created in setAdapter during initView; database callbacks that can arrive earlier check it
     * for null.
     */
    private WallapperAdapter adapter;
    /**
     * Last custom dialog inflated, captured in onCompleteInflateCustomDialog so onClick and
     * onEtcButtonClick can dismiss it after the user picks an action.
     */
    private DialogFragment dialogFragment;
    /**
     * Kept as a field so onActivityResult can forward the camera result to the helper that started
     * the capture.
     */
    private MyWallpaperHelper wallpaperHelper;
    /**
     * Replaced on every permission request, so onRequestPermissionsResult forwards results to
     * whichever request was made last.
     */
    private PermissionHelper permissionHelper;
    /**
     * Grid position of the long-pressed wallpaper, or -1 when none is selected; startCameraCapture
     * and the delete handlers read it on later taps.
     */
    private int selectedIndex = -1;

    @Override
    protected int getTabIndex() {
        // Position of this page among the decoration tabs, as reported to the base class.
        return 2;
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, so buttons it owns keep working; the switch below
        // only handles this tab's ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.empty_btn:
                pickFromGalleryWithPermission();
                break;
            case R.id.dm_camera_layout: // [Dialog] call camera.
                Logger.d(TAG, "[Dialog] camera click~");
                // The dialog closes before the permission check, so it is gone whether capture
                // starts now or later from the permission callback.
                dialogFragment.dismiss();

                // Without camera permission, requestCameraPermission asks for it and starts
                // capture from its callback once it is allowed.
                if (!PermissionUtil.isGrantedCamera(getActivity())) {
                    requestCameraPermission();
                    return;
                }

                startCameraCapture();
                break;
            case R.id.dm_gallery_layout: // [Dialog] call gallery.
                Logger.d(TAG, "[Dialog] gallery click~");
                ((LockScreenDecorationActivity) getActivity()).pickFromGallery();
                // The cast requires this fragment to be hosted by LockScreenDecorationActivity,
                // which runs the gallery pick; any other host throws ClassCastException.
                dialogFragment.dismiss();
                break;
            case R.id.delete_layout: // [Dialog] delete wallpaper
                Logger.d(TAG, "[Dialog] delete click~");

                // When the applied wallpaper type is random and the selected item belongs to the
                // random set, deletion is refused with a toast and no confirmation is shown.
                if ("random".equals(mAppliedWallpaperType)
                        && isRandomWallpaper(selectedIndex)) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.random_wallpaper_delete_try_msg);
                    return;
                }

                // Button order fixes the indexes: 0 is Cancel and 1 is Delete, which
                // onEtcButtonClick matches as index 1 under this tag.
                showDialog(new String[]{
                                getString(R.string.music_play_delete_dialog_txt)
                        },
                        new int[]{R.string.cancel_txt, R.string.delete_txt},
                        "delete_wallpaper_for_tab2");
                break;
            case R.id.delete_video_layout: // [Dialog] delete 'video'
                Logger.d(TAG, "[Dialog] delete_video_layout click~");
                // The video confirmation has a single Delete button; its handler in
                // onEtcButtonClick does not look at the button index.
                showDialog(new String[] {
                                getString(R.string.music_play_delete_dialog_txt),
                                getString(R.string.wallpaper_video_delete_2_msg)
                        },
                        new int[]{R.string.delete_txt},
                        "delete_video");
                break;
            default:
                break;
        }
    }

    //--------------------------------
    // START: Event action
    //--------------------------------
    @Override
    public void onResultFile(File file) {
    }
    //--------------------------------
    // END: Event action
    //--------------------------------


    //--------------------------------
    // START: Etc...
    //--------------------------------
    @Override
    protected void onAppliedWallpaper() {
        // The cached applied type and id are refreshed before redrawing, because getView's applied
        // mark and the random-delete checks read these fields.
        super.onAppliedWallpaper();

        mAppliedWallpaperType = AppDataMgr.getInstance().getAppliedWallpaperType();
        mAppliedWallpaperId = AppDataMgr.getInstance().getAppliedWallpaperId();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onClickMoreSeeBtn() {
        // Each "see more" press asks for the next page of 100 items; mPage is advanced in
        // onResponse once the reply arrives.
        requestMyWallpapers(100, mPage);
    }

    private void requestMyWallpapers(int limitCount, int page) {
        NetworkConstants.ServerConfig serverConfig = new NetworkConstants.ServerConfig();
        GoodLockApplication application = (GoodLockApplication) getActivity().getApplication();

        // The list URL is registered under the request class name before requestData sends it; for
        // example, limitCount 100 and page 2 give "?memberSeq=<id>&limitCount=100&page=2".
        GoodLockApplication.updateServerInfo(
                MyWallpaperListRequest.class.getCanonicalName(), 0,
                serverConfig.MY_WALLPAPER_LIST_URL
                        + "?memberSeq=" + mProfile.getMemberId()
                        + "&limitCount=" + limitCount
                        + "&page=" + page);

        // The returned sequence is stored so responses can be matched to this request.
        mRequestSequence = requestData(new MyWallpaperListRequest());
    }

    private void requestCameraPermission() {
        // A fresh helper is created per request, so its listener replaces any earlier one that
        // onRequestPermissionsResult would have reached.
        permissionHelper = new PermissionHelper(getActivity());
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
            @Override
            public void onAllowed(int requestCode, int result) {
                // Only STATE_ALLOW starts the capture; both denial states show a toast, and any
                // other state is ignored.
                if (result == PermissionHelper.STATE_ALLOW) {
                    startCameraCapture();
                } else if (result == PermissionHelper.STATE_DISALLOW || result == PermissionHelper.STATE_DO_NOT_SHOW) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.permission_disallow_msg);
                }
            }
        });

        // Request code 1104 identifies the camera request.
        permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA},
                1104);
    }

    private void pickFromGalleryWithPermission() {
        // From API 33 the gallery is opened at once, without going through the storage permission
        // request below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 33
            PermissionUtil.isGrantedPermission(getActivity(), Manifest.permission.READ_MEDIA_VIDEO);

            ((LockScreenDecorationActivity) getActivity()).pickFromGallery();
            return;
        }

        // Below API 33, granted storage access opens the gallery right away; otherwise
        // WRITE_EXTERNAL_STORAGE is requested under code 1112 and the gallery opens from the
        // callback.
        if (PermissionUtil.isGrantedStorage(getActivity())) {
            ((LockScreenDecorationActivity) getActivity()).pickFromGallery();
            return;
        }

        permissionHelper = new PermissionHelper(getActivity());
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
            @Override
            public void onAllowed(int requestCode, int result) {
                onStoragePermissionResult(requestCode, result);
            }
        });

        permissionHelper.requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1112);
    }

    private void onStoragePermissionResult(int requestCode, int result) {
        // Only a result of 1 for request 1112 opens the gallery; selectedIndex is cleared first so
        // a later camera capture does not attach to a previously pressed item.
        if (requestCode == 1112
                && result == 1) {
            selectedIndex = -1;
            ((LockScreenDecorationActivity) getActivity()).pickFromGallery();
        }
    }

    private void startCameraCapture() {
        // With no selection the helper starts a new wallpaper; otherwise it is given the selected
        // entry. For a list of 3 items, index 3 (the add cell) fails the check 3 > 2 and capture
        // is skipped.
        if (selectedIndex == -1) {
            wallpaperHelper = new MyWallpaperHelper(LDWallpaperTab3Fragment.this);
        } else {
            if (selectedIndex > mWallpaperDataList.size()-1) {
                Logger.d(TAG, "Invalid index~");
                return;
            }

            WallpaperDBData wallpaperDBData = mWallpaperDataList.get(selectedIndex);
            wallpaperHelper = new MyWallpaperHelper(LDWallpaperTab3Fragment.this, wallpaperDBData);
        }

        // The camera result comes back to this fragment's OnResultListener methods.
        wallpaperHelper.setListener(LDWallpaperTab3Fragment.this);
        wallpaperHelper.startCameraIntent();
    }

    private void showWallpaperDialog(String tag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        // The tag chooses the custom layout and also identifies the dialog later in
        // onCompleteInflateCustomDialog and onEtcButtonClick; an unknown tag sets no custom
        // content.
        if ("add_video".equals(tag)) {
            builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_create);
        } else if ("edit_my_wallpaper".equals(tag)) {
            builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_edit);
        } else if ("edit_video".equals(tag)) {
            builder.setCustomContentId(R.layout.fragment_dialog_video_edit);
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        builder.showDialog(fragmentManager, tag);
    }

    private void setAdapter() {
        // The adapter receives mWallpaperDataList itself rather than a copy, so removals made on
        // that list elsewhere in this class show in the grid.
        adapter = new WallapperAdapter(getActivity(),
                R.layout.list_item_wallpaper,
                mWallpaperDataList);
        mGridView.setAdapter(adapter);
    }

    private void showAdAfterCheckListCount() {
        // The ad appears only above 14 items: 15 wallpapers show it, 14 do not.
        if (!Utils.isEmpty(mWallpaperDataList)
                && mWallpaperDataList.size() > 14) {
            showAd();
        }
    }
    //--------------------------------
    // END: Etc...
    //--------------------------------


    //--------------------------------
    // START: Implements
    //--------------------------------
    @Override
    public void onAddedAndUpdatedWallpaper(WallpaperDBData wallpaperData) {
    }

    @Override
    public void onDeletedWallpaper(WallpaperDBData deletedWallpaperData) {
    }

    @Override
    public void onDeletedWallpaperList(ArrayList<WallpaperDBData> deletedList) {
    }

    @Override
    public void onEtcButtonClick(int index, DialogFragment dialogFragment) {
        // Each confirmation dialog is told apart by its tag, the same string passed to showDialog.
        super.onEtcButtonClick(index, dialogFragment);

        String tag = dialogFragment.getTag();

        if ("delete_wallpaper_for_tab2".equals(tag)) {
            // Index 1 is the Delete button, matching the button order given in onClick.
            if (index == 1) { // Delete
                if (selectedIndex != -1) {
                    WallpaperDBData wallpaperDBData = mWallpaperDataList.get(selectedIndex);
                    // The image file is removed only after the database row is deleted; then the
                    // random-wallpaper rows returned by getDeletedItems for this member are
                    // deleted along with their files.
                    boolean isSuccess = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItem(wallpaperDBData);
                    if (isSuccess) {
                        FileUtils.deleteFile(wallpaperDBData.getWallpaperImgPath());

                        ArrayList<RandomWallpaperData> randomWallpaperDatas = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getDeletedItems(getMemberId());
                        DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().deleteItem(randomWallpaperDatas);

                        WallpaperRandomHelper.deleteRandomFiles(randomWallpaperDatas);
                    }
                }

                // The selection is cleared whether or not the delete succeeded, and the field's
                // dialog (the edit dialog) is dismissed, not the confirmation passed in.
                selectedIndex = -1;
                this.dialogFragment.dismiss();
            }
        } else if ("first_release_lockscreen".equals(tag)) {
            // Button 0 of this dialog finishes the app.
            if (index == 0) {
                Utils.finishGoodLock(getActivity());
            }
        } else if ("delete_video".equals(tag)) { //  Delete video
            // Only the database row is deleted here; no file is removed in this branch.
            if (selectedIndex != -1) {
                WallpaperDBData wallpaperDBData = mWallpaperDataList.get(selectedIndex);
                boolean isSuccess = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItem(wallpaperDBData);
                if (isSuccess) {
                    Logger.d(TAG, "Success delete video~");
                }
            }

            this.dialogFragment.dismiss();
        }
    }

    @Override
    public void onCompleteInflateCustomDialog(View customDialogLayout,
                                              DialogFragment dialogFragment) {
        super.onCompleteInflateCustomDialog(customDialogLayout, dialogFragment);
        // Kept so the click handlers can dismiss this dialog after acting on it.
        this.dialogFragment = dialogFragment;

        // For a new wallpaper both the camera and gallery rows are made visible and routed to
        // onClick.
        if ("add_video".equals(dialogFragment.getTag())) {
            LinearLayout cameraLayout = (LinearLayout) customDialogLayout
                    .findViewById(R.id.dm_camera_layout);
            LinearLayout galleryLayout = (LinearLayout) customDialogLayout
                    .findViewById(R.id.dm_gallery_layout);
            cameraLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.VISIBLE);

            cameraLayout.setOnClickListener(this);
            galleryLayout.setOnClickListener(this);
        } else if ("edit_my_wallpaper".equals(dialogFragment.getTag())) {
            LinearLayout deleteLayout = (LinearLayout) customDialogLayout
                    .findViewById(R.id.delete_layout);
            LinearLayout cameraLayout = (LinearLayout) customDialogLayout
                    .findViewById(R.id.dm_camera_layout);
            LinearLayout galleryLayout = (LinearLayout) customDialogLayout
                    .findViewById(R.id.dm_gallery_layout);

            ImageView deleteImg = (ImageView) customDialogLayout.findViewById(R.id.delete_img);
            TextView deleteTxt = (TextView) customDialogLayout.findViewById(R.id.delete_txt);

            deleteLayout.setOnClickListener(this);
            cameraLayout.setOnClickListener(this);
            galleryLayout.setOnClickListener(this);

            // The delete row is reset to its enabled look first, then greyed out below only when
            // the random check matches; its click still reaches onClick, which repeats the check.
            deleteImg.setImageResource(R.drawable.emo_photo_dele);
            deleteTxt.setTextColor(Utils.getColor(getActivity(), R.color.txt_base_color));

            if ("random".equals(mAppliedWallpaperType)
                    && isRandomWallpaper(selectedIndex)) {
                deleteImg.setImageResource(R.drawable.emo_photo_dele_dis);
                deleteTxt.setTextColor(Utils.getColor(getActivity(), R.color.txt_base_disable_color));
                ToastMsgUtils.showCustom(getActivity(), R.string.random_wallpaper_delete_try_msg);
            }
        } else if ("edit_video".equals(dialogFragment.getTag())) {
            // The video edit dialog wires only its delete row.
            LinearLayout deleteVideoLayout = (LinearLayout) customDialogLayout
                    .findViewById(R.id.delete_video_layout);
            deleteVideoLayout.setOnClickListener(this);
        }
    }
    //--------------------------------
    // END: Implements
    //--------------------------------


    //--------------------------------
    // START: Override
    //--------------------------------
    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initValue() {
        super.initValue();

        // The list is loaded for the current member, then sorted with the same comparator addData
        // uses, so items inserted later keep the same order.
        mWallpaperDataList = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector()
                .getItemsWithRandomWallpaper("video", getMemberId());
        Collections.sort(mWallpaperDataList, WallpaperUtils.getWallpaperComparator());
    }

    @Override
    protected void initView() {
        super.initView();

        // The adapter must exist before the ad check and the more button run, since both follow
        // the list built here.
        setAdapter();
        showAdAfterCheckListCount();
        showMoreSeeBtn();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "[Life-cycle] onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "[Life-cycle] onCreateView()");

        mMainView = inflater.inflate(R.layout.fragment_lockscreen_decoration_tab1_tab3, container,
                false);

        // initValue runs before initView because setAdapter needs the loaded list.
        initValue();
        initView();
        initListener();

        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "[Life-cycle] onResume()");
    }

    @Override
    public void onDeleted(String resourceCategory, long resourceServerId) {
    	super.onDeleted(resourceCategory, resourceServerId);
        
        // Only "my_wallpaper" deletions apply; the probe carries just id and type, so removal
        // depends on WallpaperDBData.equals matching on them, otherwise nothing is removed.
        if ("my_wallpaper".equals(resourceCategory)) {
            WallpaperDBData tempData = new WallpaperDBData();
            tempData.setWallpaperId(resourceServerId);
            tempData.setType(resourceCategory);
            mWallpaperDataList.remove(tempData);
            
            // This dereference assumes the view, and with it the adapter, has been built.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The trailing add cell opens the gallery instead of a wallpaper.
        if (adapter.isLast(position)) {
            pickFromGalleryWithPermission();
            return;
        }

        // The chosen wallpaper opens in the filter screen with the most recently used filter type.
        WallpaperDBData wallpaperDBData = (WallpaperDBData) parent.getItemAtPosition(position);
        String filterType = AppDataMgr.getInstance().getRecentFilterType();

        startMyWallpaperSelectFilterActivity(wallpaperDBData, filterType);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The last cell is the "add" button and has no wallpaper behind it.
        if (adapter != null && adapter.isLast(position)) {
            return false;
        }

        WallpaperDBData wallpaperDBData = (WallpaperDBData) parent.getItemAtPosition(position);
        // The applied wallpaper cannot be edited; a toast explains this and the long press is not
        // consumed.
        if (isAppliedItem(wallpaperDBData)) {
            ToastMsgUtils.showCustom(getActivity(), R.string.applied_img_info_txt);
            return false;
        }

        showWallpaperDialog("edit_video");
        // The position is recorded for the dialog's handlers, which run on later taps.
        this.selectedIndex = position;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "dev requestCode: " + requestCode);

        // Results reach the helper from the most recent request, which calls its own listener.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean isShowButtonOfEmpty() {
        // The empty state shows a button, handled as empty_btn in onClick.
        return true;
    }

    public void startMyWallpaperSelectFilterActivity(WallpaperDBData wallpaperDBData,
                                                     String filterType) {
        Intent intent = new Intent(getActivity(), MyWallpaperSelectFilterActivity.class);
        // The extras carry the wallpaper, the filter type and a source marker of 1; request code
        // 1073 is matched in onActivityResult.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wallpaper", wallpaperDBData);
        intent.putExtra("filter_type", filterType);
        intent.putExtra("where_from", 1);
        safeStartActivityForResult(LDWallpaperTab3Fragment.this, intent,
                1073);
    }

    public static void safeStartActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is ignored rather than started.
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the camera helper first, which decides on its own whether the code
        // is its own.
        if (wallpaperHelper != null) {
            wallpaperHelper.onActivityResult(requestCode, resultCode, data);
        }

        // When the filter screen returns result code 1023, the wallpaper extra it carries is
        // removed from the grid, with matching done by equals.
        if (1073 == requestCode
                && 1023 == resultCode) {
            if (data == null)
                return;

            WallpaperDBData wallpaperDBData = data.getParcelableExtra("wallpaper");

            if (adapter != null) {
                adapter.removeData(wallpaperDBData);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onShowPage() {
        Logger.d(TAG, "onShowPage() Tab2");

    }
    //--------------------------------
    // END: Override
    //--------------------------------


    //--------------------------------
    // START: Adapter
    //--------------------------------
    class WallapperAdapter extends ArrayAdapter<WallpaperDBData> {
        private Context context;
        private int layoutResId;
        private LayoutInflater inflater;
        /**
         * Same list instance the fragment holds as mWallpaperDataList.
         */
        private ArrayList<WallpaperDBData> dataList;
        /**
         * Height in pixels passed to getWallpaperImgUri to size thumbnails.
         */
        private int thumbHeight;

        public WallapperAdapter(Context context, int resource, ArrayList<WallpaperDBData> objects) {
            super(context, resource, objects);
            this.context = context;
            this.layoutResId = resource;
            this.dataList = objects;

            initialize();
        }

        private void initialize() {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Resources come from the enclosing fragment, since this inner class reaches its
            // methods.
            thumbHeight = getResources()
                    .getDimensionPixelSize(R.dimen.wallpaper_grid_thumb_height);
        }

        /**
         * Appends, then re-sorts the whole list; with a null comparator the item stays at the end.
         * Callers must call notifyDataSetChanged themselves.
         */
        public void addData(WallpaperDBData wallpaperData, Comparator comparator) {
            dataList.add(wallpaperData);
            if (comparator != null) {
                Collections.sort(dataList, comparator);
            }
        }

        @Override
        public int getCount() {
            // An empty list reports 0 so the empty state shows instead of a lone add cell;
            // otherwise one extra slot holds it, e.g. 3 items give 4 and position 3 is the add
            // cell.
            if (Utils.isEmpty(dataList)) {
                return 0;
            }

            return dataList.size() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(TAG, "getView() position: " + position);

            ViewHolder holder;

            // New cells cache their child views in a ViewHolder tag; recycled cells reuse it.
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(layoutResId, parent, false);

                holder = new ViewHolder();

                holder.wallpaperLayout = (FrameLayout) convertView.findViewById(R.id.wallpaper_layout);
                holder.firstRandomLayout = (LinearLayout) convertView.findViewById(R.id.first_random_layout);
                holder.lastAddLayout = (FrameLayout) convertView.findViewById(R.id.last_add_layout);
                holder.wallpaperImg = (ImageView) convertView.findViewById(R.id.wallpaper_img);
                holder.selectedImg = (ImageView) convertView.findViewById(R.id.selected_img);
                holder.randomCheckImg = (ImageView) convertView.findViewById(R.id.random_check_img);
                holder.randomTxt = (TextView) convertView.findViewById(R.id.random_txt);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every part is hidden first because a recycled cell still holds the state of the
            // position it last showed.
            holder.wallpaperLayout.setVisibility(View.GONE);
            holder.firstRandomLayout.setVisibility(View.GONE);
            holder.lastAddLayout.setVisibility(View.GONE);
            holder.selectedImg.setVisibility(View.GONE);
            holder.randomCheckImg.setVisibility(View.GONE);

            if (isLast(position)) {
                holder.lastAddLayout.setVisibility(View.VISIBLE);
            } else {
                holder.wallpaperLayout.setVisibility(View.VISIBLE);
                holder.selectedImg.setVisibility(View.GONE);

                // The old image is cleared so a recycled cell does not show the previous thumbnail
                // while Glide loads the new one.
                holder.wallpaperImg.setImageResource(0);

                WallpaperDBData wallpaperDBData = getItem(position);
                Glide.with(context)
                        .load(wallpaperDBData.getWallpaperImgUri(thumbHeight))
                        .into(holder.wallpaperImg);
                // The check mark appears only on the wallpaper currently applied.
                holder.selectedImg.setVisibility(isAppliedItem(wallpaperDBData) ? View.VISIBLE : View.GONE);
            }

            return convertView;
        }

        public boolean isLast(int position) {
            // With an empty list the count is 0, so this compares against -1 and no position
            // matches.
            return position == getCount() - 1;
        }

        public void removeData(WallpaperDBData wallpaperData) {
            // Removal uses WallpaperDBData.equals; an entry that matches none is ignored.
            dataList.remove(wallpaperData);
        }

        public void replaceData(WallpaperDBData wallpaperData) {
            // Replaces the entry in place so its position in the sorted list is kept; an absent
            // entry is ignored.
            int index = dataList.indexOf(wallpaperData);
            if (index != -1) {
                dataList.remove(index);
                dataList.add(index, wallpaperData);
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
    //--------------------------------
    // END: Adapter
    //--------------------------------


    //--------------------------------
    // START: Response of request
    //--------------------------------
    @Override
    public <T> void onResponse(int sequence, T result) {
        // Only the my-wallpaper list response is handled; its wallpapers are stored in the
        // database.
        super.onResponse(sequence, result);

        if (result instanceof MyWallpaperListRequest) {
            MyWallpaperListRequest request = ((MyWallpaperListRequest) result);
            if (request.getResultData() != null) {
                ArrayList<MyWallpaperListRequest.Wallpaper> wallpapers =
                        request.getResultData().getWallpaperList();
                request.getResultData().getMoreYn();
                boolean isInsert = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addServerItemsForMyWallpaper(wallpapers);
                // The more button and the loaded flag are updated only when the insert reports
                // success.
                if (isInsert) {
                    showMoreSeeBtn();
                    AppDataMgr.getInstance().setLoadMyWallpaper(true);
                }
            } else {
                Logger.e(TAG, "Result data is null.");
            }

            // The page counter moves forward even when the result data is null.
            mIsFirstLoad = true;
            mPage++;
        }
    }
    //--------------------------------
    // END: Response of request
    //--------------------------------

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, ArrayList<T> list) {
        super.onChanged(notifyType, list);

        // Only the first item decides whether the list holds wallpapers.
        Iterator<T> iterator = list.iterator();
        // A list is treated as wallpapers only when its first item is one; the converted list
        // holds the video entries.
        if (iterator.hasNext() && iterator.next() instanceof WallpaperDBData) {
            ArrayList<WallpaperDBData> wallpapers =
                    WallpaperUtils.changeToWallpaperDataList(list, "video");
            if (Utils.isEmpty(wallpapers)) {
                return;
            }

            // Only deletions matter here; since the adapter shares mWallpaperDataList, removing
            // from it updates the grid, and the redraw happens only if something was removed.
            if (notifyType == BaseDBConnector.NotifyType.Delete
                    && mWallpaperDataList.removeAll(wallpapers)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onChangedProcess(BaseDBConnector.NotifyType notifyType, BaseData object) {
        super.onChangedProcess(notifyType, object);

        // Only video wallpapers are applied; with no adapter yet, the change is skipped, and the
        // list built later by initValue reflects the database.
        if (object instanceof WallpaperDBData) {
            WallpaperDBData wallpaperData = (WallpaperDBData) object;
            if ("video".equals(wallpaperData.getType())) {
                if (notifyType == BaseDBConnector.NotifyType.Add) {
                    if (adapter != null) {
                        // An added item is inserted in sorted order, then the ad and the more
                        // button are checked again for the new count.
                        adapter.addData(wallpaperData, WallpaperUtils.getWallpaperComparator());
                        adapter.notifyDataSetChanged();

                        showAdAfterCheckListCount();
                        showMoreSeeBtn();
                    }
                } else if (notifyType == BaseDBConnector.NotifyType.Update) {
                    if (adapter != null) {
                        // Updates keep the item's place in the grid rather than re-sorting.
                        adapter.replaceData(wallpaperData);
                        adapter.notifyDataSetChanged();
                    }
                } else if (notifyType == BaseDBConnector.NotifyType.Delete) {
                    if (adapter != null) {
                        adapter.removeData(wallpaperData);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected<T extends BaseData> void onChangedProcess(BaseDBConnector.NotifyType notifyType, ArrayList<T> list) {
        super.onChangedProcess(notifyType, list);

        // Batch changes are applied to the list one by one and redrawn once at the end, only if at
        // least one item changed.
        boolean isAdapterChange = false;
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof WallpaperDBData) {
                WallpaperDBData wallpaperData = (WallpaperDBData) object;
                if ("video".equals(wallpaperData.getType())) {
                    if (notifyType == BaseDBConnector.NotifyType.Add) {
                        if (adapter == null) {
                            continue;
                        }

                        adapter.addData(wallpaperData, WallpaperUtils.getWallpaperComparator());
                    } else if (notifyType == BaseDBConnector.NotifyType.Delete) {
                        if (adapter == null) {
                            continue;
                        }

                        adapter.removeData(wallpaperData);
                    } else {
                        continue;
                    }

                    isAdapterChange = true;
                }
            }
        } // :~While iterator

        if (isAdapterChange && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
