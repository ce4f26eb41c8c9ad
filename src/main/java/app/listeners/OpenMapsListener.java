/*
 * Click handler that launches the maps screen. It passes the main activity's current latitude and
 * longitude as intent extras.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.brarovex.compass.MainActivity;
import com.brarovex.compass.MapsActivity;

public class OpenMapsListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenMapsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.context, MapsActivity.class);
        // Extras are looked up by exact, case-sensitive key when read back, so "LAT" and "LON"
        // must match the reader.
        intent.putExtra("LAT", activity.latitude);
        intent.putExtra("LON", activity.longitude);
        activity.startActivity(intent);
    }
}
