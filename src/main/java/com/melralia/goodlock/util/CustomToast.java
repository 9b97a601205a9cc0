/*
 * Shows a toast whose view is inflated from toast_layout and carries the given text, placed by
 * gravity and a vertical offset. The two-argument showToast uses bottom gravity and an offset of
 * -1. applyToastSettings turns that -1 into the custom_toast_margin_bottom dimension.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melralia.goodlock.R;

public class CustomToast extends Toast {

    private Context context;

    public CustomToast(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * An offset of -1 selects the dimension resource; any other value, including 0, is used
     * directly as pixels.
     */
    private void applyToastSettings(Toast toast, View layout, int gravity, int duration, int yOffset) {
        toast.setGravity(gravity, 0, (yOffset == -1) ? context.getResources().getDimensionPixelSize(R.dimen.custom_toast_margin_bottom) : yOffset);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();

    }

    public void showToast(String text, int duration) {
        showToast(text, Gravity.BOTTOM, duration, -1);
    }

    public void showToast(String text, int gravity, int duration, int yOffset) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, null);

        TextView textView = layout.findViewById(R.id.text);
        textView.setText(text);

        applyToastSettings(this, layout, gravity, duration, yOffset);
    }
}
