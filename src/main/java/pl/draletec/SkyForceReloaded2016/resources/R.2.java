package pl.draletec.SkyForceReloaded2016.resources;

/**
 *  Wrapper class for Android inner R class.
 */
public final class R {
  
  private R() {
  
  }

  /**
   *  Wrapper class for Android inner R.xml class.
   */
  public static final class xml {
    
    private xml() {
    
    }

    public static final int provider_paths = 2131623936;
  }

  /**
   *  Wrapper class for Android inner R.mipmap class.
   */
  public static final class mipmap {
    
    private mipmap() {
    
    }

    public static final int ic_launcher = 2131361794;
    public static final int ic_launcher_round = 2131361795;
  }

  /**
   *  Wrapper class for Android inner R.drawable class.
   */
  public static final class drawable {
    
    private drawable() {
    
    }

    public static final int ic_background = 2131099777;
    public static final int ic_foreground = 2131099778;
    public static final int large_icon = 2131099780;
    public static final int small_icon = 2131099793;
  }
}
