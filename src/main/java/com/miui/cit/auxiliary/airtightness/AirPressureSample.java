package com.miui.cit.auxiliary.airtightness;

/** One air pressure sample of the air tightness check: its pressure (Pa) and time stamp (ms). */
class AirPressureSample {
    float pressure;
    long timeStamp;
}
