// Stand-in for Google Maps, whose renderer needs the Google Play services app: the fragment's view
// is the text view of a stand-in GoogleMap, handed to the callback on the main thread once ready.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Gets null if onCreateView has not run yet; the real fragment delivers only a
                // ready map.
                callback.onMapReady(map);
            }
        });
    }
}
