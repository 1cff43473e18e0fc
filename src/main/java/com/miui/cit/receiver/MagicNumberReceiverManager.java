/*
 * Holds one lazily created shared instance with a list of IMagicReceiver that starts empty. get()
 * creates it on the first call, checking for null both before and inside a lock on the class, so
 * the lock is taken only while no instance exists.
 */
package com.miui.cit.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

@MagicNumberAnnotation({})
public class MagicNumberReceiverManager {
    private static MagicNumberReceiverManager sInstance;
    private List<IMagicReceiver> mReceiverList;

    private MagicNumberReceiverManager() {
        mReceiverList = new ArrayList<>();
    }

    public static MagicNumberReceiverManager get() {
        if (sInstance == null) {
            synchronized (MagicNumberReceiverManager.class) {
                if (sInstance == null) {
                    sInstance = new MagicNumberReceiverManager();
                }
            }
        }
        return sInstance;
    }

    private void initRegisterReceiverList() {
    }

    public void onHandlerReceiver(Context context, Intent intent) {
    }
}
