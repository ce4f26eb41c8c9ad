/*
 * Click handler for SOS. It records SOS as the main activity's current mode, runs the static
 * camera permission check with that activity, then toggles SOS.
 */
package app.listeners;

import android.view.View;

import com.brarovex.compass.MainActivity;

public class SwitchModeListener implements View.OnClickListener {
    public final MainActivity activity;

    public SwitchModeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.mode = activity.sosMode;
        MainActivity.checkCameraPermission(activity);
        activity.toggleSos();
    }
}
