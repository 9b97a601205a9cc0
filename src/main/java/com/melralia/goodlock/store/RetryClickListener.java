package com.melralia.goodlock.store;

import android.view.View;

/**
 * Retries the same path into the same view and fail layout. loadWallpaper attaches a new
 * GlideLoadListener for each attempt.
 */
class RetryClickListener implements View.OnClickListener {
    final GlideLoadListener listener;

    RetryClickListener(GlideLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        GlideLoadListener listener = this.listener;
        listener.activity.loadWallpaper( listener.path,  listener.imageView, listener.layout );
    }
}
