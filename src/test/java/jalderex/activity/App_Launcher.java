package jalderex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way the launcher would, against a fresh stand-in backend (App_Test_Base starts it):
 * the MAIN/LAUNCHER activity, then every activity that a screen opens, and prints each screen's visible
 * views and texts. With -Dkey, the app is first started once without a key (the splash ignores the key on
 * a first start), then again with the extra "key" of the app's notifications, and that start is followed.
 * Not a *Test class, so plain `mvn test` skips it:
 *   mvn -q test -Dtest=App_Launcher [-Dkey=dashboard|tutorial|ads|profile|request|request_history]
 */
public class App_Launcher extends App_Test_Base {

    private static final int MAX_SCREENS = 8;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        main.setClassName(app, found.get(0).activityInfo.name);
        String key = System.getProperty("key", "");
        System.out.println("server " + server.url() + ", launcher activity " + found.get(0).activityInfo.name
                + (key.isEmpty() ? "" : ", key=" + key));
        if (!key.isEmpty()) {
            // The splash reads the key only after the first start: start once without it, as on a new phone
            System.out.println("(first start, without the key)");
            for (Activity first = open(new Intent(main)); shadowOf(first).getNextStartedActivity() != null; ) {
                // what the first start opened is not followed
            }
            main.putExtra("key", key);
        }

        Deque<Intent> to_open = new ArrayDeque<>();
        to_open.add(main);
        List<String> failed = new ArrayList<>();
        int toasts = ShadowToast.shownToastCount();
        for (int screens = 0; !to_open.isEmpty() && screens < MAX_SCREENS; screens++) {
            Intent intent = to_open.poll();
            String name = intent.getComponent().getClassName().replaceAll(".*\\.", "");
            Activity activity;
            try {
                activity = open(intent);
            } catch (Throwable ex) {
                System.out.println("=== " + name + " failed: " + ex);
                ex.printStackTrace(System.out);
                failed.add(name);
                continue;
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    System.out.println("  opens " + next.getComponent().getClassName().replaceAll(".*\\.", "")
                            + (next.getExtras() == null ? "" : " " + next.getExtras()));
                    to_open.add(next);
                } else {
                    System.out.println("  starts " + next);
                }
            }
        }
        if (!to_open.isEmpty()) {
            System.out.println("(stopped after " + MAX_SCREENS + " screens)");
        }
        if (!failed.isEmpty()) {
            throw new AssertionError("screens that failed: " + failed);
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(activity);
        System.out.println("=== " + cls.getSimpleName() + " title=\"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? " (finishing)" : ""));
        dump(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    // Lets the screen run until the server has answered it: idles the main looper and moves its clock on
    // 100 ms a step (for timers such as the splash delay), until the screen has opened another one, or
    // at least 3 s of screen time have passed and no API call has come for 1 s of real time; at most 15 s.
    private void settle(Activity activity) throws InterruptedException {
        long start = System.currentTimeMillis();
        long quiet_since = start;
        long calls = -1;
        for (int step = 1; System.currentTimeMillis() - start < 15_000; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return;
            }
            long now = System.currentTimeMillis();
            long n = server.log().stream().filter(line -> line.startsWith("POST ")).count();
            if (n != calls) {
                calls = n;
                quiet_since = now;
            } else if (step >= 30 && now - quiet_since >= 1000) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? id_name(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String id_name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ex) {
            return "";
        }
    }
}
