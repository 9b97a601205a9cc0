/*
 * Uses the view-holder pattern: when a cell view is first inflated, its image and text views are
 * looked up once and kept in its tag. Each later getView call only rebinds the icon and name for
 * its position. An icon comes from a bundled drawable for one package, otherwise from iconCache,
 * otherwise from Utils.getAppIcon, and in that last case it is stored in the cache. The cache
 * lives as long as the adapter.
 */
package com.melralia.goodlock.event;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of the mini home's favourite apps: each cell shows the app's icon and name; the
 * NewAddType item is the "+" tile with no name.
 */
public class CustomGridViewAdapterV2 extends ArrayAdapter<AppInfo> {

    private final Context context;
    private final int layoutResId;
    /**
     * This is the same list passed to super, so items.get(position) lines up with the positions
     * ArrayAdapter counts.
     */
    private final ArrayList<AppInfo> items;
    /**
     * Icons by package name, so scrolling does not ask the package manager again.
     */
    private final HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();

    public CustomGridViewAdapterV2(Context context, int layoutResourceId, ArrayList<AppInfo> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A null convertView means there is no cell to recycle, so a new one is inflated and its
        // holder is attached as the tag.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.iconImg = (ImageView) row.findViewById(R.id.item_image);
            holder.nameText = (TextView) row.findViewById(R.id.item_text);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        AppInfo item = items.get(position);
        if (item.getItemType() == Constants.ItemType.NewAddType) {
            holder.iconImg.setImageResource(R.drawable.icon_add_2);
            // The name is set to an empty string explicitly, because a recycled cell would
            // otherwise still show the previous app's name.
            holder.nameText.setText("");
        } else {
            // This one package always gets a bundled drawable and never goes through the icon
            // cache.
            if ("com.hero.heyup".equals(item.mAppPackge)) {
                holder.iconImg.setImageResource(R.drawable.heyup_launcher);
            } else {
                Drawable icon = iconCache.get(item.mAppPackge);
                // A package not seen before is looked up once and then served from the cache on
                // later scrolls. If the lookup yields null, it is repeated on the next call.
                if (icon == null) {
                    icon = Utils.getAppIcon(context, item.mAppPackge);
                    iconCache.put(item.mAppPackge, icon);
                }
                holder.iconImg.setImageDrawable(icon);
            }
            holder.nameText.setText(item.mAppName);
        }

        return row;
    }

    /**
     * Holds a cell's views in its tag so getView does not call findViewById again when it rebinds
     * a recycled cell.
     */
    static class ViewHolder {
        ImageView iconImg;
        TextView nameText;
    }
}
