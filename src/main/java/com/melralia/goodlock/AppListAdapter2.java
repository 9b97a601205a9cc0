/*
 * Binds the installed-app list of ApplicationListActivityV2 to rows, reading and flipping each
 * AppData's checked flag. The activity owns the addedApps and removedApps lists. toggle keeps
 * those lists holding only net changes against the group and reports their sizes through
 * updateSelectCount.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

/**
 * Installed apps of ApplicationListActivityV2, one check box each. Tapping a row checks or
 * unchecks the app: an app the group already holds moves in and out of the removed list, any
 * other app in and out of the added list. Tapping the icon opens the app.
 */
class AppListAdapter2 extends BaseAdapter {
    private final ApplicationListActivityV2 mActivity;
    private final LayoutInflater mInflater;
    private final ArrayList<AppData> mItems;

    AppListAdapter2(ApplicationListActivityV2 activity, Context context, ArrayList<AppData> items) {
        mActivity = activity;
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_app_layout_v2, parent, false);
            // These three buttons are hidden once, at inflation. Nothing here shows them again, so
            // recycled rows keep them hidden.
            convertView.findViewById(R.id.add_btn).setVisibility(View.GONE);
            convertView.findViewById(R.id.delete_btn).setVisibility(View.GONE);
            convertView.findViewById(R.id.change_order_btn).setVisibility(View.GONE);
        }
        final AppData app = mItems.get(position);

        ImageView iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
        iconImg.setImageDrawable(Utils.getAppIcon(mActivity, app.getPackageName()));
        // Listeners are set on every bind, because a recycled row would otherwise act on the app
        // it showed before.
        iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onAppSelected(app);
            }
        });
        ((TextView) convertView.findViewById(R.id.name_txt)).setText(app.getAppName());
        ((CheckBox) convertView.findViewById(R.id.check_box)).setChecked(app.isChecked());
        convertView.findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(app);
            }
        });
        return convertView;
    }

    private void toggle(AppData app) {
        // Four cases follow from the new checked state and isAleadyAdded. For an app already in
        // the group, unchecking puts it in removedApps and checking it again takes it out. For any
        // other app, checking puts it in addedApps and unchecking takes it out. An app checked and
        // then unchecked therefore leaves both lists as they were.
        app.setChecked(!app.isChecked());
        if (app.isChecked()) {
            if (app.isAleadyAdded()) {
                mActivity.removedApps.remove(app);
            } else {
                mActivity.addedApps.add(app);
            }
        } else {
            if (app.isAleadyAdded()) {
                mActivity.removedApps.add(app);
            } else {
                mActivity.addedApps.remove(app);
            }
        }
        mActivity.updateSelectCount(mActivity.addedApps.size(), mActivity.removedApps.size());
        // Redraws the rows so that each check box matches its flipped flag.
        notifyDataSetChanged();
    }
}
