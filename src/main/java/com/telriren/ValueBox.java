/*
 * Mutable holder for one string; the field is null until assigned.
 */
package com.telriren;

public class ValueBox {
    public String value;
}
