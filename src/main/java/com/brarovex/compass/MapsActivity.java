/*
 * Shows one map marker at a coordinate passed in the starting Intent as the doubles "LAT" and
 * "LON". onCreate stores them before asking for the map asynchronously. onMapReady, which arrives
 * later, can therefore place the marker, centre the camera and hide the progress bar.
 */
package com.brarovex.compass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
  
  
  public ImageView backButton;
  public ProgressBar progressBar;
  
  public GoogleMap googleMap;
  
  public double latitude = 0, longitude = 0;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_maps);
    
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    
    // getDouble yields 0.0 for a missing key, which places the marker at 0,0.
    latitude = bundle.getDouble("LAT");
    longitude = bundle.getDouble("LON");
    
    SupportMapFragment mapFragment =
        (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    
    // request the map asynchronously
    mapFragment.getMapAsync(this);
    
    backButton = findViewById(R.id.imageViewBack);
    backButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    
    progressBar = findViewById(R.id.progressBar);
    
    LinearLayout adContainer = findViewById(R.id.linearLayoutAd);
  }
  
  /**
   * Called once the map has loaded. moveCamera jumps to the point without animation and keeps the
   * current zoom.
   */
  @Override
  public void onMapReady(final GoogleMap mapGoogle) {
    googleMap = mapGoogle;
    LatLng currentLatLon = new LatLng(latitude, longitude);
    
    // google map marker
    googleMap.addMarker(new MarkerOptions().position(currentLatLon).title("Your location"));
    
    // move camera
    googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLon));
    
    // The progress bar stays visible until this point, covering the map loading time.
    progressBar.setVisibility(View.INVISIBLE);
  }
}
