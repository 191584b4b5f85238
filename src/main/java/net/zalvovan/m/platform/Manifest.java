/*
 * Holds the permission name string as a constant inside a nested permission class.
 */
package net.zalvovan.m.platform;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "net.zalvovan.m.platform.permission.C2D_MESSAGE";
    }
}
