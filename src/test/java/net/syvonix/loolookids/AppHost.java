/*
 * Runs the app in Robolectric for two device configurations, a landscape phone and a television,
 * each launched through its own launcher category. A stack of Screen entries follows the activity
 * back stack. The top activity runs until it starts another one or finishes, and its screen is
 * then printed and saved. It is then paused and stopped. If it is finishing, it is destroyed and
 * popped, and its result goes to the screen below. Any activity it started is pushed next. The
 * walk ends at the first screen that neither opens nor closes anything, or at one that opens an
 * intent with no component.
 */
package net.syvonix.loolookids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, run by the README's start command (not one of the tests): Robolectric creates the
 * Application named in the manifest; this creates the manifest's content providers, then starts the
 * manifest's launcher activity with its MAIN intent and follows the screens it opens, as Android
 * would, until one stays. Each screen reached is
 * printed with the texts it shows and saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * This is the total time settle waits for a screen to move, in 100 ms steps, which makes 80
     * steps before the screen is treated as staying.
     */
    private static final long QUIET_MS = 8000;
    /**
     * Numbers the saved screens so their files sort in the order they were reached; JUnit creates
     * a new instance for each test method, so each run starts again from 01.
     */
    private int count;

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void phone() throws Exception {
        start(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tv() throws Exception {
        start(Intent.CATEGORY_LEANBACK_LAUNCHER);
    }

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * The launcher uses -1 because it was not started for a result; a finishing screen passes
         * its result down only when this value is 0 or more.
         */
        final int requestCode;

        Screen(Intent intent, int requestCode) throws ClassNotFoundException {
            // setup takes the activity through create, start and resume in one call; the intent
            // must name a component, and start only pushes intents that do.
            this.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            this.requestCode = requestCode;
        }
    }

    private void start(String category) throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Every declared content provider is created before any activity starts, so activities
        // that use one find it ready.
        for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(pkg);
        // resolveActivity returns null when no activity matches the category, and reading
        // activityInfo would then throw a NullPointerException.
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        Deque<Screen> stack = new ArrayDeque<>();
        stack.push(new Screen(intent.setClassName(launcher.packageName, launcher.name), -1));
        while (!stack.isEmpty()) {
            Screen screen = stack.peek();
            Activity activity = screen.controller.get();
            // The returned value is either the activity start that settle found or null, whether
            // the screen finished or simply stayed.
            IntentForResult next = settle(activity);
            show(activity);
            // An intent without a component, such as a web link, leaves the app, so the walk
            // prints it and stops.
            if (next != null && next.intent.getComponent() == null) {
                System.out.println("  and opens " + next.intent);
                return;
            }
            // The screen opened nothing and is not finishing, so it is the one that stays.
            if (next == null && !activity.isFinishing()) {
                return;
            }
            // The screen is paused and stopped before it is destroyed or covered, in the same
            // order the platform uses when an activity leaves the front.
            screen.controller.pause().stop();
            if (activity.isFinishing()) {
                screen.controller.destroy();
                stack.pop();
                // The result is handed down only when the finishing screen opened nothing and was
                // started for a result. For example, a screen started with code 1 that called
                // setResult(RESULT_OK) reports RESULT_OK and its data to the screen below.
                if (next == null && screen.requestCode >= 0 && !stack.isEmpty()) {
                    Activity parent = stack.peek().controller.get();
                    shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                // The screen below returns to the front only when nothing new is about to be
                // pushed over it.
                if (next == null && !stack.isEmpty()) {
                    stack.peek().controller.restart().resume();
                }
            }
            // A screen that finishes while starting another is popped first, so the new screen
            // takes its place on the stack.
            if (next != null) {
                stack.push(new Screen(next.intent, next.requestCode));
            }
        }
    }

    // Lets the app work (its own threads and the main looper) until the screen opens another or
    // closes, or nothing of the kind happens for a while.
    private static IntentForResult settle(Activity activity) throws InterruptedException {
        // Each of at most 80 rounds sleeps 100 ms so the app's own threads can run, then advances
        // the main looper by the same 100 ms.
        for (long waited = 0; waited < QUIET_MS; waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // Returns as soon as either event is seen; the start found here is taken off the
            // shadow's queue, so it cannot be read twice.
            if (next != null || activity.isFinishing()) {
                return next;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        // The third screen reached, an activity whose class is named Main, would be saved as
        // 03-Main.
        String name = String.format("%02d-%s", ++count, activity.getClass().getSimpleName());
        System.out.println("Screen " + name + ": " + String.join(" | ", texts(activity.getWindow().getDecorView(), new ArrayList<>())));
        save(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and only when it is showing and owned by this
        // activity, so a dialog left over from an earlier screen is not reported again.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("  dialog: " + String.join(" | ", texts(dialog.getWindow().getDecorView(), new ArrayList<>())));
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static List<String> texts(View view, List<String> found) {
        // Only visible TextViews with text are collected, and a TextView is not searched for
        // children; the order is depth-first, following the child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static void save(View view, String name) throws Exception {
        // A view that has not been laid out has no size, and Bitmap.createBitmap rejects a zero
        // width or height, so such a view is skipped.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The folder path is relative to the working directory, and the result of mkdirs is not
        // checked; a failure would show up as an exception when the file is opened.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved target/screens/" + name + ".png");
    }
}
