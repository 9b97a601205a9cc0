/*
 * Shows one memo's text, opens the full memo on a double tap, and shows a first-use info dialog
 * that can be confirmed or turned off for good. The view reacts to memo DB changes and
 * shared-preference changes only while visible: setVisibility adds both listeners on VISIBLE and
 * removes them on any other value or on detach. A DB update for the memo currently shown replaces
 * its text. A preference change whose key starts with "memo_text_size" reapplies the text size on
 * the UI thread.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import java.util.ArrayList;

public class GoodLockViewerDetailMemoView extends FrameLayout implements BaseDBConnector.OnDBChangeListener, SharedpreferenceUtils.OnSharedChangeListener {
    private static final String TAG = GoodLockViewerDetailMemoView.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private MemoData memoData;
    private TextView contentText;
    private MemoDetailListener listener;
    /**
     * Set by the confirm button; it hides the dialog on later showViewer calls only for this
     * instance, while "do not show" is persisted through AppDataMgr instead.
     */
    private boolean confirmed = false;
    private GestureDetector gestureDetector;

    public GoodLockViewerDetailMemoView(Context context) {
        this(context, null);
    }

    public GoodLockViewerDetailMemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The gesture detector is created first because the touch listener uses it, and inflation
        // comes next because setupListeners and applyTextSize both need contentText.
        setupGestureDetector();
        inflateViews();
        setupListeners();
        applyTextSize();
    }

    private void setupListeners() {
        // Removes any click listener on the text, so taps are handled only through the touch path
        // below.
        contentText.setOnClickListener(null);

        contentText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the TextView's normal touch
                // handling still runs after the detector sees the event.
                return false;
            }
        });

        findViewById(R.id.do_not_show_btn_txt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is persisted, so both this view and GoodLockViewerDetail skip the
                // dialog in later sessions.
                AppDataMgr.getInstance().setDoNotShowGVDetailMemoPopup(true);
                setInfoDialogVisible(false);
            }
        });

        findViewById(R.id.confirm_btn_txt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoDialogVisible(false);
                confirmed = true;
            }
        });

    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(context, new DoubleTapListener());
    }

    private void inflateViews() {
        inflater.inflate(R.layout.view_goodlock_viewer_detail_memo, this);
        contentText = findViewById(R.id.memo_content_txt);
    }

    private void registerDbListener() {
        // Called on every setVisibility(VISIBLE), so showing the view again calls addListener
        // again.
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().addListener(this);
    }

    private void registerPrefListener() {
        SharedpreferenceUtils.getInstance().addListener(this);
    }

    private void setInfoDialogVisible(boolean show) {
        FrameLayout infoDialog = findViewById(R.id.goodlock_viewer_detail_memo_info_dialog_view);
        if (show) {
            infoDialog.setVisibility(View.VISIBLE);
        } else {
            infoDialog.setVisibility(View.GONE);
        }
    }

    private void unregisterDbListener() {
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().removeListener(this);
    }

    private void unregisterPrefListener() {
        SharedpreferenceUtils.getInstance().removeListener(this);
    }

    private void applyTextSize() {
        int size = AppDataMgr.getInstance().getMemoTxtSize();
        // TextView.setTextSize(float) reads the value in scaled pixels, so a stored 16 is shown as
        // 16sp.
        contentText.setTextSize(size);
    }

    private void showMemo(MemoData memo) {
        contentText.setText(memo.getContent());
        this.memoData = memo;
    }

    /**
     * The bulk and list change notifications are ignored; only the single-item overload below
     * updates the view.
     */
    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, long parentId, ArrayList<T> list, ArrayList<T> list2) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, long id, ArrayList<T> list) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, ArrayList<T> os) {

    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData data) {
        // Updates are ignored until a memo has been shown.
        if (memoData == null) {
            return;
        }

        if (data instanceof MemoData) {
            final MemoData memo = (MemoData) data;
            // Only an update for the shown memo's id refreshes the text; for example, while memo 5
            // is shown, a change to memo 7 is skipped.
            if (memo.getId() == memoData.getId()) {
                showMemo(memo);
            }
        }
    }

    /**
     * Removes both listeners so the DB connector and preference utility no longer call back once
     * the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterDbListener();
        unregisterPrefListener();
    }

    @Override
    public void onChanged(final String key, final Object value) {
        // The key check runs inside the posted runnable; if the context is not a BaseActivity, the
        // change is dropped and the size is not updated.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (key.startsWith("memo_text_size")) {
                        applyTextSize();
                    }
                }
            });
        }
    }

    public void setListener(MemoDetailListener l) {
        listener = l;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any value other than VISIBLE, including INVISIBLE, removes both listeners.
        if (visibility == View.VISIBLE) {
            registerDbListener();
            registerPrefListener();
        } else {
            unregisterDbListener();
            unregisterPrefListener();
        }
    }

    public MemoData getMemoData() {
        return memoData;
    }

    /**
     * Has no body; hiding is done through setVisibility.
     */
    public void hideViewer() {

    }

    /**
     * Unlike showMemo, this also reapplies the text size, stores data.getViewerId() as the recent
     * viewer id, and may show the info dialog.
     */
    public void showViewer(final MemoData data) {
        contentText.setText(data.getContent());
        this.memoData = data;
        applyTextSize();
        AppDataMgr.getInstance().setRecentShowViewerId(data.getViewerId());

        if (!AppDataMgr.getInstance().isDoNotShowGVDetailMemoPopup()) {
            if (!confirmed) {
                setInfoDialogVisible(true);
            }
        }

    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logger.d(TAG, "[Viewer] onDoubleTap()");
            if (listener != null) {
                // Passes whatever memo is current, which is null if no memo has been shown yet.
                listener.goToViewerDetail(memoData);
            }

            // The super implementation returns false, so the double tap is not reported as
            // consumed.
            return super.onDoubleTap(e);
        }
    }

    /**
     * A single callback, fired on a double tap over the memo text.
     */
    interface MemoDetailListener {
        void goToViewerDetail(MemoData memo);
    }
}
