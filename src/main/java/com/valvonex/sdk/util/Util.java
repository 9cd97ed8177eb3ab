/*
 * Null-safe equality: a null first argument matches only null, and otherwise a.equals(b) decides.
 */
package com.valvonex.sdk.util;

public class Util {
    /**
     * True when both are null or a equals b.
     */
    public static boolean objectEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
