package com.telriren;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Runtime-retained annotation giving the index code of a ResultMapper slot. */
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldIndex {
    int value();
}
