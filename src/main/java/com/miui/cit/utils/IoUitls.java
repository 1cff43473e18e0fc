/*
 * Commits a fragment transaction, falls back to commitAllowingStateLoss if commit throws, and
 * ignores a second failure.
 */
package com.miui.cit.utils;

import android.app.FragmentTransaction;

public class IoUitls {
    public static void commitSafely(FragmentTransaction ft) {
        try {
            ft.commit();
        } catch (Exception e) {
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
            }
        }
    }
}
