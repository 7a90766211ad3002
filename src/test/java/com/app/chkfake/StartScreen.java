package com.app.chkfake;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.traceology.delarue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the manifest's launcher activity under Robolectric, with the
 * stub server on this machine. It follows the app from screen to screen (Splash, then Tutorial
 * on the first run, whose Skip leads Home) and saves a screenshot of each in target/screenshots/.
 * Not a test (surefire skips the name); run main() or: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("screenshots", args[0]);
        }
        Result result = JUnitCore.runClasses(StartScreen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Draws the activity's window into a PNG file named after the activity. */
    static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A cross-fading image starts its fade when first drawn, so the second drawing, a second
        // later, shows it.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshots", "target/screenshots"),
                activity.getClass().getSimpleName() + ".png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen " + activity.getClass().getName() + ": " + out.getAbsolutePath());
    }

    @Test
    public void launch() throws Exception {
        TestApp.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        assertNotNull("no launcher activity in the manifest", found.isEmpty() ? null : found);
        intent.setClassName(context, found.get(0).activityInfo.name);
        for (int screen = 0; intent != null && screen < 3; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            Intent[] next = new Intent[1];
            TestApp.idleUntil(() -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null);
            long imagesIn = System.currentTimeMillis() + 2000;
            TestApp.idleUntil(() -> System.currentTimeMillis() > imagesIn);
            save(activity);
            View skip = activity.findViewById(R.id.skip_button);
            if (next[0] == null && skip != null) {
                skip.performClick();
                TestApp.idleUntil(() -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
