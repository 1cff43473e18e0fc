/*
 * Exposes the hidden LockscreenCredential static factories through reflection, caching only the
 * Class object loaded in the constructor. Each factory is looked up by name per call and invoked
 * with a null receiver because the methods are static. Any failure, including a class that never
 * loaded, yields null.
 */
package com.miui.cit.hardware.LocalUtil;

import Z.LocalLockscreenCredentialMarker;
import Z.LocalLockscreenCredentialHolder;

import android.util.Log;

import com.android.internal.widget.LockscreenCredential;

import java.lang.reflect.Method;

public class LocalLockscreenCredential {


    private Class clz;
    private String TAG = "LocalLockscreenCredential";

    public LocalLockscreenCredential(LocalLockscreenCredentialMarker marker) {
        this();
    }

    private LocalLockscreenCredential() {
        try {
            Log.d(TAG, "** LocalLockscreenCredential Constractor **");
            // If this fails clz stays null, so every factory below hits a NullPointerException
            // inside its try block and returns null.
            clz = Class.forName("com.android.internal.widget.LockscreenCredential");
        } catch (Exception e) {
            Log.e(TAG, "!! error: " + e.toString());
        }
    }

    public static LocalLockscreenCredential getInstance() {
        return LocalLockscreenCredentialHolder.INSTANCE;
    }

    public LockscreenCredential createNone() {
        try {
            Method m = clz.getMethod("createNone", new Class[]{});
            // The null receiver works because createNone is static, and the empty argument array
            // matches its zero-parameter signature.
            LockscreenCredential result = (LockscreenCredential) m.invoke(null, new Object[]{});
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public LockscreenCredential createPassword(CharSequence password) {
        try {
            Method m = clz.getMethod("createPassword", new Class[]{CharSequence.class});
            LockscreenCredential result = (LockscreenCredential) m.invoke(null, new Object[]{password});
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public LockscreenCredential createPasswordOrNone(CharSequence password) {
        try {
            Method m = clz.getMethod("createPasswordOrNone", new Class[]{CharSequence.class});
            // Only the target method name differs from createPassword; the CharSequence is
            // forwarded unchanged, and null comes back if the lookup or call throws.
            LockscreenCredential result = (LockscreenCredential) m.invoke(null, new Object[]{password});
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
