/*
 * A stateless singleton that reads through to AutoTestConfigManager on every call, so it always
 * reflects that manager's current list and position.
 */
package com.miui.cit.audio;

import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.ConfigManager.ConfigTable;

import java.util.List;

/**
 * The auto-test menu as the config-driven audio screens reach it: the items of
 * AutoTestConfigManager by position, the current position, and an item's config table.
 */
class MenuManager {
    private static final MenuManager INSTANCE = new MenuManager();

    static MenuManager getInstance() {
        return INSTANCE;
    }

    int getCurrentIndex() {
        return AutoTestConfigManager.getInstance().getCurTestPos();
    }

    MenuItem getMenuItem(int index) {
        List<MenuItem> items = AutoTestConfigManager.getInstance().getItems();
        // A null list or an out-of-range index yields null instead of throwing, and getItemConfig
        // passes that null on.
        return (items == null || index < 0 || index >= items.size()) ? null : items.get(index);
    }

    ConfigTable getItemConfig(int index) {
        MenuItem item = getMenuItem(index);
        // The config is looked up by the item's name, not by its position.
        return item == null ? null : AutoTestConfigManager.getInstance().getItemConfig(item.getName());
    }
}
