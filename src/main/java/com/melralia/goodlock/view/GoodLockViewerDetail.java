/*
 * Shows the detail panel for one ViewerData item, either a memo or a bus-station view, chosen by
 * the item's content type string "memo" or "bus". showViewer fills in the chosen child: the memo
 * comes from the memo DB connector by content id, and the bus station comes from the ARS id stored
 * in AppDataMgr. It then records the item's id as the recent viewer id and, the first time per
 * instance, asks a hosting BaseActivity to show an ad. hideViewer hides the panel and the child of
 * the last shown type, and can reset the stored id to -1. Callbacks from both children are
 * forwarded to one ViewerDetailListener.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.Logger;

public class GoodLockViewerDetail extends FrameLayout implements View.OnClickListener {
    private static final String TAG = GoodLockViewerDetail.class.getName();

    private View inflatedView;
    private ViewerDetailListener listener;
    private Context context;
    private GoodLockViewerDetailMemoView memoView;
    private GoodLockViewerDetailBusView busView;
    private ViewerData viewerData;

    /**
     * Limits the memo info dialog to the first memo shown by this instance; nothing in this class
     * resets it.
     */
    private boolean memoPopupShown = false;
    /**
     * Set after the first showViewer that reaches the ad step, so at most one ad request is made
     * per instance.
     */
    private boolean adShown = false;

    public GoodLockViewerDetail(Context context) {
        this(context, null);
    }

    public GoodLockViewerDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // inflateViews must run before bindListeners, because memoView and busView are only found
        // during inflation. The panel then starts GONE until showViewer is called.
        initState();
        inflateViews();
        bindListeners();

        setVisibility(View.GONE);
    }

    /**
     * Each wrapper reads listener when the callback fires, so setListener may be called after
     * construction; callbacks arriving while it is null are dropped.
     */
    private void bindListeners() {
        memoView.setListener(new GoodLockViewerDetailMemoView.MemoDetailListener() {
            @Override
            public void goToViewerDetail(MemoData memo) {
                if (listener != null) {
                    listener.goToViewerDetail(memo);
                }
            }
        });

        busView.setListener(new GoodLockViewerDetailBusView.PopupListener() {
            @Override
            public void showPopup(String msg) {
                if (listener != null) {
                    listener.showPopup(msg);
                }
            }
        });

    }

    private void initState() {
    }

    private void inflateViews() {
        inflatedView = View.inflate(context, R.layout.view_goodlock_viewer_detail, this);
        memoView = findViewById(R.id.gv_detail_memo_view);
        busView = findViewById(R.id.gv_detail_bus_view);
    }

    /**
     * Looks the dialog up on every call rather than caching it, so it relies on the id being
     * present somewhere in the inflated tree.
     */
    private void setMemoInfoDialogVisible(boolean show) {
        FrameLayout infoDialog = inflatedView.findViewById(R.id.goodlock_viewer_detail_memo_info_dialog_view);
        if (show) {
            infoDialog.setVisibility(View.VISIBLE);
        } else {
            infoDialog.setVisibility(View.GONE);
        }
    }

    public MemoData getMemoData() {
        return memoView.getMemoData();
    }

    /**
     * With clearViewerId true, the stored recent viewer id becomes -1. Only the child matching the
     * last shown content type is hidden; if showViewer never stored an item, the children keep
     * their current visibility.
     */
    public void hideViewer(boolean clearViewerId) {
        setVisibility(View.GONE);

        if (clearViewerId) {
            AppDataMgr.getInstance().setRecentShowViewerId(-1);
        }

        if (viewerData != null) {
            if ("memo".equals(viewerData.getContentType())) {
                memoView.setVisibility(View.GONE);
            } else if ("bus".equals(viewerData.getContentType())) {
                busView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads only busView's own visibility, not this container's, so it turns false only when
     * busView itself is hidden.
     */
    public boolean isShowBusViewer() {
        return busView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // Only the memo scroll id is handled, and only with a log line; other ids do nothing.
        switch (view.getId()) {
            case R.id.memo_content_scroll: {
                Logger.d(TAG, "memo_content_scroll click~");
                break;
            }
        }
    }

    public void onCompleteInflateCustomDialog(View v, DialogFragment f) {
        // Only the dialog tagged "bus_station_select_on_viewer" is routed to busView; dialogs with
        // any other tag are ignored here.
        if ("bus_station_select_on_viewer".equals(f.getTag())) {
            busView.onCompleteInflateCustomDialog(v, f);
        }
    }

    public void onResume() {
        if (busView != null) {
            busView.onResume();
        }
    }

    public void setListener(final ViewerDetailListener l) {
        listener = l;
    }

    public void showViewer(final ViewerData viewerData) {
        showViewer(viewerData, false);
    }

    public void showViewer(final ViewerData viewerData, boolean fromHome) {
        // A null item acts like a hide that also clears the stored viewer id.
        if (viewerData == null) {
            hideViewer(true);
            return;
        }

        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }

        if ("memo".equals(viewerData.getContentType())) {
            // If no memo exists for the content id, both children keep their previous visibility,
            // but the item is still stored and its id still recorded below.
            MemoData memo = DBMgr.getInstance().getDBConnector().getMemoDBConnector().getItem(viewerData.getContentId());
            if (memo != null) {
                memoView.setVisibility(View.VISIBLE);
                busView.setVisibility(View.GONE);
                memoView.showViewer(memo);

                // The dialog appears only when the user has not opted out through AppDataMgr and
                // it has not already been shown by this instance.
                if (!AppDataMgr.getInstance().isDoNotShowGVDetailMemoPopup()) {
                    if (!memoPopupShown) {
                        setMemoInfoDialogVisible(true);
                        memoPopupShown = true;
                    }
                }
            }
        } else if ("bus".equals(viewerData.getContentType())) {
            String busStationArsId = AppDataMgr.getInstance().getRecentBusStationArsIdOnViewer();
            BusStationSearchRequest.BusStation busStation = BusUtils.getBusStation(busStationArsId);

            memoView.setVisibility(View.GONE);
            busView.setVisibility(View.VISIBLE);
            busView.showViewer(busStation, fromHome);
        }

        // Stored even when the memo lookup failed, so a later hideViewer still targets the memo
        // child. A content type that is neither "memo" nor "bus" changes no child.
        this.viewerData = viewerData;

        if (!adShown) {
            // adShown becomes true even when the context is not a BaseActivity, so no ad is tried
            // later.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showAd();
            }
            adShown = true;
        }

        // This runs after memoView.showViewer, so this id replaces the memo's viewer id that that
        // call stored.
        AppDataMgr.getInstance().setRecentShowViewerId(viewerData.getId());
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface ViewerDetailListener {
        void goToViewerDetail(MemoData memo);
        void showPopup(String msg);
    }
}
