package com.miui.cit.auxiliary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.view.CommonToolbar;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class CitWlanToolTest extends CitBaseActivity {
    String TAG = "CitWlanToolTest";
    /**
     * Stays null when Y0.b_2.a() returns null or throws; onCreate can then still go on with the
     * AIDL field alone.
     */
    Y0.b_2 citWifiService = null;
    /**
     * Set only by initAidlWifiService; it stays null when the binder lookup finds nothing or
     * throws.
     */
    X0.c_2 citAidlWifiService = null;
    private WifiManager mWifiManager;
    /**
     * True only when setupTestEnv found Wi-Fi enabled and turned it off; false by default, so
     * closeTestEnv does nothing if setupTestEnv never ran.
     */
    private boolean mIsWifiEnabled = false;
    /**
     * Chain selection as a string, "1" until a radio button changes it to "2" or "3".
     */
    String mChainId = "1";
    private CommonToolbar mCommBar;

    /**
     * Created in onCreate only after a service is found, so it stays null otherwise.
     */
    HashMap mRxInitPackageCountMap;

    LinearLayout mWifiTxBgView;
    LinearLayout mWifiTxNView;
    LinearLayout mWifiTxAcView;
    LinearLayout mWifiTxStView;
    LinearLayout mWifiRxCntRxbgView;
    LinearLayout mWifiRxCntRxnView;
    LinearLayout mWifiRxCntRxacView;
    LinearLayout mWifiTxAxView;
    LinearLayout mWifiRxCntRxaxView;
    LinearLayout mWifiTxBeView;
    LinearLayout mWifiRxCntRxbeView;
    LinearLayout mWifiRxApView;

    private void closeTestEnv() {
        // Re-enables Wi-Fi only if setupTestEnv disabled it; when Wi-Fi was already off at entry
        // it is left off.
        if (mIsWifiEnabled) {
            mWifiManager.setWifiEnabled(true);
        }
        return;
    }

    private void setupTestEnv() {
        // Only WIFI_STATE_ENABLED counts as on; a state such as enabling or disabling leaves the
        // flag false, so Wi-Fi is neither switched off here nor switched on again later.
        int state = mWifiManager.getWifiState();
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            mIsWifiEnabled = true;
            mWifiManager.setWifiEnabled(false);
        }else {
            mIsWifiEnabled = false;
        }
        return;
    }

    private void initAidlWifiService() {
        // The lookup runs only while the field is null; later calls keep the service already
        // found.
        if (citAidlWifiService == null) {
            try {
                Class<?> serviceManagerClz = Class.forName("android.os.ServiceManager");
                Constructor<?> serviceManagerCon = serviceManagerClz.getConstructor(new Class[0]);
                Object serviceManagerObj = serviceManagerCon.newInstance();
                Method citWifiBinderMethod = serviceManagerClz.getMethod("waitForDeclaredService", new Class[]{String.class});
                // The declared service name is this string followed by "/default"; for example, a
                // name N is looked up as "N/default".
                String aidlServiceFqName = X0.c_2.b;
                Object[] invoke = new Object[]{aidlServiceFqName + "/default"};
                IBinder binder = (IBinder) citWifiBinderMethod.invoke(serviceManagerObj, invoke);
                // value unused; only the stub's static field is read
                int i = X0.b_2.e;
                if (binder == null) {
                    citAidlWifiService = null;
                } else {
                    // A binder in the same process returns its local X0.c_2 object, which is used
                    // directly; any other binder is stored in the e field of a new X0.a_2, and
                    // that object becomes the service.
                    IInterface queryLocalInterface = binder.queryLocalInterface(aidlServiceFqName);
                    if (queryLocalInterface == null || !(queryLocalInterface instanceof X0.c_2)) {
                        X0.a_2 proxy = new X0.a_2();
                        proxy.e = binder;
                        citAidlWifiService = proxy;
                    } else {
                        citAidlWifiService = (X0.c_2) queryLocalInterface;
                    }
                }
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

    // Runs the selected Tx/Rx action in the background task.
    final void toggleActionButton(View view, int type) {
        new ToolActionTask(this, view, type).execute(new Void[0]);
    }

    @Override
    public String getClassName() {
        return CitWlanToolTest.class.getName();
    }

    @Override
    public String getDescription() {
        // Uses the same string resource as getItemTitle.
        return CitApplication.getApp().getString(2131690263);
    }

    @Override
    public void initResources() {
        super.initResources();
        setSummaryTvVisibility(false);
    }

    @SuppressLint({"WifiManagerLeak"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean isMimoSupported;
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(this.TAG, "** onCreate **");
        super.setPassFailBtnVisiblity(false);
        setContentView(2131427435);
        mCommBar = (CommonToolbar) findViewById(2131231003);
        mCommBar.setLeftText(getString(2131690234));
        mCommBar.setNavigationViewClickable(false);
        mCommBar.setOptionMenuVisible(false);
        this.mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        l0.c_2.logDebug(this.TAG, "citWifiService.getservice");
        try {
            initAidlWifiService();
            if (citAidlWifiService == null) {
                l0.c_2.logDebug(this.TAG, "cannot get aidl wifi  Service, citWifiService is null");
            }
        } catch (Exception e1) {
            l0.c_2.logDebug(this.TAG, "** aidl jar fail, will use vendor.xiaomi.cit.wifi.V1_0 jar file ");
        }
        try {
            // The two lookups run whatever the outcome of the other, so both fields may end up
            // set.
            citWifiService = Y0.b_2.a();
            if (citWifiService == null) {
                l0.c_2.logDebug(this.TAG, "cannot get wifi@1.0 Service, citWifiService is null");
            }
        } catch (RemoteException remoteException) {
            l0.c_2.logDebug(this.TAG, "cannot get wifi@1.0 Service");
        } catch (Exception exception) {
            l0.c_2.logDebug(this.TAG, "please check whether service is running");
        }
        // Without either service, no row gets a listener and Wi-Fi is not touched.
        if (citWifiService != null || citAidlWifiService != null) {
            LinearLayout wifiNantennaVisibleLayout = (LinearLayout) findViewById(2131231486);
            try {
                l0.c_2.logDebug(this.TAG, "citWifiService.isMimoSupport");
                try {
                    isMimoSupported = ((X0.a_2) citAidlWifiService).n();
                } catch (Exception e) {
                    e.printStackTrace();
                    l0.c_2.logDebug(this.TAG, "** aidl jar fail, will use vendor.xiaomi.cit.wifi.V1_0 jar file ");
                    isMimoSupported = ((Y0.a_2) citWifiService).o();
                }
                if (isMimoSupported) {
                    // The layout is made INVISIBLE, not GONE, when MIMO is unsupported, so it
                    // keeps its space in the screen.
                    wifiNantennaVisibleLayout.setVisibility(View.VISIBLE);
                } else {
                    wifiNantennaVisibleLayout.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Wi-Fi is switched off here, after a service is found and before any row has a
            // listener.
            setupTestEnv();
            mRxInitPackageCountMap = new HashMap();


            // Each row's button gets a WlanActionListener with its own action code, from 0 to 11. The
            // code selects which Tx/Rx action the listener runs, so codes must stay unique per
            // button.
            mWifiTxBgView = (LinearLayout) findViewById(2131231496);
            ((Button)mWifiTxBgView.findViewById(2131231458)).setOnClickListener(new WlanActionListener(this, 3));

            mWifiTxNView = (LinearLayout) findViewById(2131231497);
            ((Button)mWifiTxNView.findViewById(2131231464)).setOnClickListener(new WlanActionListener(this, 4));

            mWifiTxAcView = (LinearLayout) findViewById(2131231493);
            ((Button)mWifiTxAcView.findViewById(2131231439)).setOnClickListener(new WlanActionListener(this, 5));
            
            mWifiTxStView = (LinearLayout) findViewById(2131231498);
            ((Button)mWifiTxStView.findViewById(2131231466)).setOnClickListener(new WlanActionListener(this, 6));

            mWifiRxCntRxbgView = (LinearLayout) findViewById(2131231491);
            ((Button)mWifiRxCntRxbgView.findViewById(2131231254)).setOnClickListener(new WlanActionListener(this, 7));

            mWifiRxCntRxnView = (LinearLayout) findViewById(2131231492);
            ((Button)mWifiRxCntRxnView.findViewById(2131231256)).setOnClickListener(new WlanActionListener(this, 8));

            mWifiRxCntRxacView = (LinearLayout) findViewById(2131231488);
            ((Button)mWifiRxCntRxacView.findViewById(2131231248)).setOnClickListener(new WlanActionListener(this, 9));

            mWifiTxAxView = (LinearLayout) findViewById(2131231494);
            ((Button)mWifiTxAxView.findViewById(2131231446)).setOnClickListener(new WlanActionListener(this, 10));

            mWifiRxCntRxaxView = (LinearLayout) findViewById(2131231489);
            ((Button)mWifiRxCntRxaxView.findViewById(2131231250)).setOnClickListener(new WlanActionListener(this, 11));

            // be
            mWifiTxBeView = (LinearLayout) findViewById(2131231495);
            ((Button)mWifiTxBeView.findViewById(2131231453)).setOnClickListener(new WlanActionListener(this, 0));
            
            mWifiRxCntRxbeView = (LinearLayout) findViewById(2131231490);
            ((Button)mWifiRxCntRxbeView.findViewById(2131231252)).setOnClickListener(new WlanActionListener(this, 1));
            
            mWifiRxApView = (LinearLayout) findViewById(2131231487);
            ((Button)mWifiRxApView.findViewById(2131230970)).setOnClickListener(new WlanActionListener(this, 2));
        } else {
            l0.c_2.logError(this.TAG, "no aidl/hidl cit wifi service");
        }
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131690263);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(); when no service was found the flag is still false and
        // Wi-Fi is left as it is.
        closeTestEnv();
    }

    public void onRadioButtonClicked(View view) {
        // Only a checked button changes mChainId; an unchecked button or an unknown id returns
        // with no change. The ids are not in value order: 2131230986 gives "2" and 2131230985
        // gives "3".
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case 2131230984:
                if (checked) {
                    this.mChainId = "1";
                    return;
                }
                return;
            case 2131230986:
                if (checked) {
                    this.mChainId = "2";
                    return;
                }
                return;
            case 2131230985:
                if (checked) {
                    this.mChainId = "3";
                    return;
                }
                return;
            default:
                return;
        }
    }
}
