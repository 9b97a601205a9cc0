/*
 * Glide request listener for one wallpaper pager page that switches the page's fail layout and
 * progress bar when the image request ends. On failure it shows the fail layout, hooks its retry
 * area to a RetryClickListener built from this listener, and hides the spinner. On success it
 * hides both the fail layout and the spinner.
 */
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

class ImageLoadListener implements RequestListener<Drawable> {

    /**
     * Kept on this object, which is handed whole to RetryClickListener when a load fails.
     */
    final WallpaperPagerActivity.StoreWallpaperPagerAdapter adapter;
    final FrameLayout layout;
    final String url;
    final ImageView imageView;
    final ProgressBar progressBar;

    ImageLoadListener(WallpaperPagerActivity.StoreWallpaperPagerAdapter adapter, FrameLayout layout, String url, ImageView imageView, ProgressBar progressBar) {
        this.adapter = adapter;
        this.layout = layout;
        this.url = url;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        this.layout.setVisibility(View.VISIBLE);
        // A new click listener is set on each failure, replacing the one from the previous
        // failure.
        this.layout.findViewById(R.id.fail_content_layout).setOnClickListener(new RetryClickListener(this));
        this.progressBar.setVisibility(View.GONE);
        // Returning false in both callbacks lets Glide go on with its normal handling of the
        // target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        this.layout.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        return false;
    }
}
