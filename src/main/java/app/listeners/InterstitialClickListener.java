package app.listeners;

import android.view.View;

import com.brarovex.compass.MainActivity;
import com.unity3d.ads.UnityAds;

public class InterstitialClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public InterstitialClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.mode = activity.flashMode;
        MainActivity.checkCameraPermission(activity);

        // An ad shows only when the torch and SOS are both off and the "inters" placement is ready.
        if (!StringUtils.sosOn && !StringUtils.torchOn && UnityAds.isReady("inters")) {
            UnityAds.show(activity.context, "inters");
        }

        // The flashlight toggles whether or not an ad was shown.
        activity.toggleFlashlight();
    }
}
