/*
 * Lists a path-loss value for each satellite signal, taken as the reported C/N0 minus the baseband
 * C/N0. handleGnssStatus turns each GnssStatus into per-signal histories keyed by constellation
 * and carrier frequency and keeps each history short. It then picks one value per key with
 * getModeVlaue, sorts the rows and posts a copy to the main thread for display. The location
 * switch listener and the GNSS callback are built from this activity; onDestroy removes location
 * updates and unregisters the callback.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CitGnssPathLossToolTest extends CitBaseActivity {
    String TAG = CitGnssPathLossToolTest.class.getSimpleName();
            private SatelliteMsg satelliteMsg;
    private String satelliteName;
    public SimpleAdapter sAdapter;

    /**
     * Rows for the list, each a map with keys "name" and "pathLoss"; they are rebuilt from
     * pathLossMap on every status update.
     */
    private List itemData = new ArrayList<>();

    public ListView pathLossTv;
    LocationManager locationManager;
    final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    PathLossLocationListener customListener;
    PathLossGnssCallback callback;
    /**
     * Maps a signal name to a List<Double> of path-loss values rounded to two decimals.
     */
    HashMap pathLossMap = new HashMap<>();
    private Switch locationSwh;

    public String getClassName() {
        return CitGnssPathLossToolTest.class.getName();
    }



    public String getDescription() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.gnss_calibrate_title2);
    }

    public int getSubContentView() {
        return com.miui.cit.R.layout.activity_cit_gns_pathloss_tool_test;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.gnss_calibrate_title2);
    }

    /**
     * Returns "0" for a null or empty list and the sole element for a one-entry list. Otherwise it
     * counts how often each Double occurs, sorts the (value, count) entries with
     * PathLossComparator(1) and returns the first key.
     */
    private String getModeVlaue(List numList) {
        if (numList != null && numList.size() != 0) {
            int length = numList.size();
            if (length == 1) {
                return numList.get(0).toString();
            } else {
                Map<Double, Integer> map = new HashMap<>();
                for (int j = 0; j < length; j++) {
                    Integer count = (map.get((Double) numList.get(j)));
                    map.put((Double) numList.get(j), (count == null) ? 1 : count + 1);
                }
                List<Map.Entry<Double, Integer>> list = new ArrayList<>(map.entrySet());
                Collections.sort(list, new PathLossComparator(1));
                return list.get(0).getKey().toString();
            }
        }
        return "0";
    }

    /**
     * svid receives the GnssStatus constellation type: 1 GPS, 3 GLONASS, 4 QZSS, 5 BeiDou, 6
     * Galileo, 7 IRNSS. Any other type, such as SBAS (2), gives "UNKNOWN". The carrier is shown in
     * MHz to two decimals, e.g. about 1575420000 Hz becomes "1575.42".
     */
    private String getSatelliteName(int svid, float CFreHz) {
        satelliteName = "UNKNOWN";
        BigDecimal mhz_bd = BigDecimal.valueOf(CFreHz / 1000000.0d);
        mhz_bd = mhz_bd.setScale(2, RoundingMode.HALF_UP);
        String countryCode = "" + mhz_bd.doubleValue();
        switch (svid) {
            case 1:
                satelliteName = R.b_2.e("GPS--", countryCode);
                break;
            case 3:
                satelliteName = R.b_2.e("GLO--", countryCode);
                break;
            case 4:
                satelliteName = R.b_2.e("QZSS--", countryCode);
                break;
            case 5:
                satelliteName = R.b_2.e("BDS--", countryCode);
                break;
            case 6:
                satelliteName = R.b_2.e("GAL--", countryCode);
                break;
            case 7:
                satelliteName = R.b_2.e("Navic--", countryCode);
                break;
            default:
                break;
        }
        return satelliteName;
    }


    /**
     * Synchronized so overlapping calls cannot interleave edits of pathLossMap and itemData.
     */
    final synchronized void handleGnssStatus(GnssStatus gnssStatus) {
        int gnssSatNum = gnssStatus.getSatelliteCount();
        for (int i = 0; i < gnssSatNum; i++) {
            // Signals without a carrier frequency or with zero C/N0 are skipped. The frequency is
            // part of the key, so two bands of one constellation get separate rows.
            if ((!gnssStatus.hasCarrierFrequencyHz(i))
                    || (gnssStatus.getCn0DbHz(i) == 0)) {
                continue;
            }
            String satelliteNodeName = getSatelliteName(gnssStatus
                    .getConstellationType(i), gnssStatus.getCarrierFrequencyHz(i));
            float cn0DbHz = gnssStatus.getCn0DbHz(i);
            float basebandCn0DbHz = gnssStatus.getBasebandCn0DbHz(i);
            satelliteMsg = new SatelliteMsg();
            // satelliteMsg is a field because removeElemAboveHalfCapacity reads its pathLoss, so
            // it must be set before that call.
            satelliteMsg.pathLoss = cn0DbHz - basebandCn0DbHz;
            // A first reading starts a new list, and later readings go through
            // removeElemAboveHalfCapacity, which trims the list and appends.
            if (pathLossMap.get(satelliteNodeName) == null) {
                List<Double> data = new ArrayList<>(20);
                BigDecimal b = BigDecimal.valueOf(satelliteMsg.pathLoss);
                b = b.setScale(2, RoundingMode.HALF_UP);
                data.add(b.doubleValue());
                pathLossMap.put(satelliteNodeName, data);
            } else {
                if (pathLossMap.keySet().contains(satelliteNodeName)) {
                    removeElemAboveHalfCapacity(satelliteNodeName);
                } else {
                    List<Double> data = new ArrayList<>();
                    BigDecimal b = BigDecimal.valueOf(satelliteMsg.pathLoss);
                    b = b.setScale(2, RoundingMode.HALF_UP);
                    data.add(b.doubleValue());
                    pathLossMap.put(satelliteNodeName, data);
                }
            }
        }
        // Rows are rebuilt from every key, and keys whose list is empty are left out.
        itemData.clear();
        Iterator iter = pathLossMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            List value = (List) entry.getValue();
            if (!value.isEmpty()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", (String) entry.getKey());
                map.put("pathLoss", "" + getModeVlaue((List) entry.getValue()));
                itemData.add(map);
            }
        }
        sortData();
        // A copy is posted so clearing itemData on the next update does not change the list the UI
        // holds.
        updateUI(new ArrayList<>(itemData));
    }

    private void initLocationListener() {
        locationSwh.setOnCheckedChangeListener(
                new LocationSwitchListener(this,0));
    }

    private void initView() {
        locationSwh = findViewById(com.miui.cit.R.id.switch_location_pathloss);
        locationSwh.setChecked(false);
        pathLossTv = findViewById(com.miui.cit.R.id.cit_listview_gnsstest_pathloss_data);
        initLocationListener();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(TAG, "** onCreate **");
        super.setPassFailBtnVisiblity(false);
        initView();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        customListener = new PathLossLocationListener();
        callback = new PathLossGnssCallback(this);
    }

    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(customListener);
            locationManager.unregisterGnssStatusCallback(callback);
        }
        try {
            singleThreadPool.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Once a list holds 10 or more values, the entries matched by OlderHalfFilter are removed
     * before the new rounded value is appended, which keeps each history short.
     */
    private void removeElemAboveHalfCapacity(String satelliteNodeName) {
        if (((List) pathLossMap.get(satelliteNodeName)).size() >= 10) {
            ((List) pathLossMap.get(satelliteNodeName)).removeIf(new OlderHalfFilter(this, satelliteNodeName));
        }
        ((List) pathLossMap.get(satelliteNodeName))
                .add(BigDecimal.valueOf(
                        satelliteMsg.pathLoss).setScale(2, RoundingMode.HALF_UP).doubleValue());
    }

    /**
     * Requests GPS fixes every 1000 ms with no minimum distance, and requests nothing when no
     * location service was found.
     */
    final void requestGpsLocation() {
        if (locationManager != null) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 0, customListener);
        }
    }

    /**
     * PathLossComparator(0) sets the row order, while mode 1 ranks the counted values in
     * getModeVlaue.
     */
    private void sortData() {
        Collections.sort(itemData, new PathLossComparator(0));
    }

    /**
     * Posts through a main-looper Handler so the list update runs on the main thread, whichever
     * thread delivered the status.
     */
    private void updateUI(Object data) {
        new Handler(getMainLooper()).post(
                new n.ScreenTask(
                        5,this,data));
    }

    /**
     * Hides the summary text for this tool.
     */
    @Override
    public void initResources() {
        super.initResources();
        setSummaryTvVisibility(false);
    }
}
