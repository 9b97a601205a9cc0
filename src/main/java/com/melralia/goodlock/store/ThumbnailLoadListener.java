/*
 * Handles the results of a Glide thumbnail request for either a preview activity or a detail
 * activity, with the mode chosen by which constructor ran. The preview constructor leaves the
 * progress bar null, and every callback branches on that null. In preview mode, a loaded bitmap is
 * fitted to the display width. A ReloadRunnable is then posted to load the display-height
 * thumbnail through WidgetPreviewActivity.loadThumbnail. A failed load in either mode shows the
 * fail layout and wires its inner content view to a RetryClickListener built from this listener.
 */
package com.melralia.goodlock.store;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import com.melralia.goodlock.util.Utils;

/**
 * Glide listener for the small thumbnail. On failure it shows a retry layout; on success it fits
 * the image and queues the full-size load.
 * For WidgetDetailInfoActivity (with its own progress bar) a success only hides the fail layout
 * and the bar.
 */
class ThumbnailLoadListener implements RequestListener<Drawable> {
    final FrameLayout failLayout;
    final String imageUrl;
    final ImageView imageView;
    final WidgetPreviewActivity activity;
    final WidgetDetailInfoActivity detailActivity;
    final ProgressBar bar;

    /**
     * Preview mode: the detail activity and bar stay null, so the callbacks call back into the
     * preview activity.
     */
    ThumbnailLoadListener(WidgetPreviewActivity activity, FrameLayout failLayout, String str, ImageView imageView) {
        this.activity = activity;
        this.failLayout = failLayout;
        this.imageUrl = str;
        this.imageView = imageView;
        this.detailActivity = null;
        this.bar = null;
    }

    /**
     * Detail mode: the activity stays null, so every callback must take the bar branch and never
     * touch the preview activity.
     */
    ThumbnailLoadListener(WidgetDetailInfoActivity activity, FrameLayout layout, String url, ImageView view, ProgressBar bar) {
        this.activity = null;
        this.detailActivity = activity;
        this.failLayout = layout;
        this.imageUrl = url;
        this.imageView = view;
        this.bar = bar;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException glideException, Object obj, final Target<Drawable> target, boolean z) {
        this.failLayout.setVisibility(View.VISIBLE);
        // The retry listener is attached on each failure, so repeated failures replace it rather
        // than add more.
        this.failLayout.findViewById(R.id.fail_content_layout).setOnClickListener(new RetryClickListener(this));
        if (this.bar != null) {
            this.bar.setVisibility(View.GONE);
            return false;
        }
        this.activity.showProgress(false);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean z) {
        if (this.bar != null) {
            this.failLayout.setVisibility(View.GONE);
            this.bar.setVisibility(View.GONE);
            return false;
        }
        // Drawables that are not BitmapDrawables are neither fitted nor followed by the larger
        // load.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            int[] displayInfo = Utils.getDisplayInfo(this.activity.getBaseContext());
            int width = displayInfo[0];
            int height = displayInfo[1];
            // The bitmap's height after scaling to the display width, using integer division. On a
            // 1080x1920 display, a 500x1000 bitmap gives 1080*1000/500 = 2160, which exceeds 1920,
            // so the bottom padding becomes 240.
            int makeHeight = (width * bd.getBitmap().getHeight()) / bd.getBitmap().getWidth();
            if (makeHeight > height) {
                ImageView view = this.imageView;
                view.setPadding(view.getPaddingLeft(), this.imageView.getPaddingTop(), this.imageView.getPaddingRight(), makeHeight - height);
            } else {
                this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Posting defers the larger load until this callback has returned, through a Handler
            // bound to the current thread's looper.
            new Handler().post(new ReloadRunnable(this));
        }
        // Returning false lets Glide still place the drawable into its target.
        return false;
    }
}
