/*
 * Holds permission name strings as constants in a nested class, with no behaviour of its own.
 */
package com.dorlabex.sd.passenger;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorlabex.sd.passenger.permission.C2D_MESSAGE";
        public static final String READ = "com.dorlabex.sd.passenger.provider.READ";
    }
}
