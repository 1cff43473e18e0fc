/*
 * Selects one of three singleton managers by an integer type code and gives typed, default-backed
 * access to config maps through the inner ConfigTable. A subclass supplies the menu item list and
 * the config map for each name. setCurTestPos records which list entry is current, and
 * getCurConfigTable and getCurMenuItem read that entry back, falling back to empty objects while
 * the position is negative. ConfigTable wraps one map and casts a raw value to the requested type,
 * logging and returning the caller's default when a key is absent or a value has the wrong type.
 */
package com.miui.cit.manager;

import android.content.Context;
import android.util.ArrayMap;

import com.miui.cit.exception.NullConfigException;
import com.miui.cit.home.MenuItem;
import com.miui.cit.utils.CitLog;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This manager class is responsible for managing configuration items and their associated tests.
 * It uses various auxiliary functions to help users interface with the configuration table.
 */
public abstract class ConfigManager extends Manager {
    private final static String TAG = ConfigManager.class.getSimpleName();

    /**
     * Type codes read by getManager and isManagerTypeValid; code 0 has no branch, so getManager(0)
     * returns null and isManagerTypeValid(0) is false.
     */
    public static final int CONFIG_TYPE_UNKNOWN_TEST = 0;
    public static final int CONFIG_TYPE_HOME_MENU_LIST = 1;
    public static final int CONFIG_TYPE_AUTO_TEST = 2;
    public static final int CONFIG_TYPE_AUX_TOOL = 3;

    /**
     * Index into getMenuItemList() of the current test; -1 means none is selected, and each
     * manager instance keeps its own.
     */
    private int mCurPos = -1;

    /**
     * Any code without a branch, including CONFIG_TYPE_UNKNOWN_TEST, falls through to null.
     */
    public static ConfigManager getManager (int cfgType) {
        if (cfgType == CONFIG_TYPE_HOME_MENU_LIST) {
            return HomeMenuConfigManager.getInstance();
        } else if (cfgType == CONFIG_TYPE_AUTO_TEST) {
            return AutoTestConfigManager.getInstance();
        } else if (cfgType == CONFIG_TYPE_AUX_TOOL) {
            return AuxiliaryMenuConfigManager.getInstance();
        }

        return null;
    }

    public static boolean isManagerTypeValid (int cfgType) {
        // Accepts exactly the range 1 to 3: for example 2 gives true, while 0 or 4 give false.
        return (cfgType >= CONFIG_TYPE_HOME_MENU_LIST && cfgType <= CONFIG_TYPE_AUX_TOOL);
    }

    /**
     * No bounds check here; a pos at or beyond the list size later makes getCurConfigTable and
     * getCurMenuItem throw from List.get.
     */
    public void setCurTestPos (int pos) {
        mCurPos = pos;
    }

    public int getCurTestPos () {
        return mCurPos;
    }

    public ConfigTable getItemConfig (String testName) {
        try {
            // Throws NullConfigException when the subclass returns no map for testName; the catch
            // below turns that into an empty table, so every lookup returns its default.
            return new ConfigTable(testName);
        } catch (NullConfigException e) {
            e.printStackTrace();
        }

        return new ConfigTable();
    }

    /**
     * This function is used to get the config of the current test.
     * @return the config table of the test
     */
    public ConfigTable getCurConfigTable () {
        int pos = getCurTestPos();

        if (pos >= 0) {
            // The table keeps the item's config map as its backing map; the constructor makes no
            // copy.
            return new ConfigTable(getMenuItemList().get(pos).getAllConfig());
        }

        return new ConfigTable();
    }

    /**
     * This function is used to get the menu item of the current test.
     * @return the MenuItem of the current test
     */
    public MenuItem getCurMenuItem () {
        int pos = getCurTestPos();

        if (pos >= 0) {
            return getMenuItemList().get(pos);
        }

        return new MenuItem();
    }

    /**
     * This function is designed to run the test of the given menu item.
     * @param context the context
     * @param menuItem the menu item of the test
     */
    public abstract void runTest (Context context, MenuItem menuItem);

    /**
     * This function is used to get list of items in this manager.
     * @return the list of MenuItem
     */
    protected abstract List<MenuItem> getMenuItemList ();

    /**
     * This function is used to get the config map for the list of menu items.
     * @param configBelongTag the tag of the config
     * @return the config map
     */
    public abstract HashMap<String, Object> getMenuListConfig (String configBelongTag);

    /**
     * An empty table, so every lookup gives its default.
     */
    public ConfigTable newConfigTable () {
        return new ConfigTable();
    }

    /**
     * Non-static so the name-based constructor can call the enclosing manager's getMenuListConfig;
     * the constructors are private, so tables come only from the manager's methods.
     */
    public class ConfigTable {
        private Map<String, Object> map;

        private ConfigTable () {
            this.map = new ArrayMap<>();
        }

        private ConfigTable (String testName) throws NullConfigException {
            this.map = getMenuListConfig(testName);

            if (this.map == null)
                throw new NullConfigException("the config map is null !");
        }

        private ConfigTable (Map<String, Object> map) {
            this.map = map;
        }

        public boolean getBoolean (String key, boolean def) {
            return get(key, def, Boolean.class);
        }

        public String getString (String key, String def) {
            return get(key, def, String.class);
        }

        public int getInt (String key, int def) {
            return get(key, def, Integer.class);
        }

        /**
         * Same lookup as getInt(key, def) with the arguments in the other order.
         */
        public int getInt (int def, String key) {
            return getInt(key, def);
        }

        public <T> T getValue (String key, T def, Class<T> cls) {
            return get(key, def, cls);
        }

        public long getLong (String key, long def) {
            return get(key, def, Long.class);
        }

        public float getFloat (String key, float def) {
            return get(key, def, Float.class);
        }

        public double getDouble (String key, double def) {
            return get(key, def, Double.class);
        }

        /**
         * Only an exact runtime type matches, with no numeric widening: a stored Integer 5 read
         * through getLong(key, 0L) fails Long.class.cast, is logged, and yields 0. A key present
         * with a null value gives null rather than def, since Class.cast passes null through.
         */
        protected <T> T get (String key, T def, Class<T> cls) {
            T t = def;
            if (map.containsKey(key)) {
                try {
                    t = cls.cast(map.get(key));
                } catch (ClassCastException e) {
                    CitLog.e(TAG, e);
                    CitLog.e(TAG, "fail to get the config param : " + key);
                }
            }
            return t;
        }

        public <T> List<T> getConfigList (String key, List<T> def, Class<T> cls) {
            return getList(key, def, cls);
        }

        public <T> List<T> getList (String key, List<T> def, Class<T> cls) {
            List<T> list = def;
            if (map.containsKey(key)) {
                // The stored value must be a JSONArray or null; a null value leaves def in place.
                JSONArray entry = (JSONArray) map.get(key);
                if (entry != null) {
                    list = new ArrayList<>();
                    // All-or-nothing: if any element fails to cast, for example [1, "a"] read as
                    // Integer, the partly built list is dropped and def is returned.
                    try {
                        Object object;
                        for (int i = 0; i < entry.length(); i++) {
                            object = entry.get(i);
                            list.add(cls.cast(object));
                        }
                    } catch (JSONException | ClassCastException e) {
                        CitLog.e(TAG, e);
                        list = def;
                    }
                }
            }
            return list;
        }

        public <T> T[] getArray (String key, T[] def, Class<T> cls) {
            T[] array = def;
            if (map.containsKey(key)) {
                JSONArray entry = (JSONArray) map.get(key);
                if (entry != null) {
                    T t;
                    // Array.newInstance builds an array whose runtime component type is cls, so
                    // the unchecked cast to T[] holds; an empty JSONArray yields a zero-length
                    // array, not def.
                    array = (T[]) Array.newInstance(cls, entry.length());
                    try {
                        for (int i = 0; i < entry.length(); i++) {
                            t = cls.cast(entry.get(i));
                            array[i] = t;
                        }
                    } catch (JSONException | ClassCastException e) {
                        CitLog.e(TAG, e);
                        array = def;
                    }
                }
            }
            return array;
        }

        public <T> Map<String, T> getMap (String key, Map<String, T> def, Class<T> cls) {
            // This local shadows the field, which is why the backing map is reached as this.map.
            Map<String, T> map = def;
            if (this.map.containsKey(key)) {
                JSONObject entry = (JSONObject) this.map.get(key);
                if (entry != null) {
                    map = new ArrayMap<>();
                    T t;
                    // Keys of the result are the JSON object's own keys; a failing cast on any
                    // value returns def instead of a partial map.
                    Iterator<String> iterator = entry.keys();
                    try {
                        while (iterator.hasNext()) {
                            String key2 = iterator.next();
                            t = cls.cast(entry.get(key2));
                            map.put(key2, t);
                        }
                    } catch (JSONException | ClassCastException e) {
                        CitLog.e(TAG, e);
                        map = def;
                    }
                }
            }
            return map;
        }
    }
}
