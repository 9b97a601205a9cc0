/*
 * Reacts to the outcome of one Glide wallpaper load started by
 * MyWallpaperSelectFilterActivity.loadWallpaper. On failure it shows the fail layout and arms its
 * retry area with a RetryClickListener, which repeats the load with the stored path and views. On
 * success it reveals the filter overlay and hides the fail layout. Both paths hide the activity's
 * progress bar.
 */
package com.melralia.goodlock.store;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralia.goodlock.R;

class  GlideLoadListener implements RequestListener<Drawable> {

    final MyWallpaperSelectFilterActivity activity;
    final FrameLayout layout;
    final String path;
    final ImageView imageView;

    GlideLoadListener(MyWallpaperSelectFilterActivity activity, FrameLayout layout, String path, ImageView imageView ) {
        this.activity = activity;
        this.layout = layout;
        this.path = path;
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

        layout.setVisibility(View.VISIBLE);

        // 클릭 수행되면 이미지 재로딩
        layout.findViewById(R.id.fail_content_layout).setOnClickListener(new RetryClickListener(this) );

        activity.setProgressVisible(false);

        // Returning false lets Glide still pass the failure on to the target, so the image view's
        // own error handling runs as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        // 필터 이미지 노출
        activity.filterImage.setVisibility(View.VISIBLE);
        layout.setVisibility(View.GONE);

        activity.setProgressVisible(false);

        return false;
    }
}
