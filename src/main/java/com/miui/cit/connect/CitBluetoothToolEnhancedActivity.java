/*
 * Presents a list screen whose visible rows are six footer views, each with input fields and a
 * run/stop button for one Bluetooth radio test: two LE transmit rows (4x and 50), two LE receive
 * rows, a BR transmit burst row and an LE transmit power row. A button press goes to
 * toggleActionButton, which runs an AsyncTask. Its onPreExecute reads the row's fields, toasts the
 * settings and disables the button; doInBackground rereads the fields and calls one of the Run*
 * methods; onPostExecute updates receive labels, toasts the received count and re-enables the
 * button. The Run* methods turn field text into hex argument strings and pass btconfig command
 * arrays to CitUtils, with fixed pauses between them. Receive tests take two presses that share
 * the rx_btn_trigger flag, and BR transmit keeps its last power and level in tx_pwr_store and
 * tx_level_store between presses.
 */
package com.miui.cit.connect;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * A ListActivity whose adapter array is empty, so what appears on screen is only the footer rows
 * added in onCreate.
 */
public class CitBluetoothToolEnhancedActivity extends ListActivity implements AdapterView.OnItemClickListener {
    private static final String ANT_STR = "antenna ";
    private static final String CHANNEL_STR = ", channel ";
    private static final String TAG = CitBluetoothToolEnhancedActivity.class.getSimpleName();
    /**
     * String resource ids that refreshList turns into list rows; with no entries the adapter
     * yields no rows.
     */
    private static final Integer[] s_citToolsArray = {
    };
    private static final String CMD = "rawcmd";
    private static final int MESSAGE_TOAST_TX_START = 1;
    private Handler mHandler;
    private HashMap<Integer, Integer> mRxInitPackageCountMap;
    /**
     * Shared by both LE receive rows: true between the press that starts reception and the press
     * that ends it. doInBackground flips it, onPreExecute reads it to toast only on a start press,
     * and onPostExecute reads it to pick the button label.
     */
    private boolean rx_btn_trigger;

    /**
     * Last BR power and level sent or recorded. doInBackground compares the fields against these
     * to decide whether to send the burst, and overwrites both after each press; they start as 32
     * and 11.
     */
    private String tx_pwr_store = "32";
    private String tx_level_store = "11";


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the receive flag so this instance no longer expects a stop press.
        rx_btn_trigger = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list adapter and item click listener on every resume.
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRxInitPackageCountMap = new HashMap<Integer, Integer>();
        mList = getListView();
        LayoutInflater inflater = LayoutInflater.from(this);

        // No receive run is in progress at creation, so the first receive press starts one.
        rx_btn_trigger = false;

        /*LE TX 4.x*/
        final View ble_tx_4x_view = inflater.inflate(R.layout.cit_bluetooth_tool_ble_tx_4x_item, null);
        // Each row follows the same pattern: inflate its layout, wire its button to
        // toggleActionButton with the row view and the button's id, then add the row as a list
        // footer. The id is what toggleActionButton switches on, so a new row needs a matching
        // case in each of its switches.
        Button tx_button_4x = (Button) ble_tx_4x_view.findViewById(R.id.le_tx_4x_run_stop);
        tx_button_4x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionButton(ble_tx_4x_view, R.id.le_tx_4x_run_stop);
            }
        });
        // Footers appear in the order added: LE TX 4x, LE RX 4x, LE TX 50, LE RX 50, BR TX, LE TX
        // power.
        mList.addFooterView(ble_tx_4x_view);

        /*LE RX 4.x*/
        final View ble_rx_4x_view = inflater.inflate(R.layout.cit_bluetooth_tool_ble_rx_4x_item, null);
        Button rx_button_4x = (Button) ble_rx_4x_view.findViewById(R.id.le_rx_4x_run_stop);
        rx_button_4x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionButton(ble_rx_4x_view, R.id.le_rx_4x_run_stop);
            }
        });
        mList.addFooterView(ble_rx_4x_view);

        /*LE TX 5.0*/
        final View ble_tx_50_view = inflater.inflate(R.layout.cit_bluetooth_tool_ble_tx_50_item, null);
        Button tx_button = (Button) ble_tx_50_view.findViewById(R.id.le_tx_50_run_stop);
        tx_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionButton(ble_tx_50_view, R.id.le_tx_50_run_stop);
            }
        });
        mList.addFooterView(ble_tx_50_view);

        /*LE RX 5.0*/
        final View ble_rx_50_view = inflater.inflate(R.layout.cit_bluetooth_tool_ble_rx_50_item, null);
        Button rx_button = (Button) ble_rx_50_view.findViewById(R.id.le_rx_50_run_stop);
        rx_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionButton(ble_rx_50_view, R.id.le_rx_50_run_stop);
            }
        });
        mList.addFooterView(ble_rx_50_view);

        /*BR TX*/
        final View br_tx_burst_view = inflater.inflate(R.layout.cit_bluetooth_tool_bredr_tx_item, null);
        Button tx_burst = (Button) br_tx_burst_view.findViewById(R.id.br_tx_burst_run_stop);
        tx_burst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionButton(br_tx_burst_view, R.id.br_tx_burst_run_stop);
            }
        });
        mList.addFooterView(br_tx_burst_view);

        /*LE TX POWER*/
        final View le_tx_continuous_view = inflater.inflate(R.layout.cit_bluetooth_tool_ble_tx_power_item, null);
        Button tx_le_continuous = (Button) le_tx_continuous_view.findViewById(R.id.le_tx_power_run_stop);
        tx_le_continuous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionButton(le_tx_continuous_view, R.id.le_tx_power_run_stop);
            }
        });
        mList.addFooterView(le_tx_continuous_view);

    }

    /**
     * Handles one button press as an AsyncTask: view is the row that owns the button and resId is
     * the button id, which selects the test. The button stays disabled from onPreExecute until
     * onPostExecute, so that button cannot start a second task while one is running.
     */
    private void toggleActionButton(View view, int resId) {
        new AsyncTask<Void, Void, String>() {
            // Copied from the outer arguments in onPreExecute and read by the later steps; rxCount
            // holds the count returned by a stop press so onPostExecute can toast it.
            View parentView;
            int buttonId;
            String buttonText;
            boolean runState;
            int rxCount = 0;
            Button action;

            // Returns the EditText's text, or its hint when the field is empty, so an untouched
            // field runs with the hint as its value.
            private String getText(int resId) {
                Editable text = ((EditText) parentView.findViewById(resId)).getText();
                if (text.length() == 0) {
                    return ((EditText) parentView.findViewById(resId)).getHint().toString();
                } else {
                    return text.toString();
                }
            }

            @Override
            protected void onPreExecute() {
                Log.d(TAG, "onPreExecute");
                parentView = view;
                buttonId = resId;
                action = (Button) parentView.findViewById(buttonId);
                buttonText = ((Button) parentView.findViewById(buttonId)).getText().toString();
                // runState is true when the button shows the run label; it is only logged.
                if (TextUtils.equals(buttonText, getString(R.string.cit_tool_bluetooth_le_enhanced_run))) {
                    runState = true;
                } else {
                    runState = false;
                }
                Log.d(TAG, "runState:" + runState);
                // Each case reads the row's fields and toasts what will be sent. doInBackground
                // reads the same fields again, so the toast reflects the values at the moment of
                // the press.
                switch (buttonId) {
                    case R.id.br_tx_burst_run_stop:
                        String txBrChain = getText(R.id.br_tx_chain_input);
                        String txBrType = getText(R.id.br_tx_type_input);
                        String txBrChannel = getText(R.id.br_tx_channel_input);
                        // Compares the fields against the stored BR power and level. With stored
                        // 32 and 11, fields 20 and 11 mark only the power as changed.
                        boolean is_pwr_change = !tx_pwr_store.equals(getText(R.id.br_tx_power_input));
                        boolean is_level_change = !tx_level_store.equals(getText(R.id.br_tx_level_input));
                        String txBrPower;
                        String txBrPowerLv;
                        // When both changed, no toast is shown here, and doInBackground only
                        // stores the new values without sending, so such a press takes effect on
                        // the following press.
                        if (is_pwr_change && is_level_change) {
                            break;
                        } else if (is_pwr_change && !is_level_change) {
                            txBrPower = getText(R.id.br_tx_power_input);
                            // When only the power changed, the level is the stored one. This
                            // mirrors the background step so the toast and the command match.
                            txBrPowerLv = tx_level_store;
                        } else if (!is_pwr_change && is_level_change) {
                            // When only the level changed, the power is the stored one. This
                            // mirrors the background step.
                            txBrPower = tx_pwr_store;
                            txBrPowerLv = getText(R.id.br_tx_level_input);
                        } else {
                            txBrPower = getText(R.id.br_tx_power_input);
                            txBrPowerLv = getText(R.id.br_tx_level_input);
                        }
                        String toastBrTxMsg = getString(R.string.cit_tool_bluetooth_br_tx_msg);
                        toastBrTxMsg += ("chain " + txBrChain);
                        // Type 0 is shown as BR and 1 as EDR, and any other text as an error;
                        // RunBrTxBurst sends its type 0 command for every value except 1.
                        if (txBrType.equals("0")) {
                            toastBrTxMsg += ", type BR";
                        } else if (txBrType.equals("1")) {
                            toastBrTxMsg += ", type EDR";
                        } else {
                            toastBrTxMsg += ", type error";
                        }
                        toastBrTxMsg += (", power " + txBrPower + "dBm");
                        toastBrTxMsg += (", level " + txBrPowerLv);
                        toastBrTxMsg += (", channel " + txBrChannel);
                        Toast.makeText(CitBluetoothToolEnhancedActivity.this, toastBrTxMsg, Toast.LENGTH_LONG).show();
                        break;
                    case R.id.le_tx_power_run_stop:
                        String leAntenna = getText(R.id.le_tx_antenna_input);
                        String leChannel = getText(R.id.le_tx_channel_input);
                        String lePhy = getText(R.id.le_tx_type_input);
                        String lePwrLv = getText(R.id.le_tx_power_input);
                        String toastPowerMsg = getString(R.string.cit_tool_bluetooth_le_tx_power_msg);
                        toastPowerMsg += ("antenna " + leAntenna);
                        toastPowerMsg += (", channel " + leChannel);
                        toastPowerMsg += (", PHY " + lePhy + "M");
                        toastPowerMsg += (", level " + lePwrLv);
                        Toast.makeText(CitBluetoothToolEnhancedActivity.this, toastPowerMsg, Toast.LENGTH_LONG).show();
                        break;
                    case R.id.le_tx_4x_run_stop:
                        String txOldAntenna = getText(R.id.le_tx_4x_antenna_input);
                        String txOldChannel = getText(R.id.le_tx_4x_channel_input);
                        String txOldToastMsg = getString(R.string.cit_tool_bluetooth_le_tx_msg);
                        txOldToastMsg += ("antenna " + txOldAntenna);
                        txOldToastMsg += (", channel " + txOldChannel);
                        Toast.makeText(CitBluetoothToolEnhancedActivity.this, txOldToastMsg, Toast.LENGTH_LONG).show();
                        break;
                    case R.id.le_tx_50_run_stop:
                        String txAntenna = getText(R.id.le_tx_50_antenna_input);
                        String txChannel = getText(R.id.le_tx_50_channel_input);
                        String txPhy = getText(R.id.le_tx_50_phy_input);
                        String toastMsg = getString(R.string.cit_tool_bluetooth_le_tx_msg);
                        toastMsg += ("antenna " + txAntenna);
                        toastMsg += (", channel " + txChannel);
                        toastMsg += (", PHY " + txPhy + "M");
                        Toast.makeText(CitBluetoothToolEnhancedActivity.this, toastMsg, Toast.LENGTH_LONG).show();
                        break;
                    case R.id.le_rx_4x_run_stop:
                        // Only the start press of a receive run shows the settings toast; the stop
                        // press toasts the count in onPostExecute instead.
                        if (!rx_btn_trigger) {
                            String rxOldChannel = getText(R.id.le_rx_4x_channel_input);
                            String rxOldToastMsg = getString(R.string.cit_tool_bluetooth_le_rx_msg_old);
                            rxOldToastMsg += ("channel " + rxOldChannel);
                            Toast.makeText(CitBluetoothToolEnhancedActivity.this, rxOldToastMsg, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.le_rx_50_run_stop:
                        if (!rx_btn_trigger) {
                            String rxChannel = getText(R.id.le_rx_50_channel_input);
                            String rxPhy = getText(R.id.le_rx_50_phy_input);
                            String toastMsg1 = getString(R.string.cit_tool_bluetooth_le_rx_msg);
                            toastMsg1 += ("channel " + rxChannel);
                            toastMsg1 += (", PHY " + rxPhy + "M");
                            Toast.makeText(CitBluetoothToolEnhancedActivity.this, toastMsg1, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
                // Disabled here on the UI thread and re-enabled in onPostExecute.
                action.setEnabled(false);
            }

            @Override
            protected String doInBackground(Void... params) {
                Log.d(TAG, "doInBackground");
                // Runs off the UI thread: each case rereads the fields and calls the Run* method
                // for the pressed button. The returned string is always null; rxCount carries the
                // receive count instead.
                switch (buttonId) {
                    case R.id.br_tx_burst_run_stop:
                        String brTxChain = getText(R.id.br_tx_chain_input);
                        String brTxType = getText(R.id.br_tx_type_input);
                        String brTxChannel = getText(R.id.br_tx_channel_input);
                        boolean is_pwr_change = !tx_pwr_store.equals(getText(R.id.br_tx_power_input));
                        boolean is_level_change = !tx_level_store.equals(getText(R.id.br_tx_level_input));
                        String brTxPower;
                        String brTxPowerLv;
                        // Both changed: record them and send nothing. With stored 32 and 11 and
                        // fields 20 and 5, the stores become 20 and 5, and the next press with
                        // unchanged fields takes the last branch and sends 20 and 5.
                        if (is_pwr_change && is_level_change) {
                            tx_pwr_store = getText(R.id.br_tx_power_input);
                            tx_level_store = getText(R.id.br_tx_level_input);
                            break;
                        } else if (is_pwr_change && !is_level_change) {
                            // In the two one-changed branches the stored value equals its field,
                            // since that value did not change, so every sending branch sends the
                            // field values.
                            brTxPower = getText(R.id.br_tx_power_input);
                            brTxPowerLv = tx_level_store;
                        } else if (!is_pwr_change && is_level_change) {
                            brTxPower = tx_pwr_store;
                            brTxPowerLv = getText(R.id.br_tx_level_input);
                        } else {
                            brTxPower = getText(R.id.br_tx_power_input);
                            brTxPowerLv = getText(R.id.br_tx_level_input);
                        }
                        RunBrTxBurst(brTxChain, brTxType, brTxPower, brTxPowerLv, brTxChannel);
                        // After sending, both stores take the current fields, so the next press
                        // compares against what was just sent.
                        tx_pwr_store = getText(R.id.br_tx_power_input);
                        tx_level_store = getText(R.id.br_tx_level_input);
                        break;
                    case R.id.le_tx_power_run_stop:
                        String leAntenna = getText(R.id.le_tx_antenna_input);
                        String leChannel = getText(R.id.le_tx_channel_input);
                        String lePhy = getText(R.id.le_tx_type_input);
                        String lePwrLv = getText(R.id.le_tx_power_input);
                        RunBleTxPowerTest(leAntenna, leChannel, lePhy, lePwrLv);
                        break;
                    case R.id.le_tx_4x_run_stop:
                        String txOldAntenna = getText(R.id.le_tx_4x_antenna_input);
                        String txOldChannel = getText(R.id.le_tx_4x_channel_input);
                        String txPacketPayload = getText(R.id.le_tx_4x_payload_input);
                        RunBleTxOldTest(txOldAntenna, txOldChannel, txPacketPayload);
                        break;
                    case R.id.le_tx_50_run_stop:
                        String txAntenna = getText(R.id.le_tx_50_antenna_input);
                        String txChannel = getText(R.id.le_tx_50_channel_input);
                        String txPayload = getText(R.id.le_tx_50_payload_input);
                        String txPhy = getText(R.id.le_tx_50_phy_input);
                        RunBleTxTest(txAntenna, txChannel, txPayload, txPhy);
                        break;
                    case R.id.le_rx_4x_run_stop:
                        String rxOldChannel = getText(R.id.le_rx_4x_channel_input);
                        // The first press starts reception and sets the flag; the next press of
                        // either receive row clears it and reads the count into rxCount. Because
                        // the flag is shared, a run started in one row can be ended from the
                        // other; the end command carries no channel, though the channel field is
                        // still parsed.
                        if (!rx_btn_trigger) {
                            rx_btn_trigger = true;
                            RunBleRxOldTest(rxOldChannel, false);
                        } else {
                            rx_btn_trigger = false;
                            rxCount = RunBleRxOldTest(rxOldChannel, true);
                        }
                        break;
                    case R.id.le_rx_50_run_stop:
                        String rxChannel = getText(R.id.le_rx_50_channel_input);
                        String rxPhy = getText(R.id.le_rx_50_phy_input);
                        if (!rx_btn_trigger) {
                            rx_btn_trigger = true;
                            RunBleRxTest(rxChannel, rxPhy, false);
                        } else {
                            rx_btn_trigger = false;
                            rxCount = RunBleRxTest(rxChannel, rxPhy, true);
                        }
                        break;
                    default:
                        break;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d(TAG, "onPostExecute");
                // Only receive rows change their label. While a run is active the button shows the
                // trigger label, which onPreExecute reads as not-run; after a stop it toasts
                // rxCount and returns to the run label.
                switch (buttonId) {
                    case R.id.le_rx_4x_run_stop:
                    case R.id.le_rx_50_run_stop:
                        if (rx_btn_trigger) {
                            action.setText(getString(R.string.cit_tool_bluetooth_le_enhanced_run_trigger));
                        } else {
                            String toastMsg = getString(R.string.cit_tool_bluetooth_le_rx_num);
                            toastMsg += String.valueOf(rxCount);
                            Toast.makeText(CitBluetoothToolEnhancedActivity.this, toastMsg, Toast.LENGTH_LONG).show();
                            action.setText(getString(R.string.cit_tool_bluetooth_le_enhanced_run));
                        }
                        break;
                    default:
                        break;
                }
                // Re-enabled for every button once doInBackground returns.
                action.setEnabled(true);
            }
        }.execute();

    }

    /**
     * Replaces the adapter with one over s_citToolsArray, where each item is a string resource id
     * shown in the row's cit_tool_name TextView.
     */
    private void refreshList() {
        setListAdapter(new ArrayAdapter<Integer>(this,
                R.layout.cit_tool_list_item, s_citToolsArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row;
                // Reuses convertView when the list hands one back, inflating a new row only when
                // it is null.
                if (null == convertView) {
                    row = LayoutInflater.from(CitBluetoothToolEnhancedActivity.this).inflate(
                            R.layout.cit_tool_list_item, null);
                } else {
                    row = convertView;
                }
                TextView tv = (TextView) row.findViewById(R.id.cit_tool_name);
                tv.setText(getString(getItem(position)));
                return row;
            }
        });

        // Item clicks go to onItemClick, which has an empty body.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * Pulls the received packet count from the end command's output. It finds the last
     * [1f][20][00] marker, skips it and the next '[', keeps text up to the last ']', takes the low
     * byte before the first ']' and the high byte after the first '[', then reads high plus low as
     * base 16. For "[1f][20][00][34][12]" it takes low 34 and high 12, reads "1234" as hex and
     * returns "4660".
     */
    public String extractRxPackets(String result) {
        int index_start = result.lastIndexOf("[1f][20][00]");
        int index_end = result.lastIndexOf("]");
        // 13 is the marker's 12 characters plus the '[' that opens the low byte.
        String subResult = result.substring(index_start + 13, index_end);
        int index_l_end = subResult.indexOf("]");
        String rx_l = subResult.substring(0, index_l_end);
        int index_h_start = subResult.indexOf("[");
        String rx_h = subResult.substring(index_h_start + 1);
        // Text that does not match this layout throws an index exception or NumberFormatException
        // here or above, and both receive methods catch these.
        return Integer.valueOf(rx_h + rx_l, 16).toString();
    }

    /**
     * Method: Run LE TX Tests
     */
    public void RunBleTxOldTest(String chain, String channel, String payload) {
        // Always resets first, then sends cmd_chain only when chain is "1", then the transmit
        // command. A 1000 ms pause follows the reset and 500 ms follows each other step.
        // IOException and InterruptedException from CitUtils are printed, and the method returns
        // normally.
        String cmd_reset[] = {"btconfig", "reset"};
        // The channel field is decimal text converted to hex, so "37" becomes "0x25".
        String channelTemp = "0x" + Integer.toHexString(Integer.parseInt(channel));
        // The payload is only prefixed with 0x, so it is expected as hex digits.
        String payoadTemp = "0x" + payload;
        String cmd_chain[] = {"btconfig", "rawcmd", "0x3f", "0x00", "0x0c", "0x08", "0x40", "0xc0", "0x09",
                "0x30", "0x0a", "0x00", "0x00", "0x00"};
        String cmd_le_tx[] = {"btconfig", "rawcmd", "0x08", "0x1E", channelTemp, "0x25", payoadTemp};

        Log.d(TAG, "RunBleTxOldTest channel:" + channel);
        Log.d(TAG, "RunBleTxOldTest payload:" + payload);
        try {
            CitUtils.rootExecProgram(TAG, cmd_reset, true);
            SystemClock.sleep(1000);

            // Any chain text other than "1" skips the chain command.
            if (chain.equals("1")) { /* chain 1 select */
                CitUtils.rootExecProgram(TAG, cmd_chain, true);
                SystemClock.sleep(500);
            }

            CitUtils.rootExecProgram(TAG, cmd_le_tx, true);
            SystemClock.sleep(500);
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method: Run BLE RX Tests
     */
    public int RunBleRxOldTest(String channel, boolean runState) {
        // Called twice per receive run, and runState is the stop flag from doInBackground, not the
        // AsyncTask field of the same name. With false it resets, sends cmd_disable_soc_log and
        // the receive command, and returns 0. With true it sends the end command, parses the count
        // from its output and returns it.
        String numRxpackets;

        String cmd_reset[] = {"btconfig", "reset"};

        // The channel is parsed on both calls, although only the start command uses it.
        String channelTemp = "0x" + Integer.toHexString(Integer.parseInt(channel));

        String cmd_le_rx[] = {"btconfig", "rawcmd", "0x08", "0x1D", channelTemp};
        String cmd_disable_soc_log[] = {"btconfig", "rawcmd", "0x3F", "0x17", "0x10", "0x02", "0x00", "0x00", "0x01"};

        int rxPkt = 0;
        Log.d(TAG, "RunBleRxOldTest channel:" + channelTemp);

        try {
            if (!runState) {
                CitUtils.rootExecProgram(TAG, cmd_reset, true);
                SystemClock.sleep(1000);

                CitUtils.rootExecProgram(TAG, cmd_disable_soc_log, true);
                SystemClock.sleep(500);

                CitUtils.rootExecProgram(TAG, cmd_le_rx, true);
                SystemClock.sleep(500);

            } else {
                /* End the LE test and read the received packet count */
                String cmd_le_rx_end[] = {"btconfig", "rawcmd", "0x08", "0x1F"};
                // Unlike the start commands, this call returns the program output, which
                // extractRxPackets parses.
                String rx_result = CitUtils.rootExecProgramWithReturn(TAG, cmd_le_rx_end, true);

                numRxpackets = extractRxPackets(rx_result) ;
                // A malformed count, or output that extractRxPackets cannot parse, is caught below
                // and 0 is returned.
                rxPkt = Integer.valueOf(numRxpackets);
                Log.d(TAG, "RX numRxpackets:" + rxPkt);
                SystemClock.sleep(2000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // rxPkt stays 0 on the start call and on any caught failure, so a toasted count of 0 can
        // also mean the output could not be read.
        return rxPkt;
    }

    /**
     * Method: Run LE TX Tests
     */
    public void RunBleTxTest(String chain, String channel, String payload, String phy) {
        // Same reset, optional chain and transmit sequence as RunBleTxOldTest. Its transmit
        // command adds the PHY, which, like the payload, is only prefixed with 0x, while the
        // channel is converted from decimal.
        String cmd_reset[] = {"btconfig", "reset"};
        String channelTemp = "0x" + Integer.toHexString(Integer.parseInt(channel));
        String phyTemp = "0x" + phy;
        String phyPayload = "0x" + payload;
        String cmd_chain[] = {"btconfig", "rawcmd", "0x3f", "0x00", "0x0c", "0x08", "0x40", "0xc0", "0x09",
                "0x30", "0x0a", "0x00", "0x00", "0x00"};
        String cmd_le_tx[] = {"btconfig", "rawcmd", "0x08", "0x34", channelTemp, "0x25", phyPayload, phyTemp};

        Log.d(TAG, "RunBleTxTest channel:" + channel);
        Log.d(TAG, "RunBleTxTest payload:" + payload);
        Log.d(TAG, "RunBleTxTest PHY:" + phyTemp);
        try {
            CitUtils.rootExecProgram(TAG, cmd_reset, true);
            SystemClock.sleep(1000);

            if (chain.equals("1")) { /* chain 1 select */
                CitUtils.rootExecProgram(TAG, cmd_chain, true);
                SystemClock.sleep(500);
            }

            CitUtils.rootExecProgram(TAG, cmd_le_tx, true);
            SystemClock.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Method: Run BLE RX Tests
     */
    public int RunBleRxTest(String channel, String phy, boolean runState) {
        // Same two-call protocol as RunBleRxOldTest. The start command also carries the PHY text
        // prefixed with 0x; the end command and the count parsing are unchanged.
        String numRxpackets;
        String cmd_reset[] = {"btconfig", "reset"};

        String channelTemp = "0x" + Integer.toHexString(Integer.parseInt(channel));
        String phyTemp = "0x" + phy;

        String cmd_le_rx[] = {"btconfig", "rawcmd", "0x08", "0x33", channelTemp, phyTemp, "0x00" };
        String cmd_disable_soc_log[] = {"btconfig", "rawcmd", "0x3F", "0x17", "0x10", "0x02", "0x00", "0x00", "0x01"};

        int rxPkt = 0;
        Log.d(TAG, "RunBleRxTest channel:" + channelTemp);
        Log.d(TAG, "RunBleRxTest PHY:" + phyTemp);

        try {
            if (!runState) {
                CitUtils.rootExecProgram(TAG, cmd_reset, true);
                SystemClock.sleep(1000);

                CitUtils.rootExecProgram(TAG, cmd_disable_soc_log, true);
                SystemClock.sleep(500);

                CitUtils.rootExecProgram(TAG, cmd_le_rx, true);
                SystemClock.sleep(500);

            } else {
                String cmd_le_rx_end[] = {"btconfig", "rawcmd", "0x08", "0x1F"};
                String rx_result = CitUtils.rootExecProgramWithReturn(TAG, cmd_le_rx_end, true);

                numRxpackets = extractRxPackets(rx_result) ;
                rxPkt = Integer.valueOf(numRxpackets);
                Log.d(TAG, "RX numRxpackets:" + rxPkt);
                SystemClock.sleep(2000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rxPkt;
    }

    /**
     * Method: Run BR TX Tests
     */
    public void RunBrTxBurst(String chain, String type, String power, String level, String channel){
        // Resets, optionally sends the chain command, sets type and power with cmd_typepow, then
        // sends one of two burst commands chosen by type. Exceptions thrown inside the try block
        // are printed, and the method returns normally.
        String cmd_reset[] = {"btconfig", "reset"};

        // The type is only prefixed with 0x, so "1" is sent as "0x1".
        String typeTemp = "0x" + type;
        // The power text is multiplied by 4 before hex conversion, so "32" gives 128, sent as
        // "0x80".
        String powerTemp = "0x" + Integer.toHexString(Integer.parseInt(power) * 4);
        // Level and channel are decimal text converted to hex: level "11" becomes "0xb" and
        // channel "39" becomes "0x27".
        String levelTemp = "0x" + Integer.toHexString(Integer.parseInt(level));
        String channelTemp = "0x" + Integer.toHexString(Integer.parseInt(channel));

        String cmd_chain[] = {"btconfig", "rawcmd", "0x3f", "0x00", "0x0c", "0x08", "0x40", "0xc0", "0x09",
                "0x30", "0x0a", "0x00", "0x00", "0x00"};
        String cmd_typepow[] = {"btconfig", "rawcmd", "0x3f", "0xda", "0x0e", "0x01", typeTemp, powerTemp};
        // Both burst commands repeat channelTemp five times and include levelTemp; they differ
        // only in fixed bytes.
        String cmd_br_tx0[] = {"btconfig", "rawcmd", "0x3f", "0x04", "0x04", channelTemp, channelTemp, channelTemp,
                channelTemp, channelTemp, "0x04", "0x0f", "0x00", levelTemp, "0x01", "0x00", "0x00",
                "0x00", "0x00", "0x00", "0x00", "0x00", "0x53", "0x01", "0x00"};
        String cmd_br_tx1[] = {"btconfig", "rawcmd", "0x3f", "0x04", "0x04", channelTemp, channelTemp, channelTemp,
                channelTemp, channelTemp, "0x02", "0x2e", "0x00", levelTemp, "0x01", "0x00", "0x00",
                "0x00", "0x00", "0x00", "0x00", "0x00", "0xa7", "0x02", "0x00"};

        Log.d(TAG, "RunBrTxBurst chain:" + chain);
        Log.d(TAG, "RunBrTxBurst type:" + type);
        Log.d(TAG, "RunBrTxBurst power:" + power + " dBm");
        Log.d(TAG, "RunBrTxBurst power level:" + level);
        Log.d(TAG, "RunBrTxBurst channel:" + channel);

        try {
            CitUtils.rootExecProgram(TAG, cmd_reset, true);
            SystemClock.sleep(1000);

            if (chain.equals("1")) { /* chain 1 select */
                CitUtils.rootExecProgram(TAG, cmd_chain, true);
                SystemClock.sleep(500);
            }

            CitUtils.rootExecProgram(TAG, cmd_typepow, true);
            SystemClock.sleep(500);

            // Type "1" sends cmd_br_tx1; any other text, including values the toast shows as an
            // error, sends cmd_br_tx0.
            if (type.equals("1")) { /* EDR: type 1 */
                CitUtils.rootExecProgram(TAG, cmd_br_tx1, true);
                SystemClock.sleep(500);
            } else {
                CitUtils.rootExecProgram(TAG, cmd_br_tx0, true);
                SystemClock.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Method: Run LE TX Power Tests
     */
    public void RunBleTxPowerTest(String chain, String channel, String phy, String power){
        // Resets, optionally sends the chain command, then sends one transmit power command built
        // from the channel, power level and PHY. chain here receives the antenna field.
        String cmd_reset[] = {"btconfig", "reset"};
        String channelTemp = "0x" + Integer.toHexString(Integer.parseInt(channel));
        // The PHY field is reduced by one before hex conversion, so "1" becomes "0x0" and "2"
        // becomes "0x1".
        String phyTemp = "0x" + Integer.toHexString(Integer.parseInt(phy) - 1 );
        // The power level is decimal converted to hex, so "10" becomes "0xa".
        String powerTemp = "0x" + Integer.toHexString(Integer.parseInt(power));
        String cmd_chain[] = {"btconfig", "rawcmd", "0x3f", "0x00", "0x0c", "0x08", "0x40", "0xc0", "0x09",
                "0x30", "0x0a", "0x00", "0x00", "0x00"};
        String cmd_le_tx_power[] = {"btconfig", "rawcmd", "0x3f", "0x04", "0x15", channelTemp, powerTemp, phyTemp,
                "0x01","0x00","0x00","0x00","0x00"};

        Log.d(TAG, "RunBleTxPower chain:" + chain);
        Log.d(TAG, "RunBleTxPower channel:" + channel);
        Log.d(TAG, "RunBleTxPower PHY:" + phyTemp);
        Log.d(TAG, "RunBleTxPower power level:" + power);

        try {
            CitUtils.rootExecProgram(TAG, cmd_reset, true);
            SystemClock.sleep(1000);

            if (chain.equals("1")) { /* chain 1 select */
                CitUtils.rootExecProgram(TAG, cmd_chain, true);
                SystemClock.sleep(500);
            }

            CitUtils.rootExecProgram(TAG, cmd_le_tx_power, true);
            SystemClock.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
