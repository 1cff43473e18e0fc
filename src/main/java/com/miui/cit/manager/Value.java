/*
 * Runtime-retained field annotation carrying a required key and a required default string.
 */
package com.miui.cit.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Value {
	String key();
	String def();
}
