/*
 * Holds one permission name string, grouped under a nested permission class.
 */
package com.valrevia.ec.citizencard;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.valrevia.ec.citizencard.permission.JPUSH_MESSAGE";
    }
}
