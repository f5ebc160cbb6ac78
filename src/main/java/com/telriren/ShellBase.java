/*
 * Declares an empty class with no fields or methods.
 */
package com.telriren;

public class ShellBase {}
