/*
 * Runs a vibrator check screen: the short and long buttons vibrate for fixed times and, once both
 * have been pressed, enable the pass button. A hidden advanced set of controls plays two built-in
 * byte patterns through the vibrator's vibrateEx, and plays patterns typed into two text fields
 * when a button is pressed and released. Pattern text can come from a file: loadPatternFile starts
 * a pick activity, onActivityResult reads the chosen file through getStringFromPatternFile, and
 * onTouch turns field text back into bytes with getByteArrayFromString. initResources has to run
 * before any handler, since the handlers use the views and vibrator it assigns.
 */
package com.miui.cit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CitVibratorCheckActivity extends CitBaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final long DURATION_SHORT = 40;
    private static final long DURATION_LONG = 1000;

    private Button mBtnShortVibrate;
    private Button mBtnLongVibrate;
    private Button mBtnShowAdvanced;
    private Button mBtnPassTest;
    private Button mBtnDonDonChatVibrate;
    private Button mBtnHapticVibrate;
    private Button mBtnLoadDownPattern;
    private Button mBtnLoadUpPattern;
    private Button mBtnPlayTouchPattern;

    private EditText mEditTextDownPattern;
    private EditText mEditTextUpPattern;

    private Vibrator mVibrator;

    /**
     * Set by the short and long buttons; onClick enables the pass button only when both are true,
     * and only initResources clears them.
     */
    private boolean mShortVibrate;
    private boolean mLongVibrate;

    private static final String EXT_FILETER_KEY = "ext_filter";
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to choose which text
     * field receives the loaded pattern.
     */
    private static final int REQUEST_CODE_PICK_DOWN_PATTERN = 0X0065;
    private static final int REQUEST_CODE_PICK_UP_PATTERN = 0X0064;

    /**
     * Built-in pattern passed unchanged to vibrateEx by mBtnDonDonChatVibrate; m_patternHaptic
     * below is used the same way by mBtnHapticVibrate.
     */
    private final byte[] m_patternDonDonChat = {
            0,
            110, 20, 50, 50 , 0, -76, 110, 20, 50, 50 , 0, -76,
            100, 30, 0, -36 , 0, -6
    };

    private final byte[] m_patternHaptic = {
            0,
            5
            , 50,  0, 50
            , 30, 50,  0, 50
            , 70, 50,  0, 50
            , 90, 50,  0, 50
            , 100,50,  0, 50
            , 100,50,  0, 50
            , 90, 50,  0, 50
            , 70, 50,  0, 50
            , 30, 50,  0, 50
            , 5, 50,  0, 50
    };

    /**
     * Looks up and wires the controls, keeps the pass button disabled, and resets both flags so
     * each new screen starts with the test unpassed.
     */
    protected void initResources() {
        super.initResources();

        mBtnShortVibrate = (Button) findViewById(R.id.btn_vibrate_short);
        mBtnShortVibrate.setOnClickListener(this);

        mBtnLongVibrate = (Button) findViewById(R.id.btn_vibrate_long);
        mBtnLongVibrate.setOnClickListener(this);

        mBtnShowAdvanced = (Button) findViewById(R.id.btn_vibrate_show_advanced);
        mBtnShowAdvanced.setOnClickListener(this);

        mBtnDonDonChatVibrate = (Button) findViewById(R.id.btn_vibrate_don_don_chat);
        mBtnDonDonChatVibrate.setOnClickListener(this);

        mBtnHapticVibrate = (Button) findViewById(R.id.btn_vibrate_haptic);
        mBtnHapticVibrate.setOnClickListener(this);

        mBtnLoadDownPattern = (Button) findViewById(R.id.btn_vibrate_load_down_pattern);
        mBtnLoadDownPattern.setOnClickListener(this);

        mBtnLoadUpPattern = (Button) findViewById(R.id.btn_vibrate_load_up_pattern);
        mBtnLoadUpPattern.setOnClickListener(this);

        mBtnPlayTouchPattern = (Button) findViewById(R.id.btn_vibrate_play_touch_pattern);
        // The play button uses a touch listener instead of a click listener so it can react
        // separately to press and release.
        mBtnPlayTouchPattern.setOnTouchListener(this);

        mBtnPassTest = (Button) findViewById(R.id.cit_btn_pass);
        mBtnPassTest.setEnabled(false);

        mEditTextDownPattern = (EditText) findViewById(R.id.down_pattern);
        mEditTextUpPattern = (EditText) findViewById(R.id.up_pattern);

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mShortVibrate = false;
        mLongVibrate = false;
    }

    public static String getTitle(Context context){
        return context.getString(R.string.cit_vibrator_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_vibrator_check_summary);
    }

    public String getClassName() {
        return CitVibratorCheckActivity.class.getSimpleName();
    }

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_vibrator_check;
    }

    /**
     * Dispatches by view id; every branch reaches the pass check below, so pressing short then
     * long, or long then short, enables the pass button on the second press.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_vibrate_short:
                mVibrator.vibrate(DURATION_SHORT);
                mShortVibrate = true;
                break;
            case R.id.btn_vibrate_long:
                mVibrator.vibrate(DURATION_LONG);
                mLongVibrate = true;
                break;
            // Reveals the advanced controls and hides its own button, so this branch runs at most
            // once per screen.
            case R.id.btn_vibrate_show_advanced:
                mBtnShowAdvanced.setVisibility(View.GONE);
                mBtnDonDonChatVibrate.setVisibility(View.VISIBLE);
                mBtnHapticVibrate.setVisibility(View.VISIBLE);
                mBtnLoadDownPattern.setVisibility(View.VISIBLE);
                mBtnLoadUpPattern.setVisibility(View.VISIBLE);
                mBtnPlayTouchPattern.setVisibility(View.VISIBLE);
                mEditTextDownPattern.setVisibility(View.VISIBLE);
                mEditTextUpPattern.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_vibrate_don_don_chat:
                mVibrator.vibrateEx(m_patternDonDonChat);
                break;
            case R.id.btn_vibrate_haptic:
                mVibrator.vibrateEx(m_patternHaptic);
                break;
            case R.id.btn_vibrate_load_down_pattern:
                loadPatternFile(REQUEST_CODE_PICK_DOWN_PATTERN);
                break;
            case R.id.btn_vibrate_load_up_pattern:
                loadPatternFile(REQUEST_CODE_PICK_UP_PATTERN);
                break;
            default:
                break;
        }

        if (mLongVibrate && mShortVibrate)
            mBtnPassTest.setEnabled(true);
    }

    /**
     * Plays the down-field pattern on ACTION_DOWN and the up-field pattern on ACTION_UP; the text
     * is parsed again on every touch, so edits apply at once. Returning false leaves the event
     * unconsumed, so the button keeps its normal touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mBtnPlayTouchPattern){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mVibrator.vibrateEx(getByteArrayFromString(mEditTextDownPattern.getText().toString()));
                    break;
                case MotionEvent.ACTION_UP:
                    mVibrator.vibrateEx(getByteArrayFromString(mEditTextUpPattern.getText().toString()));
                    break;
            }
        }
        return false;
    }

    /**
     * Ignores results other than RESULT_OK; otherwise treats the returned URI's path as a file
     * path, reads it with getStringFromPatternFile and replaces the matching field's text with the
     * normalized list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_PICK_DOWN_PATTERN:
                    mEditTextDownPattern.setText(getStringFromPatternFile(data.getData().getPath()));
                    break;
                case REQUEST_CODE_PICK_UP_PATTERN:
                    mEditTextUpPattern.setText(getStringFromPatternFile(data.getData().getPath()));
                    break;
            }
        }
    }

    /**
     * Asks for a file through ACTION_PICK, starting at the external storage root as a file: URI
     * and passing a one-entry extension filter under ext_filter; the result arrives in
     * onActivityResult tagged with requestCode.
     */
    private void loadPatternFile(int requestCode){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath()));
        String[] filter = {"htxt"};
        intent.putExtra(EXT_FILETER_KEY, filter);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Parses a comma or space separated list into bytes. Commas become spaces and the text is
     * split on single spaces, so doubled separators give empty tokens that fail parseInt and are
     * skipped, as are non-numbers, values outside -127..255 and anything past 1000 entries. Kept
     * values are cast to byte, so 200 becomes -56. Example: "10, 200,x" splits into 10, empty,
     * 200, x and returns {10, -56}. Returns null when nothing is kept.
     */
    private byte[] getByteArrayFromString(String pattern){
        byte[] ret = null;
        byte[] buffer = new byte[1000];
        int buffer_length = 0;

        if (pattern != null){
            String[] result = pattern.replace(',', ' ').split(" ");
            for (String item: result){
                try {
                    int tmp = Integer.parseInt(item);
                    if (tmp >= -127 && tmp <= 255 && buffer_length < 1000)
                    {
                        try {
                            buffer[buffer_length++] = (byte)tmp;
                        } catch (NumberFormatException e){
                            //no action
                        }
                    }
                } catch (NumberFormatException e){
                    //no action
                }
            }
        }

        if (buffer_length > 0){
            ret = new byte[buffer_length];
            for (int i = 0; i < buffer_length; i++){
                ret[i] = buffer[i];
            }
        }

        return ret;
    }

    /**
     * Reads a pattern file line by line with the same token rules and 1000-entry cap as
     * getByteArrayFromString, then writes the kept values back as text joined by ", ". Values are
     * stored as bytes first, so a file entry of 200 comes out as -56, which getByteArrayFromString
     * later accepts and turns back into the same byte. A read error is logged and keeps what was
     * read before it; a null path or no valid values gives an empty string.
     */
    private String getStringFromPatternFile(String patternFile){
        StringBuilder ret = new StringBuilder();
        byte[] buffer = new byte[1000];
        int buffer_length = 0;

        if (patternFile != null){
            File file = new File(patternFile);
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(file));
                String line;
                while((line = in.readLine()) != null){
                    line = line.replace(',', ' ');
                    String[] arrLine = line.split(" ");
                    for (String item: arrLine){
                        int tmp;
                        try {
                            tmp = Integer.parseInt(item);
                        } catch (NumberFormatException e){
                            continue;
                        }
                        if (tmp < -127 ||
                                tmp > 255 ||
                                buffer_length >= 1000){
                            continue;
                        }
                        try {
                            buffer[buffer_length++] = (byte)tmp;
                        } catch (NumberFormatException e){
                            //no action
                        }
                    }
                }
            } catch (IOException ie){
                ie.printStackTrace();
            } finally {
                // Closes the reader whether or not reading failed; close errors are only logged.
                if (in != null){
                    try {
                        in.close();
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }

        if (buffer_length > 0){
            for (int i = 0; i < buffer_length; i++){
                ret.append(buffer[i]);
                if (i != buffer_length - 1)
                    ret.append(", ");
            }
        }

        return ret.toString();
    }
}
