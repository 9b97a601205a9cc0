/*
 * Two callbacks: doPlay receives the MusicData to act on, while doPause takes no argument.
 */
package com.melralia.goodlock.listener;

import com.melralia.goodlock.data.MusicData;

public interface MusicPlayerListener
{
    void doPlay(MusicData musicData);
    void doPause();
}
