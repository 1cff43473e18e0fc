/*
 * Hands out Compate instances by type string and caches each one in a static map, so repeated
 * calls with the same type return the same object. Only COMPATE_TYPE creates a CompateImp. An
 * empty type or any other type returns null and caches nothing.
 */
package com.miui.cit.manager;

import android.text.TextUtils;

import com.miui.cit.compate.Compate;
import com.miui.cit.compate.CompateImp;

import java.util.HashMap;
import java.util.Map;

public class CompateMgr extends Manager {
    public static final String COMPATE_TYPE = "compate_type";

    private static Map<String, Compate> mCompateMap = new HashMap<String, Compate>();

    @Override
    public String description() {
        return CompateMgr.class.getSimpleName();
    }

    public static Compate getCompate(String type) {

        if (TextUtils.isEmpty(type)) {
            return null;
        }

        Compate compate = mCompateMap.get(type);
        if (compate != null) {
            return compate;
        }

        if (COMPATE_TYPE.equals(type)) {
            compate = new CompateImp();
            mCompateMap.put(COMPATE_TYPE, compate);
        }
        return compate;
    }
}
