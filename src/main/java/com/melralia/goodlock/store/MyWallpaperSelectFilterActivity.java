/*
 * Lets the user pick a colour filter to lay over a wallpaper, then either hands the choice back to
 * the caller or moves on to a confirm or apply screen. onCreate runs initValue, which reads the
 * intent extras and the filter list, then initView, which binds views, configures them per screen
 * type, selects the starting filter, starts the Glide load and builds the horizontal filter list,
 * then initListener. The filter list adapter and selectFilter share selectedPosition, so a tap
 * moves the focus ring and swaps the overlay. Editing opens a camera/gallery dialog backed by
 * MyWallpaperHelper, whose onAddedAndUpdatedWallpaper callback swaps in the new wallpaper and
 * reloads it.
 */
package com.melralia.goodlock.store;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.R;
import com.melralia.goodlock.VideoPlayActivity;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.FilterInfo;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MyWallpaperHelper;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * <pre>
 * 제 목 : 내 배경화면 필터 선택 화면
 * </pre>
 */
public class MyWallpaperSelectFilterActivity extends BaseDialogActivity implements View.OnClickListener, MyWallpaperHelper.OnResultListener {

    private static final String TAG = "MyWallpaperSelectFilterActivity";
    /**
     * When the screen_type extra is missing, screenType becomes null and initView and the next
     * button treat it like Normal, because both only compare against the two Filter* values.
     */
    enum FilterScreenType { Normal, FilterFromRandomImage, FilterFromWallpaperSelect, FilterFromVideoSelect}

    private FilterScreenType screenType = FilterScreenType.Normal;
    private TextView titleText;

    private WallpaperDBData wallpaper;
    /**
     * Only read in the FilterFromWallpaperSelect branch of initView, where true locks the
     * apply-all checkbox.
     */
    private boolean disableSameFilter = false; // 필터 동일하게 적용할 경우 '모든 필터 동일하게 적용' 비활성
    /**
     * selectedFilter and selectedPosition are always set together by selectFilter;
     * selectedPosition decides which list item shows the focus ring.
     */
    private FilterInfo selectedFilter;
    private int selectedPosition;
    private ArrayList<FilterInfo> filterInfos; // 사용가능한 필터 목록 저장
    private String filterType; // 선택된 필터 타입
    /**
     * Starting index only, used for the first selection and the initial scroll; later taps update
     * selectedPosition instead.
     */
    private int selectedIndex; // 선택한 필터 견본 위치

    /**
     * Integer division runs before the multiply, so a 300 px dimension gives 100 * 2 = 200, and
     * 301 px also gives 200.
     */
    private int thumbHeight;  // 썸네일 기준 높이

    /**
     * Package-visible because GlideLoadListener shows this overlay once the wallpaper has loaded.
     */
    ImageView filterImage;
    private ImageView wallpaperImage;
    private FrameLayout failLayout;
    private ProgressBar progressBar;

    private ImageButton deleteButton;
    private ImageButton videoPlayButton;
    private ImageButton editButton;

    private LinearLayoutManager filterLayoutManager;
    private RecyclerView filterRecyclerView;
    private RecyclerAdapter filterAdapter;
    private Button nextButton;

    private LinearLayout applyAllFilterLayout;    // 모든 필터 동일하게 적용 layout
    private CheckBox applyAllFilterCheck;         // '모든 필터 동일하게 적용'버튼

    private MyWallpaperHelper wallpaperHelper;
    /**
     * Set by onCompleteInflateCustomDialog and dismissed when the camera or gallery row is tapped.
     */
    private DialogFragment dialogFragment;
    private PermissionHelper permissionHelper;

    /**
     * A fresh helper is built on every call; onActivityResult forwards results to whichever helper
     * was created last.
     */
    private void startCamera() {
        wallpaperHelper = new MyWallpaperHelper(this, wallpaper);
        wallpaperHelper.setListener(this);
        wallpaperHelper.startCameraIntent();
    }

    @Override
    public void onResultFile(File file) {
    }


    @Override
    public void onDeletedWallpaperList(ArrayList<WallpaperDBData> wallpapers) {
    }


    @Override
    public void onDeletedWallpaper(WallpaperDBData wallpaper) {
    }


    /**
     * Package-visible and final so RetryClickListener can call it again with the same path, view
     * and fail layout. The spinner shown here is hidden by GlideLoadListener on both success and
     * failure.
     */
    final void loadWallpaper(String wallpaperPath, ImageView targetImageView, FrameLayout failLayout) {

        // 로드 실패 시 재시도 가능하도록 리스너 등록
        setProgressVisible(true);

        Glide.with(this).load(wallpaperPath).listener(new GlideLoadListener(this, failLayout, wallpaperPath, targetImageView)).into(targetImageView);
    }

    private void setupFilterList() {

        filterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        filterAdapter = new RecyclerAdapter(this, filterInfos);
        filterRecyclerView.setLayoutManager(filterLayoutManager);
        filterRecyclerView.setAdapter(filterAdapter);


        filterRecyclerView.scrollToPosition(selectedIndex);

        // The first element of getDisplayInfo is used as the display width.
        int displayWith = Utils.getDisplayInfo(this)[0];
        int thumbWidth = getResources().getDimensionPixelSize(R.dimen.filter_select_item_width);
        int offset = ((displayWith - thumbWidth) / 2);

        // The offset puts the selected item in the middle of the screen: with a width of 1080 and
        // a 200 px item, (1080 - 200) / 2 = 440 px from the start edge.
        filterLayoutManager.scrollToPositionWithOffset(selectedIndex, offset);
    }

    /**
     * Holds the same list reference as filterInfos, so positions here match the indices
     * selectFilter reads.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        Context context;
        private ArrayList<FilterInfo> filters;

        public class ViewHolder extends RecyclerView.ViewHolder {
            CircleImageView thumbImage;
            ImageView focusImage;

            public ViewHolder(View view) {
                super(view);
                thumbImage = (CircleImageView) view.findViewById(R.id.filter_thumb_img);
                focusImage = (ImageView) view.findViewById(R.id.focus_img);
            }
        }

        public RecyclerAdapter(Context context, ArrayList<FilterInfo> filters) {
            this.context = context;
            this.filters = filters;
        }

        @Override
        public int getItemCount() {
            // Reports 0 items whenever Utils.isEmpty says the list is empty, so the list renders
            // nothing.
            if(!Utils.isEmpty(filters)) {
                return filters.size();
            }

            return 0;
        }

        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_filter_item, parent, false);
            return new RecyclerAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerAdapter.ViewHolder holder, final int position) {
            Logger.d(TAG, "dbg onBindViewHolder() position: " + position);
            // Holders are recycled, so every branch sets the padding explicitly. The first item
            // gets 50 dp on its left and the last gets 50 dp on its right; with a single item only
            // the first branch applies.
            if(position == 0) {
                holder.itemView.setPadding(Utils.getDipValue(getBaseContext(), 50), 0, 0, 0);
            } else if (position == getItemCount() - 1) {
                holder.itemView.setPadding(0, 0, Utils.getDipValue(getBaseContext(), 50), 0);
            } else {
                holder.itemView.setPadding(0,0,0,0);
            }
            holder.thumbImage.setImageResource(filters.get(position).getThumbResId());
            holder.focusImage.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            // Rebinding every item after selectFilter moves the focus ring from the old position
            // to the tapped one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectFilter(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void initPlaceholder() {
    }

    /**
     * position must index filterInfos. The overlay is set as a background resource, so it shows
     * whenever filterImage is visible.
     */
    private void selectFilter(int position) {
        FilterInfo item = filterInfos.get(position);
        selectedFilter = item;
        filterImage.setBackgroundResource(selectedFilter.getFilterResId());
        selectedPosition = position;
    }

    /**
     * The helper's resultCode 1 starts the camera, and 2 or 3 show the disallowed-permission
     * toast; any other value does nothing. onRequestPermissionsResult forwards the system answer
     * to this helper.
     */
    private void requestCameraPermission() {

        permissionHelper = new PermissionHelper(this);
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
            @Override
            public void onAllowed(int requestCode, int resultCode) {
                switch (resultCode) {
                    case 1:
                        startCamera();
                        break;

                    case 2:
                    case 3:
                        ToastMsgUtils.showCustom(getBaseContext() , R.string.permission_disallow_msg);
                        break;
                }
            }
        });
        permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1104);
    }

    final void setProgressVisible(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs selectedFilter to be set, which initView guarantees through selectFilter.
     */
    private void openVideoPlayer(String videoPath) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("filter_type", selectedFilter.getFilterType());
        startActivity(intent);
    }

    /**
     * Request 1065: if the confirm screen returns 1014, onActivityResult passes 1014 on and closes
     * this screen too. where_from is forwarded as -1 when the caller did not supply it.
     */
    private void openWallpaperConfirm(WallpaperDBData wallpaper) {
        Intent intent = new Intent(this, WallpaperConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("applied_wallpaper_type", "wallpaper");
        intent.putExtra("wallpaper", wallpaper);
        intent.putExtra("filter_type", selectedFilter.getFilterType());
        intent.putExtra("filter_res_id", selectedFilter.getFilterResId());
        intent.putExtra("where_from", getIntent().getIntExtra("where_from", -1));
        startActivityForResult(intent, 1065);
    }

    /**
     * Request 1076: a RESULT_OK from the progress screen is turned into 1014 for this screen's own
     * caller.
     */
    private void openRandomProgress(WallpaperDBData wallpaper) {
        Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.ConfirmWallpaper);  // 바로 확인화면 진입
        intent.putExtra("wallpaper", wallpaper);
        intent.putExtra("filter_type", selectedFilter.getFilterType());
        intent.putExtra("is_apply_homescreen", false);  // default 값으로 입력
        intent.putExtra("is_apply_clear_in_homescreen", false);  // default 값으로 입력
        intent.putExtra("where_from", getIntent().getIntExtra("where_from", -1));
        intent.putExtra("first_ad_type", Constants.ADType.Applovin);
        startActivityForResult(intent, 1076);
    }

    private void initListener() {
        deleteButton.setOnClickListener(this);
        videoPlayButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Must run before initView, which reads wallpaper, screenType, disableSameFilter, thumbHeight
     * and selectedIndex.
     */
    private void initValue() {

        Intent intent = getIntent();
        wallpaper = intent.getParcelableExtra("wallpaper");
        screenType = (FilterScreenType) intent.getSerializableExtra("screen_type");
        filterType = intent.getStringExtra("filter_type");
        // 필터 중복 적용여부
        disableSameFilter = getIntent().getBooleanExtra("is_disable_same_applying_filter", false);

        filterInfos = WallpaperUtils.getFilterList();
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_filter_thumb_height) / 3 * 2;  // 3:2

        // An empty or missing filter_type falls back to "gradation_black" before it is looked up.
        if(TextUtils.isEmpty(filterType)) filterType = "gradation_black";

        FilterInfo recentInfo = new FilterInfo(filterType);
        // indexOf compares with FilterInfo.equals, so it finds the entry whose type matches the
        // one just built.
        int filterIndex = filterInfos.indexOf(recentInfo);
        // 이전에 선택된 필터가 제거된 이유로 견본에 존재하지 않는 경우 0번 인덱스 표시
        if(filterIndex != -1) {
            selectedIndex = filterIndex;
        } else {
            selectedIndex = 0;
        }
    }

    /**
     * Called only with "edit_my_wallpaper", the tag onCompleteInflateCustomDialog checks before
     * wiring the camera and gallery rows.
     */
    private void showPopup(String from) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_create);
        builder.showDialog(getSupportFragmentManager(), from);
    }

    /**
     * Views are configured per screenType. The overlay stays hidden until GlideLoadListener
     * reports a successful load. selectFilter runs before the load, so the overlay already has its
     * filter when it appears.
     */
    @Override
    protected void initView() {
        super.initView();

        titleText = (TextView) findViewById(R.id.select_filter_info_title_txt);

        deleteButton = (ImageButton) findViewById(R.id.delete_btn);
        wallpaperImage = (ImageView) findViewById(R.id.wallpaper_img);
        filterImage = (ImageView) findViewById(R.id.wallpaper_filter_img);
        failLayout = (FrameLayout) findViewById(R.id.wallpaper_fail_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        videoPlayButton = (ImageButton) findViewById(R.id.video_play_btn);
        editButton = (ImageButton) findViewById(R.id.edit_wallpaper_btn);
        applyAllFilterLayout = (LinearLayout) findViewById(R.id.apply_all_filter_layout);
        applyAllFilterCheck = (CheckBox) findViewById(R.id.apply_all_filter_check);

        filterRecyclerView = (RecyclerView) findViewById(R.id.filter_h_list);

        nextButton = (Button) findViewById(R.id.next_btn);

        // Hidden for every screen type first; only the Normal branch shows it again.
        deleteButton.setVisibility(View.GONE);
        failLayout.setBackgroundColor(Utils.getColor(this, R.color.wallpaper_default_color));  // 임시 초기 백그라운드

        if (FilterScreenType.FilterFromRandomImage == screenType) {
            // 다음 랜덤에서 들어온 필터 변경 화면
            titleText.setText(R.string.random_wallpaper_select_filter_info_txt2);
            nextButton.setText(R.string.save_txt);
            editButton.setVisibility(View.GONE);        //이미지 변경  비활성화
            applyAllFilterLayout.setVisibility(View.VISIBLE); //모든 필터 동일하게 적용 노출
            // '모든 필터 동일하게 적용' 기본값 해제
            ((TextView)(findViewById(R.id.apply_all_filter_txt))).setText(R.string.apply_all_filter_txt_for_edit);
            // The random-image path starts with apply-all unchecked, while the wallpaper-select
            // path starts with it checked.
            applyAllFilterCheck.setChecked(false);
        } else if (FilterScreenType.FilterFromWallpaperSelect == screenType) {
            // 배경화면선택에서 들어온 필터 변경 화면
            titleText.setText(R.string.random_wallpaper_select_filter_info_txt3);
            nextButton.setText(R.string.save_txt);
            editButton.setVisibility(View.GONE);        //이미지 변경  비활성화
            applyAllFilterLayout.setVisibility(View.VISIBLE); //모든 필터 동일하게 적용 노출
            // This local refers to the apply-all label, not the screen title field, so the colour
            // changes below apply to the label.
            TextView titleText = findViewById(R.id.apply_all_filter_txt);
            titleText.setText(R.string.apply_all_filter_txt);
            applyAllFilterCheck.setChecked(true);
            if(disableSameFilter) {
                applyAllFilterCheck.setEnabled(false);     // '모든 필터 동일하게 적용' 버튼 비활성화
                titleText.setTextColor(Utils.getColor(this, R.color.disable_color));
            } else {
                applyAllFilterCheck.setEnabled(true);
                titleText.setTextColor(Utils.getColor(this, R.color.txt_base_color));
            }
        } else {
            // 마이배경화면 필터 진입 화면
            titleText.setText(R.string.wallpaper_select_filter_info_txt2);
            applyAllFilterLayout.setVisibility(View.GONE); //모든 필터 동일하게 적용 비활성화
            deleteButton.setVisibility(View.VISIBLE);

            // For a video the next button applies it as a wallpaper and editing is hidden; for an
            // image the edit button stays available. The play button is hidden in both cases.
            if ("video".equals(wallpaper.getType())) {
                videoPlayButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                nextButton.setText(R.string.execution_as_wallpaper_txt);
            } else {
                videoPlayButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);     //이미지 편집버튼 활성화
                nextButton.setText(R.string.next_txt);
            }
        }

        filterImage.setVisibility(View.GONE);


        selectFilter(selectedIndex);
        loadWallpaper(wallpaper.getWallpaperImgUri(thumbHeight), wallpaperImage, failLayout);
        setupFilterList();
        initPlaceholder();

    }

    /**
     * Every result goes to the wallpaper helper first, so camera and gallery results are handled
     * before this screen's own request codes are checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (wallpaperHelper != null) {
            wallpaperHelper.onActivityResult(requestCode, resultCode, data);
        }


        if(requestCode == 1065) {
            if(resultCode == 1014) {
                setResult(1014);
                finish();
            }
        } else if(requestCode == 1076) {
            if(resultCode == RESULT_OK) {
                setResult(1014);
                finish();
            }
        }
    }

    /**
     * Replacing the field means later next, play and delete actions use the updated wallpaper.
     */
    @Override
    public void onAddedAndUpdatedWallpaper(WallpaperDBData wallpaper) {
        this.wallpaper = wallpaper;
        //imageView setting
        loadWallpaper(wallpaper.getWallpaperImgUri(thumbHeight), wallpaperImage, failLayout);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.delete_btn:
                // 영상 삭제 다이얼로그
                showDialog(new String[] {
                                getString(R.string.music_play_delete_dialog_txt),
                                getString(R.string.wallpaper_video_delete_2_msg)
                        }, new int[] { R.string.delete_txt }, "delete_video"
                );
                break;

            case R.id.video_play_btn:
                Logger.d(TAG, "video_play_btn click~");
                openVideoPlayer(wallpaper.getWallpaperImgPath());
                break;

            case R.id.edit_wallpaper_btn:       // 이미지 편집
                // 카메라/갤러리 선택 다이얼로그 출력
                showPopup("edit_my_wallpaper");
                break;

            case R.id.next_btn:
                // In the two Filter* modes nothing is applied here; the caller receives the
                // wallpaper, the chosen filter type and the apply-all checkbox state.
                if (FilterScreenType.FilterFromRandomImage == screenType || FilterScreenType.FilterFromWallpaperSelect == screenType) {
                    Intent intent = new Intent();
                    intent.putExtra("wallpaper", wallpaper);
                    intent.putExtra("filter_type", selectedFilter.getFilterType());
                    intent.putExtra("apply_all_filter", applyAllFilterCheck.isChecked());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // 오른쪽 버튼 클릭시 타입에 따라 달라짐
                    if ("video".equals(wallpaper.getType())) {
                        // 배경화면으로 실행하기 액션
                        openRandomProgress(wallpaper);
                    } else {
                        // go to 확인 화면(전체화면)
                        openWallpaperConfirm(wallpaper);
                    }

                }
                // Still runs after finish() or after starting the next screen, since neither call
                // returns early, so every next-button path records the chosen filter.
                AppDataMgr.getInstance().setRecentFilterType(selectedFilter.getFilterType());
                break;

            case R.id.dm_camera_layout:
                // The dialog is dismissed first. Without camera permission the method returns
                // early, and startCamera runs later from the permission callback.
                dialogFragment.dismiss();
                if (!PermissionUtil.isGrantedCamera(this)) {
                    requestCameraPermission();
                    return;
                }

                startCamera();

                break;

            case R.id.dm_gallery_layout:

                wallpaperHelper = new MyWallpaperHelper(this, wallpaper);
                wallpaperHelper.setListener(this);
                wallpaperHelper.takePhotoFromAlbum();

                dialogFragment.dismiss();

                break;
        }
    }

    /**
     * Stores every inflated dialog, but only the edit dialog has its camera and gallery rows shown
     * and routed to onClick.
     */
    @Override
    public void onCompleteInflateCustomDialog(View dialogView, DialogFragment dialogFragmentt) {
        super.onCompleteInflateCustomDialog(dialogView, dialogFragmentt);
        dialogFragment = dialogFragmentt;
        if ("edit_my_wallpaper".equals(dialogFragmentt.getTag())) {

            LinearLayout cameraLayout = (LinearLayout) dialogView.findViewById(R.id.dm_camera_layout);
            LinearLayout galleryLayout = (LinearLayout) dialogView.findViewById(R.id.dm_gallery_layout);

            cameraLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.VISIBLE);

            cameraLayout.setOnClickListener(this);
            galleryLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_wallpaper_select_filter);
        // Any exception during setup closes the screen instead of leaving it half-built.
        try {
            initValue();
            initView();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onEtcButtonClick(int index, DialogFragment dialogFragment) {
        super.onEtcButtonClick(index, dialogFragment);

        if ("delete_video".equals(dialogFragment.getTag())) {
            // The activity closes with result 1023 and the deleted wallpaper only when the
            // database reports a successful delete; otherwise it stays open.
            if (DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItem(wallpaper)) {
                Intent intent = new Intent();
                intent.putExtra("wallpaper", wallpaper);
                setResult(1023, intent);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "dbg requestCode: " + requestCode);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
