/*
 * Drives a whole app run under Robolectric instead of checking anything. After setup it taps the
 * agreement's positive button and lets two seconds of main-looper time pass, more than the
 * one-second login. It then sends each non-blank line of the script file to the jsToNative
 * interface, one at a time.
 */
package com.eltator.mobile.cshjly;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start, not a test: mvn test -Dtest=Launcher -Dscript=FILE. Launches MainActivity as a phone
 * does, accepts the SDK's agreement, then plays the game's JS side: each line of FILE goes to
 * "jsToNative". What the app sends through "nativeToJs" and what it logs is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        // Sends Log output to stdout; without this line nothing the app logs would be printed.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        looper.idleFor(Duration.ofSeconds(2));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (!line.isBlank()) {
                // The line goes in unchanged, so it must be a whole message such as
                // {"cmd":"loading_completed"}.
                activity.nativeAndroid.getExternalInterface("jsToNative").callback(line);
                // Time for the app's delays and for a request on a background thread.
                looper.idleFor(Duration.ofSeconds(5));
                Thread.sleep(500);
                looper.idle();
            }
        }
    }
}
