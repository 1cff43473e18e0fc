/*
 * Reads fields from a VerifyCredentialResponse by calling its getters through reflection on the
 * response's own runtime class. Errors are caught, including a null response; in that case the
 * handle getter returns -1 and the token getter returns null.
 */
package com.miui.cit.hardware.LocalUtil;

import Z.LocalVerifyCredentialResponseMarker;
import Z.LocalVerifyCredentialResponseHolder;

import android.util.Log;

import com.android.internal.widget.VerifyCredentialResponse;

import java.lang.reflect.Method;

public class LocalVerifyCredentialResponse {

    private Class clz;
    private String TAG = "LocalVerifyCredentialResponse";

    public LocalVerifyCredentialResponse(LocalVerifyCredentialResponseMarker marker) {
        this();
    }

    private LocalVerifyCredentialResponse() {
    }

    public static LocalVerifyCredentialResponse getInstance() {
        return LocalVerifyCredentialResponseHolder.INSTANCE;
    }

    public long getGatekeeperPasswordHandle(VerifyCredentialResponse response) {
        try {
            // clz is reassigned from each response rather than set in the constructor, so it holds
            // the class of the last response seen; a null response throws here and is caught.
            clz = response.getClass();
            Method m = clz.getMethod("getGatekeeperPasswordHandle");
            long result = (long) m.invoke(response);
            Log.d(TAG, "** getGatekeeperPasswordHandle: " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public byte[] getGatekeeperHAT(VerifyCredentialResponse response) {
        try {
            clz = response.getClass();
            Method m = clz.getMethod("getGatekeeperHAT");
            // A null from the getter is returned as is, so callers can't tell it apart from a
            // caught failure.
            byte[] result = (byte[]) m.invoke(response);
            Log.d(TAG, "** getGatekeeperPasswordHandle: " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
