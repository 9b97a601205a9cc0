/*
 * Shows the user's saved favorite sites as a grid of thumbnails with titles, ending in an extra
 * add tile that opens a menu to add, edit or decorate. A background task reads the sites from the
 * favorite-site database connector and swaps in a fresh list and adapter. After that, database
 * change notifications edit that same list in place and refresh the grid. Taps open the site's URL
 * in a browser or start the add, manage and decoration screens, and some of their results trigger
 * a reload. The grid falls back to an empty layout whenever the adapter reports no items.
 */
package com.melralia.goodlock.fragment.minihome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.FavoriteSiteAddActivity;
import com.melralia.goodlock.FavoriteSiteManageActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.BaseMiniHomeFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MiniHomeFavoriteSiteFragment extends BaseMiniHomeFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = com.melralia.goodlock.fragment.minihome.MiniHomeFavoriteSiteFragment.class.getSimpleName();
    protected View mMainView;

    /**
     * Shared by the fragment and the adapter built in setAdapter, so in-place edits show up after
     * notifyDataSetChanged; when it is non-empty, the load task and onChanged append a NewAddType
     * entry as the add tile.
     */
    private ArrayList<FavoriteSite> favoriteSites;

    private GridView gridView;
    private FavoriteGridAdapter adapter;
    private FavoriteSite selectedSite;
    /**
     * Last custom dialog passed to onCompleteInflateCustomDialog, whatever its tag; onClick
     * dismisses this one.
     */
    private DialogFragment dialog;
    private LinearLayout emptyLayout;
    private FavoriteSiteLoadTask loadTask;

    /**
     * Works on a clone so the shared list keeps its add tile, removes an entry equal to a
     * NewAddType sentinel and returns the order index of the last remaining element, which is not
     * a maximum scan. Example: sites with order indexes 1, 2, 5 plus the add tile give 5; a null,
     * empty or tile-only list gives 0.
     */
    private int findLastOrderIndex() {
        if (!Utils.isEmpty(favoriteSites)) {
            ArrayList<FavoriteSite> orderList = (ArrayList<FavoriteSite>) favoriteSites.clone();

            orderList.remove(new FavoriteSite(Constants.ItemType.NewAddType));
            if (Utils.isEmpty(orderList) == false) {
                return orderList.get(orderList.size() - 1).getOrderIndex();
            }
        }

        return 0;
    }

    /**
     * Cancelling with false lets a running doInBackground finish, but AsyncTask then calls
     * onCancelled instead of onPostExecute, so a stale task cannot replace the list loaded by the
     * new one.
     */
    private void loadFavorites() {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        loadTask = new FavoriteSiteLoadTask();
        // From Honeycomb on, execute is serial, so the thread pool is requested explicitly; older
        // versions already run tasks in parallel.
        if (OSVersion.isAfterHoneyComb()) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            loadTask.execute();
        }
    }

    private void showMoreDialog(String tag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setCustomContentId(R.layout.minihome_favorite_site_more_dialog);
        builder.showDialog(getChildFragmentManager(), tag);
    }

    /**
     * A null site means a new entry, which gets the next order base from findLastOrderIndex;
     * otherwise the site is passed for editing. The fragment's own startActivityForResult routes
     * code 1041 back to onActivityResult here.
     */
    private void startAddSite(FavoriteSite site) {
        Intent intent = new Intent(getActivity(), FavoriteSiteAddActivity.class);
        if(site==null) {
            intent.putExtra("group_last_order_index", findLastOrderIndex());
        }
        else
        {
            intent.putExtra("favorite_site_data", site);
        }
        startActivityForResult(intent, 1041);
    }

    private void initListener() {
        gridView.setOnItemClickListener(this);

        View addBookmarkLayout = emptyLayout.findViewById(R.id.empty_add_btn_layout);
        addBookmarkLayout.setOnClickListener(this);
    }

    /**
     * Must run before setEmptyTexts and initListener, which both read emptyLayout.
     */
    private void initView() {
        gridView = (GridView) mMainView.findViewById(R.id.grid_view);
        emptyLayout = (LinearLayout) mMainView.findViewById(R.id.empty_layout);
        gridView.setEmptyView(emptyLayout);
    }

    private void startManageSites() {
        Intent intent = new Intent(getActivity(), FavoriteSiteManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started from the activity, so the result is delivered to the activity
        getActivity().startActivityForResult(intent, 1040);
    }

    /**
     * Tab index 2 is what the decorate row of the more dialog passes.
     */
    private void startDecorationTab(int tabIndex) {
        Intent intent = new Intent(getActivity(), LockScreenDecorationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab_index_for_decore", tabIndex);
        startActivity(intent);
    }

    private void setEmptyTexts() {
        TextView txt1 = (TextView) emptyLayout.findViewById(R.id.empty_txt1);
        TextView txt2 = (TextView) emptyLayout.findViewById(R.id.empty_txt2);
        TextView txt3 = (TextView) emptyLayout.findViewById(R.id.empty_txt3);
        TextView bottomBtnTxt = (TextView) emptyLayout.findViewById(R.id.empty_bottom_btn_txt);

        txt1.setText(getString(R.string.minihome_empty_bookmark_1_txt));
        txt2.setText(getString(R.string.minihome_empty_bookmark_2_txt));
        txt3.setText(getString(R.string.minihome_empty_bookmark_3_txt));
        bottomBtnTxt.setText(getString(R.string.minihome_empty_favorite_site1_txt));
    }

    private void refresh() {
        loadFavorites();
    }

    private void setAdapter() {
        adapter = new FavoriteGridAdapter(favoriteSites);
        gridView.setAdapter(adapter);
    }

    /**
     * Codes 1040 and 1043 reload only on the custom result code 1000, while 1041 from the add
     * screen reloads on RESULT_OK; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult() requestCode: " + requestCode + " , resultCode: " + resultCode);
        switch (requestCode) {
            case 1040:
            case 1043:
                if (resultCode == 1000) {
                    refresh();
                }
                break;
            case 1041:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
        }
    }

    /**
     * UpdateAll reloads from the database, while Add, Update and Delete patch favoriteSites
     * directly and then refresh the adapter that shares it.
     */
    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);
        if (data instanceof FavoriteSite) {
            if (type == BaseDBConnector.NotifyType.UpdateAll) {
                loadFavorites();
                return;
            }

            FavoriteSite site = (FavoriteSite) data;

            // When the list already held entries, the add tile takes part in the sort, so where it
            // lands rests on FavoriteSite's ordering. When the list was empty, the tile is
            // appended after the sort and ends up last.
            if (type == BaseDBConnector.NotifyType.Add) {
                int prevSize = favoriteSites.size();
                favoriteSites.add(site);
                Collections.sort(favoriteSites);
                int newSize = favoriteSites.size();

                if (prevSize == 0 && newSize > 0) {
                    favoriteSites.add(new FavoriteSite(Constants.ItemType.NewAddType));
                }
            } else if (type == BaseDBConnector.NotifyType.Update) {
                // Matching goes through FavoriteSite equality, so the updated object replaces the
                // old one at the same position and the order is kept.
                int index = favoriteSites.indexOf(site);
                if (index != -1) {
                    favoriteSites.remove(index);
                    favoriteSites.add(index, site);
                }
            } else if (type == BaseDBConnector.NotifyType.Delete) {
                int index = favoriteSites.indexOf(site);
                if (index != -1) {
                    favoriteSites.remove(index);
                }

                // A single remaining entry is taken to be the add tile alone. Example: [A, add]
                // minus A leaves [add], which is cleared, so getCount returns 0 and the grid shows
                // emptyLayout.
                if (favoriteSites.size() == 1) {
                    favoriteSites.clear();
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dm_add_bookmark_layout:
                dialog.dismiss();

                // The size includes the add tile, so 8 saved sites plus the tile reach the limit
                // of 9 and show the max dialog instead of the add screen.
                if (Utils.isEmpty(favoriteSites) == false && favoriteSites.size() >= 9) {
                    String content[] = {getString(R.string.minihome_bookmark_max_dialog_txt1), getString(R.string.minihome_contact_max_dialog_txt2)};
                    int buttons[] = {R.string.close_txt, R.string.do_delete_txt};
                    ((BaseActivity) getActivity()).showDialog(content, buttons, "minihome_bookmark_max");
                } else {
                    startAddSite(null);
                }
                break;

            case R.id.dm_edit_layout:
                startManageSites();
                dialog.dismiss();
                break;
            case R.id.dm_manage_minihome_layout:
                startDecorationTab(2);
                dialog.dismiss();
                break;
            // Empty-state button; it opens the management screen rather than the add screen.
            case R.id.empty_add_btn_layout:
                Logger.d(TAG, "empty_add_btn click~");
                startManageSites();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompleteInflateCustomDialog(View layout, DialogFragment dialog) {
        super.onCompleteInflateCustomDialog(layout, dialog);
        this.dialog = dialog;
        // The three rows are wired only for the more dialog that onItemClick opens through
        // showMoreDialog.
        if ("minihome_bookmark_more".equals(dialog.getTag())) {
            View addLayout = layout.findViewById(R.id.dm_add_bookmark_layout);
            addLayout.setOnClickListener(this);

            View editLayout = layout.findViewById(R.id.dm_edit_layout);
            editLayout.setOnClickListener(this);

            View decorateLayout = layout.findViewById(R.id.dm_manage_minihome_layout);
            decorateLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "kht onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "kht onCreateView()");

        // setAdapter must run before loadFavorites. When favoriteSites survives a view recreation,
        // onPreExecute calls adapter.notifyDataSetChanged, which needs an adapter.
        mMainView = inflater.inflate(R.layout.minihome_favorite_fragment, container, false);
        initView();
        setEmptyTexts();
        initListener();
        setAdapter();

        loadFavorites();
        return mMainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "kht onCreateView()");
        // Passing true may interrupt a running database read; onPostExecute is then skipped.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onEtcButtonClick(int buttonId, DialogFragment dialog) {
        super.onEtcButtonClick(buttonId, dialog);
        String tag = dialog.getTag();
        if ("minihome_bookmark_max".equals(tag)) {
            // Button id 1 opens the management screen; every button on this dialog dismisses it.
            if (buttonId == 1) {
                startManageSites();
            }
            dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(TAG, "onItemClick() position: " + position);

        try {
            // The add tile opens the more dialog and any other entry opens its URL. Exceptions
            // here, such as a null item from an empty adapter, are caught and logged.
            FavoriteSite favoriteSite = (FavoriteSite) adapter.getItem(position);
            if (favoriteSite.getItemType() == Constants.ItemType.NewAddType) {
                showMoreDialog("minihome_bookmark_more");
            } else {
                selectedSite = favoriteSite;
                Utils.startBrowser(getActivity(), favoriteSite.getUrl());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        // Subscribes to the favorite-site connector so that onChanged receives its change
        // notifications; unregisterDBListener removes the same listener.
        DBMgr.getInstance().getFavoriteSiteDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getFavoriteSiteDBConnector().removeListener(this);
    }

    /**
     * Binds a list reference shared with favoriteSites, so notifyDataSetChanged reflects in-place
     * edits made by onChanged and onPreExecute.
     */
    class FavoriteGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<FavoriteSite> items;
        public FavoriteGridAdapter(ArrayList<FavoriteSite> items) {
            this.inflater = LayoutInflater.from(getActivity());
            this.items = items;

            initAdapter();
        }

        private void initAdapter() {
        }
        @Override
        public int getCount() {
            // Zero for a null or empty list is what lets GridView show the empty view.
            return (items == null || items.size() <= 0) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return (items == null || items.size() == 0) ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so nothing may rely on item ids.
            return 0;
        }

        private void loadImage(String path, final ImageView view) {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            if (TextUtils.isEmpty(path)) {
                view.setImageResource(R.drawable.minihome_favorites_thu);
                // The cast assumes the resource decodes to a bitmap; when rounding returns null,
                // the square image already set stays.
                BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
                RoundedBitmapDrawable result = BitmapUtils.getRoundedBitmapDrawable(getActivity(), drawable.getBitmap(), getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                if (result != null) {
                    view.setImageDrawable(result);
                }
            } else if (path.startsWith("@drawable/")) {
                int resId = getResources().getIdentifier(path, "drawable", getActivity().getPackageName());
                view.setImageResource(resId);
                BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
                RoundedBitmapDrawable result = BitmapUtils.getRoundedBitmapDrawable(getActivity(), drawable.getBitmap(), getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                if (result != null) {
                    view.setImageDrawable(result);
                }
            } else {
                File file = new File(path);
                // The placeholder and error image are the same default thumbnail, so a missing or
                // unreadable file still shows something.
                Glide.with(view).load(file).placeholder(R.drawable.minihome_favorites_thu).error(R.drawable.minihome_favorites_thu).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            if (bitmap != null) {
                                RoundedBitmapDrawable result = BitmapUtils.getRoundedBitmapDrawable(getActivity(), bitmap, getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                                if (result != null) {
                                    view.setImageDrawable(result);
                                    // Returning true tells Glide the target was already handled,
                                    // so it does not replace the rounded drawable with the square
                                    // one.
                                    return true;
                                }
                            }
                        }

                        return false;
                    }
                }).into(view);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(TAG, "getView() " + position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.minihome_favorite_grid_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.favorite_img);
                holder.title = (TextView) convertView.findViewById(R.id.favorite_title_txt);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FavoriteSite site = items.get(position);
            // Every bind resets the scale type and state that a recycled view may carry from the
            // add tile or a site item. loadImage then switches site items to FIT_XY, and the add
            // tile keeps CENTER.
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            if (site.getItemType() == Constants.ItemType.NewAddType) {
                //+ 버튼 넣기
                holder.title.setVisibility(View.INVISIBLE);
                holder.image.setImageResource(android.R.color.transparent);
                holder.image.setBackgroundResource(R.drawable.minihome_edit);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                // Clears the edit background a recycled add-tile view may still carry.
                holder.image.setBackgroundResource(0);
                holder.title.setText(site.getName());
                String path = site.getImagePath();
                loadImage(path, holder.image);
            }

            return convertView;
        }

        /**
         * Cached in the item view's tag so recycled views skip findViewById.
         */
        public class ViewHolder {
            ImageView image;
            TextView title;
        }
    }

    /**
     * onPreExecute empties the current list on the calling thread, doInBackground reads the
     * database off the main thread, and onPostExecute installs the result with a new adapter.
     */
    class FavoriteSiteLoadTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<FavoriteSite> loadedSites;

        @Override
        protected Void doInBackground(Void... params) {
            // Skips the database read when the fragment is detached; loadedSites then stays null.
            if (getActivity() == null || isAdded() == false) {
                Logger.e(TAG, "Activity is null~");
                return null;
            }

            Logger.d(TAG, "doInBackground()> openDatabase() before ");
            try {
                // The new list is built here and replaces favoriteSites in onPostExecute. The
                // adapter still holds the old list until setAdapter runs.
                ArrayList<FavoriteSite> sites = DBMgr.getInstance().getFavoriteSiteDBConnector().getItems(null);
                if (sites == null) {
                    sites = new ArrayList<FavoriteSite>();
                }


                // The add tile is appended only when sites exist, so an empty database yields an
                // empty list and the empty layout.
                if (sites != null && sites.size() > 0) {
                    sites.add(new FavoriteSite(Constants.ItemType.NewAddType));
                }
                loadedSites = sites;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The first load creates the list. Later loads clear it and notify, so the grid shows
            // empty while the reload runs.
            if (favoriteSites == null) {
                favoriteSites = new ArrayList<FavoriteSite>();
            } else {
                favoriteSites.clear();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (getActivity() == null) {
                Logger.e(TAG, "Activity is null~");
                return;
            }

            try {
                // A new adapter is needed because favoriteSites is replaced with the newly loaded
                // list.
                if (loadedSites != null) {
                    // When the read failed or was skipped, loadedSites is null and the cleared
                    // list stays, so the adapter is rebuilt over an empty grid.
                    favoriteSites = loadedSites;
                }
                setAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
