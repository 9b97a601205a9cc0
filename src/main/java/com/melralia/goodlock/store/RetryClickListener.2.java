package com.melralia.goodlock.store;

import android.view.View;

/**
 * Retries the same image load into the same views, showing the progress bar again.
 */
class RetryClickListener implements View.OnClickListener {

    final ImageLoadListener listener;

    RetryClickListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        this.listener.adapter.loadImage(this.listener.url, this.listener.imageView, this.listener.layout, this.listener.progressBar);
    }
}
