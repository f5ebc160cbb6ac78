package com.telriren;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An annotation that marks a code element to be retained at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RetainAtRuntime {
}
