/*
 * Declares a method annotation kept at run time, so subscriber methods and their event names can
 * be found by reflection while the program runs.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method that receives posted events of the given name: the event's class
 * name without the "Event" ending, e.g. "PaTokenInvalid" for PaTokenInvalidEvent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    String value();
}
