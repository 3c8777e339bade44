/*
 * Drives the app's launcher activity under Robolectric and reports each screen it reaches. main
 * runs the launch test through JUnitCore. launch resolves the MAIN/LAUNCHER activity and starts
 * it, then handles each name in the app.clicks property by clicking a view or pressing back. After
 * every step, follow keeps a deque of activity controllers in step with the activities the top one
 * starts or finishes. show then prints the visible texts of the top activity and any open dialog
 * and writes a PNG. idle has to run after each action so that posted work and delayed timers
 * finish before follow looks at the activities.
 */
package simple.babytracker.newbornfeeding.babycare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Host launcher: Robolectric creates the Application from the manifest, this starts the manifest's
 * MAIN/LAUNCHER activity, lets its looper run, follows the activities it starts, performs the
 * clicks named in -Dapp.clicks (view id names, or "back"), prints the visible texts and saves a
 * PNG of each screen under target/screenshots/.
 * <pre>mvn -q test-compile exec:java -Dapp.clicks=id1,id2,back</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Runs only the launch method as a JUnit request, so Robolectric's runner builds the
     * application sandbox around it; the exit code is 0 only when the run succeeded.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppLauncher.class, "launch"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Robolectric leaves non-daemon threads behind: exec:java would wait for them forever
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Setting the app's own package keeps launcher activities from other packages out of the
        // match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // With no launcher activity the test returns without failing, so main still exits with 0.
        if (found.isEmpty()) {
            System.out.println("The manifest names no MAIN/LAUNCHER activity yet: nothing to start.");
            return;
        }
        // Only the first match is started; the explicit class name lets start load that class by
        // reflection.
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // a device's data partition has free space (Robolectric reports none unless told)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The deque is used as a stack: push and peek work at its head, so the head is always the
        // foreground activity that clicks go to.
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(start(main));
        int step = 0;
        follow(stack);
        show(stack, step);
        // An unset property gives an empty string, which splits into one blank entry that the loop
        // skips. Names are trimmed, so "id1, back" works. step only grows for entries that
        // actually ran, so screenshots are numbered without gaps.
        for (String name : System.getProperty("app.clicks", "").split(",")) {
            if (name.isBlank() || stack.isEmpty()) continue;
            Activity activity = stack.peek().get();
            if (name.trim().equals("back")) {
                System.out.println("> back");
                // back is sent to the activity directly instead of as a dispatched key event;
                // follow then sees whether the activity finished.
                activity.onBackPressed();
            } else {
                View v = find(activity, name.trim());
                System.out.println("> click " + name + (v == null ? " (no such view)" : ""));
                if (v != null) v.performClick();
            }
            // Idling before follow lets the click's posted work start or finish activities, so
            // follow sees the result.
            idle();
            follow(stack);
            show(stack, ++step);
        }
    }

    /**
     * Loads the class named by the intent's component and drives it through create, start and
     * resume with setup; asSubclass throws ClassCastException if that class is not an Activity.
     */
    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Pops finished activities (handing their result back) and pushes the ones started. */
    private static void follow(Deque<ActivityController<? extends Activity>> stack) throws Exception {
        // The guard caps the loop at 20 transitions, so activities that keep starting one another
        // cannot spin forever. A started activity is handled first: the top is paused and stopped,
        // the new one is pushed, and the loop checks the new top.
        for (int guard = 0; guard < 20 && !stack.isEmpty(); guard++) {
            Activity top = stack.peek().get();
            Intent next = Shadows.shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                stack.peek().pause().stop();
                stack.push(start(next));
                continue;
            }
            // A finishing activity with a parent below it is popped, and its result code and data
            // are handed to the parent as onActivityResult would receive them.
            if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                Activity parent = stack.peek().get();
                try {
                    Shadows.shadowOf(parent).receiveResult(done.getIntent(),
                            Shadows.shadowOf(top).getResultCode(), Shadows.shadowOf(top).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was started with startActivity: there is no result to hand back
                }
                // The finished activity is destroyed before its parent restarts and resumes, so
                // the parent becomes the top that later clicks act on.
                done.pause().stop().destroy();
                stack.peek().restart().resume();
                idle();
                continue;
            }
            // When the last activity finishes it is popped and the stack is left empty, so later
            // clicks are skipped and show reports that no activity is left.
            if (top.isFinishing()) {
                System.out.println("(" + top.getClass().getSimpleName() + " finished)");
                stack.pop();
            }
            return;
        }
    }

    /**
     * An unknown id name resolves to 0 and gives null. A showing dialog that holds the id wins
     * over the activity, so clicks reach the dialog in front.
     */
    private static View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) return null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        return activity.findViewById(id);
    }

    /** Runs the main looper, letting time pass so that delayed posts (splash timers) run too. */
    private static void idle() {
        // Each call moves the looper clock three seconds on and runs every task that falls due
        // within that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void show(Deque<ActivityController<? extends Activity>> stack, int step) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("screen " + step + ": (no activity left)");
            return;
        }
        Activity activity = stack.peek().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder(" " + activity.getClass().getSimpleName());
        texts(root, sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("\n  dialog:");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        System.out.println("screen " + step + ":" + sb);
        // A view that was never laid out has zero size, and Bitmap.createBitmap rejects a zero
        // dimension, so only the text is printed.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Paths are relative to the working directory and are overwritten on each run:
        // launch-0.png is the first screen, launch-1.png the screen after the first step, and so
        // on.
        File file = new File("target/screenshots/launch-" + step + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + file.getPath());
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE together with its whole subtree;
     * each nonempty TextView text, buttons and edit fields included, is added on its own bracketed
     * line.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("\n  [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }
}
