package com.melralia.goodlock.store;

import android.view.View;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

/**
 * Retry action on a fail layout; it repeats the failed load with the same path/URL and views
 * (each attempt attaches a new load listener):
 * - GlideLoadListener: loadWallpaper into the same view and fail layout.
 * - ImageLoadListener: the pager adapter's loadImage, showing the progress bar again.
 * - ThumbnailLoadListener of WidgetPreviewActivity: reloads the small thumbnail only when a
 *   network is available; otherwise it shows a toast and leaves the fail layout as is.
 * - ThumbnailLoadListener of WidgetDetailInfoActivity: loadThumbnail, so the progress bar reappears.
 */
class RetryClickListener implements View.OnClickListener {
    final GlideLoadListener glideListener;
    final ImageLoadListener imageListener;
    final ThumbnailLoadListener listener;

    RetryClickListener(GlideLoadListener listener) {
        this.glideListener = listener;
        this.imageListener = null;
        this.listener = null;
    }

    RetryClickListener(ImageLoadListener listener) {
        this.glideListener = null;
        this.imageListener = listener;
        this.listener = null;
    }

    RetryClickListener(ThumbnailLoadListener thumbnailLoadListener) {
        this.glideListener = null;
        this.imageListener = null;
        this.listener = thumbnailLoadListener;
    }

    @Override
    public void onClick(View view) {
        if (this.glideListener != null) {
            GlideLoadListener listener = this.glideListener;
            listener.activity.loadWallpaper( listener.path,  listener.imageView, listener.layout );
        } else if (this.imageListener != null) {
            this.imageListener.adapter.loadImage(this.imageListener.url, this.imageListener.imageView, this.imageListener.layout, this.imageListener.progressBar);
        } else if (this.listener.detailActivity != null) {
            listener.detailActivity.loadThumbnail(listener.imageUrl, listener.imageView, listener.failLayout, listener.bar);
        } else {
            if (!Utils.isEnableNetwork(this.listener.activity)) {
                ToastMsgUtils.showCustom(this.listener.activity.getBaseContext(), R.string.not_apply_msg);
                return;
            }
            ThumbnailLoadListener thumbnailLoadListener = this.listener;
            thumbnailLoadListener.activity.loadSmallThumbnail(thumbnailLoadListener.imageUrl, this.listener.imageView, this.listener.failLayout);
        }
    }
}
