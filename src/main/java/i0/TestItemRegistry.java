/*
 * Presents the menu-name-to-activity lookup as a HashMap whose get and getOrDefault ask
 * AuxiliaryMenuNameActivityMapping.getClassName instead of the map's own entries.
 */
package i0;

import com.miui.cit.manager.AuxiliaryMenuNameActivityMapping;

import java.util.HashMap;

/**
 * Auxiliary menu item name to test activity class name. The data is AuxiliaryMenuNameActivityMapping's
 * table; this map answers lookups from it.
 */
public class TestItemRegistry {
    public static final HashMap<String, String> ACTIVITY_MAP = new HashMap<String, String>() {
        @Override
        public String getOrDefault(Object name, String def) {
            // The key is cast to String, so a non-String key throws ClassCastException. A name
            // with no class gives def, and get passes null as def.
            String className = AuxiliaryMenuNameActivityMapping.getClassName((String) name);
            return className == null ? def : className;
        }

        @Override
        public String get(Object name) {
            return getOrDefault(name, null);
        }
    };
}
