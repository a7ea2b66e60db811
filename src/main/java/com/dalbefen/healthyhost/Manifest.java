/*
 * Holds one permission name string as a compile-time constant.
 */
package com.dalbefen.healthyhost;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.appsintheskyapps.fitWithVFit.permission.C2D_MESSAGE";
    }
}
