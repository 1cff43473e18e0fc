/*
 * Reuses the SAR sensor check but reports the proxy class name.
 */
package com.miui.cit.sensor;

public class CitLauncerSarSensorActivity extends CitSarSensorCheckActivity {

    @Override
    public String getClassName() {
        return SarSensorProxy.class.getName();
    }

}
