/*
 * Marks a JCLink method as the handler for one link path; kept at runtime so JCLink can find it by
 * reflection.
 */
package com.calvatix.framwork.link.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JCLinkRoute {
    String value();
    boolean login() default false;
}
