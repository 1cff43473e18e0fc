package com.miui.cit.auxiliary;

/** One satellite signal's reading on the GNSS path-loss screen: a = C/N0 minus baseband C/N0. */
class p_2 {
    double a;
}
