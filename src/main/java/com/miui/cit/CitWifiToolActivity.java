/*
 * Builds a radio test screen whose list rows start Wi-Fi transmit tests and whose footer rows run
 * receive tests, join a given network, or run an exit sequence. Every test is a fixed sequence of
 * commands passed one at a time to CitUtils with root requested, mostly "/system/xbin/wl" with
 * arguments built from the chosen channel, rate, MCS or power. List taps and the receive and join
 * rows send their commands from an AsyncTask, keeping the UI thread free. A receive row toggles
 * between run and stop. Run stores a frame counter as a baseline in mRxInitPackageCountMap, and
 * stop reads the counter again and shows the difference.
 */
package com.miui.cit;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

public class CitWifiToolActivity extends ListActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = CitWifiToolActivity.class.getSimpleName();

    /**
     * String resource ids, each used both as a list row label and as the key that onItemClick
     * switches on. The order fixes the row order, and a tapped position indexes straight into this
     * array.
     */
    private static final Integer[] s_citToolsArray = {
        new Integer(R.string.cit_tool_wifi_b_1a),
        new Integer(R.string.cit_tool_wifi_b_1b),
        new Integer(R.string.cit_tool_wifi_b_13a),
        new Integer(R.string.cit_tool_wifi_b_13b),
        new Integer(R.string.cit_tool_wifi_g_1a),
        new Integer(R.string.cit_tool_wifi_g_1b),
        new Integer(R.string.cit_tool_wifi_g_13a),
        new Integer(R.string.cit_tool_wifi_g_13b),
        new Integer(R.string.cit_tool_wifi_n_1a),
        new Integer(R.string.cit_tool_wifi_n_1b),
        new Integer(R.string.cit_tool_wifi_n_13a),
        new Integer(R.string.cit_tool_wifi_n_13b),
    };


    /**
     * Baseline receive counter per receive row, keyed by that row's string resource id (channel 1,
     * 7 or 13), written on run and read on stop.
     */
    private HashMap<Integer, Integer> mRxInitPackageCountMap;

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any footer can be clicked, because toggleActionButton reads and writes
        // it.
        mRxInitPackageCountMap = new HashMap<Integer, Integer>();
        mList = getListView();
        final LayoutInflater inflater = LayoutInflater.from(this);

        // The three receive rows share one layout and differ only in label and the resource id
        // handed to toggleActionButton, which later selects the channel.
        View wifi_rx_13_view = inflater.inflate(R.layout.cit_wifi_tool_list_item, null);
        TextView name = (TextView) wifi_rx_13_view.findViewById(R.id.cit_tool_name);
        name.setText(R.string.cit_tool_wifi_rx_13);
        Button action = (Button) wifi_rx_13_view.findViewById(R.id.cit_run_stop);
        action.setText(R.string.cit_tool_wifi_rx_run);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionButton(wifi_rx_13_view, R.string.cit_tool_wifi_rx_13);
            }
        });
        mList.addFooterView(wifi_rx_13_view);

        View wifi_rx_7_view = inflater.inflate(R.layout.cit_wifi_tool_list_item, null);
        name = (TextView) wifi_rx_7_view.findViewById(R.id.cit_tool_name);
        name.setText(R.string.cit_tool_wifi_rx_7);
        action =(Button) wifi_rx_7_view.findViewById(R.id.cit_run_stop);
        action.setText(R.string.cit_tool_wifi_rx_run);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionButton(wifi_rx_7_view, R.string.cit_tool_wifi_rx_7);
            }
        });
        mList.addFooterView(wifi_rx_7_view);

        View wifi_rx_1_view = inflater.inflate(R.layout.cit_wifi_tool_list_item, null);
        name = (TextView) wifi_rx_1_view.findViewById(R.id.cit_tool_name);
        name.setText(R.string.cit_tool_wifi_rx_1);
        action = (Button) wifi_rx_1_view.findViewById(R.id.cit_run_stop);
        action.setText(R.string.cit_tool_wifi_rx_run);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionButton(wifi_rx_1_view, R.string.cit_tool_wifi_rx_1);
            }
        });
        mList.addFooterView(wifi_rx_1_view);

        // Row that joins a network given by name and type; its views are read again inside the
        // click handler and the background task.
        final View wifi_rx_ap_view = inflater.inflate(R.layout.cit_wifi_tool_rx_ap_item, null);
        Button run = (Button) wifi_rx_ap_view.findViewById(R.id.cit_run);
        run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String apName = ((EditText) wifi_rx_ap_view.findViewById(R.id.ap_name))
                        .getText().toString();
                final String apType = ((EditText) wifi_rx_ap_view.findViewById(R.id.ap_type))
                        .getText().toString();
                // Both fields must be non-empty, and the type must equal "bss" or "adhoc" exactly,
                // or only a toast is shown and no command runs.
                if (TextUtils.isEmpty(apName) || TextUtils.isEmpty(apType)) {
                    Toast.makeText(CitWifiToolActivity.this, R.string.cit_tool_wifi_rx_ap_not_null,
                            Toast.LENGTH_LONG).show();
                } else if (!TextUtils.equals(apType, "bss") && !TextUtils.equals(apType, "adhoc")) {
                    Toast.makeText(CitWifiToolActivity.this, R.string.cit_tool_wifi_rx_ap_type_error,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The run button stays disabled from before the commands start until
                    // onPostExecute, so a second join cannot overlap the first; failures are only
                    // printed.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected void onPreExecute() {
                            wifi_rx_ap_view.findViewById(R.id.cit_run).setEnabled(false);
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            try {
                                RunRxApJoinHoc(apName, apType);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            wifi_rx_ap_view.findViewById(R.id.cit_run).setEnabled(true);
                        }
                    }.execute();
                }
            }
        });
        mList.addFooterView(wifi_rx_ap_view);

        // Unlike the other rows, this one runs its commands directly in the click handler rather
        // than in an AsyncTask.
        View wifi_rx_exit_view = inflater.inflate(R.layout.cit_wifi_tool_rx_exit, null);
        run = (Button) wifi_rx_exit_view.findViewById(R.id.cit_run);
        run.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    RunRxExit();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mList.addFooterView(wifi_rx_exit_view);
    }

    /**
     * Runs one run-or-stop step for a receive row; view is the row holding the button and message,
     * and resId is the key that picks the channel and the map entry.
     */
    private void toggleActionButton(final View view, final int resId) {
        new AsyncTask<Void, Void, String>() {
            Button action;
            TextView message;
            boolean runState;
            int initCount;

            @Override
            protected void onPreExecute() {
                action = (Button) view.findViewById(R.id.cit_run_stop);
                message = (TextView) view.findViewById(R.id.cit_tool_message);
                // The mode comes from the button's current label: the run label means start a new
                // measurement with a zero baseline, and any other label means stop and compare.
                if (TextUtils.equals(action.getText(),
                        getString(R.string.cit_tool_wifi_rx_run))) {
                    runState = true;
                    initCount = 0;
                    mRxInitPackageCountMap.put(resId, 0);
                } else {
                    // Only reached when the label is stop, which onPostExecute sets only after a
                    // successful run has stored this row's baseline, so the entry is present.
                    initCount = mRxInitPackageCountMap.get(resId);
                }
                // Disabled while commands run so the row cannot start a second overlapping step;
                // onPostExecute always enables it again.
                action.setEnabled(false);
            }

            @Override
            protected String doInBackground(Void... params) {
                String msg = null;
                try {
                    // Maps the row's label id to its channel; an unknown id leaves msg null, which
                    // shows the error text.
                    switch (resId) {
                        case R.string.cit_tool_wifi_rx_1:
                            msg = RunRxTest(1, runState);
                            break;
                        case R.string.cit_tool_wifi_rx_7:
                            msg = RunRxTest(7, runState);
                            break;
                        case R.string.cit_tool_wifi_rx_13:
                            msg = RunRxTest(13, runState);
                            break;
                    }
                } catch (IOException e) {
                } catch (InterruptedException e) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty or null result leaves the label unchanged, so the next click retries
                // the same mode.
                if (TextUtils.isEmpty(result)) {
                    message.setText(R.string.cit_tool_wifi_rx_error);
                } else {
                    try {
                        if (runState) {
                            action.setText(R.string.cit_tool_wifi_rx_stop);
                            // The counter read at run becomes the baseline; for example, if run
                            // returns "120" and stop later returns "175", the stop branch shows
                            // 175 - 120 = 55 frames.
                            initCount = Integer.valueOf(result);
                            mRxInitPackageCountMap.put(resId, initCount);
                            message.setText("");
                        } else {
                            action.setText(R.string.cit_tool_wifi_rx_run);
                            int endCount = Integer.valueOf(result);
                            message.setText(getString(R.string.cit_tool_wifi_rx_total_format,
                                    endCount - initCount));
                        }
                    } catch (NumberFormatException e) {
                        message.setText(R.string.cit_tool_wifi_rx_count_error);
                    }
                }
                action.setEnabled(true);
            }

        }.execute();
    }

    /**
     * The adapter rows are the ids in s_citToolsArray, and getView resolves each id to its string
     * for display.
     */
    private void refreshList() {
        setListAdapter(new ArrayAdapter<Integer>(this, R.layout.cit_tool_list_item,
                s_citToolsArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row;

                // Reuses a recycled row when the list passes one in and inflates a new one only
                // when none is given.
                if (null == convertView) {
                    final LayoutInflater inflater = LayoutInflater.from(CitWifiToolActivity.this);
                    row = inflater.inflate(R.layout.cit_tool_list_item, null);
                } else {
                    row = convertView;
                }

                TextView tv = (TextView) row.findViewById(R.id.cit_tool_name);
                tv.setText(getString(getItem(position)));

                return row;
            }
        });
        getListView().setOnItemClickListener(this);
    }

    /**
     * Runs the transmit sequence for the tapped row off the UI thread and shows its label as a
     * toast once all commands return.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int toolId = s_citToolsArray[position];
        // The transmit commands run off the UI thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
        try {
            // B rows use channel 1 or 13 with rate 1 or 11 and power 15, and G rows use rate 6 or
            // 54 with power 13. N rows use 20 width, MCS 0 or 7 and power 11; for example, n_13b
            // runs RunTxNTest(13, 20, 7, 11).
            switch (toolId) {
                case R.string.cit_tool_wifi_b_1a:
                    RunTxBGTest(1, 1, 15);
                    break;
                case R.string.cit_tool_wifi_b_1b:
                    RunTxBGTest(1, 11, 15);
                    break;
                case R.string.cit_tool_wifi_b_13a:
                    RunTxBGTest(13, 1, 15);
                    break;
                case R.string.cit_tool_wifi_b_13b:
                    RunTxBGTest(13, 11, 15);
                    break;
                case R.string.cit_tool_wifi_g_1a:
                    RunTxBGTest(1, 6, 13);
                    break;
                case R.string.cit_tool_wifi_g_1b:
                    RunTxBGTest(1, 54, 13);
                    break;
                case R.string.cit_tool_wifi_g_13a:
                    RunTxBGTest(13, 6, 13);
                    break;
                case R.string.cit_tool_wifi_g_13b:
                    RunTxBGTest(13, 54, 13);
                    break;
                case R.string.cit_tool_wifi_n_1a:
                    RunTxNTest(1, 20, 0, 11);
                    break;
                case R.string.cit_tool_wifi_n_1b:
                    RunTxNTest(1, 20, 7, 11);
                    break;
                case R.string.cit_tool_wifi_n_13a:
                    RunTxNTest(13, 20, 0, 11);
                    break;
                case R.string.cit_tool_wifi_n_13b:
                    RunTxNTest(13, 20, 7, 11);
                    break;
                default:
                    break;
            }
            // Reached only when no command threw, so the toast means every command returned, not
            // that the radio state was checked.
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    Toast.makeText(CitWifiToolActivity.this, getString(toolId),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Sends a fixed transmit sequence in list order; channel goes to chanspec, datarate to both
     * rate and rateset, and power to txpwr1. For example, (13, 11, 15) gives "chanspec -c 13",
     * "rate 11", "rateset \"11\"b" and "txpwr1 -o 15".
     */
    private void RunTxBGTest(int channel, int datarate, int power) throws IOException,
            InterruptedException {
        String[][] strings = {
                {
                        "/system/bin/inswifi", ""
                },
                {
                        "/system/xbin/wl", "disassoc"
                },
                {
                        "/system/xbin/wl", "down"
                },
                {
                        "/system/xbin/wl", "up"
                },
                {
                        "/system/xbin/wl", "mpc", "0"
                },
                {
                        "/system/xbin/wl", "up"
                },
                {
                        "/system/xbin/wl", "chanspec", "-c", String.valueOf(channel), "-b 2 -w 20 -s 0"
                },
                {
                        "/system/xbin/wl", "rate", String.valueOf(datarate)
                },
                {
                        "/system/xbin/wl", "rateset", "\"" + String.valueOf(datarate) + "\"b"
                },
                {
                        "/system/xbin/wl", "pkteng_start", "00:11:22:33:44:77", "tx", "100", "1500", "0"
                },
                {
                        "/system/xbin/wl", "scansuppress", "1"
                },
                {
                        "/system/xbin/wl", "txpwr1", "-o", String.valueOf(power)
                }
        };

        // Each command is sent in turn, so a throwing command stops the rest and the exception
        // reaches the caller.
        for (String[] cmd : strings) {
            CitUtils.rootExecProgram(TAG, cmd, true);
        }

    }

    /**
     * Like RunTxBGTest, but channel and bandwidth fill the chanspec, mcs is set through nrate -m,
     * and the pkteng_start count is 300 instead of 100.
     */
    private void RunTxNTest(int channel, int bandwidth, int mcs, int power) throws IOException,
            InterruptedException {
        String[][] strings = {
                {
                        "/system/bin/inswifi", ""
                },
                {
                        "/system/xbin/wl", "down"
                },
                {
                        "/system/xbin/wl", "up"
                },
                {
                        "/system/xbin/wl", "mpc", "0"
                },
                {
                        "/system/xbin/wl", "up"
                },
                {
                        "/system/xbin/wl", "chanspec", "-c", String.valueOf(channel), "-b", "2", "-w",
                        String.valueOf(bandwidth), "-s", "0"
                },
                {
                        "/system/xbin/wl", "nrate", "-m", String.valueOf(mcs)
                },
                {
                        "/system/xbin/wl", "pkteng_start", "00:11:22:33:44:77", "tx", "300", "1500", "0"
                },
                {
                        "/system/xbin/wl", "scansuppress", "1"
                },
                {
                        "/system/xbin/wl", "txpwr1", "-o", String.valueOf(power)
                }
        };

        for (String[] cmd : strings) {
            CitUtils.rootExecProgram(TAG, cmd, true);
        }
    }

    /**
     * The network name is quoted so it reaches the command as a single shell word; option is
     * passed as it stands, and the join row checks it first.
     */
    private void RunRxApJoinHoc(String ap, String option) throws IOException,
            InterruptedException {
        String[][] strings = {
                {
                        "/system/bin/inswifi", ""
                },
                {
                        "/system/xbin/wl", "PM", "0"
                },
                {
                        "/system/xbin/wl", "join", quoteShellArgument(ap), "imode", option
                },
                {
                        "/system/xbin/wl", "scansuppress", "1"
                }
        };

        for (String[] cmd : strings) {
            CitUtils.rootExecProgram(TAG, cmd, true);
        }
    }

    /**
     * Wraps the value in single quotes and turns each quote inside into '\'' so the shell rejoins
     * it; for example, ab'c becomes 'ab'\''c'.
     */
    private static String quoteShellArgument(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Sends two rmmod commands, each written as one string followed by an empty argument.
     */
    private void RunRxExit() throws IOException, InterruptedException {
        String[][] strings = {
                {
                        "rmmod bcm4329", ""
                },
                {
                        "rmmod bcmdhd", ""
                }
        };

        for (String[] cmd : strings) {
            CitUtils.rootExecProgram(TAG, cmd, true);
        }
    }

    /**
     * With start true, runs the whole setup sequence and returns the last command's output; with
     * start false, runs only that last command, so the counter keeps running between the two
     * calls.
     */
    private String RunRxTest(int channel, boolean start) throws IOException, InterruptedException {
        String[][] strings = {
                {
                        "/system/bin/inswifi", ""
                },
                {
                        "/system/xbin/wl", "down"
                },
                {
                        "/system/xbin/wl", "cur_etheraddr 00:11:22:33:44:55"
                },
                {
                        "/system/xbin/wl", "mpc", "0"
                },
                {
                        "/system/xbin/wl", "up"
                },
                {
                        "/system/xbin/wl", "channel", String.valueOf(channel)
                },
                {
                        "/system/xbin/wl",
                        "counters",
                        " | busybox grep rxdfrmucastmbss | busybox awk '{for(i = 1;i <= NF;i++) {if(\"rxdfrmucastmbss\" == "
                                + "$i) print $(i + 1)} }'"
                },
        };

        // Only the output of the last command (the received frame counter) is returned
        if (start) {
            // i counts the commands from 1, so when i equals the array length the loop is on the
            // last command; with seven commands, the first six run with their output ignored.
            int i = 1;
            for (String[] cmd : strings) {
                if (i == strings.length) {
                    String rx = CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                    rx = rx.replace("\n", "");
                    return rx;
                }
                CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                i++;
            }
            return null;
        } else {
            // Stop skips setup and only rereads the counter, with newlines removed as in the start
            // path so Integer.valueOf can parse it.
            String rx = CitUtils.rootExecProgramWithReturn(TAG,
                    strings[strings.length - 1], true);
            rx = rx.replace("\n", "");
            return rx;
        }
    }
}
