/*
 * Provides an NFC single-tone test screen with one button that alternates between starting and
 * stopping the test. The framework NFC adapter is disabled on create. Each tap then hands the work
 * to an AsyncTask: the button is disabled, and its current label decides whether the run or the
 * stop command pair is issued as root pnx commands on a background thread. Afterwards the label
 * flips and the button is enabled again. The button text is the only record of run state, so the
 * run label compared in onPreExecute must match the one set in onPostExecute.
 */
package com.miui.cit.connect;

import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CommonToolbar;

import java.io.IOException;

public class CitNfcToolActivity extends BaseActivity {
	private static final String TAG = CitNfcToolActivity.class.getSimpleName();

	private Button mNfcBtn;
	private EditText mEditTv;
	private CommonToolbar mCommBar;

	NfcAdapter mNfcAdapter = null;

	String mConfigFrequency = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cit_nfc_tool_activity);
		mCommBar = (CommonToolbar) findViewById(R.id.comm_bar);
		mCommBar.setLeftText(description());
		mCommBar.setNavigationViewClickable(false);
		mCommBar.setOptionMenuVisible(false);

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mNfcAdapter == null) {
			Log.e(TAG, "failed to get NFC adapter.");
		}
		// A null adapter makes this call throw, which is caught along with any other failure and
		// only logged, so the screen still opens.
		try {
			mNfcAdapter.disable();
		} catch (Exception e1) {
			Log.e(TAG, "failed to disable NFC.");
		}
		mNfcBtn = (Button) findViewById(R.id.nfc_st_run_stop);
		mEditTv = (EditText) findViewById(R.id.nfc_singletone_config_frequency);

		mNfcBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				toggleActionButton(R.id.nfc_st_run_stop);
			}
		});
	}

	private void toggleActionButton(final int resId) {
		new AsyncTask<Void, Void, String>() {
			int buttonId;
			String buttonText;
			boolean runState;

			@Override
			protected void onPreExecute() {
				// These fields are filled on the UI thread before doInBackground starts. runState
				// is true when the button currently shows the run label, meaning this tap starts
				// the test.
				buttonId = resId;
				buttonText = mNfcBtn.getText().toString();
				runState = TextUtils.equals(buttonText, getString(R.string.cit_tool_nfc_st_run));
				// Keeps a second tap from launching another task until onPostExecute enables the
				// button again.
				mNfcBtn.setEnabled(false);
			}

			@Override
			protected String doInBackground(final Void... params) {
				// Both exception types are dropped without logging, and onPostExecute flips the
				// label whether or not the commands threw.
				try {
					switch (buttonId) {
					case R.id.nfc_st_run_stop:
						if (runState) {
							String freq = mEditTv.getText().toString();
							RunNfcSingleToneTest(freq);
						} else {
							StopNfcSingleToneTest();
						}
						break;
					}
				} catch (final IOException e) {
				} catch (final InterruptedException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(final String result) {
				// Flips the label to the opposite action; for example, a tap on run leaves the
				// button reading stop.
				if (runState) {
					mNfcBtn.setText(R.string.cit_tool_nfc_st_stop);
				} else {
					mNfcBtn.setText(R.string.cit_tool_nfc_st_run);
				}
				mNfcBtn.setEnabled(true);
			}
		}.execute();
	}

	/**
	 * Issues the two-command pnx sequence with the second command's last argument set to 1. An
	 * empty entry is stored as 13.56 in mConfigFrequency.
	 */
	private void RunNfcSingleToneTest(String frequence) throws IOException,
			InterruptedException {
		Log.e(TAG, "RunNfcSingleToneTest.");
		if (frequence.length() == 0) {
			mConfigFrequency = "13.56";
		} else {
			mConfigFrequency = frequence;
		}

		String[][] cmds = new String[][] {
				new String[] { "pnx", " --mcc", " 8" },
				new String[] { "pnx", " --frf", "1" }, };
		// Runs the commands in order. An exception from the first stops the second from running
		// and propagates to doInBackground.
		for (String[] cmd : cmds) {
			CitUtils.rootExecProgram(TAG, cmd, true);
		}

	}

	/**
	 * Same pair as the run path, except that the second command passes 0 instead of 1.
	 */
	private void StopNfcSingleToneTest() throws IOException,
			InterruptedException {
		Log.e(TAG, "StopNfcSingleToneTest.");
		String[][] cmds = new String[][] {
				new String[] { "pnx", " --mcc", " 8" },
				new String[] { "pnx", " --frf", "0" }, };
		for (String[] cmd : cmds) {
			CitUtils.rootExecProgram(TAG, cmd, true);
		}
	}


	@Override
	public String getClassName() {
		return CitNfcToolActivity.class.getName();
	}

	@Override
	public String description() {
		return getString(R.string.cit_tool_nfc);
	}
}
