package com.miui.cit.manager;

/**
 * Base type whose subclasses report a human-readable description of themselves.
 */
public abstract class Manager {
	public abstract String getDescription();
}
