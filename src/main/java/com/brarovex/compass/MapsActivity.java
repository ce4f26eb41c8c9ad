package com.brarovex.compass;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import b.k.a.e;

import c.c.a.b.h.c_2;
import c.c.a.b.h.h;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public class MapsActivity extends e implements c_2 {
  
  
  public ImageView backButton;
  public ProgressBar progressBar;
  
  public c.c.a.b.h.a_2 googleMap;
  
  public double latitude = 0, longitude = 0;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_maps);
    
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    
    latitude = bundle.getDouble("LAT");
    longitude = bundle.getDouble("LON");
    
    SupportMapFragment mapFragment =
        (SupportMapFragment) m().a(R.id.map);
    
    // request the map asynchronously
    c.c.a.b.b.a_2.g("getMapAsync must be called on the main thread.");
    SupportMapFragment.b_2 lifecycleHelper = mapFragment.U;
    c.c.a.b.e.c_2 delegate = lifecycleHelper.a;
    if (delegate != null) {
      SupportMapFragment.a_2 fragmentDelegate = (SupportMapFragment.a_2) delegate;
      try {
        fragmentDelegate.b.r(new h(this));
      } catch (RemoteException ex) {
        throw new c.c.a.b.h.f.c_2(ex);
      }
    } else {
      lifecycleHelper.h_2.add(this);
    }
    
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
  
  @Override
  public void j(final c.c.a.b.h.a_2 mapGoogle) {
    googleMap = mapGoogle;
    LatLng currentLatLon = new LatLng(latitude, longitude);
    
    // google map marker
    c.c.a.b.h.f.b_2 markerOptions = new c.c.a.b.h.f.b_2();
    markerOptions.b = currentLatLon;
    markerOptions.c_4 = "Your location";
    try {
      googleMap.a.Q(markerOptions);
    } catch (RemoteException ex) {
      throw new c.c.a.b.h.f.c_2(ex);
    }
    
    // move camera
    c.c.a.b.e.b_2 cameraUpdate;
    try {
      c.c.a.b.h.e.a_2 cameraUpdateFactory = c.c.a.b.b.a_2.e;
      c.c.a.b.b.a_2.l(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
      cameraUpdate = cameraUpdateFactory.W(currentLatLon);
      Objects.requireNonNull(cameraUpdate, "null reference");
    } catch (RemoteException ex) {
      throw new c.c.a.b.h.f.c_2(ex);
    }
    try {
      googleMap.a.m(cameraUpdate);
    } catch (RemoteException ex) {
      throw new c.c.a.b.h.f.c_2(ex);
    }
    
    progressBar.setVisibility(View.INVISIBLE);
  }
}
