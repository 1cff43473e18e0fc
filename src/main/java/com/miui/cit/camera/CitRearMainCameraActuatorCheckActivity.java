/*
 * Drives rear camera "0" through a focus actuator test using vendor capture keys. First, init
 * pushes the codes 0 and 1023 in turn until each is echoed in a capture result. Then writeValue
 * steps the set code through the 14 test values. For each value, readValue stores the read code
 * from the next frame that echoes it again, over three rounds, into 42 result slots. After the
 * third round, the last two rounds are compared with the set values, and autoTestFinish reports
 * the outcome and closes the activity. All of these methods share mIndex, the flags and the lists
 * under the static mCameraLock.
 */
package com.miui.cit.camera;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.util.Log;
import android.util.Range;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CitRearMainCameraActuatorCheckActivity extends CitTakePicActivity {
    // Marks a result slot whose set value has been seen; the next matching frame stores the read value.
    private static final int START_SET = 65535;
    /**
     * Static, so every instance of this activity shares one lock for init, readValue and
     * writeValue.
     */
    static final Object mCameraLock = new Object();
    CaptureResult.Key ACTUATOR_SET_RESULT;
    List mActuatorValueList;
    boolean mInitialized = false;
    private CaptureRequest.Key ACTUATOR_ENABLE_REQUEST;
    private boolean DEBUG = true;
    private CaptureResult.Key ACTUATOR_GET_RESULT;
    private CaptureRequest.Key ACTUATOR_SET_REQUEST;
    private CameraCaptureSession.CaptureCallback mCallback;
    /**
     * Position in mInitList during init and, once init resets it to 0, in mActuatorValueList for
     * writeValue. Both read the entry at (mIndex - 1) modulo the list size.
     */
    int mIndex = 0;
    private List mInitList;
    private boolean mResult = false;
    private List mResultList;
    private boolean mStartInit = false;
    /**
     * readValue clears this flag when the last slot of a round is filled.
     */
    boolean mStartRead = false;
    String TAG = "CitRearMainCameraActuatorCheckActivity";
    /**
     * Number of completed rounds, recomputed from the slot index on each stored read. The final
     * comparison runs when it reaches 3.
     */
    int mTestCount = 0;
    int mTestValueSize = 0;

    public CitRearMainCameraActuatorCheckActivity() {
        Class cls = Integer.TYPE;
        this.ACTUATOR_GET_RESULT = new CaptureResult.Key<>("xiaomi.actuator.debug.readActuatorCode", cls);
        this.ACTUATOR_SET_RESULT = new CaptureResult.Key<>("xiaomi.actuator.debug.setActuatorCode", cls);
        this.ACTUATOR_SET_REQUEST = new CaptureRequest.Key<>("xiaomi.actuator.debug.setActuatorCode", cls);
        this.ACTUATOR_ENABLE_REQUEST = new CaptureRequest.Key<>("xiaomi.actuator.debug.actuatorDebugEnable", cls);
        // The two codes init must see confirmed, in this order, before any test value is written.
        this.mInitList = Arrays.asList(new Integer[]{0, 1023});
        this.mActuatorValueList = Arrays.asList(new Integer[]{950, 850, 750, 650, 550, 450, 350, 250, 150, 50, 300, 500, 700, 900});
        // Only the size of this list matters, because onCreate overwrites every entry with 0. The
        // 42 entries hold three rounds of the 14 test values. Arrays.asList gives a fixed-size
        // list, so set works but the size cannot change.
        this.mResultList = Arrays.asList(new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13});
        this.mCallback = new TakePicCaptureCallback(this, 3);
    }

    final void init(CaptureResult captureResult) {
        synchronized (mCameraLock) {
            int size = this.mInitList.size();
            // Each target code is pushed only once, and later frames just wait for its echo.
            // Trace: the first call sets mIndex to 1 and pushes 0. A result reporting 0 clears
            // mStartInit. The next call sets mIndex to 2 and pushes 1023. Its echo makes mIndex
            // equal the size 2, so mInitialized becomes true and mIndex returns to 0.
            if (!this.mStartInit) {
                this.mStartInit = true;
                this.mIndex++;
                // The enable key is set together with every pushed code, and the whole builder
                // becomes the new repeating request.
                this.mPreviewRequestBuilder.set(this.ACTUATOR_ENABLE_REQUEST, 1);
                this.mPreviewRequestBuilder.set(this.ACTUATOR_SET_REQUEST, this.mInitList.get((this.mIndex - 1) % size));
                try {
                    this.mCaptureSession.setRepeatingRequest(this.mPreviewRequestBuilder.build(), this.mCallback, this.mBackgroundHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Integer num = (Integer) captureResult.get(this.ACTUATOR_SET_RESULT);
            if (num != null && num.intValue() == ((Integer) this.mInitList.get((this.mIndex - 1) % size)).intValue()) {
                this.mStartInit = false;
                if (this.mIndex == size) {
                    this.mInitialized = true;
                    this.mIndex = 0;
                    Log.d(this.TAG, "Init success will start test");
                }
            }
        }
    }

    final void readValue(CaptureResult captureResult) {
        synchronized (mCameraLock) {
            Integer num = (Integer) captureResult.get(this.ACTUATOR_SET_RESULT);
            if (num != null) {
                int indexOf = this.mActuatorValueList.indexOf(num);
                // Slot index = round × 14 + position of the echoed code. For example, code 50 sits
                // at position 9, so in round 1 it maps to slot 23. A code not in the list gives -1
                // and is ignored.
                int i = (this.mTestCount * this.mTestValueSize) + indexOf;
                if (indexOf >= 0 && i < this.mResultList.size()) {
                    int intValue = ((Integer) this.mResultList.get(i)).intValue();
                    if (intValue == 0) {
                        this.mResultList.set(i, START_SET);
                    } else if (intValue == START_SET) {
                        Integer num2 = (Integer) captureResult.get(this.ACTUATOR_GET_RESULT);
                        this.mResultList.set(i, num2);
                        int i2 = i + 1;
                        int i3 = this.mTestValueSize;
                        // Example: filling slot 13 (900 in round 0) gives i2 = 14, so the round
                        // becomes 1 and 14 % 14 == 0 ends reading for that round.
                        this.mTestCount = i2 / i3;
                        if (i2 % i3 == 0) {
                            this.mStartRead = false;
                        }
                    }
                }
            }
            if (this.DEBUG) {
                Log.d(this.TAG, "The " + this.mTestCount + " test mStartRead = " + this.mStartRead + " get setActuatorCode = " + num + " startFrame = " + captureResult.getFrameNumber() + "  mResultList" + this.mResultList);
            }
            // Reached once the third round's last slot is stored: 42 / 14 makes mTestCount 3, and
            // mStartRead is false.
            if (!this.mStartRead && this.mTestCount == 3) {
                // The first round is skipped; every later read value must be within 100 of the set value.
                int i4 = this.mTestValueSize;
                while (true) {
                    if (i4 >= this.mResultList.size()) {
                        break;
                    } else if (Math.abs(((Integer) this.mActuatorValueList.get(i4 % this.mTestValueSize)).intValue() - ((Integer) this.mResultList.get(i4)).intValue()) >= 100) {
                        Log.d(this.TAG, "Test fail index = " + i4 + " set = " + this.mActuatorValueList.get(i4 % this.mTestValueSize) + " result = " + this.mResultList.get(i4));
                        this.mResult = false;
                        break;
                    } else {
                        this.mResult = true;
                        i4++;
                    }
                }
                Log.d(this.TAG, "Test finish the mResultList " + this.mResultList);
                autoTestFinish();
            }
        }
    }

    final void writeValue(long j) {
        synchronized (mCameraLock) {
            try {
                this.mIndex++;
                this.mPreviewRequestBuilder.set(this.ACTUATOR_ENABLE_REQUEST, 1);
                // The code cycles through the 14 values using (mIndex - 1) % 14, so the 15th write
                // starts again at 950. The frame number j is only logged.
                this.mPreviewRequestBuilder.set(this.ACTUATOR_SET_REQUEST, this.mActuatorValueList.get((this.mIndex - 1) % this.mTestValueSize));
                this.mCaptureSession.setRepeatingRequest(this.mPreviewRequestBuilder.build(), this.mCallback, this.mBackgroundHandler);
                if (this.DEBUG) {
                    Log.d(this.TAG, "Set actuator value " + this.mActuatorValueList.get((this.mIndex - 1) % this.mTestValueSize) + "  frameNum =" + j);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void autoTestFinish() {
        Intent intent = new Intent();
        Log.d(this.TAG, "TEST_AUTOFOCUS finish the result is " + this.mResult);
        // Result code 1 means pass and -1 means fail. The intent carries no extras.
        setResult(this.mResult ? 1 : -1, intent);
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        Log.d(this.TAG, "** autoTestTimeOut **");
        // A timeout reports whatever mResult holds. It stays false unless the final comparison has
        // already passed.
        autoTestFinish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        // These extras go onto the launching intent before super.onCreate. The touch listener is
        // removed only after super.onCreate returns.
        intent.putExtra("cameraId", "0");
        intent.putExtra("showCatchBtn", false);
        intent.putExtra("NeedSetExtendedSceneMode", false);
        intent.putExtra("cameraTestTitle", "TEST_AUTOFOCUS");
        super.onCreate(bundle);
        this.mTextureView.setOnTextureTouchListener(null);
        // readValue and writeValue divide and take modulo by this size, so both depend on onCreate
        // having run first.
        this.mTestValueSize = this.mActuatorValueList.size();
        Collections.fill(this.mResultList, 0);
    }

    @Override
    public void processActuatorCheck() {
        // AE mode 1 turns auto-exposure on. The target frame rate range is pinned to exactly 60
        // fps.
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, 1);
        Range create = Range.create(60, 60);
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, create);
        try {
            // The repeating request is skipped when no capture session exists yet. Camera
            // exceptions are printed and not passed on.
            if (this.mCaptureSession != null) {
                this.mCaptureSession.setRepeatingRequest(this.mPreviewRequestBuilder.build(), this.mCallback, this.mBackgroundHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
