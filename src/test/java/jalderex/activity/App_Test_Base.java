package jalderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import jalderex.com.Jalderex_Lib;
import jalderex.stub.Request;
import jalderex.stub.Stub_Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's Robolectric tests: each test gets a fresh stand-in backend (stubs/server), which
 * the app finds through the system property jalderex.server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class App_Test_Base {

    protected Stub_Server server;

    @Before
    public void start_server() {
        server = Stub_Server.start();
        // the app's static helpers find the app through the current screen: start from this test's app
        Jalderex_Lib.curr_activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void stop_server() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty(Stub_Server.SERVER_PROPERTY);
    }

    /** Runs what is due on the main looper (the app's request handlers run there). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds a screen as Jalderex_Lib.Android.open_activity opens it: the extra "key" only when key is not null. */
    protected static <T extends Activity> ActivityController<T> build(Class<T> screen, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (key != null) {
            intent.putExtra("key", key);
        }
        return Robolectric.buildActivity(screen, intent);
    }

    /** Starts a screen as Jalderex_Lib.Android.open_activity does. */
    protected static <T extends Activity> T start(Class<T> screen, String key) {
        return build(screen, key).setup().get();
    }

    /** The Intent of the next screen that from opened, which must be of class screen (fails when it opened none). */
    protected static Intent next_started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the next screen that from opened, which must be of class screen, with the Intent it was opened with. */
    protected static <T extends Activity> T start_next_started(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, next_started(from, screen)).setup().get();
    }

    /** The text of the text view with the id on screen a. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of all text views under v, in order. */
    protected static List<String> texts(View v) {
        List<String> list = new ArrayList<>();
        if (v instanceof TextView) {
            list.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return list;
    }

    /** The texts of all text views under v, each followed by "|". */
    protected static String joined_texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(joined_texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The view under v that shows exactly label, or null. */
    protected static View find_text(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find_text(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the button that shows label in the latest dialog. */
    protected static void click_dialog_button(String label) {
        View button = find_text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("the dialog shows no " + label, button);
        button.performClick();
    }

    /** Scrolls v to its end and tells the scroll listeners, as the next frame would (Robolectric draws none). */
    protected static void scroll_to_end(View v) {
        v.scrollTo(0, 1_000_000);
        ReflectionHelpers.callInstanceMethod(v.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /** Idles the main looper until done, e.g. until the server's reply has been handled; fails after 10 s. */
    protected static void wait_for(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("waited 10 s in vain");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** The server's log lines of the requests with the code, e.g. "0x41C", oldest first. */
    protected List<String> request_lines(String code) {
        return server.log().stream().filter(line -> line.contains(" " + code + " ")).collect(Collectors.toList());
    }

    /** The number of requests with the code that the server has had. */
    protected long requests(String code) {
        return request_lines(code).size();
    }

    /** server.value for use in lambdas, e.g. inside wait_for: an SQL error fails the test. */
    protected String server_value(String sql, Object... args) {
        try {
            return server.value(sql, args);
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Holds back the server's replies to the requests with the code that which picks, until the returned gate opens. */
    protected CountDownLatch hold_replies(String code, Predicate<Request> which) {
        CountDownLatch gate = new CountDownLatch(1);
        server.hold(r -> code.equalsIgnoreCase(r.code()) && which.test(r), gate);
        return gate;
    }

    /** Opens the gate and idles until the app has handled the replies to the first n requests with the code. */
    protected void release(CountDownLatch gate, String code, int n) {
        gate.countDown();
        ThreadPoolExecutor app_threads = ReflectionHelpers.getStaticField(Jalderex_Lib.class, "executor");
        wait_for(() -> requests(code) >= n && app_threads.getActiveCount() == 0);
        idle();
    }

    /** Starts screen with the key while the replies to code wait at the server, opens another screen over it, lets the replies come, then goes Back. */
    protected <T extends Activity> T back_after_replies_came(Class<T> screen, String key, String code) {
        CountDownLatch gate = hold_replies(code, r -> true);
        ActivityController<T> first = build(screen, key).setup();
        first.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        release(gate, code, 1);
        first.restart().start().resume();
        return first.get();
    }
}
