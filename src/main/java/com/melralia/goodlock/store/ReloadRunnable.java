/*
 * Runs the larger thumbnail load on the preview activity later, using the image URL, image view
 * and fail layout stored in the listener that queued it.
 */
package com.melralia.goodlock.store;

class ReloadRunnable implements Runnable {
    final ThumbnailLoadListener listener;

    ReloadRunnable(ThumbnailLoadListener thumbnailLoadListener) {
        this.listener = thumbnailLoadListener;
    }

    @Override
    public void run() {
        ThumbnailLoadListener thumbnailLoadListener = this.listener;
        thumbnailLoadListener.activity.loadThumbnail(thumbnailLoadListener.imageUrl, this.listener.imageView, this.listener.failLayout);
    }
}
