/*
 * Single-method contract: implementations get the item that describes what to run.
 */
package com.miui.autotest;

import com.miui.cit.xmlconfig.model.AutoTestItem;

/**
 * A task of the XML auto-test list, started with its item.
 */
public interface IAutoTestTask {
    void start(AutoTestItem item);
}
