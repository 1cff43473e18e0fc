/*
 * Clicks every row of the current mode's home menu in one test and checks that each click starts
 * the class the row names. Each row is clicked by its position, and everything above the home is
 * then finished before the next row. Mismatches and thrown errors are collected instead of failing
 * at once, so one run reports every broken row. After an error the menu manager is reset and a new
 * home is launched, so the later rows still run.
 */
package com.miui.cit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.manager.HomeMenuListManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row of the full home menu opens its screen: tapped from the home, started and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuRowsTest {
    @After
    public void tearDown() throws Exception {
        HomeTest.forgetResults();
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        HomeTest.forgetResults();
        Host host = new Host();
        Activity home = host.launch();
        List<String> failed = new ArrayList<>();
        // Copied up front, so the index i used for the click keeps matching the row read here even
        // if the manager's list changes during the run.
        List<HomeMenuItem> rows = new ArrayList<>(HomeMenuListManager.getInstance().getCurrentModeMenuList());
        for (int i = 0; i < rows.size(); i++) {
            HomeMenuItem item = rows.get(i);
            try {
                ListView list = (ListView) home.findViewById(R.id.home_list);
                // The row position i is passed as both the position and the id, with no view.
                list.performItemClick(null, i, i);
                host.follow();
                if (!item.className.equals(host.lastStarted)) {
                    failed.add(item.className + " -> " + host.lastStarted);
                }
                // Finishes whatever sits above the home, so the next click lands on the home list
                // again.
                while (host.top().get() != home) {
                    host.top().get().finish();
                    host.follow();
                }
            } catch (Throwable t) {
                failed.add(item.className + " : " + t);
                HomeTest.resetManager();
                host = new Host();
                home = host.launch();
            }
        }
        // Comparing with an empty list makes a failure print every collected entry at once.
        assertEquals(new ArrayList<String>(), failed);
    }
}
