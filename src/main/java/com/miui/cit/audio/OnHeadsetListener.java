/*
 * Headset insertion and removal callbacks; CitTopMicActivity registers one through
 * HeadsetListenerManager.
 */
package com.miui.cit.audio;

public abstract interface OnHeadsetListener {
    public abstract void onHeadsetPlug();

    public abstract void onHeadsetUnplug();
}
