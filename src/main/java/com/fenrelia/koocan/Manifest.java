package com.fenrelia.koocan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission string formed from the app package name com.fenrelia.koocan.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenrelia.koocan.permission.C2D_MESSAGE";
    }
}
