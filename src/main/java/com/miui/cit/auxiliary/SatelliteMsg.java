/*
 * Plain mutable holder with a single field and no behaviour.
 */
package com.miui.cit.auxiliary;

/** One satellite signal's reading on the GNSS path-loss screen: C/N0 minus baseband C/N0. */
class SatelliteMsg {
    double pathLoss;
}
