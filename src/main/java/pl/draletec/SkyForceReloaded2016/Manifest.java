package pl.draletec.SkyForceReloaded2016;

/**
 *  Wrapper class for Android inner Manifest class.
 */
public final class Manifest {
  
  /**
   * Holds only nested constants; creating an instance has no effect.
   */
  public Manifest() {
  
  }

  /**
   *  Wrapper class for Android inner Manifest.permission class.
   */
  public static final class permission {
    
    public permission() {
    
    }

    /* The permission name for C2DM. */
    public static final String C2D_MESSAGE =
      "pl.draletec.SkyForceReloaded2016.permission.C2D_MESSAGE";
  }
}
