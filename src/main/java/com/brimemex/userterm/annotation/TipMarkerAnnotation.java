/*
 * Marks a class through an annotation with no values; runtime retention lets reflection detect it,
 * and it applies to types only.
 */
package com.brimemex.userterm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TipMarkerAnnotation {
}
