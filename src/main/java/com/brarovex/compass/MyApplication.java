/*
 * Loads two font files from assets once at process start and holds them on the application object
 * for the life of the process.
 */
package com.brarovex.compass;

import android.app.Application;
import android.graphics.Typeface;

public class MyApplication extends Application {
  
  public Typeface arialTypeface, digitalTypeface;
  
  @Override
  public void onCreate() {
    super.onCreate();
    
    arialTypeface = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
    
    digitalTypeface = Typeface.createFromAsset(getAssets(), "fonts/Digital.ttf");
  }
}
