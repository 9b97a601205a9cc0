/*
 * A single callback that hands one SnsProfile result to the implementer.
 */
package com.melralia.goodlock.listener;

import com.melralia.goodlock.data.SnsProfile;

public interface OnProfileListener
{
    void onResult(SnsProfile snsProfile);
}
