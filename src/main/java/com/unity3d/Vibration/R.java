package com.unity3d.Vibration;

/**
 *  Wrapper class for Android inner R class.
 */
public final class R {
  
  private R() {
  
  }
}
