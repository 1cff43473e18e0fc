/*
 * Runtime-retained annotation for types that holds an array of classes, so reflection can read
 * that list at runtime.
 */
package com.miui.cit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface MenuListAnnotation {
    Class<?>[] value();
}
