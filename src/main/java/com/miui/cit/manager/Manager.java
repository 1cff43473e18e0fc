package com.miui.cit.manager;

/**
 * Base type whose subclasses report a human-readable description of themselves.
 */
public abstract class Manager {
	// A manager names itself through either method; getDescription() defaults to description(),
	// which defaults to the class name.
	public String getDescription() {
		return description();
	}

	public String description() {
		return getClass().getSimpleName();
	}
}
