/*
 * Starts BackendStub, then the launcher activity named by the package manager, and follows the
 * launcher's first started intent to the next screen. Both screens are built from their intents'
 * component class names, so the code names neither activity.
 */
package com.zalvanor.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStub;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command, not a test (the normal test run leaves it out): starts the backend
 * stand-in, then the manifest's launcher activity as Android would, follows it to the home screen,
 * runs the looper for a while, saves the screen as target/start-screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    /**
     * The launcher's intent is taken from the package manager, so whatever activity the manifest
     * marks as launcher is the one started.
     */
    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + BackendStub.start());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + screen.getLocalClassName());
        // The launcher screen must finish itself before its started intent is read from the
        // shadow; the second screen is built from that intent.
        Backend.await(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Opened " + screen.getLocalClassName());
        // Ten seconds measured on SystemClock uptime, which Robolectric controls, rather than on
        // wall time.
        long end = SystemClock.uptimeMillis() + 10000;
        Backend.await(() -> SystemClock.uptimeMillis() > end);
        View root = screen.getWindow().getDecorView();
        // The bitmap is sized from the decor view, so the window must already be laid out. NATIVE
        // graphics mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png; texts on the screen:");
        printTexts(root);
    }

    /**
     * Depth first over the view tree. A view that is not shown stops its whole branch, because
     * isShown is false under any hidden parent as well.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
