/*
 * Runs a compass screen that also works as a flashlight with an SOS blink mode. Orientation sensor
 * readings rotate the compass image and label the heading, and network location updates are
 * reverse-geocoded into an address line. toggleFlashlight, toggleSos, the torch callback and the
 * SOS worker thread all share the static StringUtils.torchOn and sosOn flags, which decide both
 * the torch and the button icons. openCamera must run, and permissionGranted must be true, before
 * either toggle acts. Sensors and location are registered in onResume and removed in onPause.
 */
package com.brarovex.compass;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.listeners.BaseActivity;
import app.listeners.Constants;
import app.listeners.ExitDialogListener;
import app.listeners.InterstitialClickListener;
import app.listeners.OpenHowToUseListener;
import app.listeners.OpenMapsListener;
import app.listeners.RateAppListener;
import app.listeners.StringUtils;
import app.listeners.SwitchModeListener;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements SensorEventListener {
  
  public static final int DEFAULT_INDEX = 0;
  
  public SensorManager sensorManager;
  public LocationManager locationManager;
  public Geocoder geocoder;
  
  public TextViewWithFont radiusText, contentText;
  public ImageView rateButton, infoButton, compassImage, placeholderImage, flashButton, sosButton;
  
  public LinearLayout adContainer;
  public BannerView bannerView;
  
  public Camera camera;
  
  public CameraManager cameraManager;
  public String cameraId;
  
  public Camera.Parameters cameraParams;
  
  /**
   * Used both as the Context for platform calls and as the SensorEventListener passed to the
   * sensor manager.
   */
  public MainActivity context = this;
  
  public boolean permissionGranted = false;
  
  // compared with flashMode / sosMode after the camera permission is granted
  public int mode;
  
  public int flashMode = 1, sosMode = 2;
  
  public Runnable sosTask;
  public Thread sosThread;
  
  /**
   * Holds the negated heading of the previous animation, so the next rotation starts where the
   * last one ended instead of jumping from zero.
   */
  public float lastAzimuth = 0;
  
  public double latitude = 0, longitude = 0;
  
  /**
   * Gives Unity Ads a listener with empty callbacks, so ad readiness, playback and errors cause no
   * action here.
   */
  public static class NoOpAdsListener implements IUnityAdsListener {
    
    @Override public void onUnityAdsReady(String s) {}
    @Override public void onUnityAdsStart(String s) {}
    @Override public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {}
    @Override public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {}
  }
  
  public NoOpAdsListener adsListener = new NoOpAdsListener();
  
  /**
   * Mirrors torch changes reported by the system into StringUtils.torchOn and refreshes the flash
   * icon.
   */
  public CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
    
    @Override
    public void onTorchModeChanged(String cameraId, boolean enabled) {
      super.onTorchModeChanged(cameraId, enabled);
      // While SOS is blinking, every on/off step would fire this callback, so changes are ignored
      // to keep the flash icon from flickering and torchOn from being flipped by the blinker.
      if (StringUtils.sosOn) {
        return;
      }
      if (enabled) {
        StringUtils.torchOn = true;
      } else {
        StringUtils.torchOn = false;
      }
      updateFlashIcon();
    }
  };
  
  /**
   * Unregisters first so repeated calls from openCamera never leave the same callback registered
   * twice; a null handler delivers callbacks on the calling thread's looper.
   */
  public void registerTorch(Context context) {
    unregisterTorch();
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        cameraManager.registerTorchCallback(torchCallback, null);
      }
    } catch (Exception ex) {
      ex.getMessage();
    }
  }
  
  public void unregisterTorch() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        cameraManager.unregisterTorchCallback(torchCallback);
      }
    } catch (Exception ex) {
      ex.getMessage();
    }
  }
  
  @Override
  public void onBackPressed() {
    // The exit prompt appears only while the torch or SOS is on; otherwise back is passed straight
    // to the dispatcher.
    if (StringUtils.torchOn || StringUtils.sosOn) {
      AlertDialog dialog = new AlertDialog.Builder(context).create();
      dialog.setTitle(getResources().getString(R.string.app_name));
      dialog.setMessage("Do you want turn off the flashlight before exit?");
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // SOS is stopped through toggleSos, which joins the blinker thread; a plain torch is
          // switched off through toggleFlashlight, which inverts the current state.
          if (StringUtils.sosOn) {
            toggleSos();
          } else {
            toggleFlashlight();
          }
          MainActivity.this.getOnBackPressedDispatcher().onBackPressed();
        }
      });
      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
          MainActivity.this.getOnBackPressedDispatcher().onBackPressed();
        }
      });
      dialog.show();
    } else {
      getOnBackPressedDispatcher().onBackPressed();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    geocoder = new Geocoder(context);
    
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    
    // check if device support flash feature
    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      
      builder.setTitle("Alert");
      builder.setMessage("Your flash feature not available!");
      builder.setPositiveButton("Close", new ExitDialogListener(this));
      builder.setIcon(R.drawable.ic_info);
      builder.setCancelable(false);
      
      builder.create().show();
    }
    
    // TextView
    radiusText = findViewById(R.id.textViewRadius);
    contentText = findViewById(R.id.textViewContent);
    
    // ImageView
    rateButton = findViewById(R.id.imageViewRate);
    infoButton = findViewById(R.id.imageViewInfo);
    compassImage = findViewById(R.id.imageViewCompass);
    placeholderImage = findViewById(R.id.imageViewPlaceholder);
    // The location pin stays hidden until the location listener finds a non-blank address.
    placeholderImage.setVisibility(View.INVISIBLE);
    flashButton = findViewById(R.id.imageViewBtnFlashOnOff);
    flashButton.setImageResource(R.drawable.btn_flash_off);
    // Stores the drawable id as the view tag alongside the image, so the current icon can be read
    // back from the view.
    flashButton.setTag(R.drawable.btn_flash_off);
    sosButton = findViewById(R.id.imageViewBtnSOS);
    sosButton.setImageResource(R.drawable.btn_sos_off);
    
    int adMode = Constants.adMode;
    UnityAds.initialize(context, "UNITY_ADS_GAME_ID", adsListener, false, true);
    
    adContainer = findViewById(R.id.linearLayoutAd);
    // The banner is 320 by 50 and replaces any views already in the ad container.
    bannerView = new BannerView(context, "banner", new UnityBannerSize(320, 50));
    adContainer.removeAllViews();
    adContainer.addView(bannerView);
    bannerView.load();
    
    /**
     *  click listeners
     */
    rateButton.setOnClickListener(new RateAppListener(this));
    infoButton.setOnClickListener(new OpenHowToUseListener(this));
    flashButton.setOnClickListener(new InterstitialClickListener(this));
    sosButton.setOnClickListener(new SwitchModeListener(this));
    contentText.setOnClickListener(new OpenMapsListener(this));
    
    try {
      // Location is requested only when both fine and coarse permission are missing; with either
      // one granted, listeners register at once. Request code 1002 is matched in
      // onRequestPermissionsResult.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
          ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
        
      } else {
        registerListeners();
      }
    } catch (Exception ex) {
      ex.getMessage();
    }
    
    // If have permission CAMERA
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
      openCamera();
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // The SOS thread is interrupted so its sleep ends and its finally block turns the torch off.
    unregisterTorch();
    
    try {
      if (sosThread != null) {
        sosThread.interrupt();
        sosThread = null;
      }
    } catch (Exception ex) {
    }
    
    try {
      if (sosTask != null) {
        sosTask = null;
      }
    } catch (Exception ex) {
    }
    
    try {
      locationManager.removeUpdates(locationListener);
    } catch (Exception ex) {
    }
    
    try {
      // With the torch left on, the legacy camera is kept open so the light does not go out when
      // the activity is destroyed.
      if (camera != null && !StringUtils.torchOn) {
        camera.release();
        camera = null;
      }
    } catch (Exception ex) {
    }
  }
  
  /**
   * With permission, the camera opens right away; without it, code 1001 is requested and
   * onRequestPermissionsResult opens the camera and runs the pending action.
   */
  public static void checkCameraPermission(MainActivity activity) {
    try {
      activity.permissionGranted = ContextCompat.checkSelfPermission(activity.context, Manifest.permission.CAMERA)
          == PackageManager.PERMISSION_GRANTED;
      
      if (!activity.permissionGranted) {
        ActivityCompat.requestPermissions(activity.context, new String[]{Manifest.permission.CAMERA}, 1001);
      } else {
        activity.openCamera();
      }
    } catch (Exception ex) {
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
    try {
      // Unregister listeners
      sensorManager.unregisterListener(context);
      locationManager.removeUpdates(locationListener);
    } catch (Exception ex) {
    }
  }
  
  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    
    if (requestCode == 1001) {
      // An empty result array, for example from a cancelled request, is treated as denial.
      if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(context, "This app need to grant access flashlight feature to continue.",
                       Toast.LENGTH_LONG).show();
        
      } else {
        permissionGranted = true;
        
        // do real action
        openCamera();
        // After a grant the action the user first asked for is replayed, so one tap on flash or
        // SOS is enough.
        if (mode == flashMode) {
          toggleFlashlight();
        } else if (mode == sosMode) {
          toggleSos();
        }
      }
      
    } else if (requestCode == 1002) {
      // The grant result is read from the current permission state rather than grantResults, so
      // either location permission is enough.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
          ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        
        registerListeners();
      }
    }
  }
  
  @Override
  public void onResume() {
    super.onResume();
    registerListeners();
  }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
  
  @Override
  public void onSensorChanged(SensorEvent event) {
    try {
      // Locale.US fixes the decimal separator to a dot, so Float.parseFloat can read the formatted
      // text back.
      DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
      df.applyPattern("###.#");
      // The heading is rounded to one decimal place, for example 123.456 becomes 123.5.
      float degree = Float.parseFloat(df.format(event.values[0]));
      
      String formattedAzimuth = "NA";
      // Each point covers a 45 degree sector centred on it; North wraps around zero, so 350 and 10
      // both give North, 22.5 gives North and 22.6 gives Northeast.
      if (degree > 337.5 || degree <= 22.5) {
        formattedAzimuth = "North";
      } else if (degree > 22.5 && degree <= 67.5) {
        formattedAzimuth = "Northeast";
      } else if (degree > 67.5 && degree <= 112.5) {
        formattedAzimuth = "East";
      } else if (degree > 112.5 && degree <= 157.5) {
        formattedAzimuth = "Southeast";
      } else if (degree > 157.5 && degree <= 202.5) {
        formattedAzimuth = "South";
      } else if (degree > 202.5 && degree <= 247.5) {
        formattedAzimuth = "Southwest";
      } else if (degree > 247.5 && degree <= 292.5) {
        formattedAzimuth = "West";
      } else if (degree > 292.5 && degree <= 337.5) {
        formattedAzimuth = "Northwest";
      }
      
      String text = degree + "\u00b0 " + formattedAzimuth;
      radiusText.setText(Html.fromHtml(text));
      
      // rotate compass
      float azimuth = -degree;
      RotateAnimation rotateAnimation =
          new RotateAnimation(lastAzimuth, azimuth, Animation.RELATIVE_TO_SELF, 0.5f,
                              Animation.RELATIVE_TO_SELF, 0.5f);
      
      rotateAnimation.setDuration(500);
      // Keeps the image at the final angle after the 500 ms animation instead of snapping back.
      rotateAnimation.setFillAfter(true);
      compassImage.startAnimation(rotateAnimation);
      lastAzimuth = azimuth;
    } catch (Exception ex) {
    }
  }
  
  /**
   * Does nothing if the camera is already set up: cameraManager on API 23 and above, the legacy
   * Camera below. The first id in the camera list is used for torch control.
   */
  public final void openCamera() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (cameraManager == null) {
          cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
          cameraId = cameraManager.getCameraIdList()[0];
          registerTorch(context);
        }
      } else {
        if (camera == null) {
          camera = Camera.open();
          cameraParams = camera.getParameters();
          registerTorch(context);
        }
      }
    } catch (Exception ex) {
      ex.getMessage();
    }
  }
  
  /**
   * The orientation sensor's first value is the azimuth in degrees. Network location is requested
   * every 10000 ms with no minimum distance, and only when a location permission is granted.
   */
  public final void registerListeners() {
    try {
      // register listeners
      sensorManager.registerListener(context,
                                     sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                                     SensorManager.SENSOR_DELAY_GAME);
      
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
          ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0,
                                               locationListener);
      }
      
    } catch (Exception ex) {
      ex.getMessage();
    }
  }
  
  /**
   * location listener
   */
  public LocationListener locationListener = new LocationListener() {
    
    @Override
    public void onLocationChanged(Location location) {
      // Latitude and longitude are kept in fields even when geocoding fails, because they are set
      // before the lookup that may throw.
      try {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        
        List<Address> address = geocoder.getFromLocation(latitude, longitude, 1);
        // Only the first address line of the single requested result is shown; an empty result
        // list gives null, which counts as blank.
        String currentLocation = address.isEmpty() ? null : address.get(0).getAddressLine(0);
        
        // get current address
        if (!StringUtils.isBlank(currentLocation)) {
          contentText.setText(currentLocation);
          placeholderImage.setVisibility(View.VISIBLE);
        } else {
          contentText.setText("");
          placeholderImage.setVisibility(View.INVISIBLE);
        }
        
      } catch (Exception ex) {
        ex.getMessage();
      }
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    
    @Override
    public void onProviderEnabled(String provider) {
    }
    
    @Override
    public void onProviderDisabled(String provider) {
    }
  };
  
  /**
   *   toggle flashlight
   */
  public final void toggleFlashlight() {
    // Without camera permission nothing happens, and the button icon stays unchanged.
    if (!permissionGranted) {
      return;
    }
    
    sosButton.setImageResource(R.drawable.btn_sos_off);
    try {
      // Any SOS run is stopped first. Clearing sosOn ends the blinker loop, interrupt breaks its
      // sleep, and join waits for its finally block, which turns the torch off and clears torchOn.
      // So pressing flash during SOS ends SOS and then lights the torch.
      StringUtils.sosOn = false;
      if (sosThread != null) {
        sosThread.interrupt();
        sosThread.join();
      }
      sosTask = null;
      sosThread = null;
    } catch (Exception ex) {
    }
    
    // torchOn decides the direction, and the flag and icon are updated even when the camera call
    // fails or no camera is set.
    if (StringUtils.torchOn) {
      turnOffTorch();
      
      // invert request mode
      StringUtils.torchOn = false;
      updateFlashIcon();
      
    } else {
      if (!StringUtils.torchOn || !StringUtils.sosOn) {
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager.setTorchMode(cameraId, true);
          } else {
            if (camera != null && cameraParams != null) {
              // The parameters are read again from the camera before the flash mode is changed, so
              // the cached copy is replaced rather than reused.
              cameraParams = camera.getParameters();
              cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
              camera.setParameters(cameraParams);
              camera.startPreview();
            }
          }
        } catch (Exception ex) {
        }
      }
      
      // invert request mode
      StringUtils.torchOn = true;
      updateFlashIcon();
    }
  }
  
  /**
   *   update flashlight button icon
   */
  public final void updateFlashIcon() {
    // The icon depends only on torchOn, so any caller that changes the flag must call this to keep
    // the button in sync.
    if (!StringUtils.torchOn) {
      flashButton.setImageResource(R.drawable.btn_flash_off);
    } else {
      flashButton.setImageResource(R.drawable.btn_flash_on);
    }
  }
  
  public final void turnOffTorch() {
    // The camera is touched only when a flag says the light may be on.
    if (StringUtils.torchOn || StringUtils.sosOn) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          cameraManager.setTorchMode(cameraId, false);
        } else {
          if (camera != null && cameraParams != null) {
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
            camera.stopPreview();
          }
        }
      } catch (Exception ex) {
      }
    }
  }
  
  public final void toggleSos() {
    if (!permissionGranted) {
      return;
    }
    
    try {
      // The task and thread are created lazily; a finished Thread cannot be restarted, so a new
      // one wraps the task when the old one is dead.
      if (sosTask == null) {
        sosTask = new SosBlinker();
      }
      
      if (sosThread == null || !sosThread.isAlive()) {
        sosThread = new Thread(sosTask);
      }
      
      if (!StringUtils.sosOn) {
        
        // The flag is set before start because the blinker loops only while sosOn is true.
        StringUtils.sosOn = true;
        sosThread.start();
        
        flashButton.setImageResource(R.drawable.btn_flash_off);
        sosButton.setImageResource(R.drawable.btn_sos_on);
        
      } else {
        
        // Stopping waits on the UI thread until the blinker exits, so the flags reset below cannot
        // race with its finally block.
        sosThread.interrupt();
        sosThread.join();
        
        StringUtils.sosOn = false;
        sosTask = null;
        sosThread = null;
        StringUtils.torchOn = false;
        
        sosButton.setImageResource(R.drawable.btn_sos_off);
        updateFlashIcon();
      }
    } catch (Exception ex) {
      ex.getMessage();
    }
  }
  
  public class SosBlinker implements Runnable {
    
    @Override
    public void run() {
      try {
        // On older APIs SOS needs the legacy camera opened by openCamera; without it the method
        // returns, and the finally block still clears the flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          if (camera != null && cameraParams != null) {
            cameraParams = camera.getParameters();
            camera.setParameters(cameraParams);
          } else {
            return;
          }
        }
        
        while (StringUtils.sosOn) {
          // Each '1' is 300 ms off then 300 ms on, and each '0' holds the current state for 300
          // ms. With seven ones and three zeros, one cycle takes 7 x 600 + 3 x 300 + 500 = 5600
          // ms.
          for (int i = 0; i < 10; i++) {
            char c = "1111000111".charAt(i);
            if (c == '1') {
              // off
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager.setTorchMode(cameraId, false);
              } else {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
              }
              Thread.sleep(300);
              // on
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager.setTorchMode(cameraId, true);
              } else {
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
              }
              Thread.sleep(300);
            } else {
              // hold
              Thread.sleep(300);
            }
          }
          
          // off short
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager.setTorchMode(cameraId, false);
          } else {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
            camera.stopPreview();
          }
          // The 500 ms off gap separates one cycle from the next before sosOn is checked again.
          Thread.sleep(500);
        }
      } catch (Exception ex) {
        ex.getMessage();
      } finally {
        turnOffTorch();
        StringUtils.sosOn = false;
        StringUtils.torchOn = false;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            updateFlashIcon();
          }
        });
      }
    }
    
  }
}
