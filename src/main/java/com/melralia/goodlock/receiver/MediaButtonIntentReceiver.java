/*
 * Handles media-button broadcasts. It logs the key event's action and key code, then aborts the
 * broadcast. Key events are only logged and never acted on. Other actions, or a media-button
 * intent with no key event, return without aborting.
 */
package com.melralia.goodlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.melralia.goodlock.util.Logger;

public class MediaButtonIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String strIntentAction = intent.getAction();

        Logger.d("MediaButtonIntentReceiver", "action: " + strIntentAction);

        if (!Intent.ACTION_MEDIA_BUTTON.equals(strIntentAction))
        {
            return;
        }
        // The key event arrives as the EXTRA_KEY_EVENT parcelable. Without it, there is nothing to
        // consume.
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null)
        {
            return;
        }

        Logger.d("MediaButtonIntentReceiver", "eventAction: " + event.getAction() + " , " + "eventKeycode: " + event.getKeyCode());
        // Consumes every media-button event, down and up alike. For an ordered broadcast, this
        // keeps receivers after this one from getting it.
        abortBroadcast();
    }
}
