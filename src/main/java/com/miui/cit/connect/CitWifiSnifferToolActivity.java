/*
 * Lets a user put the WLAN driver into monitor (sniffer) mode on a chosen channel and bandwidth,
 * and later put it back into normal mode. A footer view holds channel and bandwidth fields and one
 * run/stop button, and each click runs an AsyncTask that decides from the button label whether to
 * start or stop. Starting turns Wi-Fi off through WifiManager, then runs a fixed list of root
 * commands; stopping runs the reverse commands and turns Wi-Fi back on. The shared mIsWifiEnabled
 * flag links setupTestEnv to closeTestEnv. onDestroy reads the driver's con_mode node and stops
 * sniffing if the mode is still 4.
 */
package com.miui.cit.connect;

import android.app.ListActivity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;

import java.io.File;
import java.io.IOException;

public class CitWifiSnifferToolActivity extends ListActivity
    implements AdapterView.OnItemClickListener {
    private static final String TAG = CitWifiSnifferToolActivity.class.getSimpleName();
    /**
     * String resource ids shown as list rows by refreshList; the array is empty, so the list shows
     * only the footer view.
     */
    private static final Integer[] s_citToolsArray = new Integer[] {
    };

    /**
     * Set in onCreate to the first of the four Qualcomm module paths that exists; stays null if
     * none exists.
     */
    private String mFwPath;
    private WifiManager mWifiManager;
    /**
     * True only when setupTestEnv found Wi-Fi on and turned it off, so closeTestEnv turns it back
     * on only in that case.
     */
    private boolean mIsWifiEnabled = false;

    private final String FIRMWARE_PATH_BRCM = "/etc/firmware/fw_bcmdhd_mfg.bin";
    private final String FIRMWARE_PATH_QCOM1 = "/system/lib/modules/wlan.ko";
    private final String FIRMWARE_PATH_QCOM2 = "/vendor/lib/modules/wlan.ko";
    private final String FIRMWARE_PATH_QCOM3 = "/system/lib/modules/qca_cld3_wlan.ko";
    private final String FIRMWARE_PATH_QCOM4 = "/vendor/lib/modules/qca_cld3_wlan.ko";
    /**
     * Node that getWlanMode reads; the start command lists write 4 to it and snifferStop writes 0.
     */
    private final String WLAN_CON_MODE_PATH = "/sys/module/wlan/parameters/con_mode";
    
    /**
     * The only con_mode values getWlanMode passes through; any other value, or a failed read,
     * gives READ_SYS_NODE_ERROR.
     */
    private static final int WLAN_MISSION_MODE = 0;
    private static final int WLAN_SNIFFER_MODE = 4;
    private static final int WLAN_FTM_MODE = 5;
    private static final int READ_SYS_NODE_ERROR = -1;

    /**
     * Reads con_mode through a root "cat" and strips newlines before parsing, so output "4\n"
     * becomes 4 and is returned, while "2" falls to the default branch and returns -1.
     */
    private int getWlanMode(){
        String[] cmd_con_mode = new String [] {"cat",WLAN_CON_MODE_PATH};
        String mode = null;
        try{
            mode = CitUtils.rootExecProgramWithReturn(TAG, cmd_con_mode, true).replace("\n", "");
            CitLog.d(TAG, "wlan con_mode value is :" + mode);
            if (mode == null||"".equals(mode)) {
                return READ_SYS_NODE_ERROR;
            }
            int wlanMode = Integer.parseInt(mode.trim());
            switch (wlanMode) {
                case WLAN_MISSION_MODE:
                    return WLAN_MISSION_MODE;
                case WLAN_SNIFFER_MODE:
                    return WLAN_SNIFFER_MODE;
                case WLAN_FTM_MODE:
                    return WLAN_FTM_MODE;
                default:
                    break;
            }
        }catch(IOException e){
            e.printStackTrace();
        }catch(InterruptedException ie){
            ie.printStackTrace();
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up can still see it.
            Thread.currentThread().interrupt();
        }
        return READ_SYS_NODE_ERROR;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sniffing only if the driver still reports mode 4; closeTestEnv below runs either
        // way and turns Wi-Fi back on if the run had turned it off.
        if (WLAN_SNIFFER_MODE == getWlanMode()){
            CitLog.d(TAG, "change wlan to mission mode");
            try{
                snifferStop();
            }catch (IOException e){
                e.printStackTrace();
            }catch (InterruptedException ie){
                ie.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        closeTestEnv();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Defaults to an empty string, so a device without this property takes the non-639x
        // command path.
        String chip = SystemProperties.get("ro.hardware.wlan.chip", "");
        ListView mList = getListView();
        final View settings_view = LayoutInflater.from(this).inflate(R.layout.cit_wifi_tool_sniffer, null);
        Button button = (Button)settings_view.findViewById(R.id.sniffer_run_stop);
        button.setOnClickListener(new View.OnClickListener() {
            // Set in onPreExecute and read by the two later steps: true means this click starts
            // sniffing, because the label still showed the run text.
            boolean runState;
            @Override
            public void onClick(final View button) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        // Blocks further clicks until onPostExecute turns the button back on.
                        button.setEnabled(false);
                        String buttonText = ((TextView)button).getText().toString();
                        runState = TextUtils.equals(buttonText, getString(R.string.cit_tool_wifi_rx_run));
                    }

                    // Returns the field's hint when the field is empty, so each hint acts as the
                    // default channel or bandwidth.
                    private String getText(int id) {
                        Editable text = ((EditText)settings_view.findViewById(id)).getText();
                        if (text.length() == 0) {
                            return ((EditText)settings_view.findViewById(id)).getHint().toString();
                        }
                        return text.toString();
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            if (runState) {
                                final String channel = getText(R.id.sniffer_channel);
                                final String bandwidth = getText(R.id.sniffer_bandwidth);
                                // Wi-Fi must be off before the driver mode changes, so this runs
                                // before either start method.
                                setupTestEnv();
                                // 639x chips take iwpriv with a numeric bandwidth index; all other
                                // chips take iw with an HT label.
                                if (chip.contains("639x")) {
                                    snifferStart639x(channel, bandwidth);
                                } else {
                                    snifferStart(channel, bandwidth);
                                }
                            } else {
                                // Reverses the start order: restore the driver first, then turn
                                // Wi-Fi back on.
                                snifferStop();
                                closeTestEnv();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // After a start the label shows the stop text, so the next click's
                        // runState is false, and after a stop it shows run again.
                        if (runState) {
                            ((TextView)button).setText(R.string.cit_tool_wifi_rx_stop);
                        } else {
                            ((TextView)button).setText(R.string.cit_tool_wifi_rx_run);
                        }
                        settings_view.findViewById(R.id.sniffer_run_stop).setEnabled(true);
                    }
                }.execute();
            }
        });

        mList.addFooterView(settings_view);

        // Probes the four module paths in order; the first one that exists wins.
        File fw = new File(FIRMWARE_PATH_QCOM1);
        if (fw.exists()) {
            mFwPath = FIRMWARE_PATH_QCOM1;
        } else {
            fw = new File(FIRMWARE_PATH_QCOM2);
            if (fw.exists()) {
                mFwPath = FIRMWARE_PATH_QCOM2;
            } else {
                fw = new File(FIRMWARE_PATH_QCOM3);
                if (fw.exists()) {
                    mFwPath = FIRMWARE_PATH_QCOM3;
                } else {
                    fw = new File(FIRMWARE_PATH_QCOM4);
                    if (fw.exists()) {
                        mFwPath = FIRMWARE_PATH_QCOM4;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Builds a new adapter on each resume, turning each Integer into its string resource for the
     * row text.
     */
    private void refreshList() {
        setListAdapter(new ArrayAdapter<Integer>(this, R.layout.cit_tool_list_item, s_citToolsArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                // Inflates a new row only when no recycled view is passed in.
                if (row == null) {
                    row = LayoutInflater.from(CitWifiSnifferToolActivity.this).inflate(
                            R.layout.cit_tool_list_item, null);
                }
                TextView tv = (TextView) row.findViewById(R.id.cit_tool_name);
                tv.setText(getString(getItem(position).intValue()));
                return row;
            }
        });
        getListView().setOnItemClickListener(this);
    }

    /**
     * Trims the channel and accepts only digits, so " 36 " gives "36", while null, "", "36a" and
     * "-1" throw. An IOException lets callers' existing IOException handling cover bad input.
     */
    private static String checkChannel(String channel) throws IOException {
        String value = channel == null ? "" : channel.trim();
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            throw new IOException("Invalid channel: " + channel);
        }
        return value;
    }

    /**
     * Bandwidth "20" gives HT20, and any other value gives HT40+ for channels 1, 36 and 149 or
     * HT40- otherwise; for example, channel 6 with bandwidth 40 gives HT40-.
     */
    public void snifferStart(String channel, String bandwidth) throws IOException, InterruptedException {
        channel = checkChannel(channel);
        String bd_index = "";
        if (bandwidth.equals("20")) {
            bd_index = "HT20";
        } else {
            if (channel.equals("1") || channel.equals("36") || channel.equals("149"))
                bd_index = "HT40+";
            else
                bd_index = "HT40-";
        }
        // Stops the tcpdump service, sets con_mode to 4, brings wlan0 up, tunes the channel, then
        // starts the sniffer service.
        String[][] do_mode = new String[][] {
                {"stop tcpdump"},
                {"echo 4", ">", "/sys/module/wlan/parameters/con_mode"},
                {"ifconfig", "wlan0", "up"},
                {"iw wlan0 set channel", channel, bd_index},
                {"start sniffer"},
        };

        // Runs the commands one by one as root; an IOException from one skips the rest.
        for(String[] cmd : do_mode) {
            CitUtils.rootExecProgram(TAG, cmd, true);
        }
    }

    /**
     * Maps bandwidth "20" to index 0, "40" to 1 and any other value, such as "80", to 2.
     */
    public void snifferStart639x(String channel, String bandwidth) throws IOException, InterruptedException {
        channel = checkChannel(channel);
        String bd_index = "";
        if (bandwidth.equals("20")) {
            bd_index = "0";
        } else if (bandwidth.equals("40")) {
            bd_index = "1";
        } else {
            bd_index = "2";
        }
        String[][] do_mode = new String[][] {
                {"stop tcpdump"},
                {"echo 4", ">", "/sys/module/wlan/parameters/con_mode"},
                {"ifconfig", "wlan0", "up"},
                {"iwpriv wlan0 setMonChan", channel, bd_index},
                {"start sniffer"},
        };

        for(String[] cmd : do_mode) {
            CitUtils.rootExecProgram(TAG, cmd, true);
        }
    }

    /**
     * Undoes the start sequence in reverse: stop sniffer, take wlan0 down, con_mode back to 0,
     * restart tcpdump.
     */
    public void snifferStop() throws IOException, InterruptedException {
        String[][] do_mode = new String[][] {
                {"stop sniffer"},
                {"ifconfig", "wlan0", "down"},
                {"echo 0", ">", "/sys/module/wlan/parameters/con_mode"},
                {"start tcpdump"},
        };
        for(String[] cmd : do_mode) {
            CitUtils.rootExecProgram(TAG, cmd, true);
        }
    }

    /**
     * When Wi-Fi is on, asks to disable it and polls every 200 ms for up to about 2000 ms, then
     * goes on even if it is not yet fully off. Any state other than ENABLED, such as enabling or
     * disabling, counts as off.
     */
    private void setupTestEnv() {
        int wifiState = mWifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            mIsWifiEnabled = true;
            mWifiManager.setWifiEnabled(false);
            long startTime = System.currentTimeMillis();
            while (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED
                    && (System.currentTimeMillis() - startTime) < 2000) {
                SystemClock.sleep(200);
            }
        } else {
            mIsWifiEnabled = false;
        }
    }

    private void closeTestEnv() {
        if (mIsWifiEnabled) {
            mWifiManager.setWifiEnabled(true);
        }
    }
}
