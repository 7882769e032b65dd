/*
 * Walks the app's start-up as a user would see it and saves a picture of each screen. The intent
 * starts as the package's launch intent. In each round that intent builds an activity, the main
 * looper runs for two seconds, the window is drawn to a PNG, and the activity's next started
 * intent becomes the next screen. The walk ends when a screen starts nothing or after three
 * screens. NATIVE graphics mode and the qualifiers give real pixels at 360x640 dp, xhdpi.
 */
package com.vallanex.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import backend.Backend;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the suite: surefire's patterns skip the name):
 *   mvn -q test -Dtest=TryApp
 * starts the stand-in backend (stubs/backend), launches the manifest's launcher activity the way Android does, lets it run its start-up path,
 * follows the screens it opens, and writes target/screenshots/launcher.png and one PNG per screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TryApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Three rounds at most, so screens that keep starting one another cannot loop forever.
        for (int screen = 0; intent != null && screen < 3; screen++) {
            // The class name comes from the intent's component. Class.forName throws if that class
            // is not on the test classpath.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The first screen is saved as launcher.png and later ones under their simple class
            // name, so two screens of the same class write one file.
            File png = screenshot(activity, new File("target/screenshots/" + (screen == 0 ? "launcher" : cls.getSimpleName()) + ".png"));
            System.out.println("Showing " + cls.getName() + ", screenshot: " + png.getAbsolutePath());
            // A screen that started nothing yields null, and the loop condition then ends the
            // walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    static File screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A width or height of zero makes
        // Bitmap.createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result of mkdirs is not checked. The path is relative, so the folder is created
        // under the process's working directory.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
