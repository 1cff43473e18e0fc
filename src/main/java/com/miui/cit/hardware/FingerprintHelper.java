/*
 * Wraps a FingerprintManager to read enrolled fingerprints and to enrol new ones through
 * reflective calls to generateChallenge and enroll. enrollWithPassword ties these together: it
 * asks for a challenge, then inside the challenge callback turns the lock password into a
 * gatekeeper token. It hands that token to one of the two enroll wrappers, chosen by SDK level.
 * Each reflective wrapper catches the reflection exceptions and only prints them, so a failed
 * lookup leaves the caller's callbacks uncalled rather than throwing.
 */
package com.miui.cit.hardware;

import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import com.android.internal.widget.VerifyCredentialResponse;
import com.miui.cit.hardware.LocalUtil.LocalLockPatternUtil;
import com.miui.cit.hardware.LocalUtil.LocalLockscreenCredential;
import com.miui.cit.hardware.LocalUtil.LocalVerifyCredentialResponse;
import l0.Logger;
import R.LogUtils;

public class FingerprintHelper {
    private final static String TAG = FingerprintHelper.class.getSimpleName();
    FingerprintManager mManager;
    private Object options;
    /**
     * Runtime class of the manager, taken once in the constructor and used for every reflective
     * method lookup.
     */
    private Class clz;
    /**
     * Set by localEnroll_v on each call and reused for its enroll lookup; options holds the
     * instance built from this class.
     */
    private Class fingerprintEnrollOptionsClass;


    public FingerprintHelper(FingerprintManager manager){
         mManager = manager;
         clz = mManager.getClass();
    }

    public List  getFingerprint()  {
        return mManager.getEnrolledFingerprints();
    }

    public int[] getIds(){
        List<Fingerprint> fingers = mManager.getEnrolledFingerprints();
        int userCount = fingers.size();
        LogUtils.logCount("getEnrolledFingerprints size ", userCount, TAG);
        // One slot per enrolled fingerprint, in list order, so an empty list gives an empty array;
        // for example, two enrolled fingerprints give a two-element array of their biometric ids.
        int[] ids = new int[userCount];
        for (int i = 0; i < userCount; i++) {
            Fingerprint fingerprint = fingers.get(i);
            ids[i] = fingerprint.getBiometricId();
            Logger.v(TAG, "Fingerprint " + ids[i]);
        }
        return ids;

    }

    public void  localEnroll(byte[] byArr,CancellationSignal c,int i,FingerprintManager.EnrollmentCallback enrollmentCallback,int userId){
        Method enrollMethod = null;
        try {
            // getMethod finds only public methods, inherited ones included, so this matches the
            // public five-argument enroll.
            enrollMethod = clz.getMethod("enroll",byte[].class,
                    CancellationSignal.class,int.class,FingerprintManager.EnrollmentCallback.class,int.class);
            enrollMethod.setAccessible(true);
            enrollMethod.invoke(mManager,byArr,c,i,enrollmentCallback,userId);
        } catch (NoSuchMethodException noSuchMethodException) {
            noSuchMethodException.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        } catch (InvocationTargetException invocationTargetException) {
            invocationTargetException.printStackTrace();
        }
    }


    /**
     * 通过反射调用带 FingerprintEnrollOptions 参数的 enroll
     */
    public void localEnroll_v(byte[]  byArr,CancellationSignal  c, int i,FingerprintManager.EnrollmentCallback callback,int id){

        try {
            // 实例化FingerprintEnrollOptions类
            fingerprintEnrollOptionsClass = Class.forName("android.hardware.fingerprint.FingerprintEnrollOptions");
            Constructor constructor = fingerprintEnrollOptionsClass.getDeclaredConstructor(int.class);
            constructor.setAccessible(true);
            // The constructor receives 2 as its int argument; if any step here fails, the error is
            // printed and the lookup below still runs with whatever the two fields then hold.
            options = constructor.newInstance(2);
            Logger.v(TAG," now ,options is "+options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Method enrollMethod = null;
        try {
            // The last parameter type is the options class loaded above, so this lookup can only
            // match once that class has been found.
            enrollMethod = clz.getMethod("enroll",byte[].class,
                    CancellationSignal.class,int.class,FingerprintManager.EnrollmentCallback.class,int.class,fingerprintEnrollOptionsClass);
            enrollMethod.setAccessible(true);
            enrollMethod.invoke(mManager,byArr,c,i,callback,id,options);
        } catch (NoSuchMethodException noSuchMethodException) {
            noSuchMethodException.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        } catch (InvocationTargetException invocationTargetException) {
            invocationTargetException.printStackTrace();
        }
    }


    /**
     * Enrols one finger for the user: a challenge, then the lock password verified for a
     * gatekeeper token, then enroll with that token (reason 2 = ENROLL_ENROLL) in the form of the
     * phone's SDK (with enrol options from 35 on, five arguments before). Without a token the
     * callback's error reports the failure.
     */
    public void enrollWithPassword(LocalLockPatternUtil utils, String password, int userId,
            CancellationSignal cancel, FingerprintManager.EnrollmentCallback callback) {
        // Everything in this lambda runs only when the manager calls back with a challenge; if the
        // reflective call fails, it is never reached.
        localGenerateChallenge(userId, (sensorId, user, challenge) -> {
            // 1 = LockPatternUtils.VERIFY_FLAG_REQUEST_GK_PW_HANDLE
            VerifyCredentialResponse response = utils.LocalVerifyCredential(
                    LocalLockscreenCredential.getInstance().createPassword(password), userId, 1);
            long handle = LocalVerifyCredentialResponse.getInstance().getGatekeeperPasswordHandle(response);
            // The token is bound to the challenge delivered in this callback, which is why it has
            // to be requested inside it.
            byte[] token = utils.getGatekeeperHATLockscreenCredential(handle, challenge, userId);
            // Released before the null check so the handle is dropped on both the error path and
            // the enroll path.
            utils.localRemoveGatekeeperPasswordHandle(handle);
            if (token == null) {
                callback.onEnrollmentError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS, "no gatekeeper token");
                return;
            }
            if (Build.VERSION.SDK_INT >= 35) {
                // Arguments follow the wrappers' order: token, cancel, then userId in the i slot,
                // callback, and 2 in the last int slot.
                localEnroll_v(token, cancel, userId, callback, 2);
            } else {
                localEnroll(token, cancel, userId, callback, 2);
            }
        });
    }

    /**
     * 使用反射和generateChallenge获取Token
     */
    public void localGenerateChallenge(int userId,FingerprintManager.GenerateChallengeCallback generateChallengeCallback){
        Log.d(TAG, "localGenerateChallenge: ****");
        Method method ;
        try {
            // Unlike the enroll wrappers, this lookup does not call setAccessible; results arrive
            // through generateChallengeCallback rather than as a return value.
            method = clz.getMethod("generateChallenge",int.class,FingerprintManager.GenerateChallengeCallback.class);
            method.invoke(mManager,userId,generateChallengeCallback);
        } catch (NoSuchMethodException noSuchMethodException) {
            noSuchMethodException.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        } catch (InvocationTargetException invocationTargetException) {
            invocationTargetException.printStackTrace();
        }

    }
}
