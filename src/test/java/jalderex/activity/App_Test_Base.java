package jalderex.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import jalderex.com.Jalderex_Lib;
import jalderex.stub.Stub_Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
