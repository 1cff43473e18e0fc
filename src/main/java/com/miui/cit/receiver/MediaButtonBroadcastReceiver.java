/*
 * Relays media button broadcasts. For ACTION_MEDIA_BUTTON only, it copies the key event and the
 * integer "state" extra (0 when absent) into a new broadcast with the headset button action, sent
 * through the given context. Other actions are ignored.
 */
package com.miui.cit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            Intent mIntent = new Intent();
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int state = intent.getIntExtra("state", 0);
            mIntent.putExtra("state", state);
            mIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            mIntent.setAction("com.miui.cit.intent.action_headset_button");
            context.sendBroadcast(mIntent);// 直接发送广播
        }
    }

}
