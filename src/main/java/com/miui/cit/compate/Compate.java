/*
 * Abstract set of device queries covering audio, microphones, navigation bar, build, fingerprint,
 * camera, NFC and region. Each instance builds its own ConfigCompate and SoftCompate for
 * subclasses to delegate to.
 */
package com.miui.cit.compate;

import android.content.Context;

import java.util.List;

public abstract class Compate {
    protected ConfigCompate mConfigCompate = new ConfigCompate();
    protected SoftCompate mSoftCompate = new SoftCompate();

    public abstract String getAudioCalibrateType();
    public abstract List<String> getSupportMicList();
    public abstract boolean isNavigationBar(Context context);
    public abstract String getProductName();
    public abstract int getRomType();
    public abstract boolean isMiui();
    public abstract int getPlatformType();
    public abstract String getFpType();
    public abstract boolean isDualCameraDevice();
    public abstract boolean isSupportNfc();
    public abstract boolean isExistMic(String micType);
    public abstract boolean isSupportWirelee();
    public abstract boolean isAndroidVersionMoreO();
    public abstract boolean isGlobalVersion();
}
