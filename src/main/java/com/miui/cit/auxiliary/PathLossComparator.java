/*
 * Case 1 returns b's count minus a's: with a at 5 and b at 3 it gives -2, so a sorts first. Other
 * cases compare the maps' name values as strings, and a missing name reads as the text null.
 */
package com.miui.cit.auxiliary;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders of the path-loss screen. 0: rows by satellite name. 1: value counts, most frequent first
 * (so the first is the mode).
 */
class PathLossComparator implements Comparator<Object> {
    private final int mCase;

    PathLossComparator(int which) {
        mCase = which;
    }

    @Override
    public int compare(Object a, Object b) {
        if (mCase == 1) {
            return ((Map.Entry<Double, Integer>) b).getValue() - ((Map.Entry<Double, Integer>) a).getValue();
        }
        return String.valueOf(((Map) a).get("name")).compareTo(String.valueOf(((Map) b).get("name")));
    }
}
