/*
 * Calibrates the phone speakers and shows left and right impedance, f0 and temperature readings. A
 * button press, or a timer in auto-test mode, starts a worker thread. The worker plays test sounds
 * while running a calibration host tool whose output goes to a calibration file. getResult then
 * parses that file into the text fields, and refreshUI draws them. The worker posts success,
 * failure or out-of-bounds to a main-thread handler. The handler re-enables the buttons, or in
 * auto-test mode sets mTestResult and finishes with item name TEST_LOUDSPEAKERPACALIBRATION.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AutoTestAudioSpkCalTfaActivity extends CitBaseActivity {
	public static final String TAG = AutoTestAudioSpkCalTfaActivity.class.getSimpleName();
	public Button mBtnDoCalbrate;
	public TextView mTextView_cur_state;
	public ProgressBar mProgressBar;
	private TextView mTextView_spk_vendor;
	private AudioManager mAudioManager;

	private TextView mTextView_re, mTextView_f0, mTextView_temp;

	/**
	 * Created as the activity is constructed, so it runs on the main looper. The worker thread
	 * posts its outcome here so view changes and autoTestFinish happen on the main thread.
	 */
	protected final Handler mHandler = new MainHandler();
	/**
	 * Worker outcome codes: failure means an I/O error or interruption, and out-of-bounds means
	 * the calibration command exited with a nonzero status.
	 */
	private static final int CALIBRATION_SUCCESS = 1;
	private static final int CALIBRATION_FAILURE = 2;
	private static final int CALIBRATION_OUTOF_BOUNDS = 3;
	/**
	 * Set only by the handler in auto-test mode, just before autoTestFinish reads it.
	 */
	public volatile boolean mTestResult = false;
	/**
	 * Caps how many comma-separated fields one live-data line may contribute; livedata has exactly
	 * this many rows.
	 */
	private static final int MAX_COUNT = 64;
	/**
	 * Number of names taken from the header line; it bounds the name lookup loop in getResult.
	 */
	int count;
	String re_l_text = "";
	String re_r_text = "";
	String f0_l_text = "";
	String f0_r_text = "";
	String temp_l_text = "";
	String temp_r_text = "";
	String spk_type = "";
	/**
	 * One row per live-data field: [0] the name from the header line, [1] the value from the first
	 * data line after a header, [2] from the second. A null cell means not yet filled, and
	 * getResult uses this to decide which line it is reading.
	 */
	String[][] livedata;

	public static String getTitle(Context context) {
        return context.getString(R.string.mmi_spk_cal);
    }

	/**
	 * Reads system property vendor.audio.speaker.id, defaulting to "None". The worker uses
	 * spk_type to choose its config file: "SSI" picks the second file, and any other value picks
	 * the first.
	 */
	public void getSpkrType() {
		String propName = "vendor.audio.speaker.id";
		String speaker_id = SystemProperties.get(propName, "None");
		Log.d(TAG, "getSpkrType: " + speaker_id);
		spk_type = speaker_id;
		mTextView_spk_vendor.setText(spk_type);
	}

	/**
	 * A fresh livedata array is needed before each run because getResult only fills cells that are
	 * still null. Without it, a second calibration would keep showing the first run's f0 and
	 * temperature.
	 */
	public void clearAll() {
		Log.d(TAG, "clearAll!");

		livedata = new String[MAX_COUNT][3];
		re_l_text = "";
		re_r_text = "";
		f0_l_text = "";
		f0_r_text = "";
		temp_l_text = "";
		temp_r_text = "";
		refreshUI();
	}

	/**
	 * Starts a new worker thread on each call and returns at once. The button stays disabled until
	 * the handler re-enables it, so a second run cannot start while one is in progress.
	 */
	public void doCalibration() {
		mBtnDoCalbrate.setEnabled(false);
		mTextView_cur_state.setText("calibrating...");

		Thread thread = new doSpkrCal();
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

	/**
	 * Parses the calibration file line by line. A line with "impedance:" after its first character
	 * gives the left and right impedance. A line containing fRes_S is a header whose names fill
	 * column 0. Each line right after a header fills column 1 or 2. Finally, names are looked up
	 * in column 0 to fill the f0 and temperature fields. Example: header "fRes_P,fRes_S,T_P,T_S"
	 * sets count to 4, and fRes_P then selects left f0 from column 1 of row 0.
	 */
	public void getResult() {
		Log.i(TAG, "getResult: E");

		FileReader fr = null;
		BufferedReader br = null;
		int indd = 0;
		String line;
		Boolean flag = false;
		try {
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
					// Takes the text after the keyword and one following character, then splits it
					// at its first space into the left and right values. If there is no space,
					// only re_l_text is set.
					if (ind > 0) {
						Log.i(TAG,
								"str = " + line.substring(0, ind + new String("impedance:").length()));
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
						// Only the first header line fills the names; later header lines still set
						// flag, so the line after each header is read as data.
						if (livedata[0][0] == null) {
							indd = 0;
							// Each pass cuts off the text before the next comma. When no comma is
							// left, one is appended so the last name is taken too. Example:
							// "a,b,c" yields a, b and c and sets count to 3.
							while (!line.isEmpty() && indd < MAX_COUNT) {
								ind = line.indexOf(",");
								if (ind < 0) {
									line = line + ",";
									ind = line.length() - 1;
								}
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
						// The first data line after a header fills column 1 and the next one fills
						// column 2. This matches the worker appending its pink-noise recording
						// before its sweep recording, which is why f0 is read from column 1 and
						// temperature from column 2.
						if (livedata[0][1] == null) {
							indd = 0;
							// Skips the first comma-separated field so the remaining fields line
							// up by index with the names in column 0. With no comma, indexOf
							// returns -1 and the whole line is kept.
							line = line.substring(line.indexOf(",") + 1);
							while (!line.isEmpty() && indd < MAX_COUNT) {
								ind = line.indexOf(",");
								// An empty field, or a final field with no trailing comma, ends
								// the split.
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

						// Clearing the flag means only the single line right after a header is
						// treated as data.
						flag = false;
					}
				}

				// Names other than these four are ignored. A name that never appears leaves its
				// field empty, and the display shows just "L: " or "R: " for it.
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
			// Closes both readers on every exit path, including the early return.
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
		// The factor 1.0 keeps the volume at the stream maximum, so test sounds play at full music
		// volume.
		int setVolume = (int) (maxVolume * 1.0);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);

		mBtnDoCalbrate = findViewById(R.id.btn_cal);
		mBtnDoCalbrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                mProgressBar.setProgress(0);
                clearAll();
                mBtnDoCalbrate.setEnabled(false);
                // Disables pass so a result from an earlier run cannot be accepted before the new
                // run reports.
                setPassButtonEnable(false);
                doCalibration();
            }
        });

		mTextView_re = findViewById(R.id.reText);
		mTextView_f0 = findViewById(R.id.f0Text);
		mTextView_temp = findViewById(R.id.tempText);

		mProgressBar = findViewById(R.id.progressBar);
		mTextView_cur_state = findViewById(R.id.state);
		mTextView_spk_vendor = findViewById(R.id.spk_vendor);

		// Pass and fail buttons start hidden for this screen.
		setPassFailBtnVisiblity(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Allocated before getResult, which indexes it. mBtnDoCalbrate and the text views must
		// already be bound by initResources during super.onCreate.
		livedata = new String[MAX_COUNT][3];
		mBtnDoCalbrate.setEnabled(true);

		getSpkrType();
		// Shows readings left in the calibration file from an earlier run, if one exists, before
		// any new calibration.
		getResult();
		refreshUI();

		mIsAutoTest = getTestMode();
		Log.d(TAG, "** mIsAutoTest: " + mIsAutoTest);
		if (mIsAutoTest) {
			// In auto-test mode calibration starts 500 ms later on the main thread, and fail is
			// disabled so the run cannot be ended early.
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

	/**
	 * Must run on the main thread because it sets view text; the worker reaches it only through
	 * the handler.
	 */
	public void refreshUI() {
		mTextView_re.setText("L: " + re_l_text + "        R: " + re_r_text);
		mTextView_f0.setText("L: " + f0_l_text + "        R: " + f0_r_text);
		mTextView_temp.setText("L: " + temp_l_text + "        R: " + temp_r_text);
	}

	public boolean mIsAutoTest = false;

	/**
	 * Same steps as the calibrate button, used when the screen starts in auto-test mode.
	 */
	private Runnable autoCalibration = new Runnable() {
        @Override
        public void run() {
            mProgressBar.setProgress(0);
            clearAll();
            setPassButtonEnable(false);
            doCalibration();
        }
    };

    /**
     * Runs the calibration as a fixed sequence: recreate the file, reset and calibrate while
     * silence plays, and dump the calibration values. It then records live data under pink noise,
     * records again under a sweep, parses the file and posts the outcome. Only IOException and
     * InterruptedException are caught; either one reports failure.
     */
    private class doSpkrCal extends Thread {
        @Override
        public void run() {
            int ret = 0;
            Log.i(TAG, "doSpkrCal: run E");
            try {
                File file = new File("/data/vendor/cit/tfa98xx_cal");
                // Each later step appends to this file, so starting empty keeps earlier runs'
                // output out of getResult.
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    Log.i(TAG, "delete exists file.");
                    file.delete();
                    file.createNewFile();
                }

                Log.i(TAG, "create an empty file.");
                String file_path = "/etc/firmware/tfa98xx_aac.cnt";
                String file_path2 = "/etc/firmware/tfa98xx_ssi.cnt";
                String cnt_file = file_path;
                //choose cnt files according to spk_type.
                if (spk_type.equals("SSI")) {
                    cnt_file = file_path2;
                }
                MediaPlayer mediaPlayer = new MediaPlayer();
                Log.i(TAG, "Calibrate!");
                File mSpkCalibrate = new File("/vendor/etc/spk_cal_silence.wav");
                mediaPlayer.setDataSource(mSpkCalibrate.getPath());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Playback runs for 500 ms before the tool is called, and 500 ms pass again before
                // calibrating.
                Thread.sleep(500);
                CitUtils.execShellProgram(TAG, new String[]{"climax_hostSW", "-d", "/dev/i2c-10", "-l", cnt_file, "--resetMtpEx"}, true);
                Thread.sleep(500);
                // The calibration's exit status: 0 when the speakers calibrated within bounds.
                ret = CitUtils.execShellProgram(TAG, new String[]{"climax_hostSW", "-d", "/dev/i2c-10", "-l", cnt_file, "--calibrate=once"}, false).waitFor();

                // Dumps the calibration values into the calibration file; getResult finds the
                // impedance line there.
                CitUtils.execShellProgram(TAG, new String[]{"climax_hostSW", "-d", "/dev/i2c-10", "-l", cnt_file, "--calshow", "2>&1", ">>", "/data/vendor/cit/tfa98xx_cal"}, true);
                CitUtils.execShellProgram(TAG, new String[]{"echo", ">>", "/data/vendor/cit/tfa98xx_cal"}, true);
                // Progress marks 30 after calibration and 60 after the first recording; the
                // handler sets 100 on success or out-of-bounds.
                mProgressBar.setProgress(1 * 30);

                mediaPlayer.stop();
                mediaPlayer.reset();

                Log.i(TAG, "Get F0!");
                File mSpkF0 = new File("/vendor/etc/spk_cal_pinknoise.wav");
                mediaPlayer.setDataSource(mSpkF0.getPath());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Waits 6000 ms, then polls every 50 ms up to 100 times until playback passes 5000
                // ms. The record step therefore waits between about 6 s and 11 s after the noise
                // starts.
                Thread.sleep(6000);
                int wc = 0;
                while (wc < 100) {
                    if (mediaPlayer.getCurrentPosition() > 5000) {
                        break;
                    }
                    Thread.sleep(50);
                    wc++;
                }
                CitUtils.execShellProgram(TAG, new String[]{"climax_hostSW", "-d", "/dev/i2c-10", "-l", cnt_file, "--record=100", "--count=1", ">>", "/data/vendor/cit/tfa98xx_cal"}, true);
                CitUtils.execShellProgram(TAG, new String[]{"echo", ">>", "/data/vendor/cit/tfa98xx_cal"}, true);
                mProgressBar.setProgress(1 * 60);

                mediaPlayer.stop();
                mediaPlayer.reset();

                Log.i(TAG, "Get temperature!");
                File mSpkSweep = new File("/vendor/etc/spk_cal_sweep.wav");
                mediaPlayer.setDataSource(mSpkSweep.getPath());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Same wait for the sweep with a 2000 ms threshold, about 2 s to 7 s in total.
                Thread.sleep(2000);
                int wc2 = 0;
                while (wc2 < 100) {
                    if (mediaPlayer.getCurrentPosition() > 2000) {
                        break;
                    }
                    Thread.sleep(50);
                    wc2++;
                }
                CitUtils.execShellProgram(TAG, new String[]{"climax_hostSW", "-d", "/dev/i2c-10", "-l", cnt_file, "--record=100", "--count=1", ">>", "/data/vendor/cit/tfa98xx_cal"}, true);

                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();

                // Parsed before posting so the handler's refreshUI shows this run's values.
                getResult();

                // A calibration that did not end with 0 is out of bounds.
                if (ret == 0) {
                    mHandler.sendEmptyMessage(CALIBRATION_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CALIBRATION_OUTOF_BOUNDS);
                }
            } catch (IOException e) {
                Log.e(TAG, "exec tasft cmd!!~~~~~~~~IOEXCEPTION~~~~~~~~");
                mHandler.sendEmptyMessage(CALIBRATION_FAILURE);
                e.printStackTrace();
            } catch (InterruptedException e2) {
                Log.e(TAG, "exec cmd!!~~~~~~INTERRUPTEDEXCEPTION~~~~~~~~~~");
                mHandler.sendEmptyMessage(CALIBRATION_FAILURE);
                e2.printStackTrace();
            }
            Log.i(TAG, "doSpkrCal: run X");
        }
    }

    /**
     * Every message updates the state text and ends with refreshUI. Success and out-of-bounds set
     * progress to 100, while failure leaves it where the worker stopped. In manual mode the
     * calibrate button is re-enabled, and pass only on success. In auto-test mode the result is
     * recorded and the screen finishes.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message m) {
            Log.i(TAG, "handleMessage: " + m.what);
            switch (m.what) {
                case CALIBRATION_SUCCESS:
                    mProgressBar.setProgress(100);
                    mTextView_cur_state.setText("calibration done!");

                    if (!mIsAutoTest) {
                        mBtnDoCalbrate.setEnabled(true);
                        setPassButtonEnable(true);
                    } else {
                        mTestResult = true;
                        autoTestFinish();
                    }
                    break;
                case CALIBRATION_FAILURE:
                    mTextView_cur_state.setText("calibration failed!");

                    if (!mIsAutoTest) {
                        mBtnDoCalbrate.setEnabled(true);
                    } else {
                        mTestResult = false;
                        autoTestFinish();
                    }
                    break;
                case CALIBRATION_OUTOF_BOUNDS:
                    mProgressBar.setProgress(100);
                    mTextView_cur_state.setText("out of bounds!");

                    if (!mIsAutoTest) {
                        mBtnDoCalbrate.setEnabled(true);
                    } else {
                        mTestResult = false;
                        autoTestFinish();
                    }
                    break;
            }
            refreshUI();
        }
    }

}
