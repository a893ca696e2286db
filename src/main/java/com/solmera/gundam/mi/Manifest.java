/*
 * Holds the string name of the app's custom JPush message permission.
 */
package com.solmera.gundam.mi;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.solmera.gundam.mi.permission.JPUSH_MESSAGE";
    }
}
