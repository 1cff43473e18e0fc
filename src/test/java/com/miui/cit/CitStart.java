package com.miui.cit;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, run only when named: mvn -q test -Dtest=CitStart
 * [-Dcit.secretCode=64663] [-Dcit.tap="Row title,Pass"]. It starts the launcher (or delivers the
 * secret code), prints the texts of the screen, then taps the views showing the given texts in
 * turn, printing each screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class CitStart {
    @Test
    public void start() {
        Host host = new Host();
        String code = System.getProperty("cit.secretCode", "");
        Activity screen = code.isEmpty() ? host.launch() : host.secretCode(code);
        print(host, screen);
        String taps = System.getProperty("cit.tap", "");
        for (String text : taps.isEmpty() ? new String[0] : taps.split(",")) {
            System.out.println("== tap: " + text.trim());
            print(host, host.tap(text.trim()));
        }
    }

    private static void print(Host host, Activity screen) {
        System.out.println("== screen: " + (screen == null ? "(none)" : screen.getClass().getName()));
        if (screen != null) {
            for (String text : host.texts()) {
                System.out.println(text);
            }
        }
    }
}
