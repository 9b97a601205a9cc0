/*
 * Shows a group's apps as pager pages, each a GridView with its own AppGridAdapter that indexes
 * into the one shared mApps list. The page count and each grid's item count both come from the
 * list size, so after the list changes the pager asks getItemPosition whether each page still
 * exists, and the pages that remain refresh their grid. A tap goes either to openApp or to the
 * activity's delete dialog, and both paths first store the app in the activity's selectedApp.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

/**
 * Pages of MiniHomeAppDetailActivity: the group's apps, 9 to a page in a grid. Tapping an app
 * opens it (through the lock screen when the app is locked); in delete mode each app shows a
 * delete button that asks before removing it from the group.
 */
class AppListAdapter extends MiniHomeDetailActivity.DetailPagerAdapter {
    private final MiniHomeAppDetailActivity mActivity;
    private final LayoutInflater mInflater;
    private final ArrayList<AppData> mApps;

    AppListAdapter(MiniHomeAppDetailActivity activity, Context context, ArrayList<AppData> apps) {
        // DetailPagerAdapter is an inner class of MiniHomeDetailActivity, so its constructor needs
        // an enclosing instance, and the activity passed in serves as that instance.
        activity.super();
        mActivity = activity;
        mInflater = LayoutInflater.from(context);
        mApps = apps;
    }

    @Override
    public int getCount() {
        // Ceiling division by the page size of 9: 0 apps give 0 pages, 9 apps give 1 page, and 10
        // apps give 2.
        return (mApps.size() + 8) / 9;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pageIndex) {
        GridView gridView = (GridView) mInflater.inflate(R.layout.minihome_detail_app_page, container, false);
        // The page index is stored on the view so that getItemPosition can tell which page a given
        // view shows.
        gridView.setTag(pageIndex);
        gridView.setAdapter(new AppGridAdapter(pageIndex));
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A page whose first slot is past the end is dropped; the others are redrawn in place.
     */
    @Override
    public int getItemPosition(Object object) {
        GridView gridView = (GridView) object;
        // A page's first app sits at index page × 9. With 9 apps, page 1 starts at index 9, which
        // is not below the size, so that page is removed.
        if (mApps.size() <= (Integer) gridView.getTag() * 9) {
            return POSITION_NONE;
        }
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        return POSITION_UNCHANGED;
    }

    private void openApp(AppData app) {
        mActivity.selectedApp = app;
        // The lock screen is used only when app lock is enabled, the package is in the lock list
        // and the lock is on; otherwise the app starts directly.
        if (AppLockUtil.getInstance().isEnableAppLock()
                && AppLockUtil.getInstance().getAppLockPackages().containsKey(app.getPackageName())
                && AppLockUtil.getInstance().isAppLockOn()) {
            mActivity.openLockScreen();
        } else {
            Utils.startApp(mActivity, app.getPackageName(), app.getClassName());
        }
    }

    private class AppGridAdapter extends BaseAdapter {
        private final int mPageIndex;

        AppGridAdapter(int pageIndex) {
            mPageIndex = pageIndex;
        }

        @Override
        public int getCount() {
            // The number of apps left from this page's start, capped at 9 and floored at 0. With
            // 20 apps, page 0 shows 9 and page 2 shows 2; a page 3 would get -7, which is clamped
            // to 0.
            return Math.max(0, Math.min(9, mApps.size() - mPageIndex * 9));
        }

        @Override
        public Object getItem(int position) {
            // Positions are local to the page, and the offset mPageIndex × 9 maps them into the
            // shared list.
            return mApps.get(mPageIndex * 9 + position);
        }

        @Override
        public long getItemId(int position) {
            return mPageIndex * 9 + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.minihome_detail_app_grid_item, parent, false);
            }
            final AppData app = (AppData) getItem(position);

            ((ImageView) convertView.findViewById(R.id.icon_img)).setImageDrawable(Utils.getAppIcon(mActivity, app.getPackageName()));
            ((TextView) convertView.findViewById(R.id.item_txt)).setText(app.getAppName());
            // A recycled row may have shown another app, so both listeners and the delete button's
            // visibility are set again on every call.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openApp(app);
                }
            });

            View deleteBtn = convertView.findViewById(R.id.delete_img_btn);
            deleteBtn.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.selectedApp = app;
                    mActivity.showDeleteDialog();
                }
            });
            return convertView;
        }
    }
}
