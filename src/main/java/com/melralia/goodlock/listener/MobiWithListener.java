/*
 * Receives either a MobiWithBanner through onSuccess or a failure message through onFail.
 */
package com.melralia.goodlock.listener;

import com.melralia.goodlock.data.ad.MobiWithBanner;

public interface MobiWithListener
{
    void onSuccess(MobiWithBanner mobiWithBanner);
    void onFail(String msg);

}
