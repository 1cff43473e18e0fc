/*
 * Stores the spinner position, then looks up the selected item's text in the DSI value map. When
 * an entry exists, it sends the set-command prefix joined to those values. handleSarUsecaseSet
 * runs in every case.
 */
package com.miui.cit.auxiliary;

import android.view.View;
import android.widget.AdapterView;

/**
 * DSI choice of the MTK SAR certification screen: the chosen DSI is sent to the modem (its
 * scenario values from the DSI table, when the table has them) and broadcast as the SAR state.
 */
class MtkDsiSelectListener implements AdapterView.OnItemSelectedListener {
    private final CitSarMtkAuthenticaTestActivity mActivity;

    MtkDsiSelectListener(CitSarMtkAuthenticaTestActivity activity, int which) {
        mActivity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mActivity.mSarUsecaseStateIdx = position;
        // A null map, or an item with no entry, skips the modem command but still reaches
        // handleSarUsecaseSet.
        Object values = mActivity.mDSiValueMap == null ? null
                : mActivity.mDSiValueMap.get(String.valueOf(parent.getItemAtPosition(position)));
        if (values != null) {
            // The values object is appended by concatenation, so its toString text follows the
            // command prefix directly.
            mActivity.setDsiValues(mActivity.mSarSetCmd + values);
        }
        mActivity.handleSarUsecaseSet();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
