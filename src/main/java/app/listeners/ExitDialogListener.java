/*
 * Dialog button handler that dismisses the dialog, finishes the main activity, then ends the whole
 * process.
 */
package app.listeners;

import android.content.DialogInterface;

import com.brarovex.compass.MainActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finish();
        // Kills the process outright, so nothing runs after finish.
        System.exit(0);
    }
}
