/*
 * Inflates a layout holding a release text and lets the host read, fade, show or hide that text
 * view. Show and hide requests are ignored while Utils.isLockSetting is true for the host
 * activity. The text view is null until onCreateView runs, so every other call needs it to have
 * run first.
 */
package com.melralia.goodlock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Utils;

public class TopFragment extends Fragment {

    private FrameLayout layout;
    private TextView releaseText;

    public TopFragment() {

    }

    private void initView() {

        // Looked up inside main_layout, so layout must be set before this runs.
        releaseText = layout.findViewById(R.id.release_txt);
    }

    public TextView getReleaseTxt() {
        return releaseText;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_top, container, false);

        layout = view.findViewById(R.id.main_layout);

        initView();

        return view;
    }

    public void setAlphaReleaseTxt(float alpha) {
        releaseText.setAlpha(alpha);
    }

    public void setVisibilityReleaseTxt(boolean isShow) {
        if(!Utils.isLockSetting(getActivity())) {
            releaseText.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
