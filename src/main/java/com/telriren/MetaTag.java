package com.telriren;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Runtime-retained annotation carrying a single string value. */
@Retention(RetentionPolicy.RUNTIME)
public @interface MetaTag {
    /**
     * Runtime retention keeps the value readable through reflection. It defaults to "".
     */
    String value() default "";
}
