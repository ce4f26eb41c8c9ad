/*
 * Click handler that opens the how-to-use screen. It builds an explicit intent from the main
 * activity's stored context and starts it from that same activity.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.brarovex.compass.HowToUseActivity;
import com.brarovex.compass.MainActivity;

public class OpenHowToUseListener implements View.OnClickListener {

    public final MainActivity activity;

    public OpenHowToUseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.context, HowToUseActivity.class);
        activity.startActivity(intent);
    }
}
