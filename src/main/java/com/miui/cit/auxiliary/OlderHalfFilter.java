/*
 * Stateful predicate for removeIf. It counts its calls and answers true for the first half,
 * rounded down, so a list of 5 loses its first 2. Each instance counts once, so a new one is
 * needed for every list.
 */
package com.miui.cit.auxiliary;

import java.util.List;
import java.util.function.Predicate;

/** Drops the older half of one satellite's full list of path-loss values on the path-loss screen. */
class OlderHalfFilter implements Predicate<Object> {
    private final int mToRemove;
    private int mSeen;

    OlderHalfFilter(CitGnssPathLossToolTest activity, String satelliteNodeName) {
        mToRemove = ((List) activity.pathLossMap.get(satelliteNodeName)).size() / 2;
    }

    @Override
    public boolean test(Object value) {
        return mSeen++ < mToRemove;
    }
}
