/*
 * Manual vibrator check: the short (40 ms) and long (1000 ms) buttons each vibrate once, and pass
 * is enabled after both have been pressed at least once. initResources wires every button to this
 * activity, disables pass and clears both flags. onClick fires the vibration, sets the matching
 * flag and then re-checks whether both flags are set. The show-advanced button is hidden at start,
 * and its click makes the pattern buttons and text fields visible. A load-pattern button opens a
 * file picker; onActivityResult uses the request code to pick the target field and fills it with
 * the numbers parsed from the chosen file.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CitVibratorCheckActivity extends CitBaseActivity implements View.OnTouchListener,
        View.OnClickListener {
    private final static String TAG = CitVibratorCheckActivity.class.getSimpleName();

    private Button mBtnShowAdvanced;
    private Button mBtnShortVibrate, mBtnLongVibrate, mBtnDonDonChatVibrate;
    private Button mBtnHapticVibrate, mBtnLoadDownPattern, mBtnLoadUpPattern;
    private Button mBtnPlayTouchPattern;
    private EditText mEditTextDownPattern, mEditTextUpPattern;
    /**
     * Set only by their buttons and never cleared after initResources, so pass stays enabled once
     * both have been tried.
     */
    private boolean mShortVibrate, mLongVibrate;
    private Vibrator mVibrator;

    /**
     * Vibration lengths in milliseconds, as passed to Vibrator.vibrate(long).
     */
    private static final long DURATION_SHORT = 40;
    private static final long DURATION_LONG = 1000;

    /**
     * Sent to the picker and returned in onActivityResult, where they decide which text field gets
     * the loaded pattern.
     */
    private static final int REQUEST_CODE_PICK_UP_PATTERN = 100;
    private static final int REQUEST_CODE_PICK_DOWN_PATTERN = 101;

    /**
     * Extra name under which loadPatternFile passes the list of allowed file extensions to the
     * picker.
     */
    private static final String EXT_FILETER_KEY = "ext_filter";

    private final byte[] m_patternDonDonChat = {
            (byte) 0, (byte) 110,
            (byte) 20, (byte) 50,
            (byte) 50, (byte) 0,
            (byte) 180, (byte) 110,
            (byte) 20, (byte) 50,
            (byte) 50, (byte) 0,
            (byte) 180, (byte) 100,
            (byte) 30,
            (byte) 0, (byte) 220,
            (byte) 0, (byte) 250
    };
    private final byte[] m_patternHaptic = {
            (byte) 0, (byte) 5,
            (byte) 50, (byte) 0,
            (byte) 50, (byte) 30,
            (byte) 50, (byte) 0,
            (byte) 50, (byte) 70,
            (byte) 50, (byte) 0,
            (byte) 50, (byte) 90,
            (byte) 50, (byte) 0,
            (byte) 50, (byte) 100,
            (byte) 50, (byte) 0,
            (byte) 50, (byte) 100,
            (byte) 50, (byte) 0,
            (byte) 50, (byte) 90,
            (byte) 50, (byte) 0,
            (byte) 50, (byte) 70,
            (byte) 50, (byte) 0,
            (byte) 50, (byte) 30,
            (byte) 50, (byte) 0,
            (byte) 50, (byte) 5,
            (byte) 50, (byte) 0,
            (byte) 50
    };

    @Override
    protected void initResources() {
        // The base setup runs first so the views looked up below already exist.
        super.initResources();
        mBtnShortVibrate = (Button) findViewById(R.id.btn_vibrate_short);
        mBtnShortVibrate.setOnClickListener(this);
        mBtnLongVibrate = (Button) findViewById(R.id.btn_vibrate_long);
        mBtnLongVibrate.setOnClickListener(this);
        mBtnShowAdvanced = (Button) findViewById(R.id.btn_vibrate_show_advanced);
        mBtnShowAdvanced.setOnClickListener(this);
        mBtnShowAdvanced.setVisibility(View.GONE);
        mBtnDonDonChatVibrate = (Button) findViewById(R.id.btn_vibrate_don_don_chat);
        mBtnDonDonChatVibrate.setOnClickListener(this);
        mBtnHapticVibrate = (Button) findViewById(R.id.btn_vibrate_haptic);
        mBtnHapticVibrate.setOnClickListener(this);
        mBtnLoadDownPattern = (Button) findViewById(R.id.btn_vibrate_load_down_pattern);
        mBtnLoadDownPattern.setOnClickListener(this);
        mBtnLoadUpPattern = (Button) findViewById(R.id.btn_vibrate_load_up_pattern);
        mBtnLoadUpPattern.setOnClickListener(this);
        mBtnPlayTouchPattern = (Button) findViewById(R.id.btn_vibrate_play_touch_pattern);
        // This button gets a touch listener, not a click listener, and onTouch does not consume
        // events.
        mBtnPlayTouchPattern.setOnTouchListener(this);
        // Pass stays off until both the short and long vibrations have been triggered.
        setPassButtonEnable(false);
        mEditTextDownPattern = (EditText) findViewById(R.id.down_pattern);
        mEditTextUpPattern = (EditText) findViewById(R.id.up_pattern);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mShortVibrate = false;
        mLongVibrate = false;
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_vibrator_check_summary);
    }

    @Override
    public String getClassName() {
        return CitVibratorCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_vibrator_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_vibrator_check_title);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_vibrator_check;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_vibrate_load_down_pattern:
                loadPatternFile(REQUEST_CODE_PICK_DOWN_PATTERN);
                break;
            case R.id.btn_vibrate_load_up_pattern:
                loadPatternFile(REQUEST_CODE_PICK_UP_PATTERN);
                break;
            case R.id.btn_vibrate_long:
                // The vibrate call returns at once; the flag is set when the request is made, not
                // when the vibration ends.
                mVibrator.vibrate(DURATION_LONG);
                mLongVibrate = true;
                CitLog.i(TAG, "click vibrate long button");
                break;
            case R.id.btn_vibrate_short:
                mVibrator.vibrate(DURATION_SHORT);
                mShortVibrate = true;
                CitLog.i(TAG, "click vibrate short button");
                break;
            case R.id.btn_vibrate_show_advanced:
                // The trigger button hides itself and reveals every advanced control.
                mBtnShowAdvanced.setVisibility(View.GONE);
                mBtnDonDonChatVibrate.setVisibility(View.VISIBLE);
                mBtnHapticVibrate.setVisibility(View.VISIBLE);
                mBtnLoadDownPattern.setVisibility(View.VISIBLE);
                mBtnLoadUpPattern.setVisibility(View.VISIBLE);
                mBtnPlayTouchPattern.setVisibility(View.VISIBLE);
                mEditTextDownPattern.setVisibility(View.VISIBLE);
                mEditTextUpPattern.setVisibility(View.VISIBLE);
                break;
        }

        // Checked after every click, whichever button was pressed. For example, short then long
        // enables pass on the second click, while pressing only one button any number of times
        // never does.
        if (mLongVibrate && mShortVibrate) {
            setPassButtonEnable(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the button's normal touch handling still
        // runs.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored and both fields keep their text. The chosen entry is read
        // through its URI path, so the result must be a URI whose path is a file path.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_DOWN_PATTERN:
                    mEditTextDownPattern.setText(getStringFromPatternFile(data.getData().getPath()));
                    break;
                case REQUEST_CODE_PICK_UP_PATTERN:
                    mEditTextUpPattern.setText(getStringFromPatternFile(data.getData().getPath()));
                    break;
            }
        }
    }

    private void loadPatternFile(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The picker starts at the root of primary external storage, given as a file URI.
        Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath());
        intent.setData(uri);
        // Only files with the "htxt" extension are asked for.
        intent.putExtra(EXT_FILETER_KEY, new String[] {"htxt"});
        startActivityForResult(intent, requestCode);
    }

    private byte[] getByteArrayFromString(String pattern) {
        byte[] ret = null;
        int i = 0;
        byte[] buffer = new byte[1000];
        int bufferLength = 0;
        if (pattern != null) {
            String[] x = pattern.replace(',', ' ').split(" ");
            for (String y : x) {
                try {
                    int d = Integer.parseInt(y);
                    if (d >= -127 && d <= 255 && bufferLength < buffer.length) {
                        buffer[bufferLength++] = (byte) d;
                    }
                } catch (NumberFormatException e) {

                }
            }
        }

        if (bufferLength > 0) {
            ret = new byte[bufferLength];
            for (i = 0; i < bufferLength; i++) {
                ret[i] = buffer[i];
            }
        }

        return ret;
    }

    /**
     * Reads every line of the file into one buffer of at most 1000 values and returns them as text
     * joined by ", ". Commas become spaces and lines split on single spaces, so blank tokens from
     * doubled spaces fail to parse and are skipped. Each kept value is stored as a byte and
     * printed back signed. For example, the line "10, 200,abc" splits into "10", "", "200" and
     * "abc", and the result is "10, -56".
     */
    private String getStringFromPatternFile(String patternFile) {
        StringBuilder ret = new StringBuilder();
        int i = 0;
        byte[] buffer = new byte[1000];
        int bufferLength = 0;

        // A null path skips reading, so the result is an empty string.
        if (patternFile != null) {
            File f = new File(patternFile);
            String line = null;
            BufferedReader r = null;
            try {
                r = new BufferedReader(new FileReader(f));
                while ((line = r.readLine()) != null) {
                    String[] x = line.replace(',', ' ').split(" ");
                    for (String y : x) {
                        try {
                            int d = Integer.parseInt(y);
                            // Values outside -127..255 are dropped, and anything past 1000 values
                            // is ignored without error.
                            if (d >= -127 && d <= 255 && bufferLength < buffer.length) {
                                buffer[bufferLength++] = (byte) d;
                            }
                        } catch (NumberFormatException e) {

                        }
                    }
                }
            } catch (IOException e) {
                // A read error stops reading, but the values parsed so far are still returned.
                e.printStackTrace();
            } finally {
                // Closed in finally whether reading finished or failed; a failed open leaves r
                // null and nothing to close.
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (bufferLength > 0) {
            for (i = 0; i < bufferLength; i++) {
                // The int cast prints the signed byte, so 128..255 come out as -128..-1.
                ret.append((int) buffer[i]);
                if (i != bufferLength - 1) {
                    ret.append(", ");
                }
            }
        }

        return ret.toString();
    }
}
