/*
 * Runs a Wi-Fi sniffer test screen that connects to an AIDL or HIDL cit wifi service and lets the
 * user start a capture on a typed channel and bandwidth. The AIDL handle is preferred, and the
 * other handle is the fallback. Starting a run turns Wi-Fi off through setupTestEnv. onDestroy
 * asks the service to leave that mode and then turns Wi-Fi back on through closeTestEnv, using the
 * mIsWifiEnabled flag. WifiManager scan results are shown as channel and bandwidth rows,
 * refreshSize reports the sizes of up to four capture files, and deleteSniffer removes those
 * files. All controls sit in the footer of the ListActivity's list.
 */
package com.miui.cit.auxiliary;

import android.app.ListActivity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

public class CitWlanSnifferToolTest extends ListActivity implements AdapterView.OnItemClickListener {
    /**
     * Empty, so the CitToolAdapter built in refreshList gets no tool entries to show.
     */
    private static final Integer[] s_citToolsArray = {};
    String TAG = CitWlanSnifferToolTest.class.getSimpleName();
    WifiManager mWifiManager;
    /**
     * Set to true only by setupTestEnv, when it had to switch Wi-Fi off. closeTestEnv reads it to
     * decide whether to switch Wi-Fi back on.
     */
    boolean mIsWifiEnabled = false;
    /**
     * Fallback handle. The run button uses it only when citAidlWifiService is null, and onDestroy
     * uses it when the AIDL path throws.
     */
    Y0.b_2 citWifiService = null;
    /**
     * Preferred handle, looked up by reflection in initAidlWifiService.
     */
    X0.c_2 citAidlWifiService = null;
    private ListView mList;

    Button updateBtn;
    EditText mChannel, mBandWidth;
    Button clearBtn, exportBtn;
    private TextView sizeView;
    /**
     * The true argument makes this a daemon timer. Its only job here is the delayed button
     * re-enable after a run.
     */
    Timer timer = new Timer(true);
    private RecyclerView scanResults;
    boolean isCircular = false;
    boolean isListTouchable = true;

    @Keep
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.auxiliary_wlan_sniffer_test);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content is set, which is why it runs
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(TAG, "** onCreate **");

        mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

        // The AIDL lookup runs first and its failure is only logged. The HIDL lookup below is
        // tried anyway, so both handles can end up set.
        try {
            initAidlWifiService();
            if (citAidlWifiService == null) {
                l0.c_2.logDebug(TAG, "cannot get aidl wifi  Service, citWifiService is null");
            }
        } catch (Exception mE) {
            l0.c_2.logDebug(TAG, "** aidl jar fail, will use vendor.xiaomi.cit.wifi.V1_0 jar file ");
        }

        try {
            citWifiService = Y0.b_2.a();
            if (citWifiService == null) {
                l0.c_2.logDebug(TAG, "cannot get wifi@1.0 Service, citWifiService is null");
            }
        } catch (RemoteException e) {
            l0.c_2.logDebug(TAG, "cannot get wifi@1.0 Service");
        } catch (Exception e) {
            l0.c_2.logDebug(TAG, "please check whether service is running");
        }

        // With neither service available, the method returns before inflating the layout. No
        // controls, scan list or size view are set up in that case.
        if (citWifiService == null && citAidlWifiService == null) {
            l0.c_2.logError(TAG, "no aidl/hidl cit wifi service");
            return;
        }

        mList = getListView();
        View layout = LayoutInflater.from(this).inflate(R.layout.cit_wlan_sniffer_test_activity, null);

        mChannel = layout.findViewById(R.id.channel);
        mBandWidth = layout.findViewById(R.id.bd);
        Button runBtn = layout.findViewById(R.id.button_run);
        clearBtn = layout.findViewById(R.id.button_clear);
        exportBtn = layout.findViewById(R.id.button_export);
        updateBtn = layout.findViewById(R.id.button_freshData);
        scanResults = layout.findViewById(R.id.scanResults);
        sizeView = layout.findViewById(R.id.possiblePath);

        CheckBox isCircular = layout.findViewById(R.id.isCircular);

        final AuxiliaryHandler refresh = new AuxiliaryHandler(14, this);

        updateBtn.setOnClickListener(v -> {
            refreshSize();
        });
        clearBtn.setOnClickListener(v -> {
            deleteSniffer();
        });
        exportBtn.setOnClickListener(v -> {
        });
        isCircular.setOnCheckedChangeListener((buttonView, isChecked) -> {
        });

        // The main executor makes the scan callback run on the UI thread, so refreshScanResults
        // can touch views directly.
        Executor executor = this.getMainExecutor();

        mWifiManager.registerScanResultsCallback(executor, new WifiManager.ScanResultsCallback() {
            @Override
            public void onScanResultsAvailable() {
                refreshScanResults();
            }
        });

        runBtn.setOnClickListener(v -> {
            // Both fields must hold plain integers; empty or non-numeric text is logged and the
            // run is skipped before Wi-Fi is touched and before the button is disabled.
            final int mChannelValue;
            final int mBandwidthValue;
            try {
                mChannelValue = Integer.parseInt(mChannel.getText().toString());
                mBandwidthValue = Integer.parseInt(mBandWidth.getText().toString());
            } catch (NumberFormatException e) {
                l0.c_2.logError(TAG, "invalid channel or bandwidth");
                return;
            }
            // setupTestEnv may block this UI thread for about two seconds while it polls Wi-Fi.
            // The button is disabled only after that.
            setupTestEnv();
            v.setEnabled(false);

            // The AIDL service is used whenever it is set. If its call throws, the error is only
            // logged and the other service is not tried for this run.
            if (citAidlWifiService != null) {
                try {
                    boolean result = ((X0.a_2) citAidlWifiService).m(mChannelValue, mBandwidthValue);
                    l0.c_2.logDebug(TAG, " run WLAN_SNIFFER_TOOL test result " + result);
                } catch (Exception e) {
                    l0.c_2.logDebug(TAG, "** aidl jar fail, will use vendor.xiaomi.cit.wifi.V1_0 jar file ");
                }
            } else {
                try {
                    boolean result = ((Y0.a_2) citWifiService).m(mChannelValue, mBandwidthValue);
                    l0.c_2.logDebug(TAG, " run sniffer test result " + result);

                } catch (RemoteException e) {
                    l0.c_2.logError(TAG, "exception occurred");
                }
            }
            // The size is read right after the call, and again when the timer fires 5000 ms later,
            // at the same time as the button is re-enabled.
            refreshSize();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on a background thread, so re-enabling the button and
                    // refreshing the size view are posted to the UI thread.
                    runBtn.post(() -> {
                        v.setEnabled(true);
                        refreshSize();
                    });
                }
            };
            timer.schedule(timerTask, 5000);
        });

        // The controls are a footer of the list. The padding keeps the list clear of the status
        // and navigation bars.
        mList.addFooterView(layout);
        int statusBarHeight = this.getStatusBarHeight();
        int navigationBarHeight = this.getNavigationBarHeight();
        mList.setPadding(0, statusBarHeight, 0, navigationBarHeight);

        refreshScanResults();
        refreshSize();
    }

    /**
     * Looks up the framework's status_bar_height dimension by name. getIdentifier returns 0 when
     * it does not exist, and the result then stays 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as getStatusBarHeight, for navigation_bar_height, also falling back to 0.
     */
    private int getNavigationBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Gets the binder through the hidden ServiceManager class by reflection, waiting on the
     * declared instance named X0.c_2.b plus "/default", and wraps it with X0.b_2.k. Any failure is
     * printed and leaves the field null. A handle that is already set is not replaced.
     */
    private void initAidlWifiService() {

        if (citAidlWifiService == null) {
            try {
                Class<?> mServiceManagerClass = null;
                mServiceManagerClass = Class.forName("android.os.ServiceManager");
                Object serviceMgrObj = mServiceManagerClass.getConstructor().newInstance();
                Object service = mServiceManagerClass.getMethod("waitForDeclaredService", String.class).invoke(serviceMgrObj, X0.c_2.b + "/default");
                citAidlWifiService = X0.b_2.k((IBinder) service);
                if (citAidlWifiService != null) {
                    l0.c_2.logDebug(TAG, "citAidlWifiService init success");
                } else {
                    l0.c_2.logError(TAG, "citAidlWifiService init failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close test environment
     */
    final void closeTestEnv() {
        // Switches Wi-Fi on only when a run had switched it off. Otherwise Wi-Fi is left as it is.
        if (mIsWifiEnabled) mWifiManager.setWifiEnabled(true);
    }

    /**
     * setup test environment
     */
    final void setupTestEnv() {

        // Only a fully enabled radio is switched off. States such as enabling or disabling fall
        // through without waiting.
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            mIsWifiEnabled = true;
            mWifiManager.setWifiEnabled(false);
            long timeout = System.currentTimeMillis();
            // Polls every 200 ms and gives up after about 2000 ms, even if the state has not
            // reached disabled. The run then goes ahead anyway.
            while (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) {
                if (System.currentTimeMillis() - timeout < 2000) SystemClock.sleep(200);
                else break;
            }
        }
        // When Wi-Fi is already off, any state recorded by an earlier run is kept so closeTestEnv
        // can still restore it.
    }

    private void refreshList() {
        // Builds a new adapter on every call. With the empty array, the list body has no tool
        // rows.
        setListAdapter(new CitToolAdapter(this, this, s_citToolsArray, 2));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        l0.c_2.logDebug(TAG, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list adapter is rebuilt on each resume rather than once in onCreate.
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    final void refreshScanResults() {
        // Installs a new layout manager and a new adapter on every call, so each refresh replaces
        // the whole list. An empty scan list gives an empty view.
        scanResults.setLayoutManager(new LinearLayoutManager(this));

        List<ScanResult> scanResultList = mWifiManager.getScanResults();
        List<SnifferScanItem> items = new ArrayList<>();
        for (ScanResult scanResult : scanResultList) {

            int channelNum = 0;
            int frequency = scanResult.frequency;
            // Derives the channel from the 5 MHz spacing. For example, 5745 MHz gives
            // (5745-5180)/5+36 = 149, and 2437 MHz gives (2437-2412)/5+1 = 6.
            if (frequency > 5000) {
                channelNum = (frequency - 5180) / 5 + 36;
            } else {
                channelNum = (frequency - 2412) / 5 + 1;
            }

            int channelWidth = scanResult.channelWidth;
            // Widths not listed in the switch keep the 20 default, including CHANNEL_WIDTH_20MHZ.
            // CHANNEL_WIDTH_80MHZ, for example, becomes 80.
            int bandWidth = 20;
            switch (channelWidth) {
                case ScanResult.CHANNEL_WIDTH_40MHZ:
                    bandWidth = 40;
                    break;
                case ScanResult.CHANNEL_WIDTH_80MHZ:
                    bandWidth = 80;
                    break;
                case ScanResult.CHANNEL_WIDTH_160MHZ:
                    bandWidth = 160;
                    break;
                default:
                    break;
            }

            SnifferScanItem item = new SnifferScanItem();
            item.ssid = scanResult.SSID;
            item.bssid = scanResult.BSSID;
            item.channel = channelNum;
            item.bandWidth = bandWidth;
            items.add(item);
        }

        scanResults.setAdapter(new SnifferScanAdapter(this, items));
    }

    /**
     * For each of four fixed capture files that exists, adds its name and its size in MiB with two
     * decimals. For example, 1572864 bytes gives "sniffer.pcap 1.50M   ". Missing files are
     * skipped.
     */
    final void refreshSize() {
        FileInputStream fi0 = null;
        FileInputStream fi1 = null;
        FileInputStream fi2 = null;
        FileInputStream fi3 = null;
        double i0 = 0;
        double i1 = 0;
        double i2 = 0;
        double i3 = 0;
        String possiblePath = "";
        try {
            File f0 = new File("data/vendor/wlan_logs/sniffer.pcap");
            if (f0.exists()) {
                fi0 = new FileInputStream(f0);
                // available() on a freshly opened file stream is taken as the file's byte count.
                i0 = (double) fi0.available() / (1024 * 1024);
                possiblePath = possiblePath + "sniffer.pcap " + String.format("%.2f", i0) + "M   ";
            }

            File f1 = new File("data/vendor/wlan_logs/sniffer.pcap0");
            if (f1.exists()) {
                fi1 = new FileInputStream(f1);
                i1 = (double) fi1.available() / (1024 * 1024);
                possiblePath = possiblePath + "sniffer.pcap0 " + String.format("%.2f", i1) + "M   ";
            }


            File f2 = new File("data/vendor/wlan_logs/sniffer.pcap1");
            if (f2.exists()) {
                fi2 = new FileInputStream(f2);
                i2 = (double) fi2.available() / (1024 * 1024);
                possiblePath = possiblePath + "sniffer.pcap1 " + String.format("%.2f", i2) + "M   ";
            }

            File f3 = new File("data/vendor/wlan_logs/sniffer.pcap2");
            if (f3.exists()) {
                fi3 = new FileInputStream(f3);
                i3 = (double) fi3.available() / (1024 * 1024);
                possiblePath = possiblePath + "sniffer.pcap2 " + String.format("%.2f", i3) + "M   ";
            }
        } catch (IOException e) {
            l0.c_2.logDebug(TAG, "can not read sniffer");
            e.printStackTrace();
        } finally {
            try {
                if (fi0 != null) fi0.close();
                if (fi1 != null) fi1.close();
                if (fi2 != null) fi2.close();
                if (fi3 != null) fi3.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // show whatever sizes were read, even after a read failure
        if (possiblePath.length() == 0) possiblePath = "0M";
        sizeView.setText(possiblePath);
    }

    /**
     * Deletes each capture file that exists without checking the delete result. The refreshSize
     * call afterwards still lists any file that remained.
     */
    final void deleteSniffer() {
        try {
            File f0 = new File("data/vendor/wlan_logs/sniffer.pcap");
            if (f0.exists()) f0.delete();
            File f1 = new File("data/vendor/wlan_logs/sniffer.pcap0");
            if (f1.exists()) f1.delete();
            File f2 = new File("data/vendor/wlan_logs/sniffer.pcap1");
            if (f2.exists()) f2.delete();
            File f3 = new File("data/vendor/wlan_logs/sniffer.pcap2");
            if (f3.exists()) f3.delete();
        } catch (SecurityException e) {
            l0.c_2.logDebug(TAG, "can not delete sniffer");
            e.printStackTrace();
        }
        refreshSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tries the AIDL handle first: when o() returns true, r() is called. Any exception,
        // including when citAidlWifiService is null, switches to the other service, where p()
        // gates s().
        try {
            if (((X0.a_2) citAidlWifiService).o()) {
                l0.c_2.logDebug(TAG, "change wlan to mission mode");
                ((X0.a_2) citAidlWifiService).r();
            }
        } catch (Exception mE) {
            l0.c_2.logDebug(TAG, "** aidl jar fail, will use vendor.xiaomi.cit.wifi.V1_0 jar file ");
            try {
                if (((Y0.a_2) citWifiService).p()) {
                    l0.c_2.logDebug(TAG, "change wlan to mission mode");
                    ((Y0.a_2) citWifiService).s();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception mE1) {
                mE1.printStackTrace();
            }
        }

        // Wi-Fi is restored after the service calls, whether or not they succeeded.
        closeTestEnv();
    }

}
