/*
 * Drives a Bluetooth factory-test screen that lists seven tool actions and runs each one as a root
 * "btconfig" command through CitUtils.rootExecProgram. A local bt_on flag gates the actions. Only
 * the enable action sets it, and every other listed action refuses to run, showing a not-on toast,
 * until it is set. On create and on destroy the controller is disabled with btconfig. The
 * framework adapter is switched off on each resume and back on at destroy. Commands are followed
 * by fixed sleeps on the UI thread, so a tap can block the screen for about three seconds plus the
 * commands' own run time.
 */
package com.miui.cit.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CommonToolbar;

import java.io.IOException;

public class CitBluetoothToolActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = CitBluetoothToolActivity.class
			.getSimpleName();

	/**
	 * Each entry is both the row label (a string resource id) and the key onItemClick switches on,
	 * so list position maps straight to an action. A new tool needs an entry here and a matching
	 * case; without the case a tap falls through the switch and still shows its label as a toast.
	 */
	private static final Integer[] s_citToolsArray = new Integer[] {
			new Integer(R.string.cit_tool_bluetooth_on),
			new Integer(R.string.cit_tool_bluetooth_dut),
			new Integer(R.string.cit_tool_bluetooth_enhanced),
			new Integer(R.string.cit_tool_bluetooth_tx_l),
			new Integer(R.string.cit_tool_bluetooth_tx_m),
			new Integer(R.string.cit_tool_bluetooth_tx_h),
			new Integer(R.string.cit_tool_bluetooth_off) };

	private MyAdapter mAdapter;
	private CommonToolbar mCommBar;
	private ListView mList;
	/**
	 * Records only which btconfig actions were tapped on this screen and is never read back from
	 * the controller, so it is only as accurate as the sequence of taps.
	 */
	private boolean bt_on = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cit_blue_tool_activity);
		mAdapter = new MyAdapter(this, R.layout.cit_tool_list_item,
				s_citToolsArray);

		mCommBar = (CommonToolbar) findViewById(R.id.comm_bar);
		mCommBar.setLeftText(description());
		mCommBar.setNavigationViewClickable(false);
		mCommBar.setOptionMenuVisible(false);

		mList = (ListView) findViewById(R.id.list);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		// Starts with a disable command while bt_on is false. An IOException or
		// InterruptedException from the command is only printed, and bt_on stays at its initial
		// false either way.
		try {
			String[] cmd_disable = { "btconfig", "disable"};
			CitUtils.rootExecProgram(TAG, cmd_disable, true);
			bt_on = false;
			SystemClock.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the enhanced screen, so the system
		// Bluetooth stack is switched off again each time this screen comes back.
		BluetoothAdapter.getDefaultAdapter().disable();
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Auto-read is turned off before disabling, the same order the off action uses. A failure
		// in either command skips the rest of the block, but the framework adapter is still
		// re-enabled because that call sits outside the try.
		try {
			String[] cmd_autoread_off = { "btconfig", "autoread 0"};
			CitUtils.rootExecProgram(TAG, cmd_autoread_off, true);
			SystemClock.sleep(100);
			String[] cmd_disable = { "btconfig", "disable"};
			CitUtils.rootExecProgram(TAG, cmd_disable, true);
			bt_on = false;
			SystemClock.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		BluetoothAdapter.getDefaultAdapter().enable();
	}

	private void refreshList() {
		mAdapter.notifyDataSetChanged();
	}

	private String extractRxPackets(String result) {
		int index_start = result.lastIndexOf("[1f][20][0]");
		int index_end = result.lastIndexOf("]");
		String subResult = result.substring(index_start + 12, index_end);
		int index_l_end = subResult.indexOf("]");
		String rx_l = subResult.substring(0, index_l_end);
		int index_h_start = subResult.indexOf("[");
		String rx_h = subResult.substring(index_h_start + 1);
		return Integer.valueOf(rx_h + rx_l, 16).toString();
	}

	/**
	 * Dispatches on the tapped row's label id. done turns false when an action that needs bt_on is
	 * tapped while it is false, which swaps the success toast (the row's own label) for the not-on
	 * message.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			boolean done = true;
			boolean show_toast = true;
			// Shared by the off action and the three transmit actions, each of which sends it
			// before its next step.
			String[] cmd_reset = { "btconfig", "reset" };
			switch (s_citToolsArray[position]) {
			// Wraps edutm between auto-read off and auto-read on, pausing 100 ms, 2000 ms and 100
			// ms after the three commands.
			case R.string.cit_tool_bluetooth_dut:
				if (bt_on) {
					String[] cmd_autoread_off = { "btconfig", "autoread 0"};
					CitUtils.rootExecProgram(TAG, cmd_autoread_off, true);
					SystemClock.sleep(100);
					String[] cmd_edutm = { "btconfig", "edutm"};
					CitUtils.rootExecProgram(TAG, cmd_edutm, true);
					SystemClock.sleep(2000);
					String[] cmd_autoread_on = { "btconfig", "autoread 1"};
					CitUtils.rootExecProgram(TAG, cmd_autoread_on, true);
					SystemClock.sleep(100);
				} else {
					done = false;
				}
				break;
			case R.string.cit_tool_bluetooth_enhanced:
				if (bt_on) {
					// When this activity returns, onResume disables the framework adapter again
					// and redraws the list.
					Intent intent = new Intent(this,
							CitBluetoothToolEnhancedActivity.class);
					startActivity(intent);
				} else {
					done = false;
				}
				break;
			case R.string.cit_tool_bluetooth_off:
				// Runs auto-read off, reset, then disable, and clears bt_on only after all of them
				// return without throwing.
				if (bt_on) {
					String[] cmd_autoread_off = { "btconfig", "autoread 0"};
					CitUtils.rootExecProgram(TAG, cmd_autoread_off, true);
					SystemClock.sleep(100);
					CitUtils.rootExecProgram(TAG, cmd_reset, true);
					String[] cmd_disable = { "btconfig", "disable"};
					CitUtils.rootExecProgram(TAG, cmd_disable, true);
					bt_on = false;
				} else {
					done = false;
				}
				break;
			// The only action with no bt_on check. Tapping it again re-runs enable and sets the
			// flag after a 2 s wait.
			case R.string.cit_tool_bluetooth_on:
				String[] cmd_enable = { "btconfig", "enable"};
				CitUtils.rootExecProgram(TAG, cmd_enable, true);
				SystemClock.sleep(2000);
				bt_on = true;
				break;
			// The three transmit actions each run reset, wait 1 s, send a raw command, then wait 2
			// s. Their raw commands differ only in the fourth byte argument: 0x00 for low, 0x27
			// for middle and 0x4e for high.
			case R.string.cit_tool_bluetooth_tx_h:
				if (bt_on) {
					CitUtils.rootExecProgram(TAG, cmd_reset, true);
					SystemClock.sleep(1000);
					String[] cmd_tx_h = { "btconfig", "rawcmd", "0x3f", "0x04", "0x05", "0x4e", "0x07", "0x04", "0x20", "0x00", "0x00", "0x00", "0x00"};
					CitUtils.rootExecProgram(TAG, cmd_tx_h, true);
					SystemClock.sleep(2000);
				} else {
					done = false;
				}
				break;
			case R.string.cit_tool_bluetooth_tx_l:
				if (bt_on) {
					CitUtils.rootExecProgram(TAG, cmd_reset, true);
					SystemClock.sleep(1000);
					String[] cmd_tx_l = { "btconfig", "rawcmd", "0x3f", "0x04", "0x05", "0x00", "0x07", "0x04", "0x20", "0x00", "0x00", "0x00", "0x00"};
					CitUtils.rootExecProgram(TAG, cmd_tx_l, true);
					SystemClock.sleep(2000);
				} else {
					done = false;
				}
				break;
			case R.string.cit_tool_bluetooth_tx_m:
				if (bt_on) {
					CitUtils.rootExecProgram(TAG, cmd_reset, true);
					SystemClock.sleep(1000);
					String[] cmd_tx_m = { "btconfig", "rawcmd", "0x3f", "0x04", "0x05", "0x27", "0x07", "0x04", "0x20", "0x00", "0x00", "0x00", "0x00"};
					CitUtils.rootExecProgram(TAG, cmd_tx_m, true);
					SystemClock.sleep(2000);
				} else {
					done = false;
				}
				break;
			}
			if (done) {
				if (show_toast) {
					Toast.makeText(this, s_citToolsArray[position],
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.cit_tool_bluetooth_not_on,
						Toast.LENGTH_SHORT).show();
			}
		} catch (InterruptedException e) {
			// An exception from any command ends the action without a toast, and bt_on keeps
			// whatever value it had before the failing step.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getClassName() {
		return CitBluetoothToolActivity.class.getName();
	}

	@Override
	public String description() {
		return getString(R.string.cit_tool_bluetooth);
	}

	/**
	 * Reuses rows through convertView, and each row shows the string for the resource id returned
	 * by getItem.
	 */
	private class MyAdapter extends ArrayAdapter<Integer> {
		public MyAdapter(Context context, int resource, Integer[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(CitBluetoothToolActivity.this)
						.inflate(R.layout.cit_tool_list_item, null);
			}
			TextView tv = (TextView) row.findViewById(R.id.cit_tool_name);
			tv.setText(getString(getItem(position)));
			return row;
		}
	}
}
