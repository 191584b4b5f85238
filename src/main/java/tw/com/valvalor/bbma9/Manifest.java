/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package tw.com.valvalor.bbma9;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="tw.com.valvalor.bbma9.permission.permission.C2D_MESSAGE";
    }
}
