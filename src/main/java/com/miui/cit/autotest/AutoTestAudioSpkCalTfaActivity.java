package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Shows speaker calibration values read from a result file, for left and right channels, and can
 * start a new calibration.
 */
public class AutoTestAudioSpkCalTfaActivity extends CitBaseActivity {
	public static final String TAG = AutoTestAudioSpkCalTfaActivity.class.getSimpleName();
	public Button mBtnDoCalbrate;
	public TextView mTextView_cur_state;
	public ProgressBar mProgressBar;
	private TextView mTextView_spk_vendor;
	private AudioManager mAudioManager;

	private TextView mTextView_re, mTextView_f0, mTextView_temp;

	protected final Handler mHandler = new androidx.appcompat.app.i_2(this);
	private static final int CALIBRATION_SUCCESS = 1;
	private static final int CALIBRATION_FAILURE = 2;
	private static final int CALIBRATION_OUTOF_BOUNDS = 3;
	public volatile boolean mTestResult = false;
	private static final int MAX_COUNT = 64;
	int count;
	String re_l_text = "";
	String re_r_text = "";
	String f0_l_text = "";
	String f0_r_text = "";
	String temp_l_text = "";
	String temp_r_text = "";
	String spk_type = "";
	/**
	 * Table of up to MAX_COUNT rows; column 0 holds a label, column 1 and 2 the values from the
	 * two lines after the label line.
	 */
	String[][] livedata;

	public static String getTitle(Context context) {
        return context.getString(R.string.mmi_spk_cal);
    }

	public void getSpkrType() {
		String propName = "vendor.audio.speaker.id";
		String speaker_id = SystemProperties.get(propName, "None");
		Log.d(TAG, "getSpkrType: " + speaker_id);
		spk_type = speaker_id;
		mTextView_spk_vendor.setText(spk_type);
	}

	public void clearAll() {
		Log.d(TAG, "clearAll!");

		// A fresh table is needed because getResult fills a column only while its first cell is
		// still null.
		livedata = new String[MAX_COUNT][3];
		re_l_text = "";
		re_r_text = "";
		f0_l_text = "";
		f0_r_text = "";
		temp_l_text = "";
		temp_r_text = "";
		refreshUI();
	}

	public void doCalibration() {
		// Disabled so a second calibration thread cannot start while one is running.
		mBtnDoCalbrate.setEnabled(false);
		mTextView_cur_state.setText("calibrating...");

		Thread thread = new e_2(this);
		thread.start();
	}

	@Override
    public void autoTestFinish() {
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_LOUDSPEAKERPACALIBRATION");
        if (mTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

	@Override
	public String getClassName() {
		return AutoTestAudioSpkCalTfaActivity.class.getName();
	}

	@Override
	public String getDescription() {
		return CitApplication.getApp().getString(R.string.mmi_spk_cal);
	}

	public void getResult() {
		Log.i(TAG, "getResult: E");

		FileReader fr = null;
		BufferedReader br = null;
		int indd = 0;
		String line;
		Boolean flag = false;
		try {
			// FileReader throws before the exists check when the file is absent, so that case ends
			// in the IOException branch.
			File file = new File("/data/vendor/cit/tfa98xx_cal");
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			if (file.exists() == false) {
				Log.d(TAG, "getResult: not found file: /data/vendor/cit/tfa98xx_cal");
				return;
			} else {
				while ((line = br.readLine()) != null) {
					int ind = line.indexOf("impedance:");
					Log.i(TAG, "line string: " + line + ", index = " + ind);
					// Only a match past the start of the line counts; a line that begins with the
					// key is ignored.
					if (ind > 0) {
						Log.i(TAG,
								"str = " + line.substring(0, ind + new String("impedance:").length()));
						// Skips the key and one following separator character; the left value ends
						// one character before the next space.
						re_l_text = line.substring(ind + new String("impedance:").length() + 1);
						Log.i(TAG, "re_l_text: " + re_l_text);
						ind = re_l_text.indexOf(" ");
						if (ind > 0) {
							re_r_text = re_l_text.substring(ind + 1);
							Log.i(TAG, "re_r_text: " + re_r_text);
							re_l_text = re_l_text.substring(0, ind - 1);
							Log.i(TAG, "re_l_text: " + re_l_text);
						}
					} else if (line.indexOf("fRes_S") >= 0) {
						if (livedata[0][0] == null) {
							indd = 0;
							// Splits the label line on commas into column 0 and stops after
							// MAX_COUNT labels; count records how many labels were read.
							while (!line.isEmpty() && indd < MAX_COUNT) {
								ind = line.indexOf(",");
								livedata[indd][0] = line.substring(0, ind);
								Log.i(TAG, "livedata[" + indd + "][0] = " + livedata[indd][0]);
								line = line.substring(ind + 1);
								indd += 1;
							}
							count = indd;
							Log.i(TAG, "Found live data number: " + count);
						}
						flag = true;
					} else if (flag) {
						if (livedata[0][1] == null) {
							indd = 0;
							// Drops the first field of the data line before reading values into
							// this column.
							line = line.substring(line.indexOf(",") + 1);
							while (!line.isEmpty() && indd < MAX_COUNT) {
								ind = line.indexOf(",");
								// Stops at a missing or leading comma, so a trailing value with no
								// comma after it is not stored.
								if (ind <= 0)
									break;
								livedata[indd][1] = line.substring(0, ind);
								Log.i(TAG, "livedata[" + indd + "][1] = " + livedata[indd][1]);
								line = line.substring(ind + 1);
								indd += 1;
							}
						} else if (livedata[0][2] == null) {
							indd = 0;
							line = line.substring(line.indexOf(",") + 1);
							while (!line.isEmpty() && indd < MAX_COUNT) {
								ind = line.indexOf(",");
								if (ind <= 0)
									break;
								livedata[indd][2] = line.substring(0, ind);
								Log.i(TAG, "livedata[" + indd + "][2] = " + livedata[indd][2]);
								line = line.substring(ind + 1);
								indd += 1;
							}
						}

						// Only the single line after a label line is consumed; the next such line
						// needs another label line first.
						flag = false;
					}
				}

				// The labels in column 0 decide which column supplies each displayed value.
				for (indd = 0; indd < count; indd++) {
					if ("fRes_P".equals(livedata[indd][0]))
						f0_l_text = livedata[indd][1];
					else if ("fRes_S".equals(livedata[indd][0]))
						f0_r_text = livedata[indd][1];
					else if ("T_P".equals(livedata[indd][0]))
						temp_l_text = livedata[indd][2];
					else if ("T_S".equals(livedata[indd][0]))
						temp_r_text = livedata[indd][2];
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.i(TAG, "getResult() open file: /data/vendor/cit/tfa98xx_cal ~~~~~~~~IOEXCEPTION~~~~~~~~");
		} catch (NumberFormatException e) {
			Log.e(TAG, "getResult() Number Format Exception");
		} finally {
			try {
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "getResult: X");
	}

	@Override
	public int getSubContentView() {
		return R.layout.autotest_audio_spkcal;
	}

	@Override
	public String getSummary(Context context) {
		return context.getString(R.string.mmi_spk_cal_des);
	}

	@Override
	public void initResources() {
		super.initResources();

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Sets the music stream to its maximum volume; the factor 1.0 leaves it unchanged.
		int setVolume = (int) (maxVolume * 1.0);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);

		mBtnDoCalbrate = findViewById(R.id.btn_cal);
		mBtnDoCalbrate.setOnClickListener(new d_2(this));

		mTextView_re = findViewById(R.id.reText);
		mTextView_f0 = findViewById(R.id.f0Text);
		mTextView_temp = findViewById(R.id.tempText);

		mProgressBar = findViewById(R.id.progressBar);
		mTextView_cur_state = findViewById(R.id.state);
		mTextView_spk_vendor = findViewById(R.id.spk_vendor);

		setPassFailBtnVisiblity(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Allocated before getResult, which writes into the table.
		livedata = new String[MAX_COUNT][3];
		mBtnDoCalbrate.setEnabled(true);

		getSpkrType();
		getResult();
		refreshUI();

		mIsAutoTest = getTestMode();
		Log.d(TAG, "** mIsAutoTest: " + mIsAutoTest);
		if (mIsAutoTest) {
			// In auto test mode calibration starts on its own after 500 ms, and the fail button
			// stays off.
			mHandler.postDelayed(autoCalibration, 500);
			setFailButtonEnable(false);
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy!");

		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause!");

		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume!");

		super.onResume();
	}

	public void refreshUI() {
		mTextView_re.setText("L: " + re_l_text + "        R: " + re_r_text);
		mTextView_f0.setText("L: " + f0_l_text + "        R: " + f0_r_text);
		mTextView_temp.setText("L: " + temp_l_text + "        R: " + temp_r_text);
	}

	public boolean mIsAutoTest = false;

	private Runnable autoCalibration = new c_2(1, this);
}
