/*
 * Launches the installed app named by the SC_PACKAGE extra. If that app is not installed, it opens
 * the SC_TARGET_URL extra with ACTION_VIEW instead. Either way it finishes right away and shows no
 * layout of its own.
 */
package com.brarovex.compass;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.StringUtils;

public class OpenShortcutActivity extends AppCompatActivity {
  
  @Override
  public void onBackPressed() {
    getOnBackPressedDispatcher().onBackPressed();
    finish();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Intent intent = getIntent();
    
    String dwURL = intent.getStringExtra("SC_TARGET_URL");
    String packageName = intent.getStringExtra("SC_PACKAGE");
    
    boolean isInstalled = false;
    
    // A missing or blank package name skips the lookup and falls through to the URL.
    if (!StringUtils.isBlank(packageName)) {
      PackageManager pm = getPackageManager();
      try {
        // Check if package exists or not. If not then code
        // in catch block will be called
        pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        // Reached only when getPackageInfo did not throw NameNotFoundException.
        isInstalled = true;
      } catch (PackageManager.NameNotFoundException e) {
      }
    }
    
    if (!isInstalled) {
      Intent dwIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dwURL));
      startActivity(dwIntent);
    } else {
      // A package with no launcher activity gives null here, so nothing starts, but the activity
      // still finishes.
      Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
      if (launchIntent != null) {
        startActivity(launchIntent);
      }
    }
    
    finish();
  }
  
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    
  }
}
