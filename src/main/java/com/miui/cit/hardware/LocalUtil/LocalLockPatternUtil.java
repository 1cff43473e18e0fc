/*
 * Wraps the hidden LockPatternUtils class through reflection so lock-screen credentials can be
 * checked and set, and Gatekeeper auth tokens obtained, without linking against that class
 * directly. The constructor loads the class and builds one LockPatternUtils instance from the
 * static context. Every other method looks up the named public method on that class per call and
 * invokes it on that instance. Any failure, including a missing class that leaves clz null, is
 * caught and becomes null or false. getGatekeeperHATLockscreenCredential hands its response to
 * LocalVerifyCredentialResponse to pull out the token.
 */
package com.miui.cit.hardware.LocalUtil;

import Z.LocalLockPatternUtilMarker;
import Z.LocalLockPatternUtilHolder;

import android.content.Context;
import android.util.Log;

import com.android.internal.widget.LockscreenCredential;
import com.android.internal.widget.VerifyCredentialResponse;

import java.lang.reflect.Method;

public class LocalLockPatternUtil {

    /**
     * Static so getInstance can set it before an instance is built. The constructor reads it, so
     * an instance keeps the LockPatternUtils made from the context set at construction time; later
     * getInstance calls change mContext but never rebuild utils.
     */
    private static Context mContext;
    private Object utils;
    private Class clz;

    private String TAG = "LocalLockPatternUtil";

    public LocalLockPatternUtil(LocalLockPatternUtilMarker marker) {
        this();
    }

    private LocalLockPatternUtil() {
        try {
            clz = Class.forName("com.android.internal.widget.LockPatternUtils");
            // A failure here leaves utils null, and clz null too if forName failed; the methods
            // below then throw inside their try blocks and fall back to null or false.
            utils = clz.getConstructor(Context.class).newInstance(mContext);
        } catch (Exception e) {
            Log.e(TAG, "!! error: " + e.toString());
        }
    }

    /**
     * Assigns the context before reading the holder field, since the private constructor passes
     * mContext to LockPatternUtils.
     */
    public static LocalLockPatternUtil getInstance(Context context) {
        mContext = context;
        return LocalLockPatternUtilHolder.INSTANCE;
    }


    public VerifyCredentialResponse LocalVerifyCredential(LockscreenCredential enteredCredential, int userId, int flags) {
        try {
            // Looked up fresh on every call; getMethod finds only public methods, and an error
            // thrown by the target arrives wrapped in an InvocationTargetException that the catch
            // below absorbs.
            Method m = clz.getMethod("verifyCredential", new Class[]{LockscreenCredential.class, int.class, int.class});
            VerifyCredentialResponse response = (VerifyCredentialResponse) m.invoke(utils, new Object[]{enteredCredential, userId, flags});
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] getGatekeeperHATLockscreenCredential(long gatekeeperPasswordHandle, long challenge, int userId) {
        try {
            Method m = clz.getMethod("verifyGatekeeperPasswordHandle", new Class[]{long.class, long.class, int.class});
            VerifyCredentialResponse response = (VerifyCredentialResponse) m.invoke(utils, new Object[]{gatekeeperPasswordHandle, challenge, userId});
            // If the verify call returns null, getGatekeeperHAT catches the resulting exception
            // and returns null as well.
            return LocalVerifyCredentialResponse.getInstance().getGatekeeperHAT(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public boolean isLockPasswordEnabled(int userId) {
        try {
            Method m = clz.getMethod("isLockPasswordEnabled", new Class[]{int.class});
            // Unboxes the Boolean returned by invoke; a false result means either that the lock
            // type is off or that the reflective call failed.
            boolean result = (boolean) m.invoke(utils, new Object[]{userId});
            Log.d(TAG, "** isLockPasswordEnabled: " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isLockPatternEnabled(int userId) {
        try {
            Method m = clz.getMethod("isLockPatternEnabled", new Class[]{int.class});
            boolean result = (boolean) m.invoke(utils, new Object[]{userId});
            Log.d(TAG, "** isLockPatternEnabled: " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void localRemoveGatekeeperPasswordHandle(long gatekeeperPasswordHandle) {
        try {
            Method m = clz.getMethod("removeGatekeeperPasswordHandle", new Class[]{long.class});
            m.invoke(utils, new Object[]{gatekeeperPasswordHandle});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCredentialRequiredToDecrypt(boolean required) {
        try {
            Method m = clz.getMethod("setCredentialRequiredToDecrypt", new Class[]{boolean.class});
            m.invoke(utils, new Object[]{required});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean setLockCredential(LockscreenCredential credential, LockscreenCredential savedCredential, int userID) {
        try {
            Method m = clz.getMethod("setLockCredential", new Class[]{LockscreenCredential.class, LockscreenCredential.class, int.class});
            boolean result = (boolean) m.invoke(utils, new Object[]{credential, savedCredential, userID});
            Log.d(TAG, "** setLockCredential: " + result);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
