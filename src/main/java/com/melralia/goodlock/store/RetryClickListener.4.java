package com.melralia.goodlock.store;

import android.view.View;

/**
 * Retries the thumbnail load that a ThumbnailLoadListener reported as failed.
 */
class RetryClickListener implements View.OnClickListener {
    final ThumbnailLoadListener listener;

    RetryClickListener(ThumbnailLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Reuses the same URL and views, so the progress bar reappears and a new listener handles
        // the outcome.
        listener.activity.loadThumbnail(listener.url, listener.view, listener.layout, listener.bar);
    }
}
