/*
 * Shows a horizontal strip of lock-screen viewer items (a profile item, a manage button, then the
 * viewer entries stored in the database) and opens the tapped item in a detail view. A background
 * task builds the list into viewerList, which the adapter reads directly, and database change
 * callbacks patch that same list and selectedIndex in place. A stored mode switches between ready
 * mode (list visible) and minimum mode (one collapsed layout). The host must forward onResume,
 * onActivityResult, custom dialog inflation and onDestroy, and onDestroy is what removes the four
 * database listeners added in the constructor.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.safedk.android.utils.Logger;
import com.melralia.goodlock.MemoInputActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.data.BusRouteSearchRequest;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.MemoUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.ViewerUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

// 굿락뷰어
public class GoodLockViewer extends FrameLayout implements View.OnClickListener, BaseDBConnector.OnDBChangeListener {
    private static final String TAG = GoodLockViewer.class.getName();

    // region 멤버변수

    private GoodLockViewerDetail detailView; // 굿락뷰어 상세화면
    private RecyclerView recyclerView; // 뷰어 목록
    private FrameLayout minimumModeLayout; // 최소모드 전용 레이아웃
    private Context context;

    /**
     * Stays -1 when no profile or no stored profile signature exists; only a value other than -1
     * is attached to Glide requests as a cache key.
     */
    private long signatureValue = -1;
    /**
     * Shared by the adapter, the load task and the database callbacks; after a load, index 0 holds
     * the profile item and index 1 the manage button.
     */
    private ArrayList<ViewerData> viewerList; // 뷰어 목록
    /**
     * Position in viewerList of the item open in the detail view, or -1 for none; it must be
     * shifted down whenever an earlier item is removed, or it would point at a different entry.
     */
    private int selectedIndex = -1; // 선택된 아이템 위치
    /**
     * Kept so onDestroy can cancel a load still in flight; each loadData call replaces it.
     */
    private LoadViewersTask loadTask;

    private GoodLockViewerListener listener;
    /**
     * Set by the add-and-delete callback when a bus route arrives while bus stations are being
     * added to the viewer, and consumed once in onResume.
     */
    private String busArsId; // 대중교통 뷰어 추가를 위한 버스정류장 ars id
    /**
     * Last popup passed to onCompleteInflateCustomDialog; the finish-button click reads its
     * checkbox and dismisses it.
     */
    private DialogFragment dialogFragment;

    // endregion 멤버변수

    public GoodLockViewer(Context context) {
        this(context, null);
    }

    /**
     * Order matters: loadSignature creates viewerList, initViews must find the child views before
     * bindListeners attaches to them, and database listeners are registered last so callbacks
     * never arrive before the views exist.
     */
    public GoodLockViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadSignature();
        initViews();
        bindListeners();
        registerListeners(); // 리스너 설정
    }

    /**
     * 저장된 뷰어모드 반환 (저장된 값이 없으면 대기모드)
     */
    private int getViewerMode() {
        // -1 means no mode has been saved and is treated as 1 (ready mode); 2 is minimum mode.
        int mode = AppDataMgr.getInstance().getGoodLockViewerMode();
        return mode == -1 ? 1 : mode;
    }

    /**
     * 뷰어 사용하지 않음 팝업 종료 클릭시 호출
     */
    private void disableViewer() {
        AppDataMgr.getInstance().setEnableGoodLockViewer(false); // 굿락뷰어 사용하지 않음 설정
        ToastMsgUtils.showCustom(context, R.string.goodlock_viewer_off_msg);
    }

    /**
     * 리스너 설정
     */
    private void bindListeners() {
        // A tap on the collapsed layout reaches onClick, which toggles back to ready mode.
        minimumModeLayout.setOnClickListener(this);

        // The detail view forwards popup requests to the host listener, and opening a memo from it
        // starts memo input with position -1 and no title.
        detailView.setListener(new GoodLockViewerDetail.ViewerDetailListener() {
            @Override
            public void showPopup(String message) {
                if (listener != null) {
                    listener.showPopup(message);
                }
            }

            @Override
            public void goToViewerDetail(MemoData memoData) {
                startMemoInput(memoData.getId(), -1, memoData.getColorType(), null);
            }
        });
    }

    private void loadSignature() {
        // viewerList is created here rather than at declaration, so this must run before anything
        // reads the list.
        viewerList = new ArrayList<>();

        // The signature is looked up under content type "profile" with the current profile's id.
        if (AppDataMgr.getInstance().getProfile() != null) {
            // 현재 저장된 시그니처 정보가 있으면 조회하여 설정
            GlideSignatureData signatureData = DBMgr.getInstance().getDBConnector()
                    .getGlideSignatureDBConnector().getItem("profile", AppDataMgr.getInstance().getProfile().getId());

            if (signatureData != null) {
                signatureValue = signatureData.getValue();
            }
        }
    }

    /**
     * 뷰 XML 로드 및 각 뷰 초기화
     */
    private void initViews() {
        // Inflates the layout straight into this FrameLayout, so the findViewById calls below
        // search its children.
        inflate(context, R.layout.view_goodlock_viewer, this);

        recyclerView = findViewById(R.id.goodlock_viewer_h_list); // 굿락뷰어 목록
        minimumModeLayout = findViewById(R.id.gv_minimum_mode_layout); // 최소모드 전용 레이아웃
        detailView = findViewById(R.id.goodlock_viewer_detail); // 굿락뷰어 상세화면
        // Horizontal, not reversed, so index 0 (the profile item) sits at the left edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * 프로필 이미지 로드
     *
     * @param imageUrl  이미지 URL
     * @param imageView 대상 이미지뷰
     */
    private void loadProfileImage(String imageUrl, final CircleImageView imageView) {
        try {
            RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(imageUrl)
                    .placeholder(R.drawable.myhome_basic).error(R.drawable.myhome_basic);

            // A changed signature value gives Glide a new cache key for the same URL, which forces
            // the updated profile image to load instead of the cached one.
            if (signatureValue != -1) {
                requestBuilder.signature(new ObjectKey(signatureValue));
            }

            requestBuilder.into(imageView);
        } catch (Exception e) {
            // Load failures are only printed; the image view keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    /**
     * 이벤트 리스너 등록
     */
    private void registerListeners() {
        // DB 항목추가/변경, 삭제에 대한 리스너 등록
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().addListener(this);
        // Changes from these connectors arrive through the onChanged overloads; each registration
        // here is matched by a removal in unregisterListeners.
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().addListener(this);
        DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().addListener(this);
        DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().addListener(this);
    }

    /**
     * 목록 아답터 설정
     */
    private void setupAdapter() {
        // The adapter is created once; later calls only rebind, since it reads viewerList
        // directly.
        if (recyclerView.getAdapter() == null) {
            ViewerAdapter adapter = new ViewerAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 대기상태(목록 표시)로 설정
     */
    private void setReadyMode(long contentId) {
        // Saving mode 1 first matters: loadData below checks the stored mode and would skip
        // loading if it still read 2.
        AppDataMgr.getInstance().setGoodLockViewerMode(1);

        minimumModeLayout.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);

        // No adapter means the list was never loaded; the load task selects contentId itself after
        // it finishes.
        if (recyclerView.getAdapter() == null) {
            // 최초 로드시 목록을 먼저 로드
            loadData(contentId);
        } else {
            // The list already exists, so it is rebound to show it again and the requested item is
            // selected right away.
            recyclerView.getAdapter().notifyDataSetChanged();
            selectViewer(contentId);
        }
    }

    /**
     * 최소 모드로 표시
     */
    private void showMinimumMode() {
        // Saved mode 2 makes later loadData calls refresh only the collapsed view instead of
        // loading the list.
        AppDataMgr.getInstance().setGoodLockViewerMode(2);

        minimumModeLayout.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
        // Depending on the style setting, this may hide the collapsed layout again.
        updateMinimumModeView();

        // Clearing the selection keeps a stale focus ring from appearing when the list is shown
        // again.
        selectedIndex = -1; // 선택된 아이템 설정 해제
        if (detailView != null) {
            detailView.hideViewer(false);
        }
    }

    /**
     * 지정한 contentId에 대한 뷰어 항목 선택
     */
    private void selectViewer(final long contentId) {
        // A contentId of -1 or an empty list selects nothing; the lookup uses a probe built from
        // contentId, so finding a match depends on ViewerData equality.
        if (contentId != -1 && !Utils.isEmpty(viewerList)) {
            ViewerData selectedViewerData = new ViewerData(contentId);

            // 지정한 항목이 목록에 있는 경우
            int index = viewerList.indexOf(selectedViewerData);
            if (index != -1) {
                // The detail view gets the row read fresh from the database rather than the list
                // entry.
                ViewerData viewerData = DBMgr.getInstance().getDBConnector()
                        .getViewerDBConnector().getItem(contentId);

                detailView.showViewer(viewerData);
                if (recyclerView.getLayoutManager() != null) {
                    // Scrolls to a position five before the match; for index 8 it asks the layout
                    // manager for position 3.
                    recyclerView.getLayoutManager().scrollToPosition(index - 5);
                }

                selectedIndex = index; // 현재 선택된 항목 설정

                if (recyclerView.getAdapter() != null) {
                    // Rebinding all rows moves the focus ring to the new selectedIndex.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 잠금화면 꾸미기 액티비티 시작
     *
     * @param tabIndex 표시할 탭 위치
     */
    private void startDecorationActivity(int tabIndex) {
        Intent intent = new Intent(context, LockScreenDecorationActivity.class);
        // SINGLE_TOP reuses the decoration activity when it is already on top instead of stacking
        // a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab_index_for_decore", tabIndex);

        safeStartActivity(context, intent);
    }

    /**
     * Starts memo editing with the memo id, list position and color type; the title extra is added
     * only when it is non-empty.
     */
    private void startMemoInput(long memoId, int position, int colorType, String title) {
        Intent intent = new Intent(context, MemoInputActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("memo_id", memoId);
        intent.putExtra("memo_index", position);
        intent.putExtra("color_type", colorType);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("memo_title", title);
        }
        safeStartActivity(context, intent);
    }

    /**
     * 등록된 리스너 해제
     */
    private void unregisterListeners() {
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().removeListener(this);
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().removeListener(this);
        DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().removeListener(this);
        DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().removeListener(this);
    }

    /**
     * 최소모드의 뷰 업데이트 (기본캐릭터 or 프로필을 표시)
     */
    private void updateMinimumModeView() {
        // Both images and the list are hidden first, then the style setting picks what to show: 1
        // shows the profile image (SNS path preferred), 2 the small circle, 4 hides the whole
        // collapsed layout; any other value leaves both images hidden.
        CircleImageView defaultProfileImage = findViewById(R.id.gv_minimum_mode_default_img);
        ImageView smallCircleImage = findViewById(R.id.gv_minimum_mode_small_circle_img);
        defaultProfileImage.setVisibility(GONE);
        smallCircleImage.setVisibility(GONE);
        recyclerView.setVisibility(GONE);

        switch (AppDataMgr.getInstance().getGVStyle()) {
            case 1:
                defaultProfileImage.setVisibility(VISIBLE);
                Profile profile = AppDataMgr.getInstance().getProfile();
                if (!TextUtils.isEmpty(profile.getSnsProfilePath())) {
                    loadProfileImage(profile.getSnsProfilePath(), defaultProfileImage);
                } else {
                    loadProfileImage(profile.getProfilePath(), defaultProfileImage);
                }
                break;

            case 2:
                smallCircleImage.setVisibility(VISIBLE);
                break;

            case 4:
                minimumModeLayout.setVisibility(GONE);
                break;
        }

    }

    /**
     * 뷰어 데이터 로드
     *
     * @param contentId 최초로 표시할 뷰어의 id (-1 인 경우, 설정에 따라 최근 본 뷰어를 선택)
     */
    public void loadData(long contentId) {
        // In minimum mode no list load happens, so viewerList keeps whatever it held.
        if (getViewerMode() == 2) {
            updateMinimumModeView();
        } else {
            // A new task is made for every call because an AsyncTask can only be executed once.
            loadTask = new LoadViewersTask(contentId);
            loadTask.execute();
        }
    }

    /**
     * 컴포넌트를 위한 액티비티 처리 결과 처리
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1110 is handled; it clears the selection and rebinds so no focus ring
        // remains.
        if (requestCode == 1110) {
            selectedIndex = -1;
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, long parentId, ArrayList<T> changedList) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, long parentId, ArrayList<T> changedList, ArrayList<T> changedList2) {
        // changedList holds items to add and changedList2 items to remove; in either list a bus
        // route ends the scan of that list at that point and is remembered.
        if (notifyType == BaseDBConnector.NotifyType.AddAndDelete) {
            // 전달받은 목록으로 뷰어 항목 추가/삭제 (버스정류장이 함께 전달될 수 있음)
            BusRouteSearchRequest.BusRoute busRoute = null;

            if (!Utils.isEmpty(changedList)) {
                for (Object object : changedList) {
                    if (object instanceof ViewerData) {
                        // Additions go to the end, so selectedIndex stays valid.
                        viewerList.add((ViewerData) object);
                    } else if (object instanceof BusRouteSearchRequest.BusRoute) {
                        busRoute = (BusRouteSearchRequest.BusRoute) object;
                        break;
                    }
                }
            }

            if (!Utils.isEmpty(changedList2)) {
                for (Object object : changedList2) {
                    if (object instanceof ViewerData) {
                        int index = viewerList.indexOf(object);
                        if (index != -1) {
                            viewerList.remove(index);
                            // Example: with selectedIndex 4, removing index 2 shifts the selected
                            // item to 3, and the decrement keeps them matched.
                            if (index < selectedIndex) {
                                selectedIndex--;
                            }
                        }
                    } else if (object instanceof BusRouteSearchRequest.BusRoute) {
                        busRoute = (BusRouteSearchRequest.BusRoute) object;
                        break;
                    }
                }
            }

            // When a bus route came through, the list is not rebound here; the recorded arsId
            // makes onResume select the bus item instead.
            if (busRoute != null) {
                // 버스 정류장 뷰어 추가
                if (BusUtils.getBusStationAddType() == BusUtils.BusStationAddType.Viewer) {
                    // Only recorded when bus stations are being added to the viewer rather than
                    // elsewhere.
                    AppDataMgr.getInstance().setRecentBusStationArsIdOnViewer(busRoute.getArsId());
                    busArsId = busRoute.getArsId();
                }

            } else if (recyclerView.getAdapter() != null) {
                // Without a bus route, the added and removed items are shown by a full rebind.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.gv_minimum_mode_layout: // 최소모드 레이아웃 클릭
                toggleMode();
                break;

            // Reached only after onCompleteInflateCustomDialog attached this view as the finish
            // button's listener.
            case R.id.finish_btn_txt: // 팝업 종료버튼 클릭
                dialogFragment.dismiss();

                // The checkbox is read from the dialog's window, and its state is saved as the
                // do-not-show preference before the viewer is turned off.
                CheckBox checkBox = dialogFragment.getDialog().findViewById(R.id.do_not_show_chk);
                AppDataMgr.getInstance().setDoNotShowGoodLickViewerFinishPopup(checkBox.isChecked());

                disableViewer();
                break;
        }
    }


    /**
     * 커스텀 팝업(&뷰어) 로드 완료 이벤트
     *
     * @param view           팝업의 View
     * @param dialogFragment 팝업
     */
    public void onCompleteInflateCustomDialog(View view, DialogFragment dialogFragment) {
        // Kept so the finish-button click can reach this popup later; the popup's tag decides who
        // wires its views.
        this.dialogFragment = dialogFragment;
        String tag = dialogFragment.getTag();

        if ("goodlock_viewer_finish".equals(tag)) {
            // 굿락뷰어 종료 팝업 리스너 등록
            CheckBox checkBox = view.findViewById(R.id.do_not_show_chk); // 앞으로 보지 않기 체크박스
            TextView finishBtn = view.findViewById(R.id.finish_btn_txt);
            // Clicks land in onClick under finish_btn_txt.
            finishBtn.setOnClickListener(this);
        } else if ("bus_station_select_on_viewer".equals(tag)) {
            // 대중교통 정류장 선택 팝업은 상세화면에서 처리
            detailView.onCompleteInflateCustomDialog(view, dialogFragment);
        }
    }

    /**
     * 액티비티 파괴시 호출
     */
    public void onDestroy() {
        if (loadTask != null) {
            // cancel(true) may interrupt the background work and stops onPostExecute from running
            // on a detached view.
            loadTask.cancel(true);
        }
        unregisterListeners(); // 리스너 해제
    }

    /**
     * 화면 보이기시 호출
     */
    public void onResume() {
        // Runs only when a bus route was recorded while bus stations were being added to the
        // viewer.
        if (!TextUtils.isEmpty(busArsId)) {
            // Cleared before the lookup so the bus selection happens only once per recorded route.
            busArsId = null; // arsId 초기화
            ViewerData tempData = ViewerUtils.createBusViewerTempData();
            // The bus item is found by equality with a temporary bus ViewerData rather than by id.
            int busTempIndex = viewerList.indexOf(tempData); // 가짜 버스 데이터로 탐색
            if (busTempIndex != -1) {
                selectedIndex = busTempIndex;
                recyclerView.getAdapter().notifyDataSetChanged(); // 어댑터 갱신
                ViewerData viewerData = viewerList.get(busTempIndex);
                // The detail view is opened with the bus item and a second argument of true.
                detailView.showViewer(viewerData, true); // 뷰어보기 화면 표시
            }
        }

        // The detail view gets its own resume handling whether or not a bus item was selected.
        if (detailView != null) {
            detailView.onResume();
        }
    }

    public void setListener(GoodLockViewerListener listener) {
        this.listener = listener;
    }

    /**
     * 지정한 뷰어의 상세보기 표시
     *
     * @param viewerId 표시할 뷰어의 id
     */
    public void showDirectViewerDetail(long viewerId) {
        // Minimum mode is switched to ready mode first; when the adapter exists, setReadyMode has
        // already selected the item and the call below repeats it, otherwise the load task selects
        // it after loading.
        if (getViewerMode() == 2) {
            // 최소 모드 설정 사용시, 준비 모드로 변경
            setReadyMode(viewerId);

            if (recyclerView.getAdapter() != null) {
                selectViewer(viewerId);
            }
        } else {
            selectViewer(viewerId);
        }
    }

    /**
     * 현재 보이는 모드 을 최소모드와 준비모드로 토글함
     */
    public void toggleMode() {
        // Going back to ready mode restores the recently shown viewer unless the keep-status
        // setting is off, in which case -1 selects nothing.
        if (getViewerMode() == 2) {
            long recentId = AppDataMgr.getInstance().getRecentShowViewerId();
            setReadyMode(AppDataMgr.getInstance().isNotKeepGVStatus() ? -1 : recentId);
        } else {
            showMinimumMode();
        }
    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, ArrayList<T> changedList) {

    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData data) {
        // A profile signature change stores the new cache key, refreshes the profile item and
        // whichever mode is visible, and hands the value to the host so it can refresh its own
        // images.
        if (data instanceof GlideSignatureData) {
            GlideSignatureData signatureData = (GlideSignatureData) data;
            if ("profile".equals(signatureData.getContentType())) {
                this.signatureValue = signatureData.getValue();

                Profile profile = AppDataMgr.getInstance().getProfile();
                if (!Utils.isEmpty(viewerList)) {
                    // Index 0 holds the profile item after a load; checking getProfile keeps the
                    // new profile from being put into some other entry.
                    ViewerData profileViewer = viewerList.get(0);
                    if (profileViewer.getProfile() != null) {
                        profileViewer.setProfile(profile);
                    }
                }

                if (getViewerMode() == 2) {
                    updateMinimumModeView();
                } else {
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }

                if (listener != null) {
                    listener.needUpdateProfile(signatureValue);
                }
            }
        } else if (data instanceof ViewerData) {
            ViewerData viewerData = (ViewerData) data;

            // 전체 갱신시 목록을 다시 로드
            if (notifyType == BaseDBConnector.NotifyType.UpdateAll) {
                loadData(-1);
                return;
            }

            if (notifyType == BaseDBConnector.NotifyType.Add) {
                // 아답터에 항목 추가
                viewerList.add(viewerData);
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else if (notifyType == BaseDBConnector.NotifyType.Update) {
                // 업데이트 처리
                int index = viewerList.indexOf(viewerData);

                if (index != -1) {
                    viewerList.remove(index);
                    viewerList.add(index, viewerData);

                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            } else if (notifyType == BaseDBConnector.NotifyType.Delete) {
                // 아답터에서 항목 삭제
                int index = viewerList.indexOf(viewerData);

                if (index != -1) {
                    viewerList.remove(index);
                    // Same shift as in the add-and-delete callback, so the focus ring stays on the
                    // item it was on.
                    if (index < selectedIndex) {
                        selectedIndex--;
                    }

                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                    // A deleted memo closes the detail view only if that exact memo is open,
                    // matched by content id against the memo id.
                    if ("memo".equals(viewerData.getContentType())) {
                        // 메모 삭제시에는, 해당 메모를 보고 있다면 뷰어 보기를 닫음
                        MemoData watchingMemoData = detailView.getMemoData();
                        if (watchingMemoData != null && viewerData.getContentId() == watchingMemoData.getId()) {
                            detailView.hideViewer(true);
                            selectedIndex = -1;
                        }
                    } else if ("bus".equals(viewerData.getContentType())) {
                        // 삭제하려는 대중교통 항목을 보고 있는 중이면, 뷰어 닫음
                        if (detailView.isShowBusViewer()) {
                            detailView.hideViewer(true);
                            selectedIndex = -1;
                        }
                    }
                }
            }
        }
    }

    /**
     * 로그를 남긴 후 액티비티 시작 (intent가 null이면 무시)
     */
    public static void safeStartActivity(Context context, Intent intent) {
        // Logs a fixed message before every start; a null intent is ignored rather than passed to
        // startActivity.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Binds rows straight from the outer viewerList and selectedIndex, so every change to them
     * needs a notify to show.
     */
    class ViewerAdapter extends RecyclerView.Adapter<ViewerAdapter.ViewerHolder> {

        @NonNull
        @Override
        public ViewerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.list_item_good_lock_viewer, parent, false);
            return new ViewerHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewerHolder holder, final int position) {
            // Only the first row gets a 20dp left inset; the others are reset to zero because
            // recycled holders keep the padding they had before.
            if (position == 0) {
                holder.itemView.setPadding(Utils.getDipValue(context, 20), 0, 0, 0);
            } else {
                holder.itemView.setPadding(0, 0, 0, 0);
            }

            // 기본 뷰 설정
            holder.titleText.setVisibility(GONE);
            holder.editImage.setVisibility(GONE);
            holder.focusImage.setVisibility(GONE);
            holder.busImage.setVisibility(GONE);

            final ViewerData viewer = viewerList.get(position);
            // Row kinds are checked in this order: profile, manage button, bus, then any other
            // entry, shown with its title and a color from its color type.
            if (viewer.getProfile() != null) {
                // 프로필 이미지 설정
                if (!TextUtils.isEmpty(viewer.getProfile().getSnsProfilePath())) {
                    loadProfileImage(viewer.getProfile().getSnsProfilePath(), holder.profileImage);
                } else {
                    loadProfileImage(viewer.getProfile().getProfilePath(), holder.profileImage);
                }
            } else if (viewer.isEdit()) {
                // 배경색 설정
                ColorDrawable profileBg = new ColorDrawable(ContextCompat.getColor(context, R.color.white));
                holder.profileImage.setImageDrawable(profileBg); // 빈 프로필 이미지 삽입
                holder.editImage.setVisibility(VISIBLE);
            } else if ("bus".equals(viewer.getContentType())) {
                holder.titleText.setVisibility(GONE);
                holder.busImage.setVisibility(VISIBLE);

                // Bus rows use a fixed color, and the focus ring below uses the same one.
                ColorDrawable profileBg = new ColorDrawable(Color.parseColor("#42bda1"));
                holder.profileImage.setImageDrawable(profileBg); // 빈 프로필 이미지 삽입
            } else {
                holder.titleText.setVisibility(VISIBLE);
                holder.busImage.setVisibility(GONE);
                holder.titleText.setText(viewer.getTitle());

                ColorDrawable profileBg = new ColorDrawable(MemoUtils.getTitleColor(context, viewer.getColorType()));
                holder.profileImage.setImageDrawable(profileBg); // 빈 프로필 이미지 삽입
            }

            // The focus ring appears only on the selected row, colored to match that row's fill.
            if (selectedIndex == position) {
                holder.focusImage.setVisibility(VISIBLE);
                if ("bus".equals(viewer.getContentType())) {
                    holder.focusImage.setBackground(new ColorDrawable(Color.parseColor("#42bda1")));
                } else {
                    holder.focusImage.setBackground(new ColorDrawable(MemoUtils.getTitleColor(context, viewer.getColorType())));
                }
            }

            // The listener captures the position at bind time, which stays correct only because
            // every list change is followed by a full rebind.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.melralia.goodlock.util.Logger.d(TAG, "View item click~ " + position);

                    // Tapping the profile item toggles the mode, the manage button goes to the
                    // host, and any other item toggles its detail view open or closed.
                    if (viewer.getProfile() != null) {
                        // 최소모드/준비모드 토글
                        toggleMode();
                    } else if (viewer.isEdit()) {
                        if (listener != null) {
                            // 프로그램 관리 클릭
                            listener.onClickManageBtn();
                        }
                    } else {
                        if (selectedIndex == position) {
                            // 같은 아이템 선택시 상세보기 닫기
                            selectedIndex = -1;
                            detailView.hideViewer(true);
                        } else {
                            // 선택한 뷰어의 상세보기 표시
                            selectedIndex = position;
                            detailView.showViewer(viewer);
                        }
                        // A full rebind moves the focus ring to the new selection.
                        notifyDataSetChanged(); // 목록 갱신
                    }
                }
            });

            if (viewer.getProfile() != null) {
                // Returning false leaves the long press unconsumed.
                holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        com.melralia.goodlock.util.Logger.d(TAG, "[Viewer] onLongClick()");
                        // 잠금화면 꾸미기 액티비티 시작
                        startDecorationActivity(3);
                        return false;
                    }
                });
            } else {
                // Cleared for other rows so a recycled holder does not keep the profile's
                // long-press action.
                holder.itemView.setOnLongClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // Counts 0 if the list reference is null.
            return viewerList != null ? viewerList.size() : 0;
        }

        class ViewerHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            TextView titleText;
            ImageView editImage;
            ImageView focusImage;
            ImageView busImage;

            public ViewerHolder(View itemView) {
                super(itemView);

                profileImage = itemView.findViewById(R.id.viewer_circle_img);
                titleText = itemView.findViewById(R.id.viewer_txt);
                busImage = itemView.findViewById(R.id.viewer_bus_img);
                editImage = itemView.findViewById(R.id.viewer_edit_img);
                focusImage = itemView.findViewById(R.id.viewer_focus_img);
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground builds a private
     * list so the shared viewerList is only changed on the main thread, after loading.
     */
    class LoadViewersTask extends AsyncTask {
        ArrayList<ViewerData> viewers;
        long viewerId;

        LoadViewersTask(long viewerId) {
            this.viewerId = viewerId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewers = new ArrayList<>();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Profile profile = AppDataMgr.getInstance().getProfile();

            // The profile item always comes first and the manage button second, ahead of the
            // stored viewers.
            viewers.add(new ViewerData(profile)); // 프로필
            viewers.add(new ViewerData(true)); // 프로그램 관리 버튼

            ArrayList<ViewerData> viewerList = DBMgr.getInstance().getDBConnector().getViewerDBConnector()
                    .getItems();

            if (!Utils.isEmpty(viewerList)) {
                viewers.addAll(viewerList);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (!Utils.isEmpty(GoodLockViewer.this.viewerList)) {
                // The shared list is cleared and refilled rather than replaced, so the adapter,
                // which reads the same instance, sees the new contents.
                GoodLockViewer.this.viewerList.clear();
            }
            GoodLockViewer.this.viewerList.addAll(viewers);

            // 어댑터에 적용
            setupAdapter();

            // contentId 에 의해 선택된 경우가 있으니 해당 데이터로 적용
            if (viewerId != -1) {
                selectViewer(viewerId);
            } else if (!AppDataMgr.getInstance().isNotKeepGVStatus()) {
                // 최근 본 화면 설정에 따라, 최근 뷰어를 선택한다.
                long recentId = AppDataMgr.getInstance().getRecentShowViewerId();
                selectViewer(recentId);
            }
        }
    }

    /**
     * Callbacks to the hosting screen; needUpdateProfile carries the new signature value so the
     * host can reload its own profile images.
     */
    public interface GoodLockViewerListener {
        void showGoodLockViewFinishPopup();

        void needUpdateProfile(long signatureValue);

        void onClickManageBtn(); // 프로그램 관리 버튼 클릭시 호출

        void showPopup(String tag);
    }
}
