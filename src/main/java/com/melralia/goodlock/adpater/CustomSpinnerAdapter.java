/*
 * Backs a spinner with a plain string array, using the custom_spinner_item layout for both the
 * closed view and the dropdown rows. The closed view gets a transparent background, and dropdown
 * rows get a white background with a white selector. A null array yields an empty spinner.
 */
package com.melralia.goodlock.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;

public class CustomSpinnerAdapter extends BaseAdapter {

    private final static String TAG = "CustomSpinnerAdapter";

    private String[] items;

    private Context context;
    private LayoutInflater inflater;

    public CustomSpinnerAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.length;
        }

        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Logger.d(TAG, "getDropDownView() position: " + position + " , convertView: " + convertView);

        // Recycled views are reused; the text and background are set on every call, so nothing
        // from an earlier row stays behind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_spinner_item, parent, false);
        }

        // getCount is 0 when items is null, so this cast only ever sees a real array element.
        String title = (String) getItem(position);
        TextView titleText = (TextView) convertView.findViewById(R.id.text1);
        titleText.setText(title);

        convertView.setBackgroundColor(Color.WHITE);
        titleText.setBackgroundResource(R.drawable.base_selector_white);

        return convertView;
    }

    @Override
    public Object getItem(int i) {
        if (items != null) {
            return items[i];
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers must identify a choice by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.d(TAG, "getView() position: " + position + " , convertView: " + convertView);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_spinner_item, parent, false);
        }

        String title = (String) getItem(position);

        // Transparent, so the spinner's own background shows behind the selected text.
        convertView.setBackgroundColor(Color.TRANSPARENT);

        TextView titleText = (TextView) convertView.findViewById(R.id.text1);
        titleText.setText(title);

        return convertView;
    }

}
