/*
 * Shared string constants: one URI scheme value and two host values.
 */
package com.miui.cit.constants;

public class ExternalInvocateConstants {

    public static final String SCHEME = "cit";

    public static final String SAR_HOST = "sar.sensor.host";
    public static final String FP_TEST_HOST = "fptest.host";
}
