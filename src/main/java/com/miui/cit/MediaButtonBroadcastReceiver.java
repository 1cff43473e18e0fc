/*
 * Listens for the media button action and sends it on again as a broadcast with the action
 * "com.miui.cit.intent.action_headset_button". The new intent copies the key event and the "state"
 * extra, and state becomes 0 when the incoming intent has none.
 */
package com.miui.cit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class MediaButtonBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())){
      	    Intent mediaButtonIntent = new Intent();
      	    mediaButtonIntent.putExtra("state", intent.getIntExtra("state", 0));
      	    mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT,
      		    (Parcelable)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
      	    mediaButtonIntent.setAction("com.miui.cit.intent.action_headset_button");
      	    context.sendBroadcast(mediaButtonIntent);
        }

    }

}
