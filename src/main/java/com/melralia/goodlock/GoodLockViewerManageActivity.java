/*
 * Lists memos and an optional bus entry as candidates for the lock-screen viewer, lets the user
 * register or unregister each one with a checkbox, and switches the viewer feature on or off
 * through AppDataMgr. LoadViewersTask reads viewer and memo rows on a background thread, gives
 * unregistered memos temporary entries numbered from nextOrderIndex, and sorts everything by order
 * index. On the main thread it then replaces the shared viewers list and installs a fresh
 * ViewerAdapter. Database callbacks in the onChanged overrides patch viewers in place, matching
 * entries through indexOf, and refresh the adapter. Checkbox changes are written to the database
 * and come back to the list through those callbacks.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.MemoUtils;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.ViewerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Click handling for the title bar, the toggle, the empty-state button and the dialog contents all
 * goes through the single onClick below.
 */
public class GoodLockViewerManageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GoodLockViewerManageActivity";

    private LinearLayout backLayout;
    private TextView titleText;
    private ImageButton sortButton;
    private ImageButton settingButton;

    private ImageButton enableToggleButton;

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private Button addButton;


    /**
     * Shared list backing the adapter; adapter position i shows viewers.get(i), followed by one
     * footer row. It is changed only on the main thread, because the load task builds a separate
     * list first.
     */
    private ArrayList<ViewerData> viewers = new ArrayList<>();
    private ViewerAdapter adapter;
    /**
     * Last dialog reported by onCompleteInflateCustomDialog; the dialog-button cases in onClick
     * dismiss or read through it, so it is null until a custom dialog has been inflated.
     */
    private DialogFragment popupFragment;
    /**
     * Copied from the load task; decides whether the footer shows the bus management row.
     */
    private boolean hasBusViewer = false;
    // Order index given to entries that are not registered as viewers yet
    private int nextOrderIndex = 10000;
    /**
     * Sorts ascending by order index and treats nulls as equal; for example an entry with index 3
     * comes before temporary entries numbered 10000 and 10001, and Collections.sort keeps ties in
     * insertion order.
     */
    Comparator<ViewerData> orderComparator = new Comparator<ViewerData>() {
        @Override
        public int compare(ViewerData data, ViewerData data2) {
            if (data == null || data2 == null) return 0;

            if (data.getOrderIndex() < data2.getOrderIndex()) {
                return -1;
            } else if (data.getOrderIndex() > data2.getOrderIndex()) {
                return 1;
            }

            return 0;
        }
    };

    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);

        if (data instanceof ViewerData) {
            ViewerData viewerData = (ViewerData) data;
            if (type == BaseDBConnector.NotifyType.Add || type == BaseDBConnector.NotifyType.Update || type == BaseDBConnector.NotifyType.Delete) {
                // A deleted viewer row stays listed because its memo still exists; id -1 makes the
                // checkbox bind unchecked and stops updateSortButton counting it.
                if (type == BaseDBConnector.NotifyType.Delete) {
                    viewerData.setId(-1);
                }
                int index = viewers.indexOf(viewerData);

                // Replacing at the same index keeps the row position; entries not already in the
                // list are ignored rather than appended.
                if (index != -1) {
                    viewers.remove(index);
                    viewers.add(index, viewerData);
                    refreshViewers();
                }

                // Runs even without a match, because a registration change can alter whether any
                // entry has a positive id.
                updateSortButton();
            } else if (type == BaseDBConnector.NotifyType.UpdateAll) {
                // A bulk change cannot be patched item by item, so the whole list is reloaded.
                loadViewers();
            }


        } else if (data instanceof MemoData) {
            MemoData memoData = (MemoData) data;
            if (type == BaseDBConnector.NotifyType.Add) {
                // A new memo becomes an unregistered temporary entry appended at the end; it is
                // not sorted until the next full load.
                ViewerData newViewerData = ViewerUtils.createViewerTempData(memoData);
                viewers.add(newViewerData);
                refreshViewers();
            } else if (type == BaseDBConnector.NotifyType.Update) {
                ViewerData newViewerData = ViewerUtils.createViewerTempData(memoData);
                int index = viewers.indexOf(newViewerData);
                if (index != -1) {
                    viewers.remove(index);
                    viewers.add(index, newViewerData);
                    refreshViewers();
                }
            } else if (type == BaseDBConnector.NotifyType.Delete) {
                ViewerData newViewerData = ViewerUtils.createViewerTempData(memoData);
                // For a memo registered as a viewer, the lookup entry takes the viewer id so
                // indexOf can find the registered row instead of a temporary one.
                if (memoData.isViewer()) {
                    newViewerData.setId(memoData.getViewerId());
                }
                int index = viewers.indexOf(newViewerData);
                if (index != -1) {
                    viewers.remove(index);
                    refreshViewers();
                }
            }
        }
    }

    @Override
    public void onCompleteInflateCustomDialog(View view, DialogFragment dialog) {
        super.onCompleteInflateCustomDialog(view, dialog);

        this.popupFragment = dialog;

        String tag = dialog.getTag();
        if ("goodlock_viewer_finish".equals(tag)) {
            TextView finishTxt = view.findViewById(R.id.finish_btn_txt);
            finishTxt.setOnClickListener(this);
        } else if ("goodlock_viewer_more".equals(tag)) {
            LinearLayout settingLayout = view.findViewById(R.id.dm_gv_setting_layout);
            LinearLayout memoLayout = view.findViewById(R.id.dm_memo_manage_layout);
            settingLayout.setOnClickListener(this);
            memoLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gv_manage);

        initValue();
        initView();
        initListener();
    }

    private void initValue() {
    }

    @Override
    protected void initView() {
        super.initView();

        backLayout = findViewById(R.id.back_layout);
        titleText = findViewById(R.id.title_txt);
        sortButton = findViewById(R.id.title_sort_btn);
        settingButton = findViewById(R.id.title_setting_btn);

        enableToggleButton = findViewById(R.id.goodlock_viewer_enable_toggle_btn);

        recyclerView = findViewById(R.id.recycler_view);
        emptyLayout = findViewById(R.id.empty_layout);
        addButton = findViewById(R.id.viewer_empty_add_btn);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        updateToggleButton();

        loadViewers();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs after initView, so every field used here is already bound.
     */
    private void initListener() {
        backLayout.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        enableToggleButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
    }

    /**
     * The two custom-layout dialogs get their click wiring in onCompleteInflateCustomDialog once
     * inflated; "delete_viewer" uses the base showDialog with a title, a description and
     * cancel/delete buttons. The tags differ, so at most one branch runs.
     */
    private void showPopup(String tag) {
        if ("goodlock_viewer_finish".equals(tag)) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
            builder.setCustomContentId(R.layout.dialog_goodlock_viewer_finish);
            builder.showDialog(getSupportFragmentManager(), tag);
        }

        if ("goodlock_viewer_more".equals(tag)) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
            builder.setCustomContentId(R.layout.dialog_goodlock_viewer_more);
            builder.showDialog(getSupportFragmentManager(), tag);
        } else if ("delete_viewer".equals(tag)) {
            showDialog(new String[]{getString(R.string.music_play_delete_dialog_txt), getString(R.string.goodlock_viewer_delete_popup_description_txt)}, new int[]{R.string.cancel_txt, R.string.delete_txt}, tag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.goodlock_viewer_enable_toggle_btn: {
                // Turning off asks for confirmation unless the user chose not to see the popup
                // again; turning on takes effect immediately and then opens the wallpaper screen.
                if (AppDataMgr.getInstance().isEnableGoodLockViewer()) {
                    if (AppDataMgr.getInstance().isDoNotShowGoodLickViewerFinishPopup()) {
                        disableGoodLockViewer();
                        updateToggleButton();
                    } else {
                        showPopup("goodlock_viewer_finish");
                    }
                } else {
                    enableGoodLockViewer();
                    updateToggleButton();
                    startWallpaperSelection();
                }
                break;
            }

            case R.id.finish_btn_txt: {
                // Stores the do-not-show choice so later toggles skip the popup, then turns the
                // viewer off.
                popupFragment.dismiss();
                CheckBox checkBox = popupFragment.getDialog().findViewById(R.id.do_not_show_chk);
                boolean doNotShow = checkBox.isChecked();
                AppDataMgr.getInstance().setDoNotShowGoodLickViewerFinishPopup(doNotShow);
                disableGoodLockViewer();
                updateToggleButton();
                break;
            }

            case R.id.viewer_empty_add_btn: {
                // Starts a brand-new memo: id -1, a fresh memo index, a colour type derived from
                // that index, and an automatic title.
                int memoIndex = MemoUtils.getNewMemoIndex();
                int colorType = MemoUtils.getNewColorType(memoIndex);
                String memoTitle = MemoUtils.getAutoTitle(GoodLockViewerManageActivity.this);
                startMemoInput(-1, memoIndex, colorType, memoTitle);
                break;
            }
            case R.id.title_setting_btn:
                startSettingActivity();
                break;
            case R.id.title_sort_btn:
                startSortActivity();
                break;
            // Both popup menu items dismiss the dialog after launching their screen.
            case R.id.dm_gv_setting_layout:
                startSettingActivity();
                popupFragment.dismiss();
                break;
            case R.id.dm_memo_manage_layout:
                startMemoManage();
                popupFragment.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target screen instead of
     * stacking another copy.
     */
    private void startSortActivity() {
        Intent intent = new Intent(this, GoodLockViewerSortActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(this, intent);
    }

    /**
     * Draws the toggle from the stored flag, so call it after any change to that flag.
     */
    private void updateToggleButton() {
        boolean enable = AppDataMgr.getInstance().isEnableGoodLockViewer();
        int drawableResId = (enable ? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);
        enableToggleButton.setBackgroundResource(drawableResId);
    }

    /**
     * Redraws the whole list; before the first load finishes the adapter is null, but the
     * empty/list visibility is still updated.
     */
    private void refreshViewers() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateListVisibility();
    }

    private void startMemoManage() {
        Intent intent = new Intent(this, MemoManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(this, intent);
    }

    /**
     * Opened with request code 1076 and the GoodLockViewerOn screen type right after the viewer is
     * switched on.
     */
    private void startWallpaperSelection() {
        Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.GoodLockViewerOn);
        startActivityForResultSafely(this, intent, 1076);
    }

    /**
     * A memoId of -1 comes from the empty-state button and a real content id from a row click; the
     * title extra is added only when non-empty, so row clicks, which pass null, omit it.
     */
    private void startMemoInput(long memoId, int memoIndex, int colorType, String memoTitle) {
        Intent intent = new Intent(GoodLockViewerManageActivity.this, MemoInputActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("memo_id", memoId);
        intent.putExtra("memo_index", memoIndex);
        intent.putExtra("color_type", colorType);
        if(!TextUtils.isEmpty(memoTitle)){
            intent.putExtra("memo_title", memoTitle);
        }
        startActivityForResultSafely(this, intent, 1109);
    }

    /**
     * Tags the request with a where_from extra so the station screen can tell where it was opened
     * from.
     */
    private void startBusStationManage() {
        Intent intent = new Intent(this, BusStationManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("where_from", "GoodLockActivity");
        startActivitySafely(this, intent);
    }

    private void startSettingActivity() {
        Intent intent = new Intent(this, GoodLockViewerSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(this, intent);
    }

    private void enableGoodLockViewer() {
        AppDataMgr.getInstance().setEnableGoodLockViewer(true);
    }

    /**
     * Only switching off shows a toast; enableGoodLockViewer is silent.
     */
    private void disableGoodLockViewer() {
        AppDataMgr.getInstance().setEnableGoodLockViewer(false);
        ToastMsgUtils.showCustom(this, R.string.goodlock_viewer_off_msg);
    }

    /**
     * The footer lives inside the RecyclerView, so with an empty list it is hidden along with the
     * rows.
     */
    private void updateListVisibility() {
        if (Utils.isEmpty(viewers)) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sorting only makes sense for registered entries, so the button shows only when at least one
     * entry has a positive id; a list holding only temporary or deleted entries hides it.
     */
    private void updateSortButton() {
        if (Utils.isEmpty(viewers)) {
            sortButton.setVisibility(View.GONE);
            return;
        }

        int cnt = 0;
        for (ViewerData viewerData : viewers) {
            if (viewerData.getId() > 0) {
                cnt++;
            }
        }

        if (cnt > 0) {
            sortButton.setVisibility(View.VISIBLE);
        } else {
            sortButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each call starts a new task; on the thread pool it does not wait behind other AsyncTasks,
     * and whichever task finishes last sets the final list.
     */
    private void loadViewers() {
        if (OSVersion.isAfterHoneyComb()) {
            new LoadViewersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadViewersTask().execute();
        }
    }

    /**
     * A new adapter is created on every load and replaces the previous one.
     */
    private void setupAdapter() {
        adapter = new ViewerAdapter();
        recyclerView.setAdapter(adapter);
    }


    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long parentId, ArrayList<T> addItems, ArrayList<T> delItems) {
        super.onChanged(type, parentId, addItems, delItems);

        if (type == BaseDBConnector.NotifyType.AddAndDelete) {
            if (!Utils.isEmpty(addItems)) {
                for (T item : addItems) {
                    if (item instanceof ViewerData) {
                        viewers.add((ViewerData) item);
                    }
                }
            }

            if (!Utils.isEmpty(delItems)) {
                for (T item : delItems) {
                    if (item instanceof ViewerData) {
                        viewers.remove(item);
                    }
                }
            }

            refreshViewers();
        }
    }


    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().addListener(this);
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().removeListener(this);
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().removeListener(this);
    }

    /**
     * Logs a fixed call marker, then returns silently when the intent is null instead of starting
     * anything.
     */
    public static void startActivityForResultSafely(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Rows are the viewers list plus one trailing footer; positions map directly onto viewers.
     */
    class ViewerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        final int VIEW_TYPE_VIEWER = 1;
        final int VIEW_TYPE_FOOTER = 2;

        /**
         * Checking assigns a new order index and inserts the viewer row, unchecking deletes it;
         * the list itself is updated afterwards by the onChanged callbacks, not here.
         */
        private void updateRegistration(ViewerData selectedViewerData, boolean checked) {
            if (checked) {
                selectedViewerData.setOrderIndex(ViewerUtils.getNewOrderIndex());
                DBMgr.getInstance().getDBConnector().getViewerDBConnector().addItem(selectedViewerData);
                ToastMsgUtils.showCustom(GoodLockViewerManageActivity.this.getBaseContext(), R.string.viewer_registered_msg);
            } else {
                DBMgr.getInstance().getDBConnector().getViewerDBConnector().deleteItem(selectedViewerData);
                ToastMsgUtils.showCustom(GoodLockViewerManageActivity.this.getBaseContext(), R.string.viewer_unregistered_msg);
            }
        }

        /**
         * With an empty list this still returns 1 for the footer, though updateListVisibility
         * hides the whole RecyclerView then.
         */
        @Override
        public int getItemCount() {
            // One extra row for the footer
            return (viewers != null ? viewers.size() + 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the footer: with 3 viewers the count is 4 and position 3
            // is the footer.
            if (position == getItemCount() - 1) {
                return VIEW_TYPE_FOOTER;
            }

            return VIEW_TYPE_VIEWER;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) GoodLockViewerManageActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The item rows reuse the memo list layout, adjusted in ViewerItemViewHolder.
            if (viewType == VIEW_TYPE_FOOTER) {
                View footerView = inflater.inflate(R.layout.include_footer_good_lock_viewer_select, parent, false);
                holder = new FooterViewHolder(footerView);
            } else {
                View itemView = inflater.inflate(R.layout.list_item_memo, parent, false);
                holder = new ViewerItemViewHolder(itemView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewerItemViewHolder) {
                // Safe to index because viewer-type positions are always below viewers.size().
                ViewerData item = viewers.get(position);
                ViewerItemViewHolder viewHolder = (ViewerItemViewHolder) holder;
                viewHolder.titleText.setText(item.getTitle());
                viewHolder.descriptionText.setText(item.getSubtitle());

                // Memos show a colour strip in their title colour, the bus entry shows its own
                // thumbnail and no strip; any other type only hides the strip and keeps whatever
                // background the recycled view had.
                if ("memo".equals(item.getContentType())) {
                    viewHolder.colorView.setVisibility(View.VISIBLE);
                    viewHolder.thumbLayout.setBackgroundResource(R.drawable.memo_item_bg);
                    viewHolder.colorView.setBackgroundColor(MemoUtils.getTitleColor(GoodLockViewerManageActivity.this.getBaseContext(), item.getColorType()));
                } else if ("bus".equals(item.getContentType())) {
                    viewHolder.colorView.setVisibility(View.GONE);
                    viewHolder.thumbLayout.setBackgroundResource(R.drawable.bus_thu_viewer);
                } else {
                    viewHolder.colorView.setVisibility(View.GONE);
                }

                // Checked means registered, i.e. a positive id; the listener is attached again on
                // each bind so it captures this row's item.
                viewHolder.checkBox.setChecked(item.getId() > 0);
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        if (!AppDataMgr.getInstance().isEnableGoodLockViewer()) {
                            // Revert the toggle while the viewer is disabled
                            checkBox.setChecked(!checkBox.isChecked());
                            ToastMsgUtils.showMsg(GoodLockViewerManageActivity.this.getBaseContext(), R.string.viewer_run_info);
                        } else {
                            // isChecked already holds the new state after the click, so it is
                            // passed straight through.
                            updateRegistration(item, checkBox.isChecked());
                        }
                    }
                });

                // A memo row opens its memo for editing; the bus row marks station adding as
                // Viewer-type before opening station management.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("memo".equals(item.getContentType())) {
                            startMemoInput(item.getContentId(), -1, item.getColorType(), null);
                        } else if ("bus".equals(item.getContentType())) {
                            BusUtils.setBusStationAddType(BusUtils.BusStationAddType.Viewer);
                            startBusStationManage();
                        }
                    }
                });

            } else if (holder instanceof FooterViewHolder) {
                // The bus row and its divider appear only when the last load produced a bus entry.
                if (hasBusViewer) {
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    footerViewHolder.footerDivider.setVisibility(View.VISIBLE);
                    footerViewHolder.footerBusLayout.setVisibility(View.VISIBLE);
                } else {
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    footerViewHolder.footerDivider.setVisibility(View.GONE);
                    footerViewHolder.footerBusLayout.setVisibility(View.GONE);
                }

                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.footerMemoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startMemoManage();
                    }
                });

                footerViewHolder.footerBusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startBusStationManage();
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // Expects an Integer tag on the clicked view; the position is only logged.
            int position = (Integer) v.getTag();
            com.melralia.goodlock.util.Logger.d(TAG, "[Bus]Selected station: " + position);
        }

        /**
         * The shared memo row layout is adapted for selection: delete and reorder buttons are
         * hidden and the checkbox shown.
         */
        class ViewerItemViewHolder extends RecyclerView.ViewHolder {
            LinearLayout thumbLayout;
            View colorView;
            TextView titleText;
            TextView descriptionText;
            ImageButton deleteButton;
            ImageButton changeOrderButton;
            CheckBox checkBox;

            public ViewerItemViewHolder(View itemView) {
                super(itemView);
                thumbLayout = itemView.findViewById(R.id.thumb_layout);
                colorView = itemView.findViewById(R.id.memo_color_view);
                titleText = itemView.findViewById(R.id.title_txt);
                descriptionText = itemView.findViewById(R.id.description_txt);
                deleteButton = itemView.findViewById(R.id.delete_btn);
                changeOrderButton = itemView.findViewById(R.id.change_order_btn);
                checkBox = itemView.findViewById(R.id.check_box);

                deleteButton.setVisibility(View.GONE);
                changeOrderButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Holds the footer's memo-management and bus-management rows plus the divider between
         * them.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            LinearLayout footerMemoLayout;
            LinearLayout footerBusLayout;
            View footerDivider;

            public FooterViewHolder(@NonNull View itemView) {
                super(itemView);
                footerMemoLayout = itemView.findViewById(R.id.footer_memo_manage_layout);
                footerBusLayout = itemView.findViewById(R.id.footer_bus_manage_layout);
                footerDivider = itemView.findViewById(R.id.footer_divider);
            }


        }


    }

    /**
     * Builds the list in three steps: the bus entry, then one entry per memo, then a sort by order
     * index.
     */
    class LoadViewersTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background and copied into the shared list on the main thread
        private final ArrayList<ViewerData> loadedViewers = new ArrayList<>();
        /**
         * Computed in the background and copied to hasBusViewer on the main thread.
         */
        private boolean loadedHasBusViewer = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing first removes stale rows while the load runs; with an empty list the empty
            // layout shows.
            if (viewers != null && viewers.size() > 0) {
                viewers.clear();

                if (adapter != null) {
                    refreshViewers();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This local deliberately shadows the activity's viewers field, so the background
            // thread writes only to the task's own list.
            ArrayList<ViewerData> viewers = loadedViewers;
            ArrayList<ViewerData> viewerDatas = DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItems();
            ViewerData busViewerTempData = ViewerUtils.createBusViewerTempData();
            if (!Utils.isEmpty(viewerDatas)) {
                // A stored bus viewer row is used as is; otherwise a temporary bus entry is added
                // only for a Korean locale, taking the next order index. The else branch below
                // applies the same rule when there are no viewer rows at all.
                int index = viewerDatas.indexOf(busViewerTempData);
                if (index != -1) {
                    viewers.add(viewerDatas.get(index));
                } else {
                    if (Utils.isKorean(getBaseContext())) {
                        busViewerTempData.setOrderIndex(nextOrderIndex++);
                        viewers.add(busViewerTempData);
                    }
                }
            } else {
                if (Utils.isKorean(getBaseContext())) {
                    busViewerTempData.setOrderIndex(nextOrderIndex++);
                    viewers.add(busViewerTempData);
                }
            }


            ArrayList<MemoData> memoDatas = DBMgr.getInstance().getDBConnector().getMemoDBConnector().getItems();
            // A registered memo contributes its stored viewer row, matched by viewer id, and is
            // skipped if no such row exists; an unregistered memo gets a temporary entry.
            for (MemoData memoData : memoDatas) {
                if (memoData.isViewer()) {
                    ViewerData viewerData = new ViewerData(memoData.getViewerId());
                    int index = viewerDatas.indexOf(viewerData);
                    if (index != -1) {
                        viewers.add(viewerDatas.get(index));
                    }
                } else {
                    ViewerData viewerData = ViewerUtils.createViewerTempData(memoData);
                    // Example: if the bus entry took 10000, the unregistered memos get 10001 and
                    // 10002 in read order; the counter is never reset, so the next load continues
                    // from 10003 with the same relative order.
                    viewerData.setOrderIndex(nextOrderIndex++);
                    viewers.add(viewerData);
                }
            }

            // Checked on the task's own list before sorting, since only the membership matters.
            loadedHasBusViewer = viewers.indexOf(busViewerTempData) != -1;
            Collections.sort(viewers, orderComparator);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            viewers.clear();
            viewers.addAll(loadedViewers);
            hasBusViewer = loadedHasBusViewer;
            setupAdapter();
            updateListVisibility();
            updateSortButton();
        }

    }
}
