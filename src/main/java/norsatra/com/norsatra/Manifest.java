/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant for other code
 * to reference.
 */
package norsatra.com.norsatra;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="norsatra.com.norsatra.permission.C2D_MESSAGE";
  }
}
