/*
 * Drives a dual-camera calibration check. On create it opens CitF2Camera2BasicActivity for a
 * result. A result code of 1 with image names passes the two image paths to the AlgorithmWrapper
 * singleton and enables the process button. Clicking it runs five steps on a background thread:
 * calibration, verification, saving the calibration bin, adding CRC data and writing to persist.
 * Each step runs only if the previous one passed. On the UI thread, the outcome then updates the
 * text, enables the pass button only on full success, and deletes the captured images.
 */
package com.miui.cit.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.utils.AlgorithmWrapper;
import com.miui.cit.utils.ArcsoftUtils;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.view.CommonToolbar;
import com.miui.cit.view.PassFailButtonView;

import java.util.List;

public class CitF2CameraCalibrationCheckActivity extends CitBaseActivity implements View.OnClickListener,
		PassFailButtonView.OnPassFailClickListener {

	private static final String TAG = "CitF2CameraCalibrationC";

	private TextView mSummeryTv;
	private TextView mContentTv;
	private Button mProcessBtn;
	private PassFailButtonView mPassFailView;
	/**
	 * Request code used both to start the capture activity in onCreate and to recognise its reply
	 * in onActivityResult.
	 */
	private final int REQUEST_CODE = 100;

	/**
	 * Full path built from ArcsoftUtils.DUMP_PIC_DIR and the capture result's extra. It stays null
	 * until a successful capture returns data, and it is what failed() and success() delete.
	 */
	private String mMainImage;
	private String mSubImage;
	private CommonToolbar mCommBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cit_f2_cal_camera_tool);

		mSummeryTv = (TextView) findViewById(R.id.summary_tv);
		mSummeryTv.setText(R.string.cit_f2_camera_check_summary);

		mContentTv = (TextView) findViewById(R.id.content_tv);
		mContentTv.setText(R.string.cit_f2_cali_done);

		mPassFailView = (PassFailButtonView) findViewById(R.id.pass_fail_bv);
		mPassFailView.setOnPassFailClickListener(this);
		// The pass button stays disabled until success() runs after every step of doProcess has
		// succeeded.
		mPassFailView.setPassBtnEnable(false);

		mCommBar = (CommonToolbar) findViewById(R.id.comm_bar);
		mCommBar.setNavigationViewClickable(false);
		mCommBar.setLeftText(R.string.cit_f2_cali_title);
		mCommBar.setOptionMenuVisible(false);

		mProcessBtn = (Button) findViewById(R.id.process);
		mProcessBtn.setOnClickListener(this);
		// Kept disabled until onActivityResult reports a successful capture, so processing cannot
		// start without images.
		mProcessBtn.setEnabled(false);

		// For camera2 API
		Intent citCamera2 = new Intent(this, CitF2Camera2BasicActivity.class);
		// Capture starts at once and its outcome arrives in onActivityResult.
		startActivityForResult(citCamera2, REQUEST_CODE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The wrapper is given this activity on every resume, so it also refers to this instance
		// after coming back from the capture activity.
		AlgorithmWrapper.getInstance().setActivity(this);
	}

	@Override
	public String getClassName() {
		return CitF2CameraCalibrationCheckActivity.class.getName();
	}

	@Override
	public String description() {
		return CitF2CameraCalibrationCheckActivity.class.getName();
	}

	@Override
	public void onClick(View v) {
		// Disabling the button blocks a second concurrent run. Within this class only a successful
		// capture result enables it again, so it stays disabled after either outcome.
		mContentTv.setText(R.string.cit_f2_calibrating);
		mProcessBtn.setEnabled(false);
		doProcess();
	}

	@Override
	public void onPassClickListener() {
		pass();
		// After reporting a pass, the button is disabled so the pass cannot be sent twice.
		mPassFailView.setPassBtnEnable(false);
	}

	@Override
	public void onFailClickListener() {
		fail();
	}

	/**
	 * Runs calProcess. If that returns 0, it reads the first three values of getResult as X, Y and
	 * Z rotation. It returns 0 only when all three magnitudes are strictly below 3.0. Example:
	 * 1.2, -2.9, 0.5 gives 0, while 3.0 for any axis gives -1. Any nonzero calProcess return also
	 * gives -1.
	 */
	private int doCalibrationProcess() {
		int ret = AlgorithmWrapper.getInstance().calProcess();

		Log.d(TAG, "doCalibrationProcess ret = " + ret);

		if (ret == 0) {
			List<Double> datas = AlgorithmWrapper.getInstance().getResult();
			double mCalX = datas.get(0);
			double mCalY = datas.get(1);
			double mCalZ = datas.get(2);

			Log.d(TAG, "rotationX = " + mCalX + " rotationY = " + mCalY + " rotationZ = " + mCalZ);

			if (Math.abs(mCalX) < 3.0 && Math.abs(mCalY) < 3.0 && Math.abs(mCalZ) < 3.0) {
				return 0;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Runs verProcess, then reads the first three values of getResult as error average, maximum
	 * and range. Limits are strict and no absolute value is taken. Example: 6.5, 9.9, 10.0 returns
	 * 0, while an average of exactly 7.0 returns -1.
	 */
	private int doVerificationProcess() {
		int ret = AlgorithmWrapper.getInstance().verProcess();

		Log.d(TAG, "doVerificationProcess ret = " + ret);

		if (ret == 0) {
			List<Double> datas = AlgorithmWrapper.getInstance().getResult();
			double mVerePointErrorAver = datas.get(0);
			double mVerePointErrorMax = datas.get(1);
			double mVerePointErrorRange = datas.get(2);

			Log.d(TAG, "errorAverage = " + mVerePointErrorAver + " errorMax = " + mVerePointErrorMax + " errorRange = "
					+ mVerePointErrorRange);
			if (mVerePointErrorAver < 7.0 && mVerePointErrorMax < 10.0 && mVerePointErrorRange < 11.0) {
				return 0;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Runs on the thread-pool executor so the algorithm calls stay off the UI thread. Verification
	 * runs only after calibration passes. The bin is saved only after verification, CRC is added
	 * only after saving, and the persist write comes last.
	 */
	private void doProcess() {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// Stays 0 unless every step succeeds, so any single failure, which is logged at
				// its own step, reaches failed().
				int result = 0;
				// Do Calibration
				int cal = doCalibrationProcess();

				if (cal == 0) {
					// Do Verification After Calibration success
					int ve = doVerificationProcess();
					if (ve == 0) {
						Log.d(TAG, "Do Verifation OK.");

						// After Verification success, save the calibration result
						boolean save = AlgorithmWrapper.getInstance().saveCalibrationBin();
						if (save) {
							// Save the calibration.bin, and then write the CRC
							int crc = AlgorithmWrapper.getInstance().addCrcData();
							if (crc == 0) {
								// Write to the persist.img.
								boolean wp = AlgorithmWrapper.getInstance().writeToPersist();
								if (wp) {
									result = 1;
								} else {
									Log.d(TAG, "Write To Persist failed!.");
								}
							} else {
								Log.d(TAG, "Add CRC failed!.");
							}
						} else {
							Log.d(TAG, "Save Calibration BinFile failed!.");
						}
					} else {
						Log.d(TAG, "Do Verifation Failed.");
					}
				} else {
					Log.d(TAG, "Do Calibaration Failed.");
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Only 1 counts as success, and any other value goes to failed().
				if (result == 1) {
					success();
					Log.d(TAG, "All success!.");
				} else {
					failed();
					Log.d(TAG, "doProcess failed!.");
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The capture activity signals success with result code 1. Any other code, including a
		// cancelled return, shows the capture failure text and keeps processing disabled.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == 1) {
				mContentTv.setText(R.string.cit_f2_capture_success);
				mProcessBtn.setEnabled(true);
				// With result code 1 but no data, the button is still enabled while the image
				// paths and wrapper buffers stay as they were.
				if (data != null) {
					mMainImage = ArcsoftUtils.DUMP_PIC_DIR + "/" + data.getStringExtra("main_image");
					mSubImage = ArcsoftUtils.DUMP_PIC_DIR + "/" + data.getStringExtra("sub_image");
					AlgorithmWrapper.getInstance().setMainImageBuffer(mMainImage);
					AlgorithmWrapper.getInstance().setSubImageBuffer(mSubImage);
					Log.d(TAG, "Capture two NV21 image success");
				}
			} else {
				mContentTv.setText(R.string.cit_f2_capture_fail);
				mProcessBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Shows the failure text and removes both captured images. The process button is left
	 * disabled.
	 */
	private void failed() {
		mContentTv.setText(R.string.cit_f2_cali_failed);
		CitUtils.deleteFile(mMainImage);
		CitUtils.deleteFile(mSubImage);
	}

	/**
	 * Enables the pass button, removes both captured images and removes the two calibration bin
	 * files from the dump directory.
	 */
	private void success() {
		mContentTv.setText(R.string.cit_f2_cali_done);
		mPassFailView.setPassBtnEnable(true);
		CitUtils.deleteFile(mMainImage);
		CitUtils.deleteFile(mSubImage);
		CitUtils.deleteFile(ArcsoftUtils.DUMP_PIC_DIR + "/" + "rear_dc_cal_wu.bin");
		CitUtils.deleteFile(ArcsoftUtils.DUMP_PIC_DIR + "/" + "rear_dc_cal_wu_crc.bin");
    }

	private void test() {
		// For Test
		mMainImage = "sdcard/DCIM/111.jpg";
		mSubImage = "sdcard/DCIM/222.jpg";
		mProcessBtn.setEnabled(true);
		AlgorithmWrapper.getInstance().setMainImageBuffer(
				Environment.getExternalStorageDirectory().getPath() + "/DCIM/IMG_20090102_031912_4000x3000.NV21");
		AlgorithmWrapper.getInstance().setSubImageBuffer(
				Environment.getExternalStorageDirectory().getPath() + "/DCIM/IMG_20090102_031908_4160x3120.NV21");
	}
}
