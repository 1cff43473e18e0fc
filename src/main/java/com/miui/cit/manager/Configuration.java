package com.miui.cit.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Configuration {
    /**
     * one of the ConfigManager CONFIG_TYPE_* values
     */
    int type () default ConfigManager.CONFIG_TYPE_HOME_MENU_LIST;

    /**
     * name of this item
     */
    String value();
}
