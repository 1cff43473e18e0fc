/*
 * Callback that receives a context and the received intent.
 */
package com.miui.cit.receiver;

import android.content.Context;
import android.content.Intent;

public interface IMagicReceiver {
    public void onReceiver(Context context, Intent intent);
}
