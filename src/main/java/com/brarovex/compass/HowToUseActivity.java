/*
 * Builds the how-to-use screen. It shows the app name and version as HTML, wires a back button
 * that finishes the activity, and displays an identifier that can be copied by long press. The
 * identifier comes from private preferences. If none is stored, it falls back to the secure
 * Android ID, then the telephony device or subscriber id, and finally a random UUID. The result is
 * saved back so later visits show the same value.
 */
package com.brarovex.compass;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.listeners.BaseActivity;
import app.listeners.StringUtils;

import java.util.UUID;

public class HowToUseActivity extends BaseActivity {

    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htu);

        TextView tvAppName = findViewById(R.id.textView3);
        String infoHtml = "App name: " + getResources().getString(R.string.app_name) + "<br/>" +
                "Version: " +  "1.0.8"
                ;
        // Html.fromHtml with a flags argument exists only from API 24 (N), so older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Turns Windows line breaks into HTML breaks, because fromHtml treats raw newlines as
            // plain whitespace.
            if(!StringUtils.isBlank(infoHtml))
                infoHtml = infoHtml.replaceAll("\r\n", "<br/>");
            tvAppName.setText(Html.fromHtml(infoHtml, Html.FROM_HTML_MODE_LEGACY));
        } else {
            if(!StringUtils.isBlank(infoHtml))
                infoHtml = infoHtml.replaceAll("\r\n", "<br/>");
            tvAppName.setText(Html.fromHtml(infoHtml));
        }

        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final LinearLayout linearLayoutAd = findViewById(R.id.linearLayoutAd);

        final TextView uniqueIdView = findViewById(R.id.textView8);
        final SharedPreferences sharedPref = getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
        String id = null;
        try {
            id = sharedPref.getString("PREF_UNIQUE_ID", null);

            if (StringUtils.isBlank(id)) {
                id = Settings.Secure.getString(HowToUseActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (StringUtils.isBlank(id)) {
                    // The telephony lookups run only when READ_PHONE_STATE is already granted; no
                    // permission request is made here.
                    int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);

                    if(result == PackageManager.PERMISSION_GRANTED) {
                        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        id = tm.getDeviceId();
                        if (StringUtils.isBlank(id))
                            id = tm.getSubscriberId();
                    }

                    if (StringUtils.isBlank(id)){
                        UUID uid = UUID.randomUUID();
                        id = uid.toString();
                    }
                }
            }

        } catch(Exception ex) {
            // Any exception during the lookup still ends with a random UUID if no id was found
            // yet.
            ex.printStackTrace();
            if (StringUtils.isBlank(id)){
                UUID uid = UUID.randomUUID();
                id = uid.toString();
            }
        }

        // Even an id just read from preferences is written again; commit saves synchronously
        // before the view is filled.
        if(!StringUtils.isBlank(id)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("PREF_UNIQUE_ID", id);
            editor.commit();
        }

        uniqueIdView.setText(id);
        uniqueIdView.setLongClickable(true);
        uniqueIdView.setOnLongClickListener(new View.OnLongClickListener()  {

            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever text the view currently shows, which is the id set above.
                ClipData clip = ClipData.newPlainText("Source Text", uniqueIdView.getText());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Source text has been copied to system clipboard", Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed, so other handlers may still
                // react to it.
                return false;
            }
        });

    }
}
