/*
 * Base class for list adapters whose rows can hold a ListBannerView; the host forwards its
 * lifecycle calls through these methods, and each one does nothing until a subclass stores a
 * banner.
 */
package com.melralia.goodlock.adpater;

import android.content.Context;
import android.widget.BaseAdapter;

import com.melralia.goodlock.view.ListBannerView;

public abstract class BaseAdAdapter extends BaseAdapter {

    protected Context mContext;
    /**
     * Set by subclasses while binding an ad row; only this one banner gets the forwarded calls.
     */
    protected ListBannerView mListBannerView;

    public void onDestroy() {
        if (mListBannerView != null) {
            mListBannerView.onDestroy();
        }
    }

    public void onPause() {
        if (mListBannerView != null) {
            mListBannerView.onPause();
        }
    }

    public void onResume() {
        if (mListBannerView != null) {
            mListBannerView.onResume();
        }
    }

}
