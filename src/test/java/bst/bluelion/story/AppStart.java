/*
 * Walks through the app's first screens under Robolectric and records each one. It starts the stub
 * server on the port from story.server.port (default 8080), points the app at it through
 * story.api.url, and launches WelcomeActivity. next builds whatever activity the previous screen
 * started. The loop taps tv_skip until it reaches MainActivity or a screen without that button.
 * show prints the visible texts of a screen and saves a PNG of its window; print does the walk
 * over the view tree.
 */
package bst.bluelion.story;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bst.bluelion.story.views.activities.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StubServer;

/**
 * The app's start (README): the stand-in server, then the launcher under Robolectric as its host.
 * Each screen is printed and saved as a PNG under target/screens. On a first run the splash routes
 * to registration; from there it goes on as a first-time user who skips registration and browses
 * as a guest, so that the home screen shows what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("story.server.port", 8080));
        // Set before any activity is built, so the app reaches this server's URL.
        System.setProperty("story.api.url", server.baseUrl());
        System.out.println("Stand-in server at " + server.baseUrl());

        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(screen);
        // Advances the main looper's clock by 5 seconds, so that tasks the splash posted for that
        // span run before next looks for the activity it started.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        screen = next(screen);
        String skip = "tv_skip";
        // Stops at MainActivity even if it has a tv_skip, or at any screen without one; if a tap
        // starts no activity, next finds a null intent and throws.
        while (!screen.getClass().getSimpleName().equals("MainActivity")
                && screen.findViewById(R.id.tv_skip) != null) {
            System.out.println("(the user taps " + skip + ")");
            screen.findViewById(R.id.tv_skip).performClick();
            screen = next(screen);
        }
        server.stop();
    }

    /**
     * Settles the app, builds the started activity from its own intent so the extras carry over,
     * and settles again so its first requests land before it is captured.
     */
    private static Activity next(Activity from) throws Exception {
        AppTest.settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        AppTest.settle();
        show(screen);
        return screen;
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        print(root, "  ");
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the already laid-out decor view, so the PNG matches the configured screen size and
        // shows what the window shows.
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file.getPath() + ")");
    }

    private static void print(View view, String indent) {
        // Skips hidden views and views wholly off screen, together with their whole subtree; the
        // texts print in tree order at one flat indent.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
