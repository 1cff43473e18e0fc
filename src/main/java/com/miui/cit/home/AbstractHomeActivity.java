/*
 * Home activity base that keeps a reference to its toolbar for subclasses, taken after the
 * parent's onCreate has set up the screen.
 */
package com.miui.cit.home;

import android.os.Bundle;

import com.miui.cit.R;
import com.miui.cit.view.CommonToolbar;

/**
 * The config-menu generation's name for the home base: the same screen, with its toolbar at hand.
 */
public abstract class AbstractHomeActivity extends AbHomeActivity {
    protected CommonToolbar mCommonToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup runs only after super.onCreate, so subclasses can rely on mCommonToolbar from
        // then on; it is null if the layout has no comm_bar.
        mCommonToolbar = (CommonToolbar) findViewById(R.id.comm_bar);
    }
}
