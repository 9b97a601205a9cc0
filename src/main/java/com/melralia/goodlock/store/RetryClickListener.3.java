package com.melralia.goodlock.store;

import android.view.View;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

/**
 * Retry action on the fail layout. It reloads the small thumbnail only when a network is
 * available; otherwise it shows a toast and leaves the fail layout as is.
 */
class RetryClickListener implements View.OnClickListener {
    final ThumbnailLoadListener listener;

    RetryClickListener(ThumbnailLoadListener thumbnailLoadListener) {
        this.listener = thumbnailLoadListener;
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isEnableNetwork(this.listener.activity)) {
            ToastMsgUtils.showCustom(this.listener.activity.getBaseContext(), R.string.not_apply_msg);
            return;
        }
        ThumbnailLoadListener thumbnailLoadListener = this.listener;
        thumbnailLoadListener.activity.loadSmallThumbnail(thumbnailLoadListener.imageUrl, this.listener.imageView, this.listener.failLayout);
    }
}
