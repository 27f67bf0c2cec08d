/*
 * Holds the custom permission name as a compile-time string constant.
 */
package com.cyvavo.vibia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.cyvavo.vibia.permission.C2D_MESSAGE";
    }
}
