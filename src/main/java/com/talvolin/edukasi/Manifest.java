/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.talvolin.edukasi;

public final class Manifest {
    public final static class permission {
        public static final java.lang.String C2D_MESSAGE="com.yunkaz.edukasi.permission.C2D_MESSAGE";
    }
}
