package com.miui.cit.auxiliary.airtightness;

/** One air pressure sample of the air tightness check: a pressure (Pa), b time stamp (ms). */
class g_2 {
    float a;
    long b;
}
