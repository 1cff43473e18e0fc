/*
 * Item-selected listener that only logs which spinner changed and the selected item. It stores
 * nothing, and a cleared selection is ignored.
 */
package com.miui.cit.auxiliary.airtightness;

import android.view.View;
import android.widget.AdapterView;

import l0.c_2;

/**
 * Setting spinners of the air tightness check (0 total time, 1 pressure change, 2 recover max,
 * 3 recover min): the choice is read when the check is judged; here it is logged.
 */
class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
    private final int mSpinner;

    SpinnerSelectedListener(CitAirTightnessCheck activity, int which) {
        mSpinner = which;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item is logged through its toString, e.g. "spinner 1 selected: 5" for item 5 of
        // spinner 1.
        c_2.logDebug("CitAirTightnessCheck", "spinner " + mSpinner + " selected: " + parent.getItemAtPosition(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
