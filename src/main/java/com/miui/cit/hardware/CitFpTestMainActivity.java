/*
 * Runs a fingerprint hardware test that enrols a finger and then verifies a touch against it. On
 * resume it sets a fixed temporary lock password, and `helper.enrollWithPassword` enrols with that
 * password. The enrol button posts message 1001 to a background `HandlerThread`. There
 * `WorkCallback` starts enrolment with an `EnrolCallback`, whose progress reports `onProgress`
 * turns into a percentage. At 100% `onEnrolled` posts 1002, which shows the verify button, and
 * verification calls `authenticate` with an `IdentifyCallback` that tints the icon and sets the
 * Pass button. `onPause` cancels both operations and, only if this activity set the password,
 * deletes the enrolled fingerprints and the password.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.hardware.LocalUtil.LocalLockPatternUtil;
import com.miui.cit.hardware.LocalUtil.LocalLockscreenCredential;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.util.List;

import l0.Logger;

public class CitFpTestMainActivity extends CitBaseActivity {
    static final String TAG = CitFpTestMainActivity.class.getSimpleName();
    FingerprintHelper helper;
    /**
     * `mTouchCounts` counts progress reports in the current enrolment. `TEST_FINGER_ID` starts at
     * 9 and is reassigned by `onEnrolled`, which `onProgress` calls with `TEST_FINGER_ID` itself.
     */
    int mTouchCounts = 0,TEST_FINGER_ID = 9;
    Button mEnrolButton;
    Button mVerifyButton;
    Handler mHandler;
    private HandlerThread mHandlerThread;
    boolean mIsOnlyOneEnrol;
    private ProgressBar mEnrolProgressBar;
    /**
     * Both signals start as live instances so `onPause` can cancel them before any test has run.
     * Each start replaces its signal, because a cancelled `CancellationSignal` stays cancelled.
     */
    CancellationSignal identifyCancelSig = new CancellationSignal();
    CancellationSignal enrollCancelSig = new CancellationSignal();
    private int mColorDefault,mColorAccepted,mColorRejected;
    private Vibrator mVibrator;
    private int[] mFingerIds;
    private int mCurrentUserId;
    private TextView mEnrolCountTV, mEnrolQualityTV, mVerifyResultTV;
    private FingerprintManager mFingerprintManager;
    private ImageView mVerifyImageView;
    LocalLockPatternUtil utils;

    /* ====== vibrate ====== */
    private static final long VIBRATE_MS_ACCEPTED = 50;
    private static final long VIBRATE_MS_REJECTED = 400;

    /**
     * Set true in `onCreate` and cleared in `onResume` when the device already has a password or
     * pattern. It gates both setting the temporary password and the cleanup in `onPause`, so an
     * existing lock is left alone.
     */
    private boolean mIsNeedClearPasswd;

    /**
     * Cancels any running enrolment through the current signal and resets every per-enrolment
     * counter. With `isFirtPress` true again, the next enrolment recomputes its touch total from
     * its first progress report.
     */
    private void cancelEnrol() {
        Logger.d(TAG, "cancelEnrol()");
        enrollCancelSig.cancel();
        mTouchCounts = 0;
        mVerifyResultTV.setText("");
        mEnrolCountTV.setText("");
        isFirtPress = true;
        mIsOnlyOneEnrol = false;
        mTotalFpCounts = 0;
    }

    /**
     * Resets only the touch display state, without cancelling anything. `mTotalFpCounts` is kept,
     * but the restored `isFirtPress` makes the next enrolment overwrite it.
     */
    private void finishEnrol() {
        Logger.d(TAG, "finishEnrol()");
        mTouchCounts = 0;
        mVerifyResultTV.setText("");
        mEnrolCountTV.setText("");
        isFirtPress = true;
    }

    /**
     * Binds the views and hides the verify button until message 1002 reveals it. The icon is
     * tinted with MULTIPLY so the accepted and rejected colours can later replace the default.
     * Pass starts disabled.
     */
    private void init() {
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        mEnrolButton = findViewById(R.id.enrol_button);
        mVerifyButton = findViewById(R.id.verify_button);
        mVerifyButton.setVisibility(View.GONE);
        mEnrolCountTV = findViewById(R.id.enrol_count_tv);
        mEnrolQualityTV = findViewById(R.id.enrol_result_level_tv);
        mVerifyResultTV = findViewById(R.id.verify_result_tv);
        mEnrolProgressBar = findViewById(R.id.enrol_progressbar);
        mVerifyImageView = findViewById(R.id.verify_img_iv);
        mEnrolButton.setOnClickListener(mOnClickListener);
        mVerifyButton.setOnClickListener(mOnClickListener);
        mColorDefault = getResources().getColor(R.color.imageViewDefaultColorDefault, null);
        mColorAccepted = getResources().getColor(R.color.imageViewDefaultColorAccepted, null);
        mColorRejected = getResources().getColor(R.color.imageViewDefaultColorRejected, null);
        mVerifyImageView.setColorFilter(mColorDefault, PorterDuff.Mode.MULTIPLY);
        setPassButtonEnable(false);
    }

    /**
     * The argument is only logged. Every fingerprint the helper lists is removed for user 0, all
     * sharing one logging callback. Removal results arrive through that callback, so the toast
     * shows once the requests are issued. A null or empty list returns with no toast.
     */
    private void removeFinger(int fingerId) {
        Logger.d(TAG, "removeFinger( " + fingerId + " )");
        final List<Fingerprint> fingerprints = helper.getFingerprint();
        if (fingerprints == null || fingerprints.size() == 0) {
            Logger.d(TAG, "removeFinger( ) fingerId no exit");
            return;
        }
        RemoveFingerCallback callback = new RemoveFingerCallback();
        for (int i = 0; i < fingerprints.size(); i++) {
            Fingerprint fingerprint = fingerprints.get(i);
            Logger.d(TAG, "removeFinger()-mFingerIds[" + i + "]=" + fingerprint.getBiometricId());
            mFingerprintManager.remove(fingerprint, 0, callback);
            Logger.d(TAG, "removeFinger: " + fingerprint.getBiometricId());
        }
        Toast.makeText(this, R.string.fingerprint_remove, Toast.LENGTH_LONG).show();
    }

    /**
     * Enrolment is not started here; it is queued as message 1001 to run on the worker thread.
     */
    final void startEnrol(int token) {
        mHandler.sendEmptyMessage(1001);
    }

    /**
     * With no enrolled ids it reports no match at once instead of authenticating. Without the
     * fingerprint permission it returns silently and leaves the buttons as they were. Otherwise it
     * authenticates with no crypto object and disables both buttons until a callback arrives.
     */
    final void startVerify() {
        Logger.d(TAG, "startVerify()");
        mFingerIds = helper.getIds();
        if (mFingerIds == null || mFingerIds.length == 0) {
            onNoMatch();
            return;
        }
        identifyCancelSig = new CancellationSignal();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFingerprintManager.authenticate(null, identifyCancelSig, 0, new IdentifyCallback(), null);
        updateEnrolVerifyButton(false, false);
    }

    final void updateEnrolVerifyButton(boolean enrolButtonEnable, boolean verifyButtonEnable) {
        mEnrolButton.setEnabled(enrolButtonEnable);
        mVerifyButton.setEnabled(verifyButtonEnable);
    }

    /**
     * The argument maps directly onto the Pass button state.
     */
    final void updatePassFailButton(boolean isOnefWith) {
        if (isOnefWith) {
            setPassButtonEnable(true);
        } else {
            setPassButtonEnable(false);
        }
    }

    public void cancelVerify() {
        Logger.d(TAG, "cancelVerify()");
        identifyCancelSig.cancel();
    }

    @Override
    public String getClassName() {
        return CitFpTestMainActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.fp);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.fp);
    }

    /** Title of the hardware menu row (read by reflection). */
    public static String getTitle(Context context) {
        return context.getString(R.string.fp);
    }

    @Override
    public int getSubContentView() {
        return R.layout.activity_cit_fp_test_main;
    }

    /**
     * `init` must run before `updateEnrolVerifyButton`, because the buttons are looked up there.
     * `utils` is created here because `onResume` reads it. The worker thread's looper backs
     * `mHandler`, so messages 1001 and 1002 are handled off the main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        mIsNeedClearPasswd = true;
        init();
        updateEnrolVerifyButton(true, false);
        mFingerprintManager = getSystemService(FingerprintManager.class);
        mCurrentUserId = CitUtils.getMyUserID();
        Logger.d(TAG, "onCreate,mCurrentUserId: " + mCurrentUserId);
        helper = new FingerprintHelper(mFingerprintManager);
        utils = LocalLockPatternUtil.getInstance(this);
        WorkCallback workCallback = new WorkCallback();
        mHandlerThread = new HandlerThread("workThread");
        mHandlerThread.start();
        mHandler = new WorkHandler(mHandlerThread.getLooper(), workCallback);
    }

    /**
     * `quitSafely` lets messages already due finish. `removeCallbacksAndMessages` drops pending
     * ones, such as a delayed 1002.
     */
    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        if (mHandler != null) {
            mHandlerThread.quitSafely();
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    /**
     * With `mIsOnlyOneEnrol` set, Pass is enabled at once. Otherwise message 1002 is posted 20 ms
     * later to offer verification.
     */
    public void onEnrolled(int status) {
        Logger.d(TAG, "onEnrolled( " + status + " )");
        finishEnrol();
        TEST_FINGER_ID = status;
        mEnrolCountTV.setText("");
        mEnrolQualityTV.setText("Enrol Finish, Check Please");
        if (mIsOnlyOneEnrol) {
            updatePassFailButton(true);
            Logger.d(TAG, "mIsOnlyOneEnrol= " +mIsOnlyOneEnrol);
        } else {
            mHandler.sendEmptyMessageDelayed(1002 ,20);
        }
    }

    /**
     * Re-enables only the enrol button so the user can retry; verify stays disabled.
     */
    public void onEnrollmentFailed() {
        Logger.d(TAG, "onEnrollmentFailed()");
        mEnrolQualityTV.setText("Enrol Failed, Retry Please");
        updateEnrolVerifyButton(true, false);
    }

    @Override
    public void onFailClickListener() {
        super.onFailClickListener();
        Logger.d(TAG, "onFailClick");
    }

    /**
     * Gives a short vibration and the accepted tint. The first match cancels authentication, so no
     * further callbacks follow, and Pass is enabled. The buttons stay disabled as `startVerify`
     * left them.
     */
    public void onIdentified(int status) {
        Logger.d(TAG, "onIdentified(" + status + ")");
        mVibrator.vibrate(VIBRATE_MS_ACCEPTED);
        mVerifyImageView.setColorFilter(mColorAccepted, PorterDuff.Mode.MULTIPLY);
        mVerifyResultTV.setText("Identify fingerID: " + status);
        cancelVerify();
        mEnrolQualityTV.setText("match please click pass");
        updatePassFailButton(true);
    }

    /**
     * Reached both from a failed touch and from `startVerify` when nothing is enrolled. It uses
     * the longer rejection vibration and disables Pass.
     */
    public void onNoMatch() {
        Logger.d(TAG, "onNoMatch()");
        mVibrator.vibrate(VIBRATE_MS_REJECTED);
        mVerifyImageView.setColorFilter(mColorRejected, PorterDuff.Mode.MULTIPLY);
        mVerifyResultTV.setText("NoMatch");
        mEnrolQualityTV.setText("no match please try agarn");
        updatePassFailButton(false);
    }

    @Override
    public void onPassClickListener() {
        super.onPassClickListener();
        Logger.d(TAG, "onPassClick");

    }

    /**
     * Clears the global flag that `onResume` set. Both operations are cancelled before any
     * fingerprints or the password are removed. The removal runs only when this activity installed
     * the password.
     */
    @Override
    public void onPause() {
        Logger.d(TAG, "onPause()");
        Settings.Global.putInt(getContentResolver(), "auto_test_mode_on", 0);
        cancelEnrol();
        cancelVerify();
        mEnrolProgressBar.setProgress(0);
        if (mIsNeedClearPasswd) {
            removeFinger(TEST_FINGER_ID);
            removeLockPassword();
        }
        updateEnrolVerifyButton(true, false);
        super.onPause();
    }

    boolean isFirtPress = true;
    /**
     * Each call counts one touch and shows the quality text and the percentage. Example: the third
     * report at 30 gives "3 touches  30%", with two spaces. Only a value of exactly `Progress_100`
     * completes the enrolment.
     */
    public void onProgress(int msg, int enrolProgress) {
        Logger.d(TAG, "Enrollment onProgress: " + enrolProgress + "%");
        mTouchCounts++;
        String showMsg = getEnrolQualityString(msg);
        Logger.d(TAG, "onProgress()-msg= " + msg);
        Logger.d(TAG, "onProgress()-showMsg= " + showMsg);
        Logger.d(TAG, "onProgress()-enrolProgress= " + enrolProgress);
        Logger.d(TAG, "onProgress()-mTouchCounts= " + mTouchCounts);
        mVibrator.vibrate(VIBRATE_MS_ACCEPTED);
        mEnrolProgressBar.setProgress(enrolProgress);
        mEnrolCountTV.setText(mTouchCounts +(mTouchCounts > 1 ? " touches " : " touch ")+" " + enrolProgress + "%"
        );
        mEnrolQualityTV.setText(showMsg);
        if (Progress_100 == enrolProgress) {
            onEnrolled(TEST_FINGER_ID);
        }
    }

    /**
     * The global flag is set before the lock check. With an existing password or pattern, the
     * activity shows a hint, records a cancelled result and finishes, but `super.onResume` still
     * runs. The cleared flag then skips `setLockPassword`. Otherwise the password is set on every
     * resume and removed on the matching pause.
     */
    @Override
    public void onResume() {
        Logger.d(TAG, "onResume()");
        Settings.Global.putInt(this.getContentResolver(), "auto_test_mode_on", 1);
        if (utils.isLockPasswordEnabled(mCurrentUserId) ||
                utils.isLockPatternEnabled(mCurrentUserId)) {
            Log.e(TAG, "Your phone has password or pattern, can not enroll the fingerprint information!");
            Toast.makeText(this, R.string.fingerprint_password_hint, Toast.LENGTH_LONG).show();
            mIsNeedClearPasswd = false;
            Intent intent = new Intent();
            intent.putExtra("result", "failed");
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        super.onResume();
        if (mIsNeedClearPasswd) {
            setLockPassword();
        }
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop()");
        super.onStop();
    }

    /**
     * Total touches for the current enrolment, fixed by its first progress report and reset by
     * `cancelEnrol`.
     */
    int mTotalFpCounts = 0;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.enrol_button:
                    startEnrol(1);
                    break;
                case R.id.verify_button:
                    startVerify();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Codes outside these cases, including `MSG_CAPTURE_FAILED_TOO_FAST`, yield an empty string.
     */
    private String getEnrolQualityString(int msg) {
        String text = "";
        switch (msg) {
            case MSG_GOOD_FINGER_PLACEMENT:
                text = "Good Finger Placement";
                break;
            case MSG_TOUCH_TOO_SIMILAR_TO_PREVIOUS_ONE:
                text = "Touch too similar to the previous one";
                break;
            case MSG_TOUCH_OUTSIDE_ENROLLED_AREA:
                text = "Latest Touch outside enrolled area";
                break;
            case MSG_REJECTED_POOR_IMAGE_QUALITY:
                text = "Rejected due to poor image quality";
                break;
            case MSG_REJECTED_LOW_COVERAGE:
                text = "Rejected due to low Sensor Coverage";
                break;
            case MSG_OTHERS:
                text = "Touch rejected";
                break;
        }
        Logger.d(TAG, "getEnrolQualityString(" + msg + ")-return: " + text);
        return text;
    }

    public static final int MSG_GOOD_FINGER_PLACEMENT = 100;
    public static final int MSG_TOUCH_TOO_SIMILAR_TO_PREVIOUS_ONE = 101;
    public static final int MSG_TOUCH_OUTSIDE_ENROLLED_AREA = 102;
    public static final int MSG_REJECTED_POOR_IMAGE_QUALITY = 103;
    public static final int MSG_REJECTED_LOW_COVERAGE = 104;
    public static final int MSG_OTHERS = 105;
    public static final int MSG_CAPTURE_FAILED_TOO_FAST = 106;
    /**
     * Serves both as the full percentage and as the value that makes `onProgress` finish
     * enrolment.
     */
    private static final int Progress_100 = 100;


    /**
     * Credential-to-decrypt is turned off first. The new credential is the fixed password, the old
     * one is none, for user 0.
     */
    private void setLockPassword() {
        Logger.d(TAG, "Before test, set lock password as 0000");
        utils.setCredentialRequiredToDecrypt(false);
        utils.setLockCredential(LocalLockscreenCredential.getInstance().createPassword("0000"),
                LocalLockscreenCredential.getInstance().createNone(), 0);
    }

    /**
     * Passes the fixed password as the old credential so the change back to none is made against
     * the credential set in `setLockPassword`.
     */
    private void removeLockPassword() {
        Logger.d(TAG, "After test, remove lock password");
        utils.setLockCredential(LocalLockscreenCredential.getInstance().createNone(),
                LocalLockscreenCredential.getInstance().createPasswordOrNone("0000"), 0);
    }

    /** Logs the outcome of removing the test fingerprint. */
    class RemoveFingerCallback extends FingerprintManager.RemovalCallback {
        @Override
        public void onRemovalSucceeded(Fingerprint fp, int remaining) {
            Logger.d(TAG, "onRemovalSucceeded: " + (fp == null ? "null" : fp.getBiometricId()));
        }

        @Override
        public void onRemovalError(Fingerprint fp, int errMsgId, CharSequence errString) {
            Logger.d(TAG, "onRemovalError: " + errMsgId + " " + errString);
        }
    }

    /** A touch that matches an enrolled finger is identified; any other touch is no match. */
    class IdentifyCallback extends FingerprintManager.AuthenticationCallback {
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // A result with no fingerprint is reported as id 0.
            onIdentified(result.getFingerprint() == null ? 0 : result.getFingerprint().getBiometricId());
        }

        @Override
        public void onAuthenticationFailed() {
            onNoMatch();
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Logger.d(TAG, "onAuthenticationError: " + errMsgId + " " + errString);
            // Any error re-enables only the verify button, so verification can be retried.
            updateEnrolVerifyButton(false, true);
        }
    }

    /**
     * Enrolment steps: each progress report gives the touches still needed; the first one fixes the
     * total, from which the percentage is computed.
     */
    class EnrolCallback extends FingerprintManager.EnrollmentCallback {
        @Override
        public void onEnrollmentProgress(int remaining) {
            if (isFirtPress) {
                isFirtPress = false;
                // The first report already reflects one touch, so the total is `remaining + 1`.
                // Example: `remaining` 7 gives a total of 8 and progress (8 − 7) × 100 / 8 = 12
                // with integer division.
                mTotalFpCounts = remaining + 1;
            }
            // The guard avoids dividing by a non-positive total.
            int progress = mTotalFpCounts <= 0 ? Progress_100
                    : (mTotalFpCounts - remaining) * Progress_100 / mTotalFpCounts;
            // `remaining == 0` forces exactly 100, which is the value that makes `onProgress` call
            // `onEnrolled`.
            onProgress(MSG_GOOD_FINGER_PLACEMENT, remaining == 0 ? Progress_100 : progress);
        }

        @Override
        public void onEnrollmentHelp(int helpMsgId, CharSequence helpString) {
            Logger.d(TAG, "onEnrollmentHelp: " + helpMsgId + " " + helpString);
            // Help messages only replace the quality text; they do not count a touch or vibrate.
            mEnrolQualityTV.setText(helpString);
        }

        @Override
        public void onEnrollmentError(int errMsgId, CharSequence errString) {
            Logger.d(TAG, "onEnrollmentError: " + errMsgId + " " + errString);
            onEnrollmentFailed();
        }
    }

    /**
     * Work-thread steps: 1001 enrols one finger with the temporary password "0000"; 1002 follows a
     * finished enrolment and offers verification.
     */
    class WorkCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // This runs on the worker thread, so button changes are posted to the UI
                    // thread.
                    runOnUiThread(() -> updateEnrolVerifyButton(false, false));
                    // A fresh signal is created so an earlier `cancelEnrol` cannot abort this
                    // enrolment.
                    enrollCancelSig = new CancellationSignal();
                    helper.enrollWithPassword(utils, "0000", mCurrentUserId, enrollCancelSig, new EnrolCallback());
                    return true;
                case 1002:
                    runOnUiThread(() -> {
                        mVerifyButton.setVisibility(View.VISIBLE);
                        updateEnrolVerifyButton(false, true);
                    });
                    return true;
                default:
                    // Returning false lets `Handler` fall through to its own `handleMessage`.
                    return false;
            }
        }
    }

    /**
     * A plain `Handler` on the worker looper; all dispatch goes through the supplied
     * `WorkCallback`.
     */
    static class WorkHandler extends Handler {
        WorkHandler(Looper looper, WorkCallback callback) {
            super(looper, callback);
        }
    }
}
