/*
 * Holds one permission name constant, a string built from the package name.
 */
package com.ixvevel.android.vvvdenbosch;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.ixvevel.android.vvvdenbosch.permission.MAPS_RECEIVE";
    }
}
