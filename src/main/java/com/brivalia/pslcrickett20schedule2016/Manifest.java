/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.brivalia.pslcrickett20schedule2016;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brivalia.pslcrickett20schedule2016.permission.C2D_MESSAGE";
    }
}
