/*
 * Declares a permission-name constant in the nested style of Android's Manifest class.
 */
package com.ixsano.android.bitfinder;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixsano.android.fitbitscanner.permission.C2D_MESSAGE";
    }
}
