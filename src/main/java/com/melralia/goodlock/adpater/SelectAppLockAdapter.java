/*
 * Feeds a ListView of apps that can be locked, with each row showing the app icon, its label from
 * PackageManager and an on/off image for its locked state. Icons are cached by package name for
 * the adapter's lifetime, so scrolling doesn't reload them. Rows get view type 0 or 1 from isApp,
 * and both types inflate the same layout.
 */
package com.melralia.goodlock.adpater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.AppLockInfo;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAppLockAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private PackageManager packageManager;

    /**
     * Kept by reference; changes from the caller show after the list is redrawn.
     */
    private List<AppLockInfo> appList;

    private HashMap<String, Drawable> iconCache;

    public SelectAppLockAdapter(Context context, ArrayList<AppLockInfo> appList) {

        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.packageManager = context.getPackageManager();

        this.appList = appList;

        iconCache = new HashMap<String, Drawable>();
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must go by position.
        return 0;
    }

    /**
     * ListView only hands back a convertView of the same type, so app and non-app rows never
     * recycle into each other; getViewTypeCount must stay 2 to cover types 0 and 1.
     */
    @Override
    public int getItemViewType(int position) {
        if( appList.get( position ).isApp() ) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppLockViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_app_lock, parent, false);

            viewHolder = new AppLockViewHolder();
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.check_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppLockViewHolder)convertView.getTag();
        }

        AppLockInfo app = appList.get( position );

        // The first bind of a package fetches its icon through Utils.getAppIcon and stores it. A
        // null result is stored too, but get returns null for it, so the fetch repeats on the next
        // bind.
        Drawable appIcon = iconCache.get(app.getPackageName());
        if (appIcon == null) {
            appIcon = Utils.getAppIcon(context, app.getPackageName());
            iconCache.put(app.getPackageName(), appIcon);
        }
        viewHolder.iconImage.setImageDrawable( appIcon );

        // The label is looked up through PackageManager on each bind; only icons are cached.
        viewHolder.titleText.setText( app.getLabel(packageManager) );

        // Locked apps show popup_onoff_on, the others popup_onoff_off.
        viewHolder.checkImage.setBackgroundResource( app.isLocked() ? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off );

        return convertView;
    }

    class AppLockViewHolder {
        TextView titleText;
        ImageView iconImage;
        ImageView checkImage;
    }

}
