/*
 * Robolectric tests that launch MainActivity through StartApp.launch and check its views,
 * permission requests, sensor and location listeners, camera torch, dialogs and started intents
 * through Robolectric shadows. Before each test the static torchOn and sosOn flags in StringUtils
 * are cleared, so every test starts with both off. The helpers grant permissions, read a
 * drawable's resource id or a typeface description, feed orientation readings, simulate a geocoded
 * fix and poll the torch. Torch state is always read from camera "0" on the one CameraManager
 * shared by every activity a test launches. The SOS tests wait on a real background thread with
 * sleeps and joins.
 */
package com.brarovex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.listeners.StringUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every torch assertion goes through this manager's shadow, including those for a second or
     * third activity in the same test.
     */
    private final CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);

    /**
     * The flags are static, so an activity or an SOS thread can leave them set, and they have to
     * be cleared here.
     */
    @Before
    public void resetFlagsAndPlayDevice() throws Exception {
        StringUtils.torchOn = false;
        StringUtils.sosOn = false;
        StartApp.playDevice();
    }

    private void grant(String permission) {
        shadowOf(app).grantPermissions(permission);
    }

    private int imageOf(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so button icons
        // can be compared with R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String fontOf(TextView view) {
        ShadowTypeface.FontDesc font = shadowOf(view.getTypeface()).getFontDescription();
        // Family name and style number joined by a space, for example "fonts/Digital.ttf 1" for a
        // bold face, since Typeface.BOLD is 1.
        return font.getFamilyName() + " " + font.getStyle();
    }

    @Test
    public void startShowsTheScreenInItsFontsWithAdsAndAsksForLocation() throws Exception {
        MainActivity activity = StartApp.launch();

        assertEquals("fonts/Digital.ttf " + Typeface.BOLD, fontOf(activity.radiusText));
        assertEquals("fonts/arial.ttf " + Typeface.NORMAL, fontOf(activity.contentText));
        assertEquals(R.drawable.btn_flash_off, imageOf(activity.flashButton));
        assertEquals(R.drawable.btn_sos_off, imageOf(activity.sosButton));
        assertEquals(View.INVISIBLE, activity.placeholderImage.getVisibility());
        assertTrue(UnityAds.isReady("inters"));
        assertTrue(activity.adContainer.getChildAt(0) instanceof BannerView);

        // Location is requested under code 1002 at start, and no location listener is registered
        // until the permission is granted.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(shadowOf(activity.locationManager).getLocationUpdateListeners().isEmpty());
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted on the shadow application before the callback is called by
        // hand, so the activity already holds it when it reacts.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList(activity.locationListener),
                shadowOf(activity.locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER));
        assertTrue(shadowOf(activity.sensorManager).hasListener(activity));
    }

    private String headingFor(MainActivity activity, float degree) {
        // Value 0 of an orientation event is the azimuth in degrees, and the heading text is read
        // right after the event is sent.
        Sensor sensor = activity.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        shadowOf(activity.sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[]{degree, 0, 0}).build());
        return activity.radiusText.getText().toString();
    }

    @Test
    public void orientationReadingShowsHeadingAndTurnsCompass() throws Exception {
        MainActivity activity = StartApp.launch();
        assertEquals("90.0\u00b0 East", headingFor(activity, 90f));
        assertTrue(activity.compassImage.getAnimation() instanceof RotateAnimation);
        // The stored azimuth is the negated heading, so 90 becomes -90 and the compass image turns
        // against the device.
        assertEquals(-90f, activity.lastAzimuth, 0f);
    }

    @Test
    public void headingDirectionsFollowFortyFiveDegreeBands() throws Exception {
        MainActivity activity = StartApp.launch();
        // The cases mark the band edges. 22.5 is still North and 22.6 is Northeast, and 67.6 is
        // already East. 337.6 wraps back to North, and 359.99 shows as 360.0 after rounding to one
        // decimal but stays North.
        String[][] cases = {
            {"0", "0.0\u00b0 North"}, {"22.5", "22.5\u00b0 North"}, {"22.6", "22.6\u00b0 Northeast"},
            {"67.6", "67.6\u00b0 East"}, {"135", "135.0\u00b0 Southeast"}, {"180", "180.0\u00b0 South"},
            {"225", "225.0\u00b0 Southwest"}, {"270", "270.0\u00b0 West"}, {"337.5", "337.5\u00b0 Northwest"},
            {"337.6", "337.6\u00b0 North"}, {"359.99", "360.0\u00b0 North"}};
        for (String[] c : cases) {
            assertEquals(c[1], headingFor(activity, Float.parseFloat(c[0])));
        }
    }

    /**
     * The shadow geocoder returns this single address for any lookup. The fix carries the current
     * elapsed-realtime stamp, and idling the main looper runs the work queued by the update.
     */
    private void locate(MainActivity activity, String addressLine) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, addressLine);
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationUpdateShowsAddressAndBlankAddressHidesIt() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = StartApp.launch();

        locate(activity, "10 Downing Street, London");
        assertEquals("10 Downing Street, London", activity.contentText.getText().toString());
        assertEquals(View.VISIBLE, activity.placeholderImage.getVisibility());

        // The main looper clock moves ahead ten seconds, running any delayed tasks, before the
        // second fix is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A blank address clears the text and hides the placeholder again.
        locate(activity, "  ");
        assertEquals("", activity.contentText.getText().toString());
        assertEquals(View.INVISIBLE, activity.placeholderImage.getVisibility());
    }

    @Test
    public void flashButtonAsksForCameraThenTogglesTorchAndShowsInterstitial() throws Exception {
        MainActivity activity = StartApp.launch();
        final List<String> shownAds = new ArrayList<>();
        // Initializing again with a listener that records placement ids at ad start lets the test
        // see which ad was shown.
        UnityAds.initialize(activity, "test", new MainActivity.NoOpAdsListener() {
            @Override
            public void onUnityAdsStart(String placementId) {
                shownAds.add(placementId);
            }
        }, false, true);

        activity.flashButton.performClick();
        // Code 1001 is the camera request, and the torch stays off until it is answered.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));

        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.btn_flash_on, imageOf(activity.flashButton));
        // After the first torch toggle, the interstitial is shown exactly once.
        assertEquals(Collections.singletonList("inters"), shownAds);

        activity.flashButton.performClick();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.btn_flash_off, imageOf(activity.flashButton));

        // a torch change made elsewhere
        cameraManager.setTorchMode("0", true);
        // The icon follows torch changes reported by the camera manager, not only the button's own
        // clicks.
        assertEquals(R.drawable.btn_flash_on, imageOf(activity.flashButton));
    }

    @Test
    public void refusedCameraPermissionToastsAndLeavesTorchOff() throws Exception {
        MainActivity activity = StartApp.launch();
        // The SOS button asks for the camera under the same code 1001, and a refusal starts no
        // blink thread.
        activity.sosButton.performClick();
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("This app need to grant access flashlight feature to continue.", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertNull(activity.sosThread);
        assertEquals(R.drawable.btn_sos_off, imageOf(activity.sosButton));
    }

    private void awaitTorch(boolean on) throws InterruptedException {
        // The blink thread runs on its own, so the torch is polled up to 100 times at 20 ms, about
        // two seconds, before the final check.
        for (int i = 0; i < 100 && shadowOf(cameraManager).getTorchMode("0") != on; i++) {
            Thread.sleep(20);
        }
        assertEquals(on, shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void sosButtonBlinksTorchUntilPressedAgain() throws Exception {
        grant(Manifest.permission.CAMERA);
        MainActivity activity = StartApp.launch();

        activity.sosButton.performClick();
        // The thread is kept before the second click so it can still be joined after the activity
        // lets go of it.
        Thread blinker = activity.sosThread;
        assertEquals(R.drawable.btn_sos_on, imageOf(activity.sosButton));
        // Starting SOS leaves the flash icon in its off state.
        assertEquals(R.drawable.btn_flash_off, imageOf(activity.flashButton));
        // Seeing the torch on and then off shows that it blinks rather than just switching on.
        awaitTorch(true);
        awaitTorch(false);

        activity.sosButton.performClick();
        // The join waits up to two seconds, and the thread must have ended by then.
        blinker.join(2000);
        assertFalse(blinker.isAlive());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.btn_sos_off, imageOf(activity.sosButton));
    }

    @Test
    public void rateButtonOpensStorePage() throws Exception {
        MainActivity activity = StartApp.launch();
        activity.rateButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page address is built from the app's package name.
        assertEquals("market://details?id=com.brarovex.compass", intent.getDataString());
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs work the dialog click queued on the main looper before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog backDialog(MainActivity activity) {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The same question appears whether the torch or SOS is on.
        assertEquals("Do you want turn off the flashlight before exit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void backWithTorchOnAsksAndYesTurnsItOffAndLeaves() throws Exception {
        grant(Manifest.permission.CAMERA);
        MainActivity activity = StartApp.launch();
        activity.flashButton.performClick();

        click(backDialog(activity), DialogInterface.BUTTON_POSITIVE);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        // Yes turns the torch off and then finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesAtOnceWhenOffAndNoOrSosChoicesLeaveAsTold() throws Exception {
        grant(Manifest.permission.CAMERA);
        MainActivity idle = StartApp.launch();
        idle.onBackPressed();
        // With neither torch nor SOS on, back shows no dialog and leaves at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(idle.isFinishing());

        MainActivity torchOn = StartApp.launch();
        torchOn.flashButton.performClick();
        click(backDialog(torchOn), DialogInterface.BUTTON_NEGATIVE);
        // No leaves the torch on but still finishes.
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertTrue(torchOn.isFinishing());

        // The torch is switched off directly so the SOS case starts dark.
        cameraManager.setTorchMode("0", false);
        MainActivity sosOn = StartApp.launch();
        sosOn.sosButton.performClick();
        Thread blinker = sosOn.sosThread;
        click(backDialog(sosOn), DialogInterface.BUTTON_POSITIVE);
        blinker.join(2000);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        // Yes during SOS also clears the shared static flag, and the join above lets the thread
        // end first.
        assertFalse(StringUtils.sosOn);
        assertTrue(sosOn.isFinishing());
    }

    @Test
    public void noFlashShowsAlertThatCannotBeCancelled() throws Exception {
        // The flash feature is removed before launch so the activity sees it missing at start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        MainActivity activity = StartApp.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your flash feature not available!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The dialog cannot be cancelled, and a back press leaves it showing.
        assertFalse(shadowOf(dialog).isCancelable());
        activity.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
