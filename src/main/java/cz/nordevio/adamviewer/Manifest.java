/*
 * Holds the name of this application's custom C2D_MESSAGE permission as a constant.
 */
package cz.nordevio.adamviewer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="cz.nordevio.citron.permission.C2D_MESSAGE";
  }
}
