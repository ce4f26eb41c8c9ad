/*
 * Click handler for rating the app. It builds a market URI from the installed package name and
 * sends a view intent, so the store app opens this app's own listing.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brarovex.compass.MainActivity;

public class RateAppListener implements View.OnClickListener {

    public final MainActivity activity;

    public RateAppListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens this app's page in the market app
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getApplicationInfo().packageName)));
    }
}
