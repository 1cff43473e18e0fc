/*
 * Builds the sensor test menu from a fixed list of activity class names and adjusts it to whether
 * the device has a SAR sensor. getMenuList takes the SAR sensor type from CitSetting when one is
 * configured and probes it through SensorManager. It then either swaps in the ODM SAR activities
 * for devices matched against odmProductList, or strips all four SAR entries when no such sensor
 * exists. The sensor list fetched in the constructor backs checkValidSensor.
 */
package com.miui.cit.home;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.miui.cit.CitApplication;
import com.miui.cit.db.CitSetting;
import com.miui.cit.sensor.CitAccelermeterDataCheckActivity;
import com.miui.cit.sensor.CitAccelermeterSecondCheckActivity;
import com.miui.cit.sensor.CitBackLightSensorCheckActivity;
import com.miui.cit.sensor.CitFlickSensorCheckActivity;
import com.miui.cit.sensor.CitFodPressureSensorCheckActivity;
import com.miui.cit.sensor.CitGyroscopeDataCheckActivity;
import com.miui.cit.sensor.CitGyroscopeSecondCheckActivity;
import com.miui.cit.sensor.CitLightSensorCheckActivity;
import com.miui.cit.sensor.CitMagneticSensorCheckActivity;
import com.miui.cit.sensor.CitOdmSarSensorCollectDataActivity;
import com.miui.cit.sensor.CitOdmSarSensorTestActivity;
import com.miui.cit.sensor.CitPressureSensorCheckActivity;
import com.miui.cit.sensor.CitProximityDataCheckActivity;
import com.miui.cit.sensor.CitProximitySensorCheckActivity;
import com.miui.cit.sensor.CitSarSensorCheckActivity;
import com.miui.cit.sensor.CitSarSensorCollectDataActivity;
import com.miui.cit.sensor.CitSarSensorDataCheckActivity;
import com.miui.cit.sensor.CitSarSensorTestActivity;
import com.miui.cit.sensor.CitTofSensorCheckActivity;
import com.miui.cit.sensor.CitVOCDataCheckActivity;
import com.miui.cit.utils.CitUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SensorMenuList extends MenuList {

    private static final String TAG = SensorMenuList.class.getSimpleName();
    /**
     * Device names that CitUtils.checkProductInList compares with the lowercased Build.DEVICE to
     * choose the ODM SAR test variants.
     */
    private List odmProductList = Arrays.asList("karna", "surya");

    private static String[] mMenuArray = null;

    /**
     * Not final: getMenuList overwrites it with the configured ID, and because it is static the
     * new value carries over to every later instance.
     */
    public static int TYPE_SAR_SENSOR = 33171015;
    private final SensorManager mSensorManager;
    private final List<Sensor> mSensorlist;
    public static final int TYPE_HALL_SENSOR = 33171002;
    public static final int TYPE_SAR_SECOND_SENSOR = 33171016;

    static {
        mMenuArray = new String[] {
                CitAccelermeterDataCheckActivity.class.getName(),
                CitGyroscopeDataCheckActivity.class.getName(),
                CitLightSensorCheckActivity.class.getName(),
                CitMagneticSensorCheckActivity.class.getName(),
                CitPressureSensorCheckActivity.class.getName(),
                CitProximitySensorCheckActivity.class.getName(),
                CitSarSensorCheckActivity.class.getName(),
                CitProximityDataCheckActivity.class.getName(),
                CitFodPressureSensorCheckActivity.class.getName(),
                CitSarSensorTestActivity.class.getName(),
                CitSarSensorDataCheckActivity.class.getName(),
                CitSarSensorCollectDataActivity.class.getName(),
                CitTofSensorCheckActivity.class.getName(),
                CitFlickSensorCheckActivity.class.getName(),
                CitBackLightSensorCheckActivity.class.getName(),
                CitVOCDataCheckActivity.class.getName(),
                CitAccelermeterSecondCheckActivity.class.getName(),
                CitGyroscopeSecondCheckActivity.class.getName()
        };
    }

    public SensorMenuList() {
        super();
        // The full sensor list is read once per instance here and is not refreshed later.
        mSensorManager = (SensorManager) CitApplication.getApp().getSystemService(Context.SENSOR_SERVICE);
        mSensorlist = mSensorManager.getSensorList(Sensor.TYPE_ALL);
    }

    @Override
    public List<HomeMenuItem> getMenuList() {
        super.getMenuList();
        boolean isSupportSar = false;
        List<String> tempMenuArray = new ArrayList<>();
        // A value of -1 leaves the current TYPE_SAR_SENSOR in place; any other value replaces it.
        int tmpSarId = CitSetting.get().getSarSensorID1();
        if (tmpSarId != -1) {
            TYPE_SAR_SENSOR = tmpSarId;
        }
        // getDefaultSensor returns null when the device has no sensor of this type, which leaves
        // isSupportSar false.
        Sensor sarSensor = mSensorManager.getDefaultSensor(TYPE_SAR_SENSOR);
        if (sarSensor != null) {
            isSupportSar = true;
        }

        for (String item : mMenuArray) {
            tempMenuArray.add(item);
        }

        // This runs only when a SAR sensor is present and the device matches. The generic test and
        // collect-data entries are removed and the ODM variants are appended at the end of the
        // menu, while the SAR check and data check keep their places.
        if (isSupportSar && CitUtils.checkProductInList(Build.DEVICE.toLowerCase(), odmProductList)) {
            tempMenuArray.remove(CitSarSensorTestActivity.class.getName());
            tempMenuArray.remove(CitSarSensorCollectDataActivity.class.getName());
            tempMenuArray.add(CitOdmSarSensorTestActivity.class.getName());
            tempMenuArray.add(CitOdmSarSensorCollectDataActivity.class.getName());
        }

        // The loop walks the static array, not tempMenuArray, so the list being changed is not the
        // one being iterated. Without a SAR sensor all four SAR entries are removed; since the ODM
        // swap above needs a SAR sensor, the two steps never both change the list.
        for (String item : mMenuArray) {
            if ((item.equals(CitSarSensorCheckActivity.class.getName())) ||
                    (item.equals(CitSarSensorTestActivity.class.getName())) ||
                    (item.equals(CitSarSensorDataCheckActivity.class.getName())) ||
                    (item.equals(CitSarSensorCollectDataActivity.class.getName()))) {
                if (!isSupportSar && tempMenuArray.contains(item)) {
                    tempMenuArray.remove(item);
                }
            }
        }
        mResultList = wrappMenuList(tempMenuArray);

        return mResultList;
    }

    /**
     * Returns true when any sensor in the constructor's list reports the given type; -1 returns
     * false without scanning. For example, TYPE_HALL_SENSOR is true only if some listed sensor has
     * that type.
     */
    private boolean checkValidSensor(int sensor_type) {
        boolean ret = false;
        if (sensor_type != -1) {
            for (Sensor sensor : mSensorlist) {
                if (sensor_type == sensor.getType()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

}
