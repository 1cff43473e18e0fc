/*
 * Runs a factory Wi-Fi radio test screen in which each panel's run/stop button starts or stops a
 * transmit, single-tone or receive-count test by running a fixed list of root commands against the
 * Wi-Fi driver. onCreate reads system properties to choose one VendorTestSuit implementation and a
 * driver module path, keeps them in mVendorTestSuit and mFwPath, and wires the panel buttons.
 * toggleActionButton reads the panel's text fields, calls the suit on a background AsyncTask, and
 * then flips the button label; that label is also the state that decides whether the next press
 * starts or stops. The chain radio buttons set mChainId, which every suit reads while building its
 * command arrays, so a new chain choice applies from the next start onward.
 */
package com.miui.cit.connect;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CommonToolbar;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class CitWifiToolActivity extends BaseActivity {
    private static final String TAG = CitWifiToolActivity.class.getSimpleName();
    private static final Integer[] s_citToolsArray = new Integer[]{};

    private CommonToolbar mCommBar;

    private WifiManager mWifiManager;
    /**
     * Set by SetupTestEnv to record whether Wi-Fi was on before it switched Wi-Fi off.
     * CloseTestEnv turns Wi-Fi back on only when this is true, so a radio that started off stays
     * off after the screen closes.
     */
    private boolean mIsWifiEnabled = false;
    /**
     * First API level of the product, read from ro.product.first_api_level. Below 29 the ro.wlan.*
     * property names are read, and from 29 on the ro.hardware.wlan.* names are read. It defaults
     * to 0 when the property is absent, which selects the older names.
     */
    private int mFirstSDKLevel;
    /**
     * Chosen once in onCreate. It stays null when the vendor property matches neither known value,
     * and in that case onCreate returns before any button gets a listener, so no suit method is
     * ever reached through a null field.
     */
    private VendorTestSuit mVendorTestSuit;
    /**
     * Module path given to insmod by the suits built on the second vendor branch. There it is the
     * first of FIRMWARE_PATH_QCOM1..5 that exists on disk, and it stays null if none exists. The
     * BrcmTestSuit branch sets it to FIRMWARE_PATH_BRCM.
     */
    private String mFwPath;

    private LinearLayout mWifiRxTxChainView;
    private LinearLayout mWifiRxApView;
    private LinearLayout mWifiTxStView;
    private LinearLayout mWifiTxBgView;
    private LinearLayout mWifiTxNView;
    private LinearLayout mWifiTxAcView;
    private LinearLayout mWifiTxAxView;
    private LinearLayout mWifiRxCntRxbgView;
    private LinearLayout mWifiRxCntRxnView;
    private LinearLayout mWifiRxCntRxacView;
    private LinearLayout mWifiRxCntRxaxView;
    /**
     * Chain selector passed to the suits as text: "1" or "2" picks a single chain, and "3" (set by
     * cit_tool_wifi_radio_chain1_2) picks both. Numeric tests elsewhere depend on this:
     * getStreamCmd treats values above 2 as two streams, and the ax commands send --nss 2 for
     * values of 3 or more.
     */
    private String mChainId = "1";

    /**
     * Maps each rx button id to the count recorded when that button last started. A run press
     * stores 0 and the following stop press reads it back. The map is created after the vendor
     * check, so it exists whenever any listener exists.
     */
    private HashMap<Integer, Integer> mRxInitPackageCountMap;

    /**
     * Rate codes sent with the test tool's -r option. The legacy rates use the same values that
     * getBgRateIndex returns (24M is 10, 54M is 14). The MCS entries run consecutively from 15, so
     * MCS n becomes n + ATH_RATE_MCS0.getIndex(); for example, MCS 7 gives 22, which is
     * ATH_RATE_MCS7.
     */
    private enum WLAN_AT_RATE_VALUE {
        ATH_RATE_1M(1), ATH_RATE_2M(2), ATH_RATE_5_5M(3),
        ATH_RATE_6M(4), ATH_RATE_9M(5), ATH_RATE_11M(6),
        ATH_RATE_12M(7), ATH_RATE_18M(8), ATH_RATE_24M(10),
        ATH_RATE_36M(12), ATH_RATE_48M(13), ATH_RATE_54M(14),

        ATH_RATE_MCS0(15), ATH_RATE_MCS1(16), ATH_RATE_MCS2(17),
        ATH_RATE_MCS3(18), ATH_RATE_MCS4(19), ATH_RATE_MCS5(20),
        ATH_RATE_MCS6(21), ATH_RATE_MCS7(22), ATH_RATE_MCS8(23),

        ATH_RATE_MCS9(24), ATH_RATE_MCS10(25), ATH_RATE_MCS11(26),
        ATH_RATE_MCS12(27), ATH_RATE_MCS13(28), ATH_RATE_MCS14(29),
        ATH_RATE_MCS15(30),
        ;

        private int index;

        WLAN_AT_RATE_VALUE(int idx) {
            this.index = idx;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * FIRMWARE_PATH_BRCM is written as the driver's firmware path by BrcmTestSuit. onCreate probes
     * the five module paths that follow in declaration order and keeps the first one that exists.
     */
    private final String FIRMWARE_PATH_BRCM = "/etc/firmware/fw_bcmdhd_mfg.bin";
    private final String FIRMWARE_PATH_QCOM1 = "/system/lib/modules/wlan.ko";
    private final String FIRMWARE_PATH_QCOM2 = "/vendor/lib/modules/wlan.ko";
    private final String FIRMWARE_PATH_QCOM3 = "/system/lib/modules/qca_cld3_wlan.ko";
    private final String FIRMWARE_PATH_QCOM4 = "/vendor/lib/modules/qca_cld3_wlan.ko";
    private final String FIRMWARE_PATH_QCOM5 = "/vendor/lib/modules/qca_cld3/qca_cld3_wlan.ko";

    /**
     * Test operations that each chip family implements as an ordered list of root commands. Tx
     * starts pair with RunTxStop, RunTxStStart pairs with RunTxStStop, and the Rx starts pair with
     * RunRxStop. The String results are shown in the panel's count field, where null or empty is
     * shown as an error string.
     */
    public interface VendorTestSuit {
        void RunTxBGStart(String channel, String datarate, String power) throws IOException, InterruptedException;

        void RunTxNStart(String channel, String bandwidth, String mcs, String power, boolean is11Ac) throws IOException, InterruptedException;

        void RunTxAxStart(String channel, String bandwidth, String mcs, String power, String gi) throws IOException, InterruptedException;

        void RunTxStop(String channel) throws IOException, InterruptedException;

        void RunTxStStart(String channel, String bandwidth) throws IOException, InterruptedException;

        void RunTxStStop(String channel) throws IOException, InterruptedException;

        void RunRxApJoinHoc(String ssid, String inputIp) throws IOException, InterruptedException;

        String RunRxBgStart(String channel, String datarate) throws IOException, InterruptedException;

        String RunRxNStart(String channel, String bandwidth, String mcs, boolean is11Ac) throws IOException, InterruptedException;

        String RunRxAxStart(String channel, String bandwidth, String mcs) throws IOException, InterruptedException;

        String RunRxStop(String channel) throws IOException, InterruptedException;
    }

    /**
     * Test commands for the first vendor branch in onCreate. Each start takes wlan0 down, writes
     * FIRMWARE_PATH_BRCM into the module's firmware_path parameter and brings the interface back
     * up before issuing wl commands. The stop paths write the default image path back and leave
     * wlan0 down.
     */
    public class BrcmTestSuit implements VendorTestSuit {
        /**
         * Channels above 14 count as 5 GHz: channel 36 gives "a" and channel 6 gives "b".
         * Non-numeric channel text makes parseInt throw NumberFormatException.
         */
        private String getBand(String channel) {
            if (Integer.parseInt(channel) > 14) {
                return "a";
            } else {
                return "b";
            }
        }

        private String getRateCmd(String channel) {
            if (Integer.parseInt(channel) > 14) {
                return "5g_rate";
            } else {
                return "2g_rate";
            }
        }

        /**
         * With is11Ac the 5 GHz VHT form is used whatever the channel. Otherwise the band follows
         * the channel; for example, channel 6 without is11Ac gives "2g_rate -h".
         */
        private String getRateCmd(String channel, boolean is11Ac) {
            if (is11Ac) {
                return "5g_rate -v";
            } else if (Integer.parseInt(channel) > 14) {
                return "5g_rate -h";
            } else {
                return "2g_rate -h";
            }
        }

        /**
         * Stream option derived from mChainId: "3" (both chains) gives "-s 2", while "1" or "2"
         * gives "-s 1".
         */
        private String getStreamCmd(String chainId) {
            if (Integer.parseInt(chainId) > 2) {
                return "-s 2";
            } else {
                return "-s 1";
            }
        }

        private boolean isNHt40(String bandwidth, boolean is11Ac) {
            return Integer.parseInt(bandwidth) == 40 && !is11Ac;
        }

        @Override
        public void RunTxBGStart(String channel, String datarate, String power) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"" + FIRMWARE_PATH_BRCM + "\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
                    {"ifconfig", "wlan0", "up"},
                    {"wl", "mpc", "0"},
                    {"wl", "phy_watchdog", "0"},
                    {"wl", "up"},
                    {"wl", "country", "ALL"},
                    {"wl", "band", getBand(channel)},
                    {"wl", getRateCmd(channel), "-r", shellQuote(datarate), "-b 20"},
                    {"wl", "channel", channel},
                    {"wl", "phy_forcecal", "1"},
                    {"wl", "scansuppress", "1"},
                    {"wl", "phy_txpwrctrl", "1"},
                    {"wl", "txpwr1", "-o -d", shellQuote(power)},
                    {"wl", "pkteng_stop", "tx"},
                    {"wl", "txchain", mChainId},
                    {"wl", "pkteng_start", "00:11:22:33:44:55", "tx", "100", "1024", "0"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxNStart(String channel, String bandwidth, String mcs, String power, boolean is11Ac) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"" + FIRMWARE_PATH_BRCM + "\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
                    {"ifconfig", "wlan0", "up"},
                    {"wl", "down"},
                    {"wl", "mpc", "0"},
                    {"wl", "phy_watchdog", "0"},
                    {"wl", "bw_cap 2g", "3"},
                    {"wl", "up"},
                    {"wl", "country", "ALL"},
                    {"wl", "band", getBand(channel)},
                    {"wl", getRateCmd(channel, is11Ac), shellQuote(mcs), "-b", shellQuote(bandwidth), is11Ac ? getStreamCmd(mChainId) : ""},
                    {"wl", "chanspec", shellQuote(channel + "/" + bandwidth)},
                    {"wl", "chanspec", "-s 0 -c", channel, "-w", shellQuote(bandwidth), "-b", getBand(channel).equals("b") ? "2" : "5"},
                    {"wl", "phy_forcecal", "1"},
                    {"wl", "scansuppress", "1"},
                    {"wl", "phy_txpwrctrl", "1"},
                    {"wl", "txpwr1", "-o -d", shellQuote(power)},
                    {"wl", "pkteng_stop", "tx"},
                    {"wl", "txchain", mChainId},
                    {"wl", "pkteng_start", "00:11:22:33:44:55", "tx", "100", "1024", "0"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxAxStart(String channel, String bandwidth, String mcs, String power, String gi) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"" + FIRMWARE_PATH_BRCM + "\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
                    {"ifconfig", "wlan0", "up"},
                    {"wl", "down"},
                    {"wl", "mpc", "0"},
                    {"wl", "phy_watchdog", "0"},
                    {"wl", "bw_cap 2g", "3"},
                    {"wl", "up"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"wl", "pkteng_stop", "tx"},
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"/etc/firmware/fw_bcmdhd.bin\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStStart(String channel, String bandwidth) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"" + FIRMWARE_PATH_BRCM + "\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
                    {"ifconfig", "wlan0", "up"},
                    {"wl", "band", getBand(channel)},
                    {"wl", "txchain", mChainId},
                    {"wl", "out"},
                    {"wl", "fqacurcy", channel},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"wl", "fqacurcy", "0"},
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"/etc/firmware/fw_bcmdhd.bin\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunRxApJoinHoc(String ssid, String inputIp) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"" + FIRMWARE_PATH_BRCM + "\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
                    {"ifconfig", "wlan0", shellQuote(inputIp), "up"},
                    {"wl", "join", shellQuote(ssid), "imode", "bss"},
                    {"wl", "mpc", "0"},
                    {"wl", "PM", "0"},
                    {"wl", "scansuppress", "1"},
                    {"wl", "frameburst", "1"},
                    {"wl", "roam_off", "1"}
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public String RunRxBgStart(String channel, String datarate) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"" + FIRMWARE_PATH_BRCM + "\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
                    {"ifconfig", "wlan0", "up"},
                    {"wl", "mpc", "0"},
                    {"wl", "phy_watchdog", "0"},
                    {"wl", "up"},
                    {"wl", "country", "ALL"},
                    {"wl", "band", getBand(channel)},
                    {"wl", "channel", channel},
                    {"wl", "phy_forcecal", "1"},
                    {"wl", "scansuppress", "1"},
                    {"wl", "rxchain", mChainId},
                    {"wl", "pkteng_start", "00:11:22:33:44:55", "rx"},
                    {"wl", "counters", " | busybox grep pktengrxdmcast | busybox awk '{for(i = 1;i <= NF;i++) {if(\"pktengrxdmcast\" == $i) print $(i + 1)} }'"},
            };

            // count holds the 1-based position of the current command, so only the last command's
            // output is kept. With these 14 commands, count reaches 14 on the counters step. The
            // null return after the loop can only be reached with an empty array.
            int count = 1;
            for (String[] cmd : cmds) {
                if (count == cmds.length) {
                    String ret = CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                    ret = ret.replace("\n", "");
                    return ret.replace("pktengrxdmcast", "");
                } else {
                    CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                    count++;
                }
            }

            return null;
        }

        @Override
        public String RunRxNStart(String channel, String bandwidth, String mcs, boolean is11Ac) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"" + FIRMWARE_PATH_BRCM + "\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
                    {"ifconfig", "wlan0", "up"},
                    {"wl", "mpc", "0"},
                    {"wl", "phy_watchdog", "0"},
                    {"wl", "up"},
                    {"wl", "country", "ALL"},
                    {"wl", "band", getBand(channel)},
                    {"wl", "chanspec", shellQuote(channel + "/" + bandwidth)},
                    {"wl", "phy_forcecal", "1"},
                    {"wl", "scansuppress", "1"},
                    {"wl", "rxchain", mChainId},
                    {"wl", "pkteng_start", "00:11:22:33:44:55", "rx"},
                    {"wl", "counters", " | busybox grep pktengrxdmcast | busybox awk '{for(i = 1;i <= NF;i++) {if(\"pktengrxdmcast\" == $i) print $(i + 1)} }'"},
            };

            int count = 1;
            for (String[] cmd : cmds) {
                if (count == cmds.length) {
                    String ret = CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                    ret = ret.replace("\n", "");
                    return ret.replace("pktengrxdmcast", "");
                } else {
                    CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                    count++;
                }
            }
            return null;

        }

        @Override
        public String RunRxAxStart(String channel, String bandwidth, String mcs) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"" + FIRMWARE_PATH_BRCM + "\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
                    {"ifconfig", "wlan0", "up"},
                    {"wl", "down"},
                    {"wl", "mpc", "0"},
                    {"wl", "phy_watchdog", "0"},
                    {"wl", "up"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
            return " ";
        }

        @Override
        public String RunRxStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"wl", "counters", " | busybox grep pktengrxdmcast | busybox awk '{for(i = 1;i <= NF;i++) {if(\"pktengrxdmcast\" == $i) print $(i + 1)} }'"},
            };

            int count = 1;
            for (String[] cmd : cmds) {
                if (count == cmds.length) {
                    String ret = CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                    ret = ret.replace("\n", "");
                    RunStopDriver();
                    return ret.replace("pktengrxdmcast", "");
                } else {
                    CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                    count++;
                }
            }

            RunStopDriver();

            return null;
        }

        /**
         * Takes wlan0 down and writes the default image path into firmware_path. Both stop methods
         * of this suit end here.
         */
        private void RunStopDriver() throws IOException, InterruptedException {
            String[][] cmds = {
                    {"ifconfig", "wlan0", "down"},
                    {"echo", "-n", "\"/etc/firmware/fw_bcmdhd.bin\"", ">", "/sys/module/bcmdhd/parameters/firmware_path"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }
    }

    /**
     * Every start first runs the same myftm step as the matching stop method (-t for tx, -x for
     * rx). It then unloads wlan.ko, inserts mFwPath, waits one second, brings wlan0 up and writes
     * 5 to the con_mode module parameter before the test command.
     */
    public class Wcn39xxTestSuit implements VendorTestSuit {
        @Override
        public void RunTxBGStart(String channel, String datarate, String power) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "--dpdflag -a", mChainId, "-r", getBgRateIndex(datarate), "-f", channelToFreq(channel), "-p", shellQuote(power), "-t 3"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxNStart(String channel, String bandwidth, String mcs, String power, boolean is11Ac) throws IOException, InterruptedException {
            int mcs_value = Integer.parseInt(mcs) + WLAN_AT_RATE_VALUE.ATH_RATE_MCS0.getIndex();

            String[][] cmds = {
                    {"myftm", "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "--dpdflag -a", mChainId, "-M", bandwidthIndex(bandwidth, is11Ac), "-r", String.valueOf(mcs_value), "-f", channelToFreq(channel), "-p", shellQuote(power), "-t 3"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxAxStart(String channel, String bandwidth, String mcs, String power, String gi) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStStart(String channel, String bandwidth) throws IOException, InterruptedException {
            if (channel.length() == 0) {
            }

            String[][] cmds = {
                    {"myftm", "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "-a", mChainId, "-f", channelToFreq(channel), "-t 1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStStop(String channel) throws IOException, InterruptedException {
            this.RunTxStop(channel);
        }

        @Override
        public void RunRxApJoinHoc(String ssid, String inputIp) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-x 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"iwlist", "wlan0", "scan"},
                    {"iwconfig", "wlan0", "essid", shellQuote(ssid)},
                    {"ifconfig", "wlan0", shellQuote(inputIp), "up"},
                    {"ping", "-c", "4", "192.168.1.1"}
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public String RunRxBgStart(String channel, String datarate) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-x 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "-a", mChainId, "-f", channelToFreq(channel), "-r", getBgRateIndex(datarate), "-M", getAbgProtocalIndex(datarate), "-x 1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }

            return " ";
        }

        @Override
        public String RunRxNStart(String channel, String bandwidth, String mcs, boolean is11Ac) throws IOException, InterruptedException {
            int mcs_value = Integer.parseInt(mcs) + WLAN_AT_RATE_VALUE.ATH_RATE_MCS0.getIndex();
            String[][] cmds = {
                    {"myftm", "-x 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "-a", mChainId, "-f", channelToFreq(channel), "-M", bandwidthIndex(bandwidth, is11Ac), "-r", String.valueOf(mcs_value), "-x 1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }

            return " ";
        }

        @Override
        public String RunRxAxStart(String channel, String bandwidth, String mcs) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-x 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
            return " ";
        }

        @Override
        public String RunRxStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-x 0"},
                    {"rmmod", "wlan.ko"},
            };

            // The packet count comes from the output of the first command
            String ret = "";
            int count = 1;
            for (String[] cmd : cmds) {
                if (count != cmds.length) {
                    ret = CitUtils.rootExecProgramWithReturn(TAG, cmd, true).replace("\n", " ");
                    ret = "Rx: " + ParseReceivedPacketNum(ret);
                    count++;
                } else {
                    CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                }
            }
            return ret;
        }
    }

    /**
     * Unlike Wcn39xxTestSuit, starts do not run a myftm stop step first. Each reload is followed
     * by "myftm -J -B dbs" before the test command. Every test command passes -I as "0" for
     * channels above 14 and "1" otherwise.
     */
    public class Qca639xTestSuit implements VendorTestSuit {
        /**
         * Example: channel 149 returns true and channel 11 returns false. Non-numeric text throws
         * NumberFormatException.
         */
        private boolean Is5GBand(String channel) {
            return Integer.parseInt(channel) > 14;
        }

        @Override
        public void RunTxBGStart(String channel, String datarate, String power) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "-J", "-B dbs"},
                    {"myftm", "-J", "-I", (Is5GBand(channel) ? "0" : "1"), "-a", mChainId, "-r", getBgRateIndex(datarate), "-X 00:03:7F:44:55:11", "-Y 00:03:7F:44:55:22", "-N 00:03:7F:44:55:33", "-M", getAbgProtocalIndex(datarate), "-f", channelToFreq(channel), "-p", shellQuote(power), "-t 3"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxNStart(String channel, String bandwidth, String mcs, String power, boolean is11Ac) throws IOException, InterruptedException {
            int mcs_value = Integer.parseInt(mcs) + WLAN_AT_RATE_VALUE.ATH_RATE_MCS0.getIndex();

            String[][] cmds = {
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "-J", "-B dbs"},
                    {"myftm", "-J", "-I", (Is5GBand(channel) ? "0" : "1"), "-a", mChainId, "-k 1", "-M", bandwidthIndex(bandwidth, is11Ac), "-X 00:03:7F:44:55:11", "-Y 00:03:7F:44:55:22", "-N 00:03:7F:44:55:33", "-r", String.valueOf(mcs_value), "-f", channelToFreq(channel), "-p", shellQuote(power), "-t 3"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxAxStart(String channel, String bandwidth, String mcs, String power, String gI) throws IOException, InterruptedException {

            int mcs_value = Integer.parseInt(mcs) + WLAN_AT_RATE_VALUE.ATH_RATE_MCS0.getIndex();

            String[][] cmds = {
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "-J", "-B dbs"},
                    {"myftm", "-J", "-I", (Is5GBand(channel) ? "0" : "1"), "--gI", shellQuote(gI), getAxbandwidthPara(bandwidth), "-a", mChainId, "-k 1", "--nss", (Integer.parseInt(mChainId) >= 3 ? "2" : "1"), "-X 00:03:7F:44:55:11", "-Y 00:03:7F:44:55:22", "-N 00:03:7F:44:55:33", "-r", String.valueOf(mcs_value), "-f", channelToFreq(channel), "-p", shellQuote(power), "-t 3"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-J", "-I", (Is5GBand(channel) ? "0" : "1"), "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStStart(String channel, String bandwidth) throws IOException, InterruptedException {
            if (channel.length() == 0) {
            }

            String[][] cmds = {
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "-J", "-B dbs"},
                    {"myftm", "-J", "-I", (Is5GBand(channel) ? "0" : "1"), "-X 00:03:7F:44:55:11", "-Y 00:03:7F:44:55:22", "-N 00:03:7F:44:55:33", "-a", mChainId, "-k 1", "-f", channelToFreq(channel), "-t 1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStStop(String channel) throws IOException, InterruptedException {
            this.RunTxStop(channel);
        }

        @Override
        public void RunRxApJoinHoc(String ssid, String inputIp) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"iwlist", "wlan0", "scan"},
                    {"iwconfig", "wlan0", "essid", shellQuote(ssid)},
                    {"ifconfig", "wlan0", shellQuote(inputIp), "up"},
                    {"ping", "-c", "4", "192.168.1.1"}
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public String RunRxBgStart(String channel, String datarate) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "-J", "-B dbs"},
                    {"myftm", "-J", "-I", (Is5GBand(channel) ? "0" : "1"), "-X 00:03:7F:44:55:11", "-Y 00:03:7F:44:55:22", "-N 00:03:7F:44:55:44", "-a", mChainId, "-f", channelToFreq(channel), "-r", getBgRateIndex(datarate), "-M", getAbgProtocalIndex(datarate), "-x 1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }

            return " ";
        }

        @Override
        public String RunRxNStart(String channel, String bandwidth, String mcs, boolean is11Ac) throws IOException, InterruptedException {
            int mcs_value = Integer.parseInt(mcs) + WLAN_AT_RATE_VALUE.ATH_RATE_MCS0.getIndex();
            String[][] cmds = {
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "-J", "-B dbs"},
                    {"myftm", "-J", "-I", (Is5GBand(channel) ? "0" : "1"), "-X 00:03:7F:44:55:11", "-Y 00:03:7F:44:55:22", "-N 00:03:7F:44:55:44", "-a", mChainId, "-f", channelToFreq(channel), "-M", bandwidthIndex(bandwidth, is11Ac), "-r", String.valueOf(mcs_value), "-x 1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }

            return " ";
        }

        @Override
        public String RunRxAxStart(String channel, String bandwidth, String mcs) throws IOException, InterruptedException {

            int mcs_value = Integer.parseInt(mcs) + WLAN_AT_RATE_VALUE.ATH_RATE_MCS0.getIndex();

            String[][] cmds = {
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"sleep 1"},
                    {"ifconfig", "wlan0", "up"},
                    {"echo 5", ">", "/sys/module/wlan/parameters/con_mode"},
                    {"myftm", "-J", "-B dbs"},
                    {"myftm", "-J", "-I", (Is5GBand(channel) ? "0" : "1"), getAxbandwidthPara(bandwidth), "-X 00:03:7F:44:55:11", "-Y 00:03:7F:44:55:22", "-N 00:03:7F:44:55:44", "--nss", (Integer.parseInt(mChainId) >= 3 ? "2" : "1"), "-a", mChainId, "-f", channelToFreq(channel), "-r", String.valueOf(mcs_value), "-x 1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }

            return " ";
        }

        @Override
        public String RunRxStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-J", "-I", (Is5GBand(channel) ? "0" : "1"), "-x 0"},
                    {"rmmod", "wlan.ko"},
            };

            // The packet count comes from the output of the first command
            String ret = "";
            int count = 1;
            for (String[] cmd : cmds) {
                if (count != cmds.length) {
                    ret = CitUtils.rootExecProgramWithReturn(TAG, cmd, true).replace("\n", " ");
                    ret = "Rx: " + Qca639xParseReceivedPacketNum(ret);
                    count++;
                } else {
                    CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                }
            }
            return ret;
        }
    }

    /**
     * Passes con_mode=5 as an insmod argument instead of writing the sysfs parameter, and has no
     * sleep or interface-up step. The stop paths reinsert the module without that argument.
     */
    public class QcaTestSuit implements VendorTestSuit {
        @Override
        public void RunTxBGStart(String channel, String datarate, String power) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath, "con_mode=5"},
                    {"/myftm", "-a", mChainId, "-r", getBgRateIndex(datarate), "-f", channelToFreq(channel), "-p", shellQuote(power), "-t 3"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxNStart(String channel, String bandwidth, String mcs, String power, boolean is11Ac) throws IOException, InterruptedException {
            int mcs_value = Integer.parseInt(mcs) + WLAN_AT_RATE_VALUE.ATH_RATE_MCS0.getIndex();

            String[][] cmds = {
                    {"myftm", "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath, "con_mode=5"},
                    {"myftm", "-a", mChainId, "-M", bandwidthIndex(bandwidth, is11Ac), "-r", String.valueOf(mcs_value), "-f", channelToFreq(channel), "-p", shellQuote(power), "-t 3"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxAxStart(String channel, String bandwidth, String mcs, String power, String gi) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStStart(String channel, String bandwidth) throws IOException, InterruptedException {
            if (channel.length() == 0) {
            }

            String[][] cmds = {
                    {"myftm", "-t 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath, "con_mode=5"},
                    {"myftm", "-a", mChainId, "-f", channelToFreq(channel), "-t 1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStStop(String channel) throws IOException, InterruptedException {
            this.RunTxStop(channel);
        }

        @Override
        public void RunRxApJoinHoc(String ssid, String inputIp) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-x 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"iwlist", "wlan0", "scan"},
                    {"iwconfig", "wlan0", "essid", shellQuote(ssid)},
                    {"ifconfig", "wlan0", shellQuote(inputIp), "up"},
                    {"ping", "-c", "4", "192.168.1.1"}
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public String RunRxBgStart(String channel, String datarate) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-x 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath, "con_mode=5"},
                    {"myftm", "-a", mChainId, "-f", channelToFreq(channel), "-r", getBgRateIndex(datarate), "-M", getAbgProtocalIndex(datarate), "-x 1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }

            return " ";
        }

        @Override
        public String RunRxNStart(String channel, String bandwidth, String mcs, boolean is11Ac) throws IOException, InterruptedException {
            int mcs_value = Integer.parseInt(mcs) + WLAN_AT_RATE_VALUE.ATH_RATE_MCS0.getIndex();
            String[][] cmds = {
                    {"myftm", "-x 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath, "con_mode=5"},
                    {"myftm", "-a", mChainId, "-f", channelToFreq(channel), "-M", bandwidthIndex(bandwidth, is11Ac), "-r", String.valueOf(mcs_value), "-x 1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }

            return " ";
        }

        @Override
        public String RunRxAxStart(String channel, String bandwidth, String mcs) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-x 0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }

            return " ";
        }

        @Override
        public String RunRxStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"myftm", "-x 0"},
                    {"rmmod", "wlan.ko"},
            };

            // The packet count comes from the output of the first command
            String ret = "";
            int count = 1;
            for (String[] cmd : cmds) {
                if (count != cmds.length) {
                    ret = CitUtils.rootExecProgramWithReturn(TAG, cmd, true).replace("\n", " ");
                    ret = "Rx: " + ParseReceivedPacketNum(ret);
                    count++;
                } else {
                    CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                }
            }
            return ret;
        }
    }

    /**
     * Drives the tests through iwpriv commands on wlan0: ftm 0, a reload with con_mode=5, ftm 1,
     * then chain, channel, power and rate settings before tx 1. Rates are sent as named strings
     * rather than numeric indices.
     */
    public class WcnTestSuit implements VendorTestSuit {
        @Override
        public void RunTxBGStart(String channel, String datarate, String power) throws IOException, InterruptedException {
            // A rate that matches no branch keeps the 1 Mbps default; for example, "7" sends
            // 11B_LONG_1_MBPS.
            String TxDataRate = "11B_LONG_1_MBPS";
            if (datarate.equals("1")) {
                TxDataRate = "11B_LONG_1_MBPS";
            } else if (datarate.equals("2")) {
                TxDataRate = "11B_LONG_2_MBPS";
            } else if (datarate.equals("5.5")) {
                TxDataRate = "11B_LONG_5_5_MBPS";
            } else if (datarate.equals("6")) {
                TxDataRate = "11A_6_MBPS";
            } else if (datarate.equals("9")) {
                TxDataRate = "11A_9_MBPS";
            } else if (datarate.equals("11")) {
                TxDataRate = "11B_LONG_11_MBPS";
            } else if (datarate.equals("12")) {
                TxDataRate = "11A_12_MBPS";
            } else if (datarate.equals("18")) {
                TxDataRate = "11A_18_MBPS";
            } else if (datarate.equals("24")) {
                TxDataRate = "11A_24_MBPS";
            } else if (datarate.equals("36")) {
                TxDataRate = "11A_36_MBPS";
            } else if (datarate.equals("48")) {
                TxDataRate = "11A_48_MBPS";
            } else if (datarate.equals("54")) {
                TxDataRate = "11A_54_MBPS";
            }

            String[][] cmds = {
                    {"iwpriv", "wlan0", "ftm", "0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath, "con_mode=5"},
                    {"iwpriv", "wlan0", "ftm", "1"},
                    {"iwpriv", "wlan0", "ena_chain", "2"},
                    {"iwpriv", "wlan0", "set_channel", shellQuote(channel)},
                    {"iwpriv", "wlan0", "pwr_cntl_mode", "2"},
                    {"iwpriv", "wlan0", "set_txpower", shellQuote(power)},
                    {"iwpriv", "wlan0", "set_txrate", TxDataRate},
                    {"iwpriv", "wlan0", "tx", "1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxNStart(String channel, String bandwidth, String mcs, String power, boolean is11Ac) throws IOException, InterruptedException {
            // Each table is indexed by MCS number. The lengths differ: N20 has 9 entries, N40 has
            // 8, AC20 has 9, and AC40 and AC80 have 10 each.
            final String[] TxRateN20 = new String[]{
                    "MCS_6_5_MBPS", "MCS_13_MBPS", "MCS_19_5_MBPS",
                    "MCS_26_MBPS", "MCS_39_MBPS", "MCS_52_MBPS",
                    "MCS_58_5_MBPS", "MCS_65_MBPS", "MCS_72_2_MBPS",
            };
            final String[] TxRateN40 = new String[]{
                    "MCS_CB_13_5_MBPS", "MCS_CB_27_MBPS", "MCS_CB_40_5_MBPS",
                    "MCS_CB_54_MBPS", "MCS_CB_81_MBPS", "MCS_CB_108_MBPS",
                    "MCS_CB_121_5_MBPS", "MCS_CB_135_MBPS",
            };
            final String[] TxRateAc20 = new String[]{
                    "MCS_VHT20_NGI_6_5_MBPS", "MCS_VHT20_NGI_13_MBPS", "MCS_VHT20_NGI_19_5_MBPS",
                    "MCS_VHT20_NGI_26_MBPS", "MCS_VHT20_NGI_39_MBPS", "MCS_VHT20_NGI_52_MBPS",
                    "MCS_VHT20_NGI_58_5_MBPS", "MCS_VHT20_NGI_65_MBPS", "MCS_VHT20_NGI_78_MBPS",
            };
            final String[] TxRateAc40 = new String[]{
                    "MCS_VHT40_NGI_CB_13_5_MBPS", "MCS_VHT40_NGI_CB_27_MBPS", "MCS_VHT40_NGI_CB_40_5_MBPS",
                    "MCS_VHT40_NGI_CB_54_MBPS", "MCS_VHT40_NGI_CB_81_MBPS", "MCS_VHT40_NGI_CB_108_MBPS",
                    "MCS_VHT40_NGI_CB_121_5_MBPS", "MCS_VHT40_NGI_CB_135_MBPS", "MCS_VHT40_NGI_CB_162_MBPS",
                    "MCS_VHT40_NGI_CB_180_MBPS",
            };
            final String[] TxRateAc80 = new String[]{
                    "MCS_VHT80_NGI_CB_29_3_MBPS", "MCS_VHT80_NGI_CB_58_5_MBPS",
                    "MCS_VHT80_NGI_CB_87_8_MBPS", "MCS_VHT80_NGI_CB_117_MBPS", "MCS_VHT80_NGI_CB_175_5_MBPS",
                    "MCS_VHT80_NGI_CB_234_MBPS", "MCS_VHT80_NGI_CB_263_3_MBPS",
                    "MCS_VHT80_NGI_CB_292_5_MBPS", "MCS_VHT80_NGI_CB_351_MBPS", "MCS_VHT80_NGI_CB_390_MBPS",
            };

            // These defaults remain when the bandwidth matches none of the checks. For example, 80
            // MHz without is11Ac uses the N20 table with cb "0".
            String[] TxRate = TxRateN20;
            String cb = "0";

            int mcs_value = Integer.parseInt(mcs);
            int bd_value = Integer.parseInt(bandwidth);
            // 11ac at 40 MHz sets cb "1", while 11n at 40 MHz sets cb "2". Example: is11Ac with
            // bandwidth 80 and MCS 9 picks TxRateAc80[9] with cb "4".
            if (is11Ac) {
                if (bd_value == 20) {
                    TxRate = TxRateAc20;
                    cb = "0";
                }
                if (bd_value == 40) {
                    TxRate = TxRateAc40;
                    cb = "1";
                }
                if (bd_value == 80) {
                    TxRate = TxRateAc80;
                    cb = "4";
                }
            } else {
                if (bd_value == 20) {
                    TxRate = TxRateN20;
                    cb = "0";
                } else if (bd_value == 40) {
                    TxRate = TxRateN40;
                    cb = "2";
                }
            }

            // An MCS past the end of the chosen table runs no commands and raises no error. For
            // example, MCS 8 at 11n 40 MHz (table length 8) is skipped, but the button label still
            // flips.
            if (mcs_value < TxRate.length) {
                String[][] cmds = {
                        {"iwpriv", "wlan0", "ftm", "0"},
                        {"rmmod", "wlan.ko"},
                        {"insmod", mFwPath, "con_mode=5"},
                        {"iwpriv", "wlan0", "ftm", "1"},
                        {"iwpriv", "wlan0", "ena_chain", "2"},
                        {"iwpriv", "wlan0", "set_cb", cb},
                        {"iwpriv", "wlan0", "set_channel", shellQuote(channel)},
                        {"iwpriv", "wlan0", "pwr_cntl_mode", "2"},
                        {"iwpriv", "wlan0", "set_txpower", shellQuote(power)},
                        {"iwpriv", "wlan0", "set_txrate", TxRate[mcs_value]},
                        {"iwpriv", "wlan0", "tx", "1"},
                };

                for (String[] cmd : cmds) {
                    CitUtils.rootExecProgram(TAG, cmd, true);
                }
            }
        }

        @Override
        public void RunTxAxStart(String channel, String bandwidth, String mcs, String power, String gi) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"iwpriv", "wlan0", "ftm", "0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath, "con_mode=5"},
                    {"iwpriv", "wlan0", "ftm", "1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }

            return;
        }

        @Override
        public void RunTxStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"iwpriv", "wlan0", "tx", "0"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStStart(String channel, String bandwidth) throws IOException, InterruptedException {
            String stChan = channel;
            if (stChan.length() == 0) {
                stChan = "1";
            }

            int bd_value = Integer.parseInt(bandwidth);
            String cb = "0";
            if (bd_value == 40) {
                cb = "1";
            } else if (bd_value == 80) {
                cb = "4";
            }

            String[][] cmds = {
                    {"rmmod", "wlan"},
                    {"insmod", mFwPath, "con_mode=5"},
                    {"iwpriv", "wlan0", "ftm", "1"},
                    {"iwpriv", "wlan0", "set_cb", cb},
                    {"iwpriv", "wlan0", "set_channel", shellQuote(stChan)},
                    {"iwpriv", "wlan0", "ena_chain", "2"},
                    {"iwpriv", "wlan0", "set_tx_wf_gain", "0", "1"},
                    {"iwpriv", "wlan0", "tx_cw_rf_gen", "1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunTxStStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"iwpriv", "wlan0", "tx_cw_rf_gen", "0"},
                    {"iwpriv", "wlan0", "ftm", "0"},
                    {"rmmod", "wlan"},
                    {"insmod", mFwPath},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public void RunRxApJoinHoc(String ssid, String inputIp) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"iwpriv", "wlan0", "ftm", "0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
                    {"iwlist", "wlan0", "scan"},
                    {"iwconfig", "wlan0", "essid", shellQuote(ssid)},
                    {"iwpriv", "wlan0", "setPower", "2"},
                    {"iwpriv", "wlan0", "setPower", "10"},
                    {"iwpriv", "wlan0", "setPower", "0"},
                    {"ifconfig", "wlan0", shellQuote(inputIp), "up"},
                    {"ping", "-c", "4", "192.168.1.1"}
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }

        @Override
        public String RunRxBgStart(String channel, String datarate) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"iwpriv", "wlan0", "ftm", "0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath, "con_mode=5"},
                    {"iwpriv", "wlan0", "ftm", "1"},
                    {"iwpriv", "wlan0", "ena_chain", "1"},
                    {"iwpriv", "wlan0", "set_channel", shellQuote(String.valueOf(channel))},
                    {"iwpriv", "wlan0", "rx", "0"},
                    {"iwpriv", "wlan0", "clr_rxpktcnt", "1"},
                    {"iwpriv", "wlan0", "rx", "1"},
                    {"iwpriv", "wlan0", "get_rxpktcnt"},
            };

            // Same 1-based position check as the other suits: only the final get_rxpktcnt output
            // is returned.
            int count = 1;
            for (String[] cmd : cmds) {
                if (count == cmds.length) {
                    String ret = CitUtils.rootExecProgramWithReturn(TAG, cmd, true).replace("\n", "");
                    ret = ret.replace("wlan0     get_rxpktcnt:", "");
                    return ret;
                } else {
                    CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                    count++;
                }
            }

            return null;
        }

        @Override
        public String RunRxNStart(String channel, String bandwidth, String mcs, boolean is11Ac) throws IOException, InterruptedException {
            // Delegates to RunRxBgStart with mcs in the datarate position, so the counting
            // sequence is identical to the b/g test.
            return this.RunRxBgStart(channel, mcs);
        }

        @Override
        public String RunRxAxStart(String channel, String bandwidth, String mcs) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"iwpriv", "wlan0", "ftm", "0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath, "con_mode=5"},
                    {"iwpriv", "wlan0", "ftm", "1"},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
            return " ";
        }

        @Override
        public String RunRxStop(String channel) throws IOException, InterruptedException {
            String[][] cmds = {
                    {"iwpriv", "wlan0", "get_rxpktcnt"},
            };

            int count = 1;
            for (String[] cmd : cmds) {
                if (count == cmds.length) {
                    String ret = CitUtils.rootExecProgramWithReturn(TAG, cmd, true).replace("\n", "");
                    ret = ret.replace("wlan0     get_rxpktcnt:", "");
                    RunRxExit();
                    return ret;
                } else {
                    CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                    count++;
                }
            }

            RunRxExit();
            return null;
        }

        /**
         * Leaves ftm and reinserts mFwPath without con_mode=5.
         */
        private void RunRxExit() throws IOException, InterruptedException {
            String[][] cmds = {
                    {"iwpriv", "wlan0", "ftm", "0"},
                    {"rmmod", "wlan.ko"},
                    {"insmod", mFwPath},
            };

            for (String[] cmd : cmds) {
                CitUtils.rootExecProgram(TAG, cmd, true);
            }
        }
    }

    /**
     * Calls CloseTestEnv after super.onDestroy. This also runs when onCreate returned early,
     * because mWifiManager is assigned before the vendor check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CloseTestEnv();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns "" when the property is missing. An empty vendor matches no branch in onCreate, so
     * no suit is chosen.
     */
    private String getWifiVendor() {
        if (mFirstSDKLevel < 29) {
            return SystemProperties.get("ro.wlan.vendor", "");
        } else {
            return SystemProperties.get("ro.hardware.wlan.vendor", "");
        }
    }

    /**
     * Also called from getAbgProtocalIndex every time an rx or tx b/g test starts, so the property
     * is read again each time.
     */
    private String getWifiChip() {
        if (mFirstSDKLevel < 29) {
            return SystemProperties.get("ro.wlan.chip", "");
        } else {
            return SystemProperties.get("ro.hardware.wlan.chip", "");
        }
    }

    /**
     * Returns the raw property text; onCreate treats only exactly "1" as support.
     */
    private String isMimoSupport() {
        if (mFirstSDKLevel < 29) {
            return SystemProperties.get("ro.wlan.mimo", "");
        } else {
            return SystemProperties.get("ro.hardware.wlan.mimo", "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_wifi_tool_activity);
        mCommBar = (CommonToolbar) findViewById(R.id.comm_bar);
        mCommBar.setLeftText(description());
        mCommBar.setNavigationViewClickable(false);
        mCommBar.setOptionMenuVisible(false);
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // An absent property gives "0". Non-numeric text makes parseInt throw
        // NumberFormatException, which is not caught here.
        String firstSDKLevel = SystemProperties.get("ro.product.first_api_level", "0");
        mFirstSDKLevel = Integer.parseInt(firstSDKLevel);
        Log.d(TAG, "sdk version: " + mFirstSDKLevel);

        String vendor = getWifiVendor();
        Log.d(TAG, "vendor: " + vendor);

        if (vendor.equals("broadcom")) {
            mVendorTestSuit = new BrcmTestSuit();
            mFwPath = FIRMWARE_PATH_BRCM;
        } else if (vendor.equals("qcom")) {
            String chip = getWifiChip();
            Log.d(TAG, "chip type: " + chip);
            // The checks run in order, so a chip string containing several markers takes the first
            // match; for example, "QCA639x" gets QcaTestSuit, not Qca639xTestSuit. Any other text,
            // including an empty string, gets Wcn39xxTestSuit.
            if (chip.contains("WCN")) {
                mVendorTestSuit = new WcnTestSuit();
            } else if (chip.contains("QCA")) {
                mVendorTestSuit = new QcaTestSuit();
            } else if (chip.contains("639x")) {
                mVendorTestSuit = new Qca639xTestSuit();
            } else {
                mVendorTestSuit = new Wcn39xxTestSuit();
            }

            // Probes the five candidate module paths in declaration order and keeps the first that
            // exists. If none exists, mFwPath stays null and is later passed to insmod as it is.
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
                        } else {
                            fw = new File(FIRMWARE_PATH_QCOM5);
                            if (fw.exists()) {
                                mFwPath = FIRMWARE_PATH_QCOM5;
                            }
                        }
                    }
                }
            }
        }

        // With no suit chosen, the layout is still shown, but the map is not created and none of
        // the buttons get listeners.
        if (mVendorTestSuit == null) {
            return;
        }

        mRxInitPackageCountMap = new HashMap<>();

        LayoutInflater inflater = LayoutInflater.from(this);

        String mimoSupport = isMimoSupport();
        Log.d(TAG, "mimoSupport = " + mimoSupport);
        // mWifiRxTxChainView is looked up in the activity's own layout, and only when the mimo
        // property is exactly "1".
        if (mimoSupport.equals("1")) {
            inflater.inflate(R.layout.cit_wifi_tool_rx_tx_chain_item, null);
            mWifiRxTxChainView = findViewById(R.id.wifi_chain_in);
        }

        // Each panel follows the same pattern: find the included layout, then attach a listener
        // that passes the panel and its button id to toggleActionButton. The layout must contain
        // every one of these ids, or findViewById returns null and the next call throws.
        mWifiTxBgView = findViewById(R.id.wifi_tx_bg_in);
        mWifiTxBgView.findViewById(R.id.tx_bg_run_stop)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleActionButton(mWifiTxBgView, R.id.tx_bg_run_stop);
                    }
                });

        mWifiTxNView = findViewById(R.id.wifi_tx_n_in);
        mWifiTxNView.findViewById(R.id.tx_n_run_stop)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleActionButton(mWifiTxNView, R.id.tx_n_run_stop);
                    }
                });

        mWifiTxAcView = findViewById(R.id.wifi_tx_ac_in);
        mWifiTxAcView.findViewById(R.id.tx_ac_run_stop)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleActionButton(mWifiTxAcView, R.id.tx_ac_run_stop);
                    }
                });

        mWifiTxStView = findViewById(R.id.wifi_tx_st_in);
        mWifiTxStView.findViewById(R.id.tx_st_run_stop)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleActionButton(mWifiTxStView, R.id.tx_st_run_stop);
                    }
                });

        mWifiRxCntRxbgView = findViewById(R.id.wifi_rx_cnt_rxbg_in);
        mWifiRxCntRxbgView.findViewById(R.id.rxbg_cnt_run_stop)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleActionButton(mWifiRxCntRxbgView, R.id.rxbg_cnt_run_stop);
                    }
                });

        mWifiRxCntRxnView = findViewById(R.id.wifi_rx_cnt_rxn_in);
        mWifiRxCntRxnView.findViewById(R.id.rxn_cnt_run_stop)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleActionButton(mWifiRxCntRxnView, R.id.rxn_cnt_run_stop);
                    }
                });

        mWifiRxCntRxacView = findViewById(R.id.wifi_rx_cnt_rxac_in);
        mWifiRxCntRxacView.findViewById(R.id.rxac_cnt_run_stop)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleActionButton(mWifiRxCntRxacView, R.id.rxac_cnt_run_stop);
                    }
                });

        mWifiTxAxView = findViewById(R.id.wifi_tx_ax_in);
        mWifiTxAxView.findViewById(R.id.tx_ax_run_stop)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleActionButton(mWifiTxAxView, R.id.tx_ax_run_stop);
                    }
                });

        mWifiRxCntRxaxView = findViewById(R.id.wifi_rx_cnt_rxax_in);
        mWifiRxCntRxaxView.findViewById(R.id.rxax_cnt_run_stop)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleActionButton(mWifiRxCntRxaxView, R.id.rxax_cnt_run_stop);
                    }
                });

        // The join panel uses its own AsyncTask instead of toggleActionButton. It has a single
        // action, not a run/stop pair.
        mWifiRxApView = findViewById(R.id.wifi_rx_ap_in);
        Button rxApButton = mWifiRxApView.findViewById(R.id.cit_run);
        rxApButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        // Disables the button for the duration of the commands, so a second press
                        // cannot start an overlapping join.
                        mWifiRxApView.findViewById(R.id.cit_run).setEnabled(false);
                    }

                    @Override
                    protected String doInBackground(Void... voids) {
                        try {
                            String ssid = ((EditText) mWifiRxApView.findViewById(R.id.ap_name)).getText().toString();
                            String inputIp = ((EditText) mWifiRxApView.findViewById(R.id.dut_ip)).getText().toString();

                            // Empty fields fall back to a fixed SSID and a fixed address.
                            if (ssid.length() == 0) {
                                ssid = "MT";
                            }

                            if (inputIp.length() == 0) {
                                inputIp = "192.168.1.12";
                            }

                            // Exceptions are printed and swallowed, and onPostExecute re-enables
                            // the button either way.
                            mVendorTestSuit.RunRxApJoinHoc(ssid, inputIp);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String ret) {
                        mWifiRxApView.findViewById(R.id.cit_run).setEnabled(true);
                    }
                }.execute();
            }
        });
    }

    /**
     * Each press creates a new AsyncTask. onPreExecute captures the panel, the button and the
     * run/stop state on the UI thread, and the button stays disabled until onPostExecute. Tasks
     * started with execute() run one after another on AsyncTask's serial executor, so presses on
     * different panels are queued rather than run in parallel.
     */
    private void toggleActionButton(View v, final int id) {
        new AsyncTask<Void, Void, String>() {

            private int buttonId;
            private String buttonText;
            private boolean runState;
            private Button action;
            private TextView rxCntMessage;
            private int initCount;
            private View parentView;

            // An empty field falls back to its hint text, so the hint acts as the default value;
            // for example, an empty channel field with hint "6" sends "6".
            private String getText(int inputId) {
                Editable input = ((EditText) parentView.findViewById(inputId)).getText();
                if (input.length() == 0) {
                    return ((EditText) parentView.findViewById(inputId))
                            .getHint().toString();
                } else {
                    return input.toString();
                }
            }

            @Override
            protected void onPreExecute() {
                parentView = v;
                buttonId = id;
                action = parentView.findViewById(buttonId);
                buttonText = ((Button) parentView.findViewById(buttonId)).getText().toString();
                // The button's current label is the only record of state: the run label means this
                // press starts a test, and any other label means it stops one.
                if (TextUtils.equals(buttonText, getString(R.string.cit_tool_wifi_rx_run))) {
                    runState = true;
                } else {
                    runState = false;
                }

                // The stop label appears only after a run press has stored an entry for the
                // button, so get() in the stop branch finds a value to unbox.
                switch (buttonId) {
                    case R.id.rxbg_cnt_run_stop:
                        rxCntMessage = parentView.findViewById(R.id.rxbg_cnt_packet);
                        if (TextUtils.equals(buttonText, getString(R.string.cit_tool_wifi_rx_run))) {
                            initCount = 0;
                            mRxInitPackageCountMap.put(buttonId, 0);
                        } else {
                            initCount = mRxInitPackageCountMap.get(buttonId);
                        }
                        break;

                    case R.id.rxn_cnt_run_stop:
                        rxCntMessage = parentView.findViewById(R.id.rxn_cnt_packet);
                        if (TextUtils.equals(buttonText, getString(R.string.cit_tool_wifi_rx_run))) {
                            initCount = 0;
                            mRxInitPackageCountMap.put(buttonId, 0);
                        } else {
                            initCount = mRxInitPackageCountMap.get(buttonId);
                        }
                        break;

                    case R.id.rxac_cnt_run_stop:
                        rxCntMessage = parentView.findViewById(R.id.rxac_cnt_packet);
                        if (TextUtils.equals(buttonText, getString(R.string.cit_tool_wifi_rx_run))) {
                            initCount = 0;
                            mRxInitPackageCountMap.put(buttonId, 0);
                        } else {
                            initCount = mRxInitPackageCountMap.get(buttonId);
                        }
                        break;

                    case R.id.rxax_cnt_run_stop:
                        rxCntMessage = parentView.findViewById(R.id.rxax_cnt_packet);
                        if (TextUtils.equals(buttonText, getString(R.string.cit_tool_wifi_rx_run))) {
                            initCount = 0;
                            mRxInitPackageCountMap.put(buttonId, 0);
                        } else {
                            initCount = mRxInitPackageCountMap.get(buttonId);
                        }
                        break;
                }

                action.setEnabled(false);
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Stop presses read the channel field again rather than reusing the start
                    // value, so the stop command uses whatever the field holds at that moment.
                    switch (buttonId) {
                        case R.id.tx_bg_run_stop:
                            if (runState) {
                                String channel = getText(R.id.tx_bg_channel);
                                String datarate = getText(R.id.tx_bg_datarate);
                                String power = getText(R.id.tx_bg_power);
                                mVendorTestSuit.RunTxBGStart(channel, datarate, power);
                            } else {
                                String channel = getText(R.id.tx_bg_channel);
                                mVendorTestSuit.RunTxStop(channel);
                            }
                            break;

                        case R.id.tx_n_run_stop:
                            if (runState) {
                                String channel = getText(R.id.tx_n_channel);
                                String bandwidth = getText(R.id.tx_n_bandwidth);
                                String datarate = getText(R.id.tx_n_datarate);
                                String power = getText(R.id.tx_n_power);
                                // The n and ac tx panels share RunTxNStart and differ only in the
                                // is11Ac flag. All tx panels share RunTxStop.
                                mVendorTestSuit.RunTxNStart(channel, bandwidth, datarate, power, false);
                            } else {
                                String channel = getText(R.id.tx_n_channel);
                                mVendorTestSuit.RunTxStop(channel);
                            }
                            break;

                        case R.id.tx_ac_run_stop:
                            if (runState) {
                                String channel = getText(R.id.tx_ac_channel);
                                String bandwidth = getText(R.id.tx_ac_bandwidth);
                                String datarate = getText(R.id.tx_ac_datarate);
                                String power = getText(R.id.tx_ac_power);
                                mVendorTestSuit.RunTxNStart(channel, bandwidth, datarate, power, true);
                            } else {
                                String channel = getText(R.id.tx_ac_channel);
                                mVendorTestSuit.RunTxStop(channel);
                            }
                            break;

                        case R.id.tx_ax_run_stop:
                            if (runState) {
                                String channel = getText(R.id.tx_ax_channel);
                                String bandwidth = getText(R.id.tx_ax_bandwidth);
                                String datarate = getText(R.id.tx_ax_datarate);
                                String power = getText(R.id.tx_ax_power);
                                String gI = getText(R.id.tx_ax_gI);
                                mVendorTestSuit.RunTxAxStart(channel, bandwidth, datarate, power, gI);
                            } else {
                                String channel = getText(R.id.tx_ax_channel);
                                mVendorTestSuit.RunTxStop(channel);
                            }
                            break;

                        case R.id.tx_st_run_stop:

                            if (runState) {
                                String channel = getText(R.id.cit_tool_wifi_tx_st_channel_input);
                                String bandwidth = getText(R.id.tx_st_bandwidth);
                                mVendorTestSuit.RunTxStStart(channel, bandwidth);
                            } else {
                                String channel = getText(R.id.cit_tool_wifi_tx_st_channel_input);
                                mVendorTestSuit.RunTxStStop(channel);
                            }
                            break;

                        case R.id.rxbg_cnt_run_stop:
                            if (runState) {
                                String channel = getText(R.id.cit_tool_wifi_rx_bg_channel_input);
                                String datarate = getText(R.id.rx_bg_datarate);
                                // The rx cases return the suit's result directly, which is why
                                // they need no break.
                                return mVendorTestSuit.RunRxBgStart(channel, datarate);
                            } else {
                                String channel = getText(R.id.cit_tool_wifi_rx_bg_channel_input);
                                return mVendorTestSuit.RunRxStop(channel);
                            }

                        case R.id.rxn_cnt_run_stop:
                            if (runState) {
                                String channel = getText(R.id.cit_tool_wifi_rx_n_channel_input);
                                String bandwidth = getText(R.id.cit_tool_wifi_rx_n_bw_input);
                                String datarate = getText(R.id.rx_n_datarate);
                                return mVendorTestSuit.RunRxNStart(channel, bandwidth, datarate, false);
                            } else {
                                String channel = getText(R.id.cit_tool_wifi_rx_n_channel_input);
                                return mVendorTestSuit.RunRxStop(channel);
                            }

                        case R.id.rxac_cnt_run_stop:
                            if (runState) {
                                String channel = getText(R.id.cit_tool_wifi_rx_ac_channel_input);
                                String bandwidth = getText(R.id.cit_tool_wifi_rx_ac_bw_input);
                                String datarate = getText(R.id.rx_ac_datarate);
                                return mVendorTestSuit.RunRxNStart(channel, bandwidth, datarate, true);
                            } else {
                                String channel = getText(R.id.cit_tool_wifi_rx_ac_channel_input);
                                return mVendorTestSuit.RunRxStop(channel);
                            }

                        case R.id.rxax_cnt_run_stop:
                            if (runState) {
                                String channel = getText(R.id.cit_tool_wifi_rx_ax_channel_input);
                                String bandwidth = getText(R.id.cit_tool_wifi_rx_ax_bw_input);
                                String datarate = getText(R.id.rx_ax_datarate);
                                return mVendorTestSuit.RunRxAxStart(channel, bandwidth, datarate);
                            } else {
                                String channel = getText(R.id.cit_tool_wifi_rx_ax_channel_input);
                                return mVendorTestSuit.RunRxStop(channel);
                            }
                        default:
                            break;
                    }
                } catch (IOException e) {
                    // a failed command is shown as an empty result
                } catch (InterruptedException e) {
                    // a failed command is shown as an empty result
                }
                return null;
            }

            @Override
            protected void onPostExecute(String ret) {
                // The label flips whether or not the commands succeeded; a run press whose
                // commands threw still shows the stop label afterwards.
                action.setEnabled(true);
                if (runState) {
                    action.setText(R.string.cit_tool_wifi_rx_stop);
                } else {
                    action.setText(R.string.cit_tool_wifi_rx_run);
                }

                switch (buttonId) {
                    case R.id.rxbg_cnt_run_stop:
                    case R.id.rxn_cnt_run_stop:
                    case R.id.rxac_cnt_run_stop:
                    case R.id.rxax_cnt_run_stop:
                        // Null or empty results show the rx error string. The " " returned by most
                        // rx starts is not empty, so it is shown as a blank count. Tx panels
                        // return null but are not listed here, so nothing is displayed for them.
                        if (TextUtils.isEmpty(ret)) {
                            rxCntMessage.setText(R.string.cit_tool_wifi_rx_error);
                        } else {
                            try {
                                if (runState) {
                                    rxCntMessage.setText(ret);
                                } else {
                                    rxCntMessage.setText(ret);
                                }
                            } catch (NumberFormatException e) {
                                rxCntMessage.setText(R.string.cit_tool_wifi_rx_count_error);
                            }
                        }
                        break;
                }
            }
        }.execute();
    }

    /**
     * Records Wi-Fi's state before switching it off, so that CloseTestEnv restores only what this
     * method changed.
     */
    private void SetupTestEnv() {
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            mIsWifiEnabled = true;
            mWifiManager.setWifiEnabled(false);
        } else {
            mIsWifiEnabled = false;
        }
    }

    private void CloseTestEnv() {
        if (mIsWifiEnabled) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Only a checked event changes mChainId; unchecking a button keeps the previous value. The new
     * value is used by the next command array that is built.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.cit_tool_wifi_radio_chain1:
                if (checked) {
                    mChainId = "1";
                }
                break;
            case R.id.cit_tool_wifi_radio_chain2:
                if (checked) {
                    mChainId = "2";
                }
                break;
            case R.id.cit_tool_wifi_radio_chain1_2:
                if (checked) {
                    mChainId = "3";
                }
                break;
        }
    }

    @Override
    public String getClassName() {
        return CitWifiToolActivity.class.getName();
    }

    @Override
    public String description() {
        return getString(R.string.cit_tool_wifi);
    }

    /**
     * Wraps the value in single quotes and replaces each embedded quote with '\'', so a'b becomes
     * 'a'\''b' and an empty string becomes ''.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * 2.4 GHz channels 1–13 map to 2407 + 5·ch (channel 6 gives 2437), channel 14 gives 2484, and
     * channels above 14 map to 5000 + 5·ch (channel 36 gives 5180). Zero or negative channels keep
     * 2412.
     */
    private String channelToFreq(String channel) {
        int int_ch = Integer.parseInt(channel);
        int freq = 2412;

        if (int_ch >= 1 && int_ch <= 13)
            freq = 2407 + int_ch * 5;
        else if (int_ch == 14)
            freq = 2414 + int_ch * 5;
        else if (int_ch > 14)
            freq = 5000 + int_ch * 5;

        return String.valueOf(freq);
    }

    /**
     * Returns several options as one string, and "" for any bandwidth other than 20, 40 or 80; the
     * caller places the result in a single array element.
     */
    private String getAxbandwidthPara(String bd) {
        String bd_parameter = "";

        if (bd.equals("20")) {
            bd_parameter = "--rateBw 8 -M 2";
        } else if (bd.equals("40")) {
            bd_parameter = "--rateBw 9 -M 3";
        } else if (bd.equals("80")) {
            bd_parameter = "--rateBw 10 -M 4";
        }
        return bd_parameter;
    }

    /**
     * The default is "1", or "5" for 11ac. 40 MHz gives "2", or "6" for 11ac, and 80 MHz gives "8"
     * either way; for example, ("80", false) returns "8".
     */
    private String bandwidthIndex(String bd, boolean is11Ac) {
        String bd_index;
        if (is11Ac) {
            bd_index = "5";
        } else {
            bd_index = "1";
        }

        if (bd.equals("40")) {
            if (is11Ac) {
                bd_index = "6";
            } else {
                bd_index = "2";
            }
        } else if (bd.equals("80")) {
            bd_index = "8";
        }

        return bd_index;
    }

    /**
     * Text that matches no listed rate returns "1", the same code as 1 Mbps; for example, "7"
     * returns "1".
     */
    private String getBgRateIndex(String datarate) {
        String TxDataRate = "1";
        if (datarate.equals("1")) {
            TxDataRate = "1";
        } else if (datarate.equals("2")) {
            TxDataRate = "2";
        } else if (datarate.equals("5.5")) {
            TxDataRate = "3";
        } else if (datarate.equals("6")) {
            TxDataRate = "4";
        } else if (datarate.equals("9")) {
            TxDataRate = "5";
        } else if (datarate.equals("11")) {
            TxDataRate = "6";
        } else if (datarate.equals("12")) {
            TxDataRate = "7";
        } else if (datarate.equals("18")) {
            TxDataRate = "8";
        } else if (datarate.equals("24")) {
            TxDataRate = "10";
        } else if (datarate.equals("36")) {
            TxDataRate = "12";
        } else if (datarate.equals("48")) {
            TxDataRate = "13";
        } else if (datarate.equals("54")) {
            TxDataRate = "14";
        }

        return TxDataRate;
    }

    private String getAbgProtocalIndex(String datarate) {
        String protocal = "0";

        // An exact match on the chip property returns "0" for every rate. This differs from the
        // contains test in onCreate, so a chip string such as "x639x" selects Qca639xTestSuit but
        // still gets the per-rate values here.
        if (getWifiChip().equals("639x")) {
            return protocal;
        }

        if (datarate.equals("1")) {
            protocal = "4";
        } else if (datarate.equals("2")) {
            protocal = "4";
        } else if (datarate.equals("5.5")) {
            protocal = "4";
        } else if (datarate.equals("11")) {
            protocal = "4";
        }

        return protocal;
    }

    /**
     * Finds the last "goodPackets" and returns the first space-separated token after it, so
     * "goodPackets 120 bad 3" gives "120". Returns "" when the label is absent. At least one token
     * must follow the label.
     */
    private String ParseReceivedPacketNum(String returnValue) {
        int index = returnValue.lastIndexOf("goodPackets", returnValue.length());
        if (index < 0) {
            return "";
        }
        String receivedNumber = (returnValue.substring(index)).split(" ")[1];
        Log.d("CitWifiToolActivity, received packets: ", receivedNumber);
        return receivedNumber;
    }

    /**
     * Same as ParseReceivedPacketNum but returns the second token after the label, skipping one
     * separator token; for example, "goodPackets = 120" gives "120".
     */
    private String Qca639xParseReceivedPacketNum(String returnValue) {
        int index = returnValue.lastIndexOf("goodPackets", returnValue.length());
        if (index < 0) {
            return "";
        }
        String receivedNumber = (returnValue.substring(index)).split(" ")[2];
        Log.d("CitWifiToolActivity, received packets: ", receivedNumber);
        return receivedNumber;
    }
}
