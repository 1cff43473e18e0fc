/*
 * Runs a touch-panel calibration test screen. Tapping the start button picks the first sysfs node
 * that exists, checking auto-tune, then golden reference, then hover tune. It asks
 * CitUtils.execShellProgram to write 1 to that node, then reads the node back and counts a first
 * line of exactly "1" as success. The result is stored in mCalibIsOK and shown in the info text.
 * It is then persisted: a hover node writes 1 or 0 to a status file under /persist, a golden node
 * sets a persistent property, and the auto-tune node records nothing.
 */
package com.miui.cit.interactive;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CitTouchCalibActivity extends CitBaseActivity implements
        View.OnClickListener {

    /**
     * Checked first when choosing a node; PropertyEnableDisable persists nothing when this node is
     * the one chosen.
     */
    private static final String AUTO_TUNE_HANDLE = "/sys/bus/i2c/devices/2-0048/auto_tune";

    private static final String GOLDEN_REF_HANDLE = "/sys/bus/i2c/devices/2-004a/golden_ref";

    /**
     * Checked last; when chosen, the result is written to a status file under /persist instead of
     * to a system property.
     */
    private static final String HOVER_REF_HANDLE = "/sys/bus/i2c/devices/2-004b/hover_tune";

    private static final String EXT_FILETER_KEY = "ext_filter";

    private Button mBtnStartCalib;

    private TextView mTouchClibInfo;

    /**
     * Result of the latest calibration; onClick sets it before calling PropertyEnableDisable,
     * which reads it to choose between 1 and 0.
     */
    private boolean mCalibIsOK;

    @Override
    protected void initResources() {
        super.initResources();
        mBtnStartCalib = (Button) findViewById(R.id.btn_start_calib);
        mBtnStartCalib.setOnClickListener(this);
        mTouchClibInfo = (TextView) findViewById(R.id.cit_touch_clib_info);
        // The screen starts as not calibrated, with both verdict buttons hidden.
        mCalibIsOK = false;
        setPassButtonVisibility(false);
        setFailButtonVisibility(false);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_touch_calib_summary);
    }

	@Override
	public String getClassName() {
		return CitTouchCalibActivity.class.getName();
	}

	@Override
    public String description() {
		return CitApplication.getApp().getString(R.string.cit_touch_calib_title);
	}

    /**
     * Static, so a caller holding only a Context can get the title; it uses the same string
     * resource as description().
     */
    public static String getTitle(Context context) {
        return context.getString(R.string.cit_touch_calib_title);
    }

	@Override
    protected int getSubContentView() {
        return R.layout.cit_touch_calib;
    }

    // Writes 1 to the first existing touch calibration node to start the calibration.
    private void goldenRefGenerate() {
        String goldenHandle = "";
        File tuneFile = new File(AUTO_TUNE_HANDLE);
        File goldenFile = new File(GOLDEN_REF_HANDLE);
        File hoverFile = new File(HOVER_REF_HANDLE);

        // Priority order matters: auto-tune wins whenever it exists, and if only golden_ref and
        // hover_tune exist, golden_ref is used.
        if (tuneFile.exists()){
            goldenHandle = AUTO_TUNE_HANDLE;
        } else if (goldenFile.exists()) {
            goldenHandle = GOLDEN_REF_HANDLE;
        } else if (hoverFile.exists()) {
            goldenHandle = HOVER_REF_HANDLE;
        }
        // If none of the three nodes exists, goldenHandle stays empty and the command still runs
        // with that empty target.
        String[] gen = { "echo", "1", ">", goldenHandle };
        // Failures are only printed and not rethrown, so onClick goes on to read the node either
        // way.
        try{
            CitUtils.execShellProgram(CitTouchCalibActivity.class.getSimpleName(), gen, true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the first line is exactly "1"; a missing file, a read error, an empty
     * file, or text such as "0" or "1 " gives false.
     */
    private boolean readGoldenRefState(String path){
        try {
            BufferedReader buf = new BufferedReader(new FileReader(path));
            String str = buf.readLine();
            buf.close();
            Log.i(getClassName(), "read current string: "+  str);
            if (str != null && str.length() > 0) {
                return str.equals("1");
            }
        } catch(FileNotFoundException e) {
            Log.e(getClassName(),e.toString());
        } catch (IOException e) {
            Log.e(getClassName(),e.toString());
        }
        return false;
    }

    private void PropertyEnableDisable(String path) {
        StringBuilder sb = new StringBuilder();
        // Compared by reference; this matches because onClick passes the same constant objects,
        // and any other path, such as auto-tune or empty, returns below without running a command.
        if (path == HOVER_REF_HANDLE) {
            if (mCalibIsOK) {
                sb.append("echo '1' > /persist/atmel_hover_tune.status");
            } else {
                sb.append("echo '0' > /persist/atmel_hover_tune.status");
            }
        } else if (path == GOLDEN_REF_HANDLE) {
            sb.append("setprop persist.atmel.golden.enable ");
            if (mCalibIsOK) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        } else {
            return;
        }
        // The whole command goes in as a single array element, unlike the separate tokens used in
        // goldenRefGenerate.
        String[] cmd = { sb.toString() };
        try {
            CitUtils.execShellProgram(CitTouchCalibActivity.class.getSimpleName(), cmd, true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_start_calib:
            String goldenHandle = "";
            File tuneFile = new File(AUTO_TUNE_HANDLE);
            File goldenFile = new File(GOLDEN_REF_HANDLE);
            File hoverFile = new File(HOVER_REF_HANDLE);

            // The trigger is written first; the node is then resolved again in the same priority
            // order, so the read and the persist step target the node that was written, as long as
            // the nodes' existence does not change in between.
            goldenRefGenerate();
            if (tuneFile.exists()){
                goldenHandle = AUTO_TUNE_HANDLE;
            } else if (goldenFile.exists()) {
                goldenHandle = GOLDEN_REF_HANDLE;
            } else if (hoverFile.exists()) {
                goldenHandle = HOVER_REF_HANDLE;
            }
            Log.i(getClassName(), "path = " + goldenHandle);
            // For example, if the node reads "1", mCalibIsOK becomes true and the pass text is
            // shown; if it reads "0" or is missing, the fail text is shown.
            if(readGoldenRefState(goldenHandle)){
                mCalibIsOK = true;
                mTouchClibInfo.setText(getString(R.string.cit_touch_calib_pass));
            } else {
                mCalibIsOK = false;
                mTouchClibInfo.setText(getString(R.string.cit_touch_calib_fail));
            }
            // Must come after mCalibIsOK is set, because that field chooses the value to persist.
            PropertyEnableDisable(goldenHandle);
            break;
        }
    }

}
