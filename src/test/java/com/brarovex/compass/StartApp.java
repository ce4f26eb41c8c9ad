/*
 * Both test classes share the two static helpers: they call playDevice in @Before and launch in
 * each test, so every activity starts on the same Robolectric device. launch follows the manifest
 * instead of naming a class. start walks the visible view tree and prints it.
 */
package com.brarovex.compass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app as a phone would: plays the device (a back camera with a flash, an orientation
 * sensor), starts the manifest's launcher activity and prints what the main screen shows.
 * Left out of the plain test run; README's start command picks it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The device's part: a back camera with a flash and an orientation sensor. */
    public static void playDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera "0" is a back camera whose characteristics report a flash; it is the id the tests
        // read torch state from.
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", camera);
        // Records an off torch for camera "0" up front, so getTorchMode has a value to report
        // before the app touches it.
        cameraManager.setTorchMode("0", false);
        // Without this sensor, getDefaultSensor(TYPE_ORIENTATION) would find nothing for the
        // heading tests to send events through.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    /** Starts the activity that the manifest's launcher intent names. */
    public static <T extends Activity> T launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER activity from the manifest. With no launcher the intent is
        // null, and the next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the lifecycle through create, start and resume and makes the window visible,
        // so the views are attached and ready to click.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        playDevice();
        Activity activity = launch();
        System.out.println(activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id, or with an id not above 0x7f000000, are not printed, but their
        // children are still walked.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String name = view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                System.out.println(name + ": \"" + ((TextView) view).getText() + "\"");
            } else if (view instanceof ImageView) {
                // Prints the resource name the drawable was created from.
                int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                System.out.println(name + ": image " + view.getResources().getResourceEntryName(image));
            } else {
                System.out.println(name);
            }
        }
        // Walks depth first in child order, so the output follows the layout's nesting.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
