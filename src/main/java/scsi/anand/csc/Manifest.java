/*
 * Declares one permission name string, prefixed with this app's package.
 */
package scsi.anand.csc;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "scsi.anand.csc.permission.C2D_MESSAGE";
  }
}
