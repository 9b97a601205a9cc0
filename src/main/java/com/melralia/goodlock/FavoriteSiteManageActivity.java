/*
 * Lets the user view, add, delete and drag-reorder a capped list of favorite sites stored through
 * DBMgr. A background task loads the list, and its completion rebuilds the drag-list adapter
 * around the new list instance, so the field, adapter and visible rows always come from the same
 * load. Adding and editing go to FavoriteSiteAddActivity, and a successful result triggers a full
 * reload. A delete is written to the database, and the row is removed when the registered DB
 * listener reports a Delete. finish() reports any change to the caller with result code 1000.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.util.ArrayList;

public class FavoriteSiteManageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FavoriteSiteManageActivity";

    /**
     * Null until the first load finishes; LoadFavoritesTask assigns a fresh list here from a
     * background thread, and the adapter keeps whichever instance existed when setupAdapter last
     * ran.
     */
    private ArrayList<FavoriteSite> favoriteSites;

    private LinearLayout backLayout;
    private TextView listHeaderTitleText;
    private TextView selectedCountText;
    private ImageButton addButton;
    private DragListView dragListView;
    private LinearLayout emptyLayout;
    private ImageButton emptyAddButton;

    private FavoriteSiteAdapter adapter;
    /**
     * Set when a row's delete button is clicked and read later in onEtcButtonClick, so it must
     * survive until the dialog answers.
     */
    private FavoriteSite selectedSite;

    /**
     * Once set, it stays true for the life of the activity and makes finish() return result code
     * 1000.
     */
    private boolean favoritesChanged = false;
    private boolean hasPendingUpdate = false;

    /**
     * Returns -1 for a null or empty list; otherwise the last entry's stored order index, which
     * the add screen receives as the group's current tail.
     */
    private int getLastOrderIndex() {
        if (favoriteSites == null || favoriteSites.isEmpty()) {
            return -1;
        }
        return favoriteSites.get(favoriteSites.size() - 1).getOrderIndex();
    }

    /**
     * On HoneyComb and later it uses the thread pool executor, so the load runs in parallel rather
     * than queued behind other AsyncTasks.
     */
    private void loadFavoriteSites() {
        if (OSVersion.isAfterHoneyComb()) {
            new LoadFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadFavoritesTask().execute();
        }
    }

    /**
     * Runs in three steps: onPreExecute empties the shown list on the main thread, doInBackground
     * replaces the field, and onPostExecute builds a new adapter around the replacement.
     */
    class LoadFavoritesTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            favoriteSites = DBMgr.getInstance().getFavoriteSiteList();
            // A null result from the DB becomes an empty list, so later size() and isEmpty checks
            // never see null.
            if (null == favoriteSites) {
                favoriteSites = new ArrayList<>();
            }
            // The count is passed to onPostExecute and becomes the "n of 8" text.
            return favoriteSites.size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            setupAdapter();
            updateSelectedCount(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the old instance and notifying the old adapter stops stale rows from
            // showing while the load runs; on the first load the list is still null and this is
            // skipped.
            if (null != favoriteSites && favoriteSites.size() > 0) {
                favoriteSites.clear();
                if (null != adapter) {
                    refreshList();
                }
            }
        }
    }

    /**
     * Renumbers entries by their current list position, starting at 0, and writes them all back.
     * For example, three sites in the order C, A, B are stored as C=0, A=1, B=2. ArrayList.clone
     * is shallow, so setOrderIndex also changes the objects held in favoriteSites.
     */
    private boolean saveOrder() {
        int index = 0;
        ArrayList<FavoriteSite> mutableFavoriteSites = (ArrayList<FavoriteSite>) favoriteSites.clone();
        for (FavoriteSite favoriteSite : mutableFavoriteSites) {
            favoriteSite.setOrderIndex(index);
            index++;
        }
        return DBMgr.getInstance().updateFavorite(mutableFavoriteSites);
    }

    /**
     * Notifies the current adapter, then switches between the list and the empty-state layout
     * according to whether any entries remain.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (Utils.isEmpty(favoriteSites)) {
            dragListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            dragListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        }
    }

    private void updateSelectedCount(int selectedCount) {
        // The second format argument, 8, is the same maximum that onClick enforces before opening
        // the add screen.
        selectedCountText.setText(getResources().getString(R.string.setting_select_info_txt2, selectedCount, 8));
    }

    private void openEditor(FavoriteSite favoriteSite) {
        Intent intent = new Intent(FavoriteSiteManageActivity.this, FavoriteSiteAddActivity.class);
        // With no site, the activity opens in add mode and receives only the last order index;
        // otherwise it receives the site to edit.
        if (null == favoriteSite) {
            int lastOrderIndex = getLastOrderIndex();
            intent.putExtra("group_last_order_index", lastOrderIndex);
        } else {
            intent.putExtra("favorite_site_data", favoriteSite);
        }
        // Request code 1041 is the one onActivityResult answers by reloading the list.
        startActivityForResult(intent, 1041);
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        emptyAddButton.setOnClickListener(this);

        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                Logger.d(TAG, "kht Start - position: " + position);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop back onto its starting position changes nothing, so nothing is saved and
                // no toast is shown.
                if (fromPosition != toPosition) {
                    Logger.d(TAG, "kht End - position: " + toPosition);
                    // Change order here
                    if (saveOrder()) {
                        ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                    }
                }
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_site_manage_v2);
        initValue();
        // initView must run before initListener, because the listeners are attached to the views
        // found here.
        initView();
        initListener();
    }

    private void initValue() {
    }

    @Override
    protected void initView() {
        super.initView();
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        listHeaderTitleText = (TextView) findViewById(R.id.list_header_title_txt);
        listHeaderTitleText.setText(R.string.mini_home_favorite_mgr_txt);
        selectedCountText = (TextView) findViewById(R.id.selected_count_txt);
        addButton = (ImageButton) findViewById(R.id.add_btn);
        dragListView = (DragListView) findViewById(R.id.list);
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyAddButton = (ImageButton) findViewById(R.id.empty_add_btn);
        emptyAddButton.setBackgroundResource(R.drawable.minihome_favorites_add_2);
        ((TextView) emptyLayout.findViewById(R.id.empty_txt1)).setTextColor(getResources().getColor(R.color.black));
        ((TextView) emptyLayout.findViewById(R.id.empty_txt2)).setTextColor(getResources().getColor(R.color.setting_description_txt_color));
        ((TextView) emptyLayout.findViewById(R.id.empty_txt1)).setText(getString(R.string.minihome_empty_favorite_site1_txt));
        ((TextView) emptyLayout.findViewById(R.id.empty_txt2)).setText(getString(R.string.minihome_empty_favorite_site2_txt));
        // The adapter is created first with the still-null list, so the DragListView has an
        // adapter before the asynchronous load builds the real one.
        setupAdapter();
        loadFavoriteSites();
    }

    private void setupAdapter() {
        // The change-order button is the grab handle and long-press drag is off, so only that
        // handle starts a drag; -1 for the header and footer ids turns both off.
        adapter = new FavoriteSiteAdapter(this, favoriteSites, R.layout.list_item_favorite_site_v2, R.id.change_order_btn, false, -1, -1);
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCustomDragItem(new FavoriteSiteDragItem(this, R.layout.list_item_favorite_site_v2));
        // Uses the same empty/non-empty view switch as refreshList, because a newly built adapter
        // does not go through refreshList.
        if (Utils.isEmpty(favoriteSites)) {
            dragListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            dragListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        }
    }

    private void showPopup(String type) {
        // The dialog tag "delete_favorite" is what onEtcButtonClick checks to route the answer.
        if ("delete_favorite".equals(type)) {
            showDialog(new String[]{
                            getString(R.string.music_play_delete_dialog_txt)},
                    new int[]{R.string.cancel_txt, R.string.delete_txt},
                    "delete_favorite");
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.back_layout:
                finish();
                break;

            case R.id.empty_add_btn:
            case R.id.add_btn:
                // The adapter count caps the list at 8; at or above that a toast is shown and the
                // editor is not opened.
                if (adapter.getItemCount() >= 8) {
                    ToastMsgUtils.showCustom(getBaseContext(), getString(R.string.cover_star_max_save_txt, 8));
                } else {
                    openEditor(null);
                }
                break;
        }
    }

    @Override
    public void finish() {
        // With no change, no result is set before finishing, so the caller gets the default
        // result.
        if (favoritesChanged) {
            setResult(1000);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful add or edit reloads the whole list from the DB instead of patching it.
        if (requestCode == 1041) {
            if (resultCode == RESULT_OK) {
                loadFavoriteSites();
                favoritesChanged = true;
            }

        } else if (requestCode == 1042) {
            if (resultCode == RESULT_OK) {
                // When a site is known, it is removed locally by equals(); otherwise the list is
                // reloaded in full.
                if (null != selectedSite) {
                    favoriteSites.remove(selectedSite);
                    updateSelectedCount(favoriteSites.size());
                    refreshList();

                } else {
                    loadFavoriteSites();
                }
                favoritesChanged = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onEtcButtonClick(int which, DialogFragment dialog) {
        super.onEtcButtonClick(which, dialog);
        if ("delete_favorite".equals(dialog.getTag())) {
            // Index 1 matches the second label passed by showPopup, the delete text; any other
            // answer only dismisses the dialog.
            if (which == 1) {
                if (selectedSite != null) {
                    // Only the DB row is deleted here; the visible list is trimmed in onChanged
                    // when the Delete notification arrives.
                    DBMgr.getInstance().deleteFavoriteSite(selectedSite);
                    favoritesChanged = true;
                }
            }
            dialog.dismiss();
        }
    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);
        // Only Delete notifications for favorite sites change the list; the site is removed by
        // equals(), and the count and empty state are then refreshed.
        if (data instanceof FavoriteSite) {
            FavoriteSite favoriteSite = (FavoriteSite) data;
            if (type == BaseDBConnector.NotifyType.Delete) {
                favoriteSites.remove(favoriteSite);
                updateSelectedCount(favoriteSites.size());
                refreshList();
            }
        }
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        // Subscribes to the favorite-site connector so that onChanged receives its notifications;
        // unregisterDBListener removes the same subscription.
        DBMgr.getInstance().getDBConnector().getFavoriteSiteDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getFavoriteSiteDBConnector().removeListener(this);
    }

    /**
     * Wraps the activity's list for the drag library and supports optional header and footer rows,
     * which are marked with view types -1 and -2. In this activity both are off, so every position
     * maps straight to a site.
     */
    class FavoriteSiteAdapter extends DragItemAdapter<FavoriteSite, FavoriteSiteAdapter.FavoriteSiteViewHolder> implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;
        private int itemLayoutId;
        private int headerLayoutId = -1;
        private int footerLayoutId = -1;
        private boolean dragOnLongPress;
        private ArrayList<FavoriteSite> items;
        private int grabHandleId;

        public FavoriteSiteAdapter(Context context, ArrayList<FavoriteSite> items, int itemLayoutId, int grabHandleId, boolean dragOnLongPress,
                                   int headerLayoutId, int footerLayoutId) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.itemLayoutId = itemLayoutId;
            this.grabHandleId = grabHandleId;
            this.headerLayoutId = headerLayoutId;
            this.footerLayoutId = footerLayoutId;
            this.dragOnLongPress = dragOnLongPress;
            // Stable ids come from getUniqueItemId, which lets the drag list follow rows by site
            // id while they move.
            setHasStableIds(true);
            setItemList(items);
        }

        @Override
        public FavoriteSiteViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            Logger.d(TAG, "onCreateViewHolder() viewType: " + viewType);
            final View view;
            if (viewType == -1) {
                view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
            } else if (viewType == -2) {
                view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutId, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            }

            // Header and footer views get a GONE ImageView carrying grabHandleId, the id every
            // view holder is constructed with, so those rows also contain a view with that id.
            if (viewType == -2 || viewType == -1) {
                // Header and footer layouts get a hidden view carrying the grab handle id
                ImageView hiddenView = new ImageView(getBaseContext());
                hiddenView.setId(grabHandleId);
                ( (ViewGroup) view).addView(hiddenView);
                hiddenView.setVisibility(View.GONE);
            }

            return new FavoriteSiteViewHolder(view, viewType);
        }

        private boolean hasHeader() {
            // A layout id of 0 or -1 means there is no header; the same rule applies to the
            // footer.
            return headerLayoutId > 0;
        }

        private boolean hasFooter() {
            return footerLayoutId > 0;
        }

        @Override
        public void onBindViewHolder(FavoriteSiteViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Logger.d(TAG, "onBindViewHolder() " + position);
            // The bound position is kept on the holder; onItemClicked reads getAdapterPosition
            // instead.
            holder.adapterPosition = position;

            int viewType = holder.viewType;
            if (viewType == -1 || viewType == -2) {
                holder.itemView.setBackgroundColor(Utils.getColor(getBaseContext(), R.color.black));

            } else {
                // Indexes items directly by position, which matches getUniqueItemId only while
                // there is no header.
                FavoriteSite favoriteSite = items.get(position);
                Logger.d(TAG, "Position: " + position + ", favoriet site: " + favoriteSite.getName());
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.changeOrderButton.setVisibility(View.VISIBLE);
                holder.editIcon.setVisibility(View.VISIBLE);
                holder.deleteButton.setTag(favoriteSite);
                holder.deleteButton.setOnClickListener(this);
                holder.titleView.setText(favoriteSite.getName());
                holder.descriptionView.setText(favoriteSite.getUrl());
                holder.titleView.setText(favoriteSite.getName());
                holder.descriptionView.setText(favoriteSite.getUrl());
                // A site with an image path gets a loaded thumbnail; a site without one gets the
                // placeholder drawable.
                if (!TextUtils.isEmpty(favoriteSite.getImagePath())) {
                    loadThumbnail(favoriteSite.getImagePath(), holder.thumbnailView);

                } else {
                    holder.thumbnailView.setImageResource(R.drawable.minihome_thu_no_e_2);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With a header and five rows, position 0 returns -1, and with a footer, position 4
            // returns -2; every other position is a normal row of type 0.
            if (hasHeader() && position == 0) {
                return -1;

            } else if (hasFooter() && position == getItemCount() - 1) {
                return -2;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public long getUniqueItemId(int position) {
            if (hasHeader() && position == 0) {
                return -1L;
            } else if (hasFooter() && position == getItemCount() - 1) {
                return -2L;
            } else {
                // With a header, position 3 maps to mItemList index 2; without one, positions map
                // one to one.
                return mItemList.get(hasHeader() ? position - 1 : position).getId();
            }
        }

        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.delete_btn:
                    // The site was attached as the button's tag in onBindViewHolder, so the click
                    // itself tells which row to delete.
                    selectedSite = (FavoriteSite) v.getTag();
                    showPopup("delete_favorite");
                    break;
            }
        }

        /**
         * Returns null for an empty list; onItemClicked then passes null to openEditor, which
         * opens the add screen.
         */
        private FavoriteSite getItemAt(int position) {
            if (Utils.isEmpty(items)) {
                return null;
            }
            return items.get(position);
        }

        class FavoriteSiteViewHolder extends DragItemAdapter.ViewHolder {
            ImageView thumbnailView;
            TextView titleView;
            TextView descriptionView;
            ImageButton deleteButton;
            ImageButton changeOrderButton;
            ImageView editIcon;
            int adapterPosition = -1;
            int viewType;

            FavoriteSiteViewHolder(final View itemView, int viewType) {
                // Passing grabHandleId and dragOnLongPress to the base holder is what limits
                // dragging to the change-order button.
                super(itemView, grabHandleId, dragOnLongPress);
                this.viewType = viewType;
                thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail_img);
                editIcon = (ImageView) itemView.findViewById(R.id.edit_img);
                titleView = (TextView) itemView.findViewById(R.id.title_txt);
                descriptionView = (TextView) itemView.findViewById(R.id.description_txt);
                deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);
                changeOrderButton = (ImageButton) itemView.findViewById(R.id.change_order_btn);
            }

            @Override
            public void onItemClicked(View view) {
                Logger.d(TAG, "Item clicked");
                FavoriteSite favoriteSite = getItemAt(getAdapterPosition());
                openEditor(favoriteSite);
            }

            @Override
            public boolean onItemLongClicked(View view) {
                Logger.d(TAG, "Item long clicked");
                // Returning true consumes the long press, so it starts nothing else.
                return true;
            }
        }

        private void loadThumbnail(final String thumbnail, final ImageView thumbnailView) {
            thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (thumbnail.startsWith("@drawable/")) {
                thumbnailView.setImageResource(getResources().getIdentifier(thumbnail, "drawable", context.getPackageName()));
                // The cast assumes the resolved resource decodes to a BitmapDrawable, since its
                // bitmap is needed for rounding.
                final BitmapDrawable bitmapDrawable = (BitmapDrawable) thumbnailView.getDrawable();
                final RoundedBitmapDrawable drawable = BitmapUtils.getRoundedBitmapDrawable(context, bitmapDrawable.getBitmap(), getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                if (null != drawable) {
                    thumbnailView.setImageDrawable(drawable);
                }

            } else {
                Glide.with(context)
                        .load(new File(thumbnail))
                        .placeholder(R.drawable.minihome_thu_no_e_2)
                        .error(R.drawable.minihome_thu_no_e_2)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide show the error drawable as usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // When rounding succeeds the listener sets the drawable itself and
                                // returns true, so Glide does not also set the unrounded image;
                                // otherwise it returns false and Glide shows the resource as
                                // loaded.
                                if (null != resource && resource instanceof BitmapDrawable) {
                                    BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                    RoundedBitmapDrawable drawable = BitmapUtils.getRoundedBitmapDrawable(context, bitmapDrawable.getBitmap(), getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                                    if (null != drawable) {
                                        thumbnailView.setImageDrawable(drawable);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        }).into(thumbnailView);
            }
        }
    }

    /**
     * Builds the floating view shown during a drag from the same row layout.
     */
    private static class FavoriteSiteDragItem extends DragItem {

        FavoriteSiteDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            ImageView thumbnailView = (ImageView) dragView.findViewById(R.id.thumbnail_img);
            TextView titleView = (TextView) dragView.findViewById(R.id.title_txt);
            TextView descriptionView = (TextView) dragView.findViewById(R.id.description_txt);
            ImageButton deleteButton = (ImageButton) dragView.findViewById(R.id.delete_btn);
            ImageButton changeOrderButton = (ImageButton) dragView.findViewById(R.id.change_order_btn);
            // Inside the drag preview, the delete button is hidden and only the order handle stays
            // visible.
            deleteButton.setVisibility(View.GONE);
            changeOrderButton.setVisibility(View.VISIBLE);

            // Copies the pressed row's current thumbnail drawable and texts, so the preview
            // matches the row without rebinding data.
            Drawable thumbDrawable = ( (ImageView) clickedView.findViewById(R.id.thumbnail_img)).getDrawable();
            CharSequence title = ((TextView) clickedView.findViewById(R.id.title_txt)).getText();
            CharSequence description = ((TextView) clickedView.findViewById(R.id.description_txt)).getText();

            thumbnailView.setImageDrawable(thumbDrawable);
            titleView.setText(title);
            descriptionView.setText(description);
        }
    }
}
