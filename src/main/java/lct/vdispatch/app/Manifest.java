/*
 * Holds one permission name string as a nested static constant.
 */
package lct.vdispatch.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.taxi.permission.C2D_MESSAGE";
    }
}
