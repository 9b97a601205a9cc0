package com.melralia.goodlock.store;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralia.goodlock.R;

class ThumbnailLoadListener implements RequestListener<Drawable> {

    final WidgetDetailInfoActivity activity;
    final FrameLayout layout;
    final String url;
    final ImageView view;
    final ProgressBar bar;

    ThumbnailLoadListener(WidgetDetailInfoActivity activity, FrameLayout layout, String url, ImageView view, ProgressBar bar) {
        this.activity = activity;
        this.layout = layout;
        this.url = url;
        this.view = view;
        this.bar = bar;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // On failure the fail layout is shown and its content area retries the load when tapped.
        layout.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.fail_content_layout).setOnClickListener(new RetryClickListener(this));
        bar.setVisibility(View.GONE);
        // False lets Glide apply its own failure handling to the target as well.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Hides the fail layout too, since a retry can succeed after an earlier failure showed it.
        layout.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
        return false;
    }
}
