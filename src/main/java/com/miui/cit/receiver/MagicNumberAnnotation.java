/*
 * Runtime-visible annotation for types carrying an array of classes; the receiver manager carries
 * it empty.
 */
package com.miui.cit.receiver;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MagicNumberAnnotation {
    Class<?>[] value();
}
