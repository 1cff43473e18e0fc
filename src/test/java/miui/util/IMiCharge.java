package miui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The maker's charger-node access on a phone that has it (the fan's nodes among them): a node
 * reads what was last written to it, empty before.
 */
public class IMiCharge {
    private static final IMiCharge INSTANCE = new IMiCharge();
    private final Map<String, String> nodes = new HashMap<>();

    public static IMiCharge getInstance() {
        return INSTANCE;
    }

    public String getMiChargePath(String node) {
        return nodes.getOrDefault(node, "");
    }

    public void setMiChargePath(String node, String value) {
        nodes.put(node, value);
    }
}
