/*
 * Shows the user's memos in a drag-sortable list, loaded from the memo DB connector on a
 * background task, and swaps to an empty-state panel with partly red hint texts when there are
 * none. onCreate runs initView, which starts LoadMemosTask. Only that task's onPostExecute builds
 * the adapter, so memoAdapter stays null until the first load finishes. Dropping a row at a new
 * position renumbers every memo and saves them in one update. Tapping a row opens
 * MemoInputActivity, and the delete button asks for confirmation first. Between loads, onChanged
 * patches the memos list in place when the memo or viewer connectors report an add, update or
 * delete.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MemoUtils;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class MemoManageActivity extends BaseActivity implements View.OnClickListener {
    static final private String TAG = MemoManageActivity.class.getSimpleName();
    /**
     * Memo whose delete button was tapped last; onEtcButtonClick reads it when the delete dialog's
     * second button is pressed.
     */
    private MemoData selectedMemo;
    private LinearLayout backLayout;
    private TextView titleTxt;
    private ImageButton titleAddBtn;
    private LinearLayout emptyLayout;
    private TextView emptyTxt1, emptyTxt2, emptyTxt3, emptyTxt4;
    private Button memoEmptyAddBtn;
    private DragListView memoList;
    /**
     * Shared list: LoadMemosTask replaces it on a worker thread, setupList hands this instance to
     * the adapter, and onChanged edits it in place before calling notifyDataSetChanged.
     */
    private ArrayList<MemoData> memos;
    private MemoListAdapter memoAdapter;
    /**
     * Set to true in onEtcButtonClick once a delete is confirmed for a selected memo.
     */
    private boolean dataChanged = false;

    /**
     * Colors part of an empty-state hint red, choosing the range from the view's id and from
     * whether Utils.isKorean is true; many ranges run to the end of the text.
     */
    private void colorizeEmptyText(TextView textView) {
        String text = textView.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int startIndex=0, endIndex=0;
        // This is a separate if, not part of the chain below, so for empty_txt1 the else-if chain
        // matches nothing and the range set here stands.
        if (textView.getId() == R.id.empty_txt1) {
            if (Utils.isKorean(this)) {
                startIndex = 37;
                endIndex = text.length();
            } else {
                startIndex = 17;
                endIndex = 31;
            }
        }
        if (textView.getId() == R.id.empty_txt2) {
            if (Utils.isKorean(this)) {
                startIndex = 30;
                endIndex = text.length();
            } else {
                startIndex = 67;
                endIndex = text.length();
            }
        } else if (textView.getId() == R.id.empty_txt3) {
            if (Utils.isKorean(this)) {
                startIndex = 33;
                endIndex = text.length();
            } else {
                startIndex = 20;
                endIndex = 41;
            }
        } else if (textView.getId() == R.id.empty_txt4) {
            if (Utils.isKorean(this)) {
                startIndex = 33;
                endIndex = text.length();
            } else {
                startIndex = 7;
                endIndex = 44;
            }
        }
        // Offsets are fixed character positions into the current string, so rewording a string
        // means changing its offsets here; e.g. the non-Korean empty_txt3 colors characters 20
        // through 40, since the end index 41 is exclusive.
        ssb.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.info_red_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ssb);
    }

    /**
     * Shows either the list together with the header add button or the empty panel with its own
     * add button, never both at once.
     */
    private void updateEmptyState() {
        if (Utils.isEmpty(memos)) {
            titleAddBtn.setVisibility(View.GONE);
            memoList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            titleAddBtn.setVisibility(View.VISIBLE);
            memoList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so the
     * thread pool lets this load start without waiting behind other tasks.
     */
    private void loadMemos() {
        if (OSVersion.isAfterHoneyComb()) {
            new LoadMemosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadMemosTask().execute();
        }
    }

    /**
     * Numbers memos 0, 1, 2 and so on in their current list order and writes them all back. E.g.
     * after the third of memos A, B, C is dragged to the top, the list C, A, B gets C=0, A=1, B=2.
     * The list must already hold the dragged order. The return value decides whether the applied
     * toast appears.
     */
    private boolean saveOrder() {
        // ArrayList.clone is shallow, so setOrderIndex below changes the same MemoData objects
        // that memos holds.
        ArrayList<MemoData> models = (ArrayList<MemoData>) memos.clone();
        int idx = 0;

        for (MemoData item : models) {
            item.setOrderIndex(idx);
            idx++;
        }
        return DBMgr.getInstance().getDBConnector().getMemoDBConnector().updateItems(models);
    }

    /**
     * Runs after every load, so each reload builds a new adapter over the freshly loaded list.
     * Rows drag only by the change_order_btn handle (long press off) and only vertically.
     * MemoDragItem draws the floating copy.
     */
    private void setupList() {
        memoList.setLayoutManager(new LinearLayoutManager(this));
        // Passing -1 for the header and footer layouts turns both off, because hasHeader and
        // hasFooter require a value above 0.
        memoAdapter = new MemoListAdapter(this, memos, R.layout.list_item_memo, R.id.change_order_btn, false, -1, -1);
        memoList.setAdapter(memoAdapter, true);
        memoList.setCanDragHorizontally(false);
        memoList.setCustomDragItem(new MemoDragItem(this, R.layout.list_item_memo));
    }

    /**
     * onClick passes memoId -1 with a fresh index and an auto title for a new memo, while
     * onItemClicked passes the memo's id with index -1 and no title.
     */
    private void openMemoInput(long memoId, int memoIndex, int defaultColorType, String memoTitle) {
        Intent intent = new Intent(this, MemoInputActivity.class);
        // SINGLE_TOP reuses the input screen if it is already on top instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("memo_id", memoId);
        intent.putExtra("memo_index", memoIndex);
        intent.putExtra("color_type", defaultColorType);
        if (!TextUtils.isEmpty(memoTitle))
            intent.putExtra("memo_title", memoTitle);
        startActivityForResult(intent, 1109);
    }

    /**
     * While the adapter is still null, before LoadMemosTask finishes, only the empty state is
     * updated.
     */
    private void refreshList() {
        if (memoAdapter != null) {
            memoAdapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    /**
     * Fills the header string with the current count and the cap of 8 that onClick enforces; e.g.
     * 3 memos gives 3 and 8, and a null or empty list gives 0.
     */
    private void updateTitle() {
        int listSize = 0;
        if (!Utils.isEmpty(memos))
            listSize = memos.size();
        titleTxt.setText(getString(R.string.memo_manage_title_txt
        , listSize
        , 8));
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        titleAddBtn.setOnClickListener(this);
        memoEmptyAddBtn.setOnClickListener(this);
        memoList.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                Logger.d(TAG, "kht Start - position: " + position);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop at the starting position changes nothing, so the order is saved only
                // after a real move. The toast shows only when the DB update reports success.
                if (fromPosition != toPosition) {
                    Logger.d(TAG, "kht End - position: " + toPosition);
                    if (saveOrder()) {
                        ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                    }
                }
            }
        });
    }

    private void initValue() {
    }

    /**
     * Opens the confirmation dialog tagged "delete_memo". Its buttons are listed cancel then
     * delete, which lines up with index 1 being the delete branch in onEtcButtonClick.
     */
    private void showPopup(String clickAct) {
        if ("delete_memo".equals(clickAct)) {
            showDialog(new String[]{
                            getString(R.string.music_play_delete_dialog_txt),
                            getString(R.string.memo_delete_popup_description_txt)},
                    new int[]{R.string.cancel_txt,
                            R.string.delete_txt},
                    "delete_memo");
        }
    }

    /**
     * Runs from onCreate after setContentView. The header add button starts hidden until
     * updateEmptyState sees memos. The title is first drawn with 0 because memos is still null
     * before loadMemos.
     */
    @Override
    protected void initView() {
        super.initView();
        backLayout = findViewById(R.id.back_layout);
        titleTxt = findViewById(R.id.title_txt);
        titleAddBtn = findViewById(R.id.title_add_btn);
        titleAddBtn.setVisibility(View.GONE);
        memoList = findViewById(R.id.list);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyTxt1 = findViewById(R.id.empty_txt1);
        emptyTxt2 = findViewById(R.id.empty_txt2);
        emptyTxt3 = findViewById(R.id.empty_txt3);
        emptyTxt4 = findViewById(R.id.empty_txt4);
        memoEmptyAddBtn = findViewById(R.id.memo_empty_add_btn);

        updateTitle();
        colorizeEmptyText(emptyTxt1);
        colorizeEmptyText(emptyTxt2);
        colorizeEmptyText(emptyTxt3);
        colorizeEmptyText(emptyTxt4);
        loadMemos();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Keeps memos in step with DB notifications instead of reloading. Lookups here work by id, as
     * the id-only probe below shows. Update swaps in the new object at the same index so the row
     * keeps its place.
     */
    @Override
    public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData baseData) {
        super.onChanged(notifyType, baseData);
        if (baseData instanceof MemoData) {
            MemoData tmpModel = (MemoData) baseData;
            if (notifyType == BaseDBConnector.NotifyType.Add) {
                // New memos go to the end of the list whatever their order index; the title is
                // redrawn because the count changed.
                memos.add(tmpModel);
                updateTitle();
                refreshList();
            } else if (notifyType == BaseDBConnector.NotifyType.Update) {
                // Only memos already in the list are replaced, and the title is left alone since
                // the count is unchanged.
                int idx = memos.indexOf(tmpModel);
                if (idx != -1) {
                    memos.remove(idx);
                    memos.add(idx, tmpModel);
                    refreshList();
                }
            } else if (notifyType == BaseDBConnector.NotifyType.Delete) {
                memos.remove(tmpModel);
                updateTitle();
                refreshList();
            }
        } else if (baseData instanceof ViewerData) {
            ViewerData tmpViewer = (ViewerData) baseData;
            if (tmpViewer.getContentType().equals("memo")) {
                // A probe carrying only the viewer's content id is enough for indexOf, because
                // memos are matched by id.
                MemoData findMemo = new MemoData();
                findMemo.setId(tmpViewer.getContentId());
                int idx = memos.indexOf(findMemo);
                if (idx != -1) {
                    MemoData tmpMemo = memos.get(idx);
                    // Deleting a viewer clears the memo's viewer id to -1; any other notification
                    // stores the viewer's id on the memo.
                    if (notifyType == BaseDBConnector.NotifyType.Delete) {
                        tmpMemo.setViewerId(-1L);
                    } else {
                        tmpMemo.setViewerId(tmpViewer.getId());
                    }
                    refreshList();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.memo_empty_add_btn:
            case R.id.title_add_btn:
                // Both add buttons share this path; at 8 or more memos only a toast is shown and
                // no input screen opens.
                if (memoAdapter.getItemCount() >= 8) {
                    ToastMsgUtils.showCustom(getBaseContext(), getString(R.string.cover_star_max_save_txt, 8));
                    return;
                }
                int memoIndex = MemoUtils.getNewMemoIndex();
                openMemoInput(-1, memoIndex, MemoUtils.getNewColorType(memoIndex), MemoUtils.getAutoTitle(this));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_manage);
        initValue();
        initView();
        initListener();
    }

    /**
     * Handles only the delete dialog. Index 1 deletes selectedMemo through MemoUtils, and any
     * button dismisses. The row leaves memos only when a Delete notification reaches onChanged.
     */
    @Override
    public void onEtcButtonClick(int index, DialogFragment dialog) {
        super.onEtcButtonClick(index, dialog);
        if ("delete_memo".equals(dialog.getTag())) {
            if (index == 1) {
                if (selectedMemo != null) {
                    MemoUtils.deleteMemoData(selectedMemo);
                    dataChanged = true;
                }
            }
            dialog.dismiss();
        }
    }

    /**
     * Both connectors are watched because onChanged handles memo data and viewer data alike.
     */
    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().addListener(this);
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().addListener(this);
    }

    /**
     * Mirrors registerDBListener so neither connector keeps calling this activity.
     */
    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().removeListener(this);
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().removeListener(this);
    }

    /**
     * Binds memos to rows for DragListView, with header and footer rows marked by view types -1
     * and -2. It is also the click listener for each row's delete button, which carries its memo
     * in the view tag.
     */
    class MemoListAdapter extends DragItemAdapter<MemoData, MemoListAdapter.MemoViewHolder> implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<MemoData> items;
        private int itemLayoutRes = -1;
        private int headerLayoutRes = -1;
        private int footerLayoutRes = -1;
        private boolean dragOnLongPress;
        private int dragHandleId;

        public MemoListAdapter(Context context, ArrayList<MemoData> items, int itemLayoutRes, int dragHandleId, boolean dragOnLongPress, int headerLayoutRes, int footerLayoutRes) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.itemLayoutRes = itemLayoutRes;
            this.dragHandleId = dragHandleId;

            // Stable ids come from getUniqueItemId, which uses each memo's DB id, so ids must be
            // unique within the list.
            setHasStableIds(true);
            this.headerLayoutRes = headerLayoutRes;
            this.footerLayoutRes = footerLayoutRes;
            this.dragOnLongPress = dragOnLongPress;
            setItemList(items);
        }

        /**
         * Returns null for an empty or null list; otherwise the position must be in range.
         */
        private MemoData getMemo(int position) {
            if (Utils.isEmpty(items))
                return null;
            return items.get(position);
        }

        private boolean hasFooter() {
            return footerLayoutRes > 0;
        }

        private boolean hasHeader() {
            return headerLayoutRes > 0;
        }

        @Override
        public int getItemCount() {
            if (items == null)
                return 0;
            return items.size();
        }

        @Override
        public long getUniqueItemId(int position) {
            // -1 and -2 are reserved for header and footer rows. With a header, position 1 maps to
            // memo 0.
            if (hasHeader() && position == 0) return -1;
            if (hasFooter() && (position == getItemCount() - 1)) return -2;

            return mItemList.get(hasHeader() ? position - 1 : position).getId();
        }

        @Override
        public int getItemViewType(int position) {
            // These view types pick the layout in onCreateViewHolder and the early return in
            // onBindViewHolder.
            if (hasHeader() && position == 0) return -1;
            if (hasFooter() && (position == getItemCount() - 1)) return -2;

            return 0;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.delete_btn) {
                MemoData tmpModel = (MemoData) view.getTag();
                selectedMemo = tmpModel;
                showPopup("delete_memo");
            }
        }

        @Override
        public MemoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger.d(TAG, "onCreateViewHolder() viewType: " + viewType);
            View layoutView = null;

            if (viewType == -1)
                layoutView = LayoutInflater.from(parent.getContext()).inflate(headerLayoutRes, parent, false);
            else if (viewType == -2)
                layoutView = LayoutInflater.from(parent.getContext()).inflate(footerLayoutRes, parent, false);
            else
                layoutView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);

            if (viewType == -1 || viewType == -2) {
                // Absolute needed because in case of header and footer the drag handle id cannot be found in their layouts
                View moveHandle = new ImageView(getBaseContext());
                moveHandle.setId(dragHandleId);

                ((ViewGroup) layoutView).addView(moveHandle);
                moveHandle.setVisibility(View.GONE);
            }

            return new MemoViewHolder(layoutView, viewType);
        }

        @Override
        public void onBindViewHolder(MemoViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Logger.d(TAG, "onBindViewHolder() " + position);
            // Records the position this row was last bound at.
            holder.boundPosition = position;
            // Header and footer rows only get a black background; their layouts lack the memo
            // subviews.
            if (holder.viewType == -1 || holder.viewType == -2) {
                holder.itemView.setBackgroundColor(Utils.getColor(getBaseContext(), R.color.black));
                return;
            }
            MemoData tmpModel = items.get(position);
            Logger.d(TAG, "Position: " + position);
            holder.colorView.setBackgroundColor(MemoUtils.getTitleColor(context, tmpModel.getColorType()));
            holder.deleteBtn.setVisibility(View.VISIBLE);
            holder.changeOrderBtn.setVisibility(View.VISIBLE);
            // The tag carries the memo itself, so onClick knows which memo to delete without
            // looking up a position.
            holder.deleteBtn.setTag(tmpModel);
            holder.deleteBtn.setOnClickListener(this);

            if (!TextUtils.isEmpty(tmpModel.getTitle())) {
                holder.titleView.setText(tmpModel.getTitle());
            } else {
                holder.titleView.setText(R.string.none_title_txt);
            }


            holder.descriptionView.setText(tmpModel.getContent());

            // The display label appears only while isViewer() is true for this memo.
            if (tmpModel.isViewer()) {
                holder.displayView.setVisibility(View.VISIBLE);
            } else {
                holder.displayView.setVisibility(View.GONE);
            }
        }

        /**
         * Holds a row's subviews. For header and footer rows findViewById returns null for these
         * ids, so only viewType is used for those rows.
         */
        class MemoViewHolder extends DragItemAdapter.ViewHolder {

            public int viewType;
            int boundPosition = RecyclerView.NO_POSITION;

            public View colorView;
            public TextView titleView, descriptionView, displayView;
            public ImageButton deleteBtn, changeOrderBtn;

            public MemoViewHolder(View itemView, int viewType) {
                super(itemView, dragHandleId, dragOnLongPress);
                this.viewType = viewType;
                colorView = itemView.findViewById(R.id.memo_color_view);
                titleView = itemView.findViewById(R.id.title_txt);
                descriptionView = itemView.findViewById(R.id.description_txt);
                displayView = itemView.findViewById(R.id.memo_display_txt);
                deleteBtn = itemView.findViewById(R.id.delete_btn);
                changeOrderBtn = itemView.findViewById(R.id.change_order_btn);
            }

            @Override
            public void onItemClicked(View view) {
                Logger.d(TAG, "Item clicked");
                int position = getAdapterPosition();
                // No position while a data change is waiting for the next layout.
                if (position == RecyclerView.NO_POSITION) return;
                // Opens the memo for editing with its id, its color type, index -1 and no title.
                MemoData memo = getMemo(position);
                openMemoInput(memo.getId(), -1, memo.getColorType(), null);
            }

            @Override
            public boolean onItemLongClicked(View view) {
                Logger.d(TAG, "Item long clicked");
                // Reports the long press as handled.
                return true;
            }
        }
    }

    /**
     * Reloads memos. onPreExecute empties the old list on the UI thread, doInBackground replaces
     * memos with a DB read, and onPostExecute redraws the title, builds the adapter and sets the
     * empty state.
     */
    class LoadMemosTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            updateTitle();
            setupList();
            updateEmptyState();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing first empties any visible rows while the DB read runs.
            if (memos != null && memos.size() > 0) {
                memos.clear();
                if (memoAdapter != null) {
                    refreshList();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Assigning a new list leaves an earlier adapter on the old, cleared list until
            // setupList runs in onPostExecute.
            memos = DBMgr.getInstance().getDBConnector().getMemoDBConnector().getItems();
            // A null result becomes an empty list, so memos is never null after a load.
            if (memos == null)
                memos = new ArrayList<>();
            return memos.size();
        }
    }

    /**
     * Builds the floating view shown while dragging. It copies the color, title, description and
     * display-label visibility of the touched row into a fresh row layout and hides that copy's
     * delete button.
     */
    private static class MemoDragItem extends DragItem {

        MemoDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            View dragColorView = dragView.findViewById(R.id.memo_color_view);
            TextView dragTitleView = dragView.findViewById(R.id.title_txt);
            TextView dragDescriptionView = dragView.findViewById(R.id.description_txt);
            TextView dragDisplayTxt = dragView.findViewById(R.id.memo_display_txt);
            ImageButton dragDeleteBtn = dragView.findViewById(R.id.delete_btn);
            ImageButton dragChangeOrderBtn = dragView.findViewById(R.id.change_order_btn);

            dragDeleteBtn.setVisibility(View.GONE);
            dragChangeOrderBtn.setVisibility(View.VISIBLE);


            View colorView = clickedView.findViewById(R.id.memo_color_view);
            TextView titleView = clickedView.findViewById(R.id.title_txt);
            TextView descriptionView = clickedView.findViewById(R.id.description_txt);
            TextView displayTxt = clickedView.findViewById(R.id.memo_display_txt);
            Drawable colorViewBackground = colorView.getBackground();
            CharSequence titleTxt = titleView.getText();
            CharSequence desTxt = descriptionView.getText();
            int visibility = displayTxt.getVisibility();

            dragColorView.setBackground(colorViewBackground);
            dragTitleView.setText(titleTxt);
            dragDescriptionView.setText(desTxt);
            dragDisplayTxt.setVisibility(visibility);
        }
    }
}
