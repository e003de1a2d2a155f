package net.zalvotix.androidresub;

/**
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "net.zalvotix.androidresub.permission.C2D_MESSAGE";
    }
}
