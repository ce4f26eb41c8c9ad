/*
 * Covers the screens reached from the main screen, plus the shortcut entry point: the map opened
 * by tapping the address, the info screen with its device id, and OpenShortcutActivity. Each test
 * captures the intent a screen starts, using its Robolectric shadow. Where needed, it builds the
 * next activity from that same intent, so the extras arrive as the app sent them. playDevice runs
 * before every test so that MainActivity can launch.
 */
package com.brarovex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void playDevice() throws Exception {
        StartApp.playDevice();
    }

    @Test
    public void addressTapOpensMapWithMarkerAndCameraThere() throws Exception {
        MainActivity main = StartApp.launch();
        // The coordinates are set directly on the activity, so no location fix is needed before
        // the tap.
        main.latitude = 48.85;
        main.longitude = 2.35;
        main.contentText.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, so MapsActivity receives whatever the tap passed along.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // GoogleMap here writes each marker as a "Marker: title at lat, lng" line and then the
        // camera target, using LatLng's "lat, lng" form. So 48.85, 2.35 appears in both lines.
        assertEquals("Marker: Your location at 48.85, 2.35\nCamera at 48.85, 2.35",
                ((TextView) maps.findViewById(R.id.map)).getText().toString());
        // The progress bar is expected to be hidden once the map is ready.
        assertEquals(View.INVISIBLE, maps.progressBar.getVisibility());
        maps.backButton.performClick();
        assertTrue(maps.isFinishing());
    }

    /**
     * Builds a fresh HowToUseActivity on each call, so the id is worked out again and shows what
     * is saved or available at that moment.
     */
    private String shownId() {
        HowToUseActivity info = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
        return ((TextView) info.findViewById(R.id.textView8)).getText().toString();
    }

    @Test
    public void infoButtonOpensInfoWithIdThatLongPressCopies() throws Exception {
        // With no phone-state permission, the info screen is expected to show this ANDROID_ID and
        // save it under PREF_UNIQUE_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MainActivity main = StartApp.launch();
        main.infoButton.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        HowToUseActivity info = Robolectric.buildActivity(HowToUseActivity.class, intent).setup().get();

        assertEquals("App name: Compass\nVersion: 1.0.8",
                ((TextView) info.findViewById(R.id.textView3)).getText().toString());
        TextView id = info.findViewById(R.id.textView8);
        assertEquals("a1b2c3", id.getText().toString());
        assertEquals("a1b2c3", app.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE)
                .getString("PREF_UNIQUE_ID", null));

        // A long press copies the id to the clipboard and confirms it with a toast.
        id.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a1b2c3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Source text has been copied to system clipboard", ShadowToast.getTextOfLatestToast());

        info.backButton.performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void uniqueIdKeepsSavedOneElsePhoneIdElseRandomUuid() {
        SharedPreferences prefs = app.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone's device id is set now, but it only counts once READ_PHONE_STATE is granted.
        shadowOf(telephony).setDeviceId("356938035643809");

        String random = shownId();
        // With neither the permission nor an ANDROID_ID, a lowercase UUID in 8-4-4-4-12 form is
        // made. The second call proves it was saved rather than made again.
        assertTrue(random.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertEquals(random, shownId());

        // Clearing the saved id and granting the permission makes the device id the one used.
        prefs.edit().clear().commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", shownId());

        // The preferences still hold the device id from the call above, so a newly set ANDROID_ID
        // does not replace a saved id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("356938035643809", shownId());
    }

    /**
     * Passes the package and the fallback URL as the SC_PACKAGE and SC_TARGET_URL extras.
     */
    private OpenShortcutActivity openShortcut(String packageName, String url) {
        Intent intent = new Intent(app, OpenShortcutActivity.class)
                .putExtra("SC_PACKAGE", packageName).putExtra("SC_TARGET_URL", url);
        return Robolectric.buildActivity(OpenShortcutActivity.class, intent).setup().get();
    }

    @Test
    public void shortcutOpensInstalledPackageAndFinishes() {
        // Installs a package with one MAIN/LAUNCHER activity, so the package manager can resolve a
        // launch intent for it.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(other);
        ComponentName launcher = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        OpenShortcutActivity shortcut = openShortcut("com.example.notes", "https://example.com/notes");
        assertEquals(launcher, shadowOf(shortcut).getNextStartedActivity().getComponent());
        // After starting the package, the shortcut screen finishes.
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void shortcutViewsUrlWhenPackageIsMissing() {
        // No package by that name is installed, so the expected fallback is a VIEW intent for the
        // URL.
        OpenShortcutActivity shortcut = openShortcut("com.example.missing", "https://example.com/get");
        Intent intent = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/get", intent.getDataString());
    }
}
