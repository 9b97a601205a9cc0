/*
 * Lists viewer entries from the database and lets the user drag them into a new order, saving that
 * order at once. initView starts LoadItemsTask, which clears any list already shown and loads the
 * entries on a background thread. Back on the UI thread, it builds ViewerDragAdapter over the
 * loaded list and shows either the list or the empty layout. When a drag ends at a different
 * position, the drag listener calls saveOrder. saveOrder numbers the entries in viewerItems'
 * current order, the same list given to the adapter, writes them back through the viewer DB
 * connector, and shows a toast if the write reports success. ViewerDragItem builds the floating
 * copy of a row while it is dragged.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melralia.goodlock.data.ViewerData;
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

import org.jetbrains.annotations.NotNull;

public class GoodLockViewerSortActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = "GoodLockViewerSortActivity";

    private LinearLayout backLayout;

    private DragListView listView;

    private LinearLayout emptyLayout;

    /**
     * doInBackground replaces this reference with a new list, so the adapter is created afterwards
     * in setupList rather than before the load.
     */
    private ArrayList<ViewerData> viewerItems;

    private ViewerDragAdapter itemAdapter;

    /**
     * onPreExecute and onPostExecute run on the UI thread; doInBackground runs on a worker thread.
     */
    class LoadItemsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // On a reload, the old entries are emptied and the list redrawn before the background
            // load replaces the list. The adapter check covers the first load, when setupList has
            // not run yet.
            if (viewerItems != null && viewerItems.size() > 0) {
                viewerItems.clear();
                if (null != itemAdapter) {
                    refreshList();
                }
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {

            viewerItems = DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItems();
            // A null result becomes an empty list, so that clone, size and the adapter never get
            // null.
            if (null == viewerItems) {
                viewerItems = new ArrayList<ViewerData>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setupList();
            updateEmptyState();
        }
    }

    /**
     * Shows the list when it has entries and the empty layout otherwise. Exactly one of the two is
     * visible after each call.
     */
    private void updateEmptyState() {
        if (Utils.isEmpty(viewerItems)) { //필터링 후 데이터가 없다.
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else { // 데이터가 있다.
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void loadItems() {
        // From HoneyComb on, a plain execute() runs tasks one after another; the thread-pool
        // executor lets this load run alongside other tasks.
        if (OSVersion.isAfterHoneyComb()) {
            new LoadItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadItemsTask().execute();
        }
    }

    /**
     * ArrayList.clone is shallow, so setOrderIndex changes the same ViewerData objects the adapter
     * shows. For example, a list [A, B, C] dragged to [C, A, B] gets C=0, A=1, B=2. The return
     * value is whatever updateItems reports.
     */
    private boolean saveOrder() {

        ArrayList<ViewerData> updateList = (ArrayList<ViewerData>) viewerItems.clone();

        int orderIndex = 0;
        for (ViewerData viewerData : updateList) {
            viewerData.setOrderIndex(orderIndex);
            orderIndex++;
        }

        return (DBMgr.getInstance().getDBConnector().getViewerDBConnector().updateItems(updateList));
    }

    private void setupList() {

        listView.setLayoutManager(new LinearLayoutManager(this));
        // Rows drag from the change_order_btn handle with long-press off. The -1 header and footer
        // ids mean neither is added, because hasHeader and hasFooter need a positive id.
        itemAdapter = new ViewerDragAdapter(this, viewerItems, R.layout.list_item_memo, R.id.change_order_btn, false, -1, -1);

        listView.setAdapter(itemAdapter, true);
        // Dragging is kept vertical only, to match the linear list.
        listView.setCanDragHorizontally(false);
        listView.setCustomDragItem(new ViewerDragItem(this, R.layout.list_item_memo));

        updateEmptyState();
    }

    /**
     * Redraws rows from the current list, then resyncs the list/empty visibility.
     */
    private void refreshList() {
        if (null != itemAdapter) {
            itemAdapter.notifyDataSetChanged();
        }

        updateEmptyState();
    }

    private void initListener() {
        backLayout.setOnClickListener(this); // 뒤로가기 버튼 클릭

        listView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                Logger.d(logTag, "kht Start - position: " + position);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                if (fromPosition != toPosition) {
                    Logger.d(logTag, "kht End - position: " + toPosition);
                    if (saveOrder()) {
                        ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                    }
                }
            }
        });
    }

    private void initValue() {

    }

    @Override
    protected void initView() {
        // loadItems comes last, because onPostExecute uses listView and emptyLayout, so both must
        // already be bound.
        super.initView();
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        listView = (DragListView) findViewById(R.id.list);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

        loadItems();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gv_sort);

        initValue();
        initView();
        initListener();
    }

    /**
     * Fills the floating view shown while dragging by copying the pressed row's backgrounds, texts
     * and visibilities, so the dragged copy looks like that row.
     */
    private static class ViewerDragItem extends DragItem {

        ViewerDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            LinearLayout layout = (LinearLayout) dragView.findViewById(R.id.thumb_layout);
            View colorBarView = dragView.findViewById(R.id.memo_color_view);
            TextView titleText = (TextView) dragView.findViewById(R.id.title_txt);
            TextView descriptionText = (TextView) dragView.findViewById(R.id.description_txt);
            TextView displayText = (TextView) dragView.findViewById(R.id.memo_display_txt);
            ImageButton deleteBtn = (ImageButton) dragView.findViewById(R.id.delete_btn);
            ImageButton changeOrderBtn = (ImageButton) dragView.findViewById(R.id.change_order_btn);

            // The floating copy never shows a delete button, but it always shows the order handle.
            deleteBtn.setVisibility(View.GONE);
            changeOrderBtn.setVisibility(View.VISIBLE);

            Drawable thumbDrawable = clickedView.findViewById(R.id.thumb_layout).getBackground();
            Drawable colorBarDrawable = clickedView.findViewById(R.id.memo_color_view).getBackground();
            CharSequence titleString = ((TextView) clickedView.findViewById(R.id.title_txt)).getText();
            CharSequence subTitleString = ((TextView) clickedView.findViewById(R.id.description_txt)).getText();
            int colorBarVisibility = clickedView.findViewById(R.id.memo_color_view).getVisibility();
            int displayVisibility = clickedView.findViewById(R.id.memo_display_txt).getVisibility();

            // Copy the look of the picked item onto the drag view
            layout.setBackground(thumbDrawable);
            colorBarView.setVisibility(colorBarVisibility);
            colorBarView.setBackground(colorBarDrawable);
            titleText.setText(titleString);
            descriptionText.setText(subTitleString);

            displayText.setVisibility(displayVisibility);
        }
    }

    /**
     * Adapter over ViewerData. It supports an optional header and footer, chosen by a positive
     * layout id, and each row drags from its handle.
     */
    class ViewerDragAdapter extends DragItemAdapter<ViewerData, ViewerDragAdapter.ViewerViewHolder> {

        private int itemLayoutRes;
        private boolean dragOnLongPress;
        private int dragHandleId;
        private Context context;
        private ArrayList<ViewerData> items;
        private int headerLayoutRes;
        private int footerLayoutRes;

        /**
         * headerLayoutRes must be a positive resource id; zero or -1 means no header.
         */
        private boolean hasHeader() {
            if (headerLayoutRes > 0) {
                return true;
            }
            return false;
        }

        private boolean hasFooter() {
            if (footerLayoutRes > 0) {
                return true;
            }
            return false;
        }

        /**
         * setHasStableIds(true) makes the view use getUniqueItemId as row identity, so ViewerData
         * ids must be distinct.
         */
        public ViewerDragAdapter(Context context, ArrayList<ViewerData> items, int layoutId, int handleId, boolean dragOnLongPress, int headerLayoutRes, int footerLayoutRes) {
            this.context = context;
            this.items = items;
            this.itemLayoutRes = layoutId;
            this.dragHandleId = handleId;
            this.headerLayoutRes = headerLayoutRes;
            this.footerLayoutRes = footerLayoutRes;
            this.dragOnLongPress = dragOnLongPress;
            setHasStableIds(true);
            setItemList(items);

        }

        @Override
        public int getItemCount() {
            if (null == items) {
                return 0;
            }
            return items.size();
        }

        @Override
        public long getUniqueItemId(int position) {

            if (hasHeader() && position == 0) {
                return -1;
            } else if (hasFooter() && position == getItemCount() - 1) {
                return -2;
            }

            if (hasHeader()) {
                position--;
            }

            return mItemList.get(position).getId();
        }

        @Override
        public int getItemViewType(int position) {
            if (hasHeader() && position == 0) {
                return -1;
            } else if (hasFooter() && position == getItemCount() - 1) {
                return -2;
            }
            return 0;
        }

        @NotNull
        @Override
        public ViewerViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
            View view = null;
            Logger.d(logTag, "onCreateViewHolder() viewType: " + viewType);
            if (viewType == -1) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(headerLayoutRes, viewGroup, false);

            } else if (viewType == -2) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(footerLayoutRes, viewGroup, false);

            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutRes, viewGroup, false);
            }

            // Header and footer views get a hidden view carrying the drag handle id
            if (viewType == -1 || viewType == -2) {
                ImageView newView = new ImageView(getBaseContext());
                newView.setId(dragHandleId);
                ((ViewGroup) view).addView(newView);
                newView.setVisibility(View.GONE);
            }

            return new ViewerViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(@NotNull ViewerViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Logger.d(logTag, "onBindViewHolder() " + position);

            holder.position = position;
            int viewType = holder.viewType;
            if (viewType == -1 || viewType == -2) {
                holder.itemView.setBackgroundColor(Utils.getColor(getBaseContext(), R.color.black));
            } else {
                ViewerData viewerData = items.get(position);
                Logger.d(logTag, "Position: " + position);

                // "bus" entries use the bus thumbnail and hide the color bar. Every other type
                // uses the memo background with a bar colored by its color type.
                if ("bus".equals(viewerData.getContentType())) {
                    holder.thumbLayout.setBackgroundResource(R.drawable.bus_thu_viewer);
                    holder.memoColorView.setVisibility(View.GONE);
                } else {
                    holder.thumbLayout.setBackgroundResource(R.drawable.memo_item_bg);
                    holder.memoColorView.setVisibility(View.VISIBLE);
                    holder.memoColorView.setBackgroundColor(MemoUtils.getTitleColor(context, viewerData.getColorType()));
                }

                // #DragHandle
                holder.changeOrderButton.setVisibility(View.VISIBLE);

                // An empty or null title falls back to the none-title string.
                if (!TextUtils.isEmpty(viewerData.getTitle())) {
                    holder.titleText.setText(viewerData.getTitle());
                } else {
                    holder.titleText.setText(R.string.none_title_txt);
                }

                // The description view is hidden, rather than left blank, when the subtitle is
                // empty or null.
                if (TextUtils.isEmpty(viewerData.getSubtitle())) {
                    holder.descriptionText.setVisibility(View.GONE);
                } else {
                    holder.descriptionText.setVisibility(View.VISIBLE);
                    holder.descriptionText.setText(viewerData.getSubtitle());
                }
            }
        }

        /**
         * Holds a row's child views, its view type from onCreateViewHolder, and the position from
         * its last bind, which starts at -1.
         */
        class ViewerViewHolder extends DragItemAdapter.ViewHolder {

            int position;
            int viewType;
            LinearLayout thumbLayout;
            View memoColorView;
            TextView titleText;
            TextView descriptionText;
            ImageButton changeOrderButton;
            ImageButton deleteButton;

            ViewerViewHolder(final View itemView, int viewType) {
                // The library holder gets the handle id and the long-press flag from the enclosing
                // adapter.
                super(itemView, dragHandleId, dragOnLongPress);
                this.position = -1;
                this.viewType = viewType;
                thumbLayout = (LinearLayout) itemView.findViewById(R.id.thumb_layout);
                memoColorView = itemView.findViewById(R.id.memo_color_view);
                titleText = (TextView) itemView.findViewById(R.id.title_txt);
                descriptionText = (TextView) itemView.findViewById(R.id.description_txt);
                changeOrderButton = (ImageButton) itemView.findViewById(R.id.change_order_btn);
                deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);

                // Rows on this screen never show a delete button, whatever the layout's default
                // is.
                deleteButton.setVisibility(View.GONE);
            }
        }
    }
}
