/*
 * Shows a list of WidgetData and edits it in place. The check box and the clip mark change the
 * WidgetData objects themselves, and reordering moves items inside the list that getWidgets()
 * returns. getWidgets and isOrderMode are the two hooks a subclass overrides to point these same
 * rows at another screen's list and mode. The base class reads WidgetManageActivity's widgets and
 * reorderMode. mSelected holds the picked row between the two taps of a move.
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

import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.util.LangContentUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

/**
 * Rows of WidgetManageActivity's widgets (and, through MiniHomeWidgetAdapter, of the mini home's pages). Out of reorder mode a row's check box turns its widget
 * on or off and the clip mark clips it (one widget at a time, only an enabled one). In reorder
 * mode the first tapped row is picked and the next tapped row's place is where it moves.
 */
public class WidgetListAdapter extends BaseAdapter {
    private final Context mContext;
    private final WidgetManageActivity mActivity;
    /**
     * A list index, with -1 when no row is picked. It is not the widget itself, so it names
     * whatever sits at that index.
     */
    private int mSelected = -1;

    public WidgetListAdapter(Context context, WidgetManageActivity activity) {
        mContext = context;
        mActivity = activity;
    }

    protected ArrayList<WidgetData> getWidgets() {
        return mActivity.widgets;
    }

    protected boolean isOrderMode() {
        return mActivity.reorderMode;
    }

    /**
     * Trace with [A,B,C]: tapping 0 picks A. Tapping 2 then removes A, giving [B,C], and inserts
     * it at 2, giving [B,C,A]. Tapping the picked row a second time only clears the pick.
     */
    public void selectItem(int position) {
        if (mSelected == -1) {
            mSelected = position;
        } else {
            if (position != mSelected) {
                WidgetData widget = getWidgets().remove(mSelected);
                getWidgets().add(position, widget);
            }
            mSelected = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getWidgets() == null ? 0 : getWidgets().size();
    }

    @Override
    public WidgetData getItem(int position) {
        return getWidgets().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a widget's id changes when it is moved.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_widget, parent, false);
        }
        final WidgetData widget = getItem(position);
        boolean reorder = isOrderMode();

        ((TextView) convertView.findViewById(R.id.title_txt)).setText(LangContentUtils.getTextByLang(widget.getName()));
        convertView.findViewById(R.id.description_txt).setVisibility(View.GONE);
        convertView.findViewById(R.id.edit_img).setVisibility(View.GONE);
        convertView.findViewById(R.id.plus_img).setVisibility(View.GONE);
        // The picked row is highlighted only while order mode is on.
        convertView.setBackgroundColor(Utils.getColor(mContext, reorder && position == mSelected ? R.color.toggle_off_color : R.color.transparent));

        CheckBox checkBox = convertView.findViewById(R.id.check_box);
        checkBox.setVisibility(reorder ? View.GONE : View.VISIBLE);
        checkBox.setChecked(widget.isEnable());
        checkBox.setFocusable(false);
        // Listeners are set again on every bind because a recycled view may have shown another
        // widget; each closure acts on the widget now at this position.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                widget.setEnable(!widget.isEnable());
                // A widget turned off can't stay clipped.
                if (!widget.isEnable()) {
                    widget.setClip(false);
                }
                notifyDataSetChanged();
            }
        });

        ImageView clipImg = convertView.findViewById(R.id.clip_img);
        // The clip mark is offered only for enabled widgets and never in reorder mode.
        clipImg.setVisibility(reorder || !widget.isEnable() ? View.GONE : View.VISIBLE);
        clipImg.setImageResource(widget.isClip() ? R.drawable.setting_clip_on : R.drawable.setting_clip_off);
        clipImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is read before the loop clears every flag, this widget's included;
                // read afterwards, it would always be true. Tapping clipped A gives false, so
                // nothing stays clipped. Tapping B while A is clipped clears A and clips B, so at
                // most one widget is clipped.
                boolean clip = !widget.isClip();
                for (WidgetData other : getWidgets()) {
                    other.setClip(false);
                }
                widget.setClip(clip);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
