/*
 * The test resolves the launcher entry through the package manager and fully builds that activity
 * with Robolectric. If the first screen finishes while starting another, it follows that one hop.
 * It then walks the view tree for visible texts and draws the decor view into a bitmap.
 */
package com.calsano.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsano.applock.views.FreshPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as the launcher does: the real Application, the manifest's MAIN/LAUNCHER
 * activity, and the screen a new user then sees. Prints its visible texts and writes
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();

    @Test
    public void launcherShowsTheFirstScreen() throws Exception {
        // The test fails early if the loaded application class is not the app's own.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OopsApplication);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Exactly one launcher activity is expected.
        assertEquals(1, launchers.size());
        Activity activity = start(launch.setClassName(launchers.get(0).activityInfo.packageName,
                launchers.get(0).activityInfo.name));
        // A screen that hands over to another as it starts (the first run) is followed.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed; if the second screen also hands over, its successor is not
        // started.
        if (activity.isFinishing() && next != null) {
            activity = start(next);
        }

        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts);
        // This is the only content check: some visible text exists, while which texts is left to
        // the printed output.
        assertTrue(!texts.isEmpty());

        // With GraphicsMode NATIVE the drawing produces real pixels, at the decor size left by
        // setup's layout.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        // try-with-resources closes the stream even if compress throws; FileOutputStream throws if
        // the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so an intent without one throws here, and
        // asSubclass throws for a non-Activity class.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and laid out before it is read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view is skipped along with all its children, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field falls back to its hint, so an empty input still contributes what it
            // asks for.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The walk is depth-first in child order, so texts come out in the order the tree
            // holds them.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
