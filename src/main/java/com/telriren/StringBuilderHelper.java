/*
 * Returns a new StringBuilder that already holds the given initial string.
 */
package com.telriren;

public abstract class StringBuilderHelper {

    public static StringBuilder newBuilder(String initialStr) {
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append(initialStr);
    }

}
