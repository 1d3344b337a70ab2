/*
 * Holds string constants for a custom permission name and a location permission group name,
 * grouped in nested classes.
 */
package com.garsanor.dropp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garsanor.dropp.permission.C2D_MESSAGE";
    }
    public static final class permission_group {
        public static final String LOCATION = "android.permission-group.LOCATION";
    }
}
