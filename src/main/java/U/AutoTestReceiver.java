/*
 * Dispatches broadcasts whose action begins with the AutoTest's preActionStr. The rest of the
 * action is an item name, which picks either a built-in command or, through
 * AutoTestItemActivityMapping, a screen class to start. Commands report back through paraseResult,
 * writeResult or writeUSBChargCtlResult on the one shared AutoTest, which also holds the current
 * item name. GET_GOOGLEGAID answers later, from its own thread.
 */
package U;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.miui.cit.AutoTest;
import com.miui.cit.auxiliary.batteryBackColorCali.CitBatteryBackColorCaliActivity;
import com.miui.cit.autotest.UsbChargingSwitch;
import com.miui.cit.manager.AutoTestItemActivityMapping;

import java.util.List;

/**
 * AutoTest's command receiver: takes the factory tool's action.mi.autotest.* broadcasts, starts the
 * test screen named by the action (its result comes back through AutoTest.onActivityResult) or runs
 * the special command.
 */
public class AutoTestReceiver extends BroadcastReceiver {
    private static final String TAG = "AutoTestReceiver";
    /**
     * Every command reads or writes this one AutoTest.
     */
    private final AutoTest mAutoTest;
    /**
     * Pre-incremented before each screen start, so the first request code is 1 and every later
     * start from this receiver gets a new one.
     */
    private int mRequestCode = 0;

    public AutoTestReceiver(AutoTest autoTest) {
        mAutoTest = autoTest;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Null or foreign actions return early, which also keeps the substring below in range.
        if (action == null || !action.startsWith(mAutoTest.preActionStr)) {
            return;
        }
        // preActionStr followed by TEST_QUIT leaves itemName as TEST_QUIT, which the switch
        // matches exactly and case-sensitively.
        String itemName = action.substring(mAutoTest.preActionStr.length());
        Log.d(TAG, "** receive cmd: " + itemName);
        switch (itemName) {
            case "DIAG_USB_CHARGING_SWITCH_ON":
                // Each command builds a new switch object that replaces the previous one; the item
                // name is then written as the result.
                mAutoTest.autoTestUSBChargingSwitch = new UsbChargingSwitch(true);
                mAutoTest.writeUSBChargCtlResult(itemName);
                break;
            case "DIAG_USB_CHARGING_SWITCH_OFF":
                mAutoTest.autoTestUSBChargingSwitch = new UsbChargingSwitch(false);
                mAutoTest.writeUSBChargCtlResult(itemName);
                break;
            case "DIAG_TRIGGERLOG":
                mAutoTest.sendTriggerLogBroadCast(context, "android.provider.Telephony.SECRET_CODE",
                        intent.getIntExtra("keycode", 284));
                break;
            case "TEST_QUIT":
                mAutoTest.finish();
                break;
            case "DELETE_AUTOTESTFILE":
                mAutoTest.deleteAutoTestFile();
                break;
            case "PRINT_MENU": {
                StringBuilder sb = new StringBuilder();
                // Writes one name per line, each followed by a newline, so the result also ends
                // with one.
                for (Object key : AutoTestItemActivityMapping.getAllTestItemName()) {
                    sb.append(key).append("\n");
                }
                mAutoTest.writeResult(sb.toString());
                break;
            }
            case "CALI_BACK_COLOR":
                // Recorded on the AutoTest before starting, just as the default branch does for
                // mapped items.
                mAutoTest.mTestItemName = itemName;
                mAutoTest.starTargetActivity(CitBatteryBackColorCaliActivity.class.getName(), ++mRequestCode, itemName);
                break;
            case "TEST_SEALINGSTATUS":
                mAutoTest.handleSealingStatus();
                break;
            case "TEST_SCREENREWORK": {
                String keyWord = intent.getStringExtra("keyword");
                // A missing keyword goes in as empty text; the status is 1 when a value comes back
                // and 2 when it is null.
                String value = mAutoTest.handleScreenReworkStatus(keyWord == null ? "" : keyWord);
                mAutoTest.paraseResult(itemName, value == null ? 2 : 1, value);
                break;
            }
            case "TEST_CELLID": {
                String cellInfo = null;
                try {
                    // getSystemService may return null, and getAllCellInfo may return null or
                    // throw SecurityException without location permission; each case leaves
                    // cellInfo null and reports status 2.
                    TelephonyManager tm = context.getSystemService(TelephonyManager.class);
                    List<CellInfo> cells = tm == null ? null : tm.getAllCellInfo();
                    if (cells != null) {
                        for (CellInfo cell : cells) {
                            // Only the first registered cell is reported; unregistered neighbours
                            // are skipped.
                            if (cell.isRegistered()) {
                                cellInfo = cell.getCellIdentity().toString();
                                break;
                            }
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                mAutoTest.paraseResult(itemName, cellInfo == null ? 2 : 1, cellInfo);
                break;
            }
            case "GET_GOOGLEGAID":
                // Play services' advertising-id client may not be called on the main thread.
                new Thread(() -> {
                    String id = null;
                    try {
                        // Any exception is logged and reported as status 2 with a null value.
                        id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    } catch (Exception e) {
                        Log.w(TAG, "** no advertising id: " + e);
                    }
                    // Runs on the worker thread, so this paraseResult call happens off the main
                    // thread, unlike the other commands.
                    mAutoTest.paraseResult(itemName, id == null ? 2 : 1, id);
                }).start();
                break;
            default: {
                // Unmapped names are only logged, and nothing is reported back for them.
                String className = AutoTestItemActivityMapping.getTestItemClassName(itemName);
                if (className == null) {
                    Log.w(TAG, "** unknown cmd: " + itemName);
                    return;
                }
                mAutoTest.mTestItemName = itemName;
                mAutoTest.starTargetActivity(className, ++mRequestCode, itemName);
                break;
            }
        }
    }
}
