/*
 * Builds a single TextView in code, not from a layout: a heading string, then one line per item of
 * the manager's current mode list, showing the item's title and result.
 */
package com.miui.cit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.manager.HomeMenuListManager;

/**
 * End of a fast test run: lists each item of the run with its result.
 */
public class FastTestResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(getString(R.string.cit_fast_test_result));
        // The current mode list must be non-null here, since it is iterated directly.
        for (HomeMenuItem item : HomeMenuListManager.getInstance().getCurrentModeMenuList()) {
            // A result of 1 shows pass and 0 shows fail; any other value, such as 2, shows a dash.
            String result = item.result == 1 ? getString(R.string.home_result_pass)
                    : item.result == 0 ? getString(R.string.home_result_fail) : "-";
            text.append('\n').append(item.title).append(": ").append(result);
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
