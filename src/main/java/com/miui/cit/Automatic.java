package com.miui.cit;

/** Marks a test screen that can run in automatic mode. */
public interface Automatic {
}
