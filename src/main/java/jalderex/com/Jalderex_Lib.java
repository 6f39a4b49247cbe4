/*
 * Holds the app's shared state and the helpers its screens call. UI.init_without_action_bar has to
 * run first: it sets curr_activity, app_context and Config.CACHE_PATH and registers the callback
 * that follows each resumed screen, and get_context, the preferences, the caches and screen
 * opening all read these. Backend requests go from Data_Request or Data_Request_Ex through send,
 * which adds the user fields and hands post to the thread pool; deliver then returns the body to
 * main_handler. Images and videos go through fetch and cache_file into folders under CACHE_PATH,
 * and their results are set on views on the main thread. User, Language, Notification and the
 * first-time flags share one preferences file, and DB uses a second one.
 */
package jalderex.com;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalderex.activity.R;

/**
 * The app's core library: the current screen, screen helpers, HTTP requests to the backend,
 * image and video downloads with their disk cache, the signed-in user and small stores.
 */
public class Jalderex_Lib {

    /**
     * The activity on screen. UI.init_without_action_bar sets it, and it points at an activity
     * again whenever that activity is resumed.
     */
    public static Activity curr_activity;

    /**
     * Application context saved by the last init_without_action_bar call; get_context falls back
     * to it when curr_activity is null.
     */
    private static Context app_context;
    /**
     * The Application that already has the resume callback registered. Comparing against it lets
     * init_without_action_bar run on every screen but register the callback only once per
     * Application object.
     */
    private static Application lifecycle_application;
    /**
     * Bound to the main looper. Every result from a request, image or video reaches the caller
     * through a post to this handler, so callers can touch views.
     */
    private static final Handler main_handler = new Handler(Looper.getMainLooper());
    /**
     * Each request and download runs on a pooled thread. A cached pool reuses idle threads and
     * starts new ones when none is free, so requests do not wait behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Name of the preferences file that holds the first-time flags, the user fields, the language
     * and the notification flag. DB keeps its entries in a separate file.
     */
    private static final String PREFERENCES = "jalderex";

    /**
     * Gets the reply body of a backend request, or the file path of a video download. It is always
     * called on the main thread.
     */
    public interface OnTaskCompleted {
        void onTaskCompleted(String response);
    }

    /**
     * Before the first init_without_action_bar call both sources are null. Everything built on
     * get_context, such as the preferences, needs that call to have run.
     */
    private static Context get_context() {
        return curr_activity != null ? curr_activity.getApplicationContext() : app_context;
    }

    private static SharedPreferences get_preferences() {
        return get_context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * On the main thread r runs at once, so its effect is done before this method returns. On any
     * other thread it is posted and runs later.
     */
    private static void run_on_ui(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main_handler.post(r);
        }
    }

    /**
     * True the first time it is asked for flag; that answer marks the flag as used.
     */
    private static boolean is_first_time(String flag) {
        SharedPreferences p = get_preferences();
        // A missing key reads as false, so the first call for a flag gets true and stores true.
        // Every later call then reads true and returns false. SharedPreferences updates its
        // in-memory copy at once on apply, so a second call in the same process already sees the
        // flag.
        boolean first = !p.getBoolean(flag, false);
        if (first) {
            p.edit().putBoolean(flag, true).apply();
        }
        return first;
    }

    /** True on the first start of the app only. */
    public static boolean is_app_first_open() {
        // Shares is_first_time with the tips flag, so the first caller to ask gets true and uses
        // up the answer for all later callers.
        return is_first_time("app_opened");
    }

    /** True while the one-time tips have not been shown; the first true answer marks them shown. */
    public static boolean is_app_tips_display() {
        return is_first_time("tips_displayed");
    }

    /**
     * With the flag removed, the next is_app_tips_display call returns true again and marks the
     * tips as shown once more.
     */
    public static void clear_app_tips_display() {
        get_preferences().edit().remove("tips_displayed").apply();
    }

    /**
     * Lowercase hex of the MD5 digest of the UTF-8 bytes, 32 characters for 16 bytes. The cache
     * and upload helpers use it to make file names.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 prints as
                // "ff" and not as "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are both required on every Java platform, so this only wraps the
            // checked exception that the signatures declare.
            throw new RuntimeException(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static class Config {

        /** The backend's API address; requests go to the jalderex.server setting when it is set. */
        private static final String API_URL = "https://www.app-host.example/api/index.php";

        /** Base folder of the image and movie caches, set when the first screen starts. */
        public static String CACHE_PATH = "";

        /**
         * The address to use for url: with the system property jalderex.server set (for example
         * http://127.0.0.1:8080) its scheme and host are replaced by that server, keeping the path
         * and query.
         */
        public static String server_url(String url) {
            // The property is read on every call, so changing it at run time redirects later
            // requests, directions and downloads alike.
            String server = System.getProperty("jalderex.server");
            if (server == null || server.isEmpty()) {
                return url;
            }
            // An address without "://" is returned unchanged, even when a server is set.
            int scheme_end = url.indexOf("://");
            if (scheme_end < 0) {
                return url;
            }
            int path_start = url.indexOf('/', scheme_end + 3);
            String path = path_start < 0 ? "/" : url.substring(path_start);
            return server.replaceAll("/+$", "") + path;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static class Android {

        /**
         * Chooses the enter and exit animation pair that Open_Activity.exec applies after starting
         * a screen.
         */
        public enum Activity_Animation {
            Bottom_To_Up,
            Right_To_Left
        }

        /**
         * Scales by the display density and rounds to the nearest pixel. For example, 10 dp at
         * density 2.625 gives 26.25, which rounds to 26 px.
         */
        public static int dp_to_px(int dp, Context context) {
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }

        /**
         * Goes through run_on_ui because a Toast must be shown from the main thread, so this can
         * be called from the pool's threads.
         */
        public static void echo(final String text) {
            run_on_ui(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(get_context(), text, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Logs to logcat under the tag "Jalderex". The message is the exception's toString, and
         * the trace is attached.
         */
        public static void echo_stack_trace(Exception e) {
            Log.e("Jalderex", "" + e, e);
        }

        /**
         * Writes the full stack trace as one entry of the log file, not to logcat.
         */
        public static void echo_stack_trace_in_log_file(Exception e) {
            log_file(Log.getStackTraceString(e));
        }

        /**
         * Appends text (null is written as "null") to the app's log file.
         */
        public static void log_file(String text) {
            try {
                Context c = get_context();
                // Before any context exists, the text is dropped and nothing is written.
                if (c == null) {
                    return;
                }
                // Opened in append mode, so each call adds one line headed by the current Date's
                // text. Any failure goes only to logcat, so this method never throws.
                FileWriter w = new FileWriter(new File(c.getFilesDir(), "jalderex.log"), true);
                try {
                    w.write(new java.util.Date() + " " + text + "\n");
                } finally {
                    w.close();
                }
            } catch (Exception e) {
                Log.e("Jalderex", "log_file", e);
            }
        }

        /**
         * Reads curr_activity, so it needs a screen to have been set.
         */
        public static int get_screen_height() {
            return curr_activity.getResources().getDisplayMetrics().heightPixels;
        }

        public static boolean is_emulator() {
            // These are heuristics on the build fields, and a match on any one of them counts as
            // an emulator.
            return Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT);
        }

        public static boolean is_gps_active() {
            // Only the GPS provider is checked, so network location being on does not count. A
            // missing LocationManager gives false.
            LocationManager lm = (LocationManager) get_context().getSystemService(Context.LOCATION_SERVICE);
            return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        public static void close_keyboard() {
            // When no view has focus, the decor view supplies a window token, so
            // hideSoftInputFromWindow still has a window to act on.
            View v = curr_activity.getCurrentFocus();
            if (v == null) {
                v = curr_activity.getWindow().getDecorView();
            }
            InputMethodManager imm = (InputMethodManager) curr_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        /**
         * Builds the current screen again with the same Intent and extras.
         */
        public static void refresh_activity() {
            // The screen is captured first because curr_activity may change once finish and the
            // new start run.
            Activity a = curr_activity;
            Intent intent = a.getIntent();
            a.finish();
            // Passing 0,0 right after finish and right after startActivity turns off both
            // transitions, so the screen seems to redraw in place.
            a.overridePendingTransition(0, 0);
            a.startActivity(intent);
            a.overridePendingTransition(0, 0);
        }

        /**
         * The overloads below put key under the extra name "key"; a null key adds no extra. The
         * finish, result and animation options can only be set through these overloads, because
         * their setters are private.
         */
        public static void open_activity(Class c) {
            new Open_Activity(c).exec();
        }

        public static void open_activity(Class c, String key) {
            new Open_Activity(c).add_param("key", key).exec();
        }

        public static void open_activity(Class c, String key, boolean is_finish_curr_activity) {
            new Open_Activity(c).add_param("key", key).set_is_finish_curr_activity(is_finish_curr_activity).exec();
        }

        public static void open_activity(Class c, String key, boolean is_finish_curr_activity, Activity_Animation animation) {
            new Open_Activity(c).add_param("key", key).set_is_finish_curr_activity(is_finish_curr_activity)
                    .set_animation(animation).exec();
        }

        public static void open_activity(Class c, String key, boolean is_finish_curr_activity, boolean is_for_result) {
            new Open_Activity(c).add_param("key", key).set_is_finish_curr_activity(is_finish_curr_activity)
                    .set_is_for_result(is_for_result).exec();
        }

        public static void open_activity(Class c, String key, boolean is_finish_curr_activity, boolean is_for_result,
                                         boolean is_force_add_to_history, Activity_Animation animation) {
            new Open_Activity(c).add_param("key", key).set_is_finish_curr_activity(is_finish_curr_activity)
                    .set_is_for_result(is_for_result).set_is_force_add_to_history(is_force_add_to_history)
                    .set_animation(animation).exec();
        }

        /**
         * Opens a screen from curr_activity. A null value adds no extra. Opening the class that is
         * on screen replaces it, unless set_is_force_add_to_history(true) keeps it in the history.
         * A screen opened for a result gets request code 123.
         */
        public static class Open_Activity {

            /**
             * onActivityResult can compare against this code to tell a screen opened here apart
             * from the photo picker's codes 1001 and 1002.
             */
            public static final int REQUEST_CODE_FOR_RESULT = 123;

            private final Class c;
            /**
             * Insertion order is kept, and adding the same name again replaces the earlier value.
             */
            private final Map<String, String> params = new LinkedHashMap<>();
            private boolean is_finish_curr_activity = false;
            private boolean is_for_result = false;
            private boolean is_force_add_to_history = false;
            private Activity_Animation animation = null;

            public Open_Activity(Class c) {
                this.c = c;
            }

            public Open_Activity add_param(String name, String value) {
                // Skipping null leaves the extra absent, so the opened screen's getStringExtra for
                // that name returns null.
                if (value != null) {
                    params.put(name, value);
                }
                return this;
            }

            public Open_Activity set_is_force_add_to_history(boolean is_force_add_to_history) {
                this.is_force_add_to_history = is_force_add_to_history;
                return this;
            }

            private Open_Activity set_is_finish_curr_activity(boolean is_finish_curr_activity) {
                this.is_finish_curr_activity = is_finish_curr_activity;
                return this;
            }

            private Open_Activity set_is_for_result(boolean is_for_result) {
                this.is_for_result = is_for_result;
                return this;
            }

            private Open_Activity set_animation(Activity_Animation animation) {
                this.animation = animation;
                return this;
            }

            public void exec() {
                // Needs curr_activity to be set. The new screen is started from it and, when the
                // rules below say so, finishes it.
                Activity a = curr_activity;
                Intent intent = new Intent(a, c);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    intent.putExtra(e.getKey(), e.getValue());
                }
                if (is_for_result) {
                    a.startActivityForResult(intent, REQUEST_CODE_FOR_RESULT);
                } else {
                    a.startActivity(intent);
                }
                // The animation override comes straight after the start, so it applies to this
                // transition. With no animation set, the system default is used.
                if (animation == Activity_Animation.Bottom_To_Up) {
                    a.overridePendingTransition(R.anim.bottom_to_up_in, R.anim.bottom_to_up_out);
                } else if (animation == Activity_Animation.Right_To_Left) {
                    a.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                }
                // Opening class X from a screen of class X finishes the old one, so only one copy
                // stays in the back stack. For example, opening Y from Y with force false leaves
                // one Y. Force true keeps both, and is_finish_curr_activity finishes the current
                // screen whatever the classes are.
                if (is_finish_curr_activity || (!is_force_add_to_history && a.getClass() == c)) {
                    a.finish();
                }
            }
        }

        public static class Permission {

            /**
             * The permissions that init_permission checks and asks for in one dialog.
             */
            private static final String[] APP_PERMISSIONS = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECEIVE_SMS
            };

            /** Asks at once for each of the app's permissions that is not granted yet. */
            public static void init_permission() {
                // Only permissions not yet granted are collected. When all are granted, no dialog
                // is shown.
                ArrayList<String> missing = new ArrayList<>();
                for (String p : APP_PERMISSIONS) {
                    if (!has_permission(p)) {
                        missing.add(p);
                    }
                }
                if (!missing.isEmpty()) {
                    // Request code 1 is shared with request_permission, so a result handler cannot
                    // tell the two requests apart by code.
                    ActivityCompat.requestPermissions(curr_activity, missing.toArray(new String[0]), 1);
                }
            }

            public static boolean has_permission(String permission) {
                // Checks against get_context, so this works even without a screen, as long as a
                // context was saved earlier.
                return ContextCompat.checkSelfPermission(get_context(), permission) == PackageManager.PERMISSION_GRANTED;
            }

            public static void request_permission(String permission) {
                ActivityCompat.requestPermissions(curr_activity, new String[]{permission}, 1);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static class UI {

        /**
         * Created on first use by getFont and then shared by every view.
         */
        private static Typeface font;

        /**
         * Screens call this before using the library, because curr_activity, get_context and
         * CACHE_PATH all come from here. CACHE_PATH is set to the app's internal cache folder each
         * time.
         */
        public static void init_without_action_bar(Activity a) {
            curr_activity = a;
            app_context = a.getApplicationContext();
            Config.CACHE_PATH = app_context.getCacheDir().getAbsolutePath();
            // A different Application object means no callback is registered yet for it, so one is
            // added. Later screens of the same process skip this step.
            if (a.getApplication() != lifecycle_application) {
                lifecycle_application = a.getApplication();
                lifecycle_application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    // Only the resume event updates curr_activity, which keeps it on the screen
                    // the user sees after back navigation. The other methods are empty because the
                    // interface requires them.
                    public void onActivityResumed(Activity activity) {
                        curr_activity = activity;
                    }

                    public void onActivityCreated(Activity activity, Bundle b) {
                    }

                    public void onActivityStarted(Activity activity) {
                    }

                    public void onActivityPaused(Activity activity) {
                    }

                    public void onActivityStopped(Activity activity) {
                    }

                    public void onActivitySaveInstanceState(Activity activity, Bundle b) {
                    }

                    public void onActivityDestroyed(Activity activity) {
                    }
                });
            }
            // Sets the saved language's locale on this screen's resources, so strings loaded from
            // them use that language.
            Language.apply(a);
            // The framework action bar is hidden when this screen has one; the overload below also
            // hides a support bar.
            if (a.getActionBar() != null) {
                a.getActionBar().hide();
            }
        }

        /**
         * Does the whole common setup first, then hides the support action bar when one is given.
         */
        public static void init_without_action_bar(Activity a, android.support.v7.app.ActionBar bar) {
            init_without_action_bar(a);
            if (bar != null) {
                bar.hide();
            }
        }

        /** Sets the app font on every text view under root; a null root does nothing. */
        public static void set_font(ViewGroup root) {
            // Walks the tree depth-first. Any TextView subclass, such as Button or EditText, also
            // gets the font, and views that are neither are left alone.
            if (root == null) {
                return;
            }
            for (int i = 0; i < root.getChildCount(); i++) {
                View v = root.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTypeface(getFont());
                } else if (v instanceof ViewGroup) {
                    set_font((ViewGroup) v);
                }
            }
        }

        public static Typeface getFont() {
            // Lazily created once. Every caller gets the same Typeface object after that.
            if (font == null) {
                font = Typeface.create("sans-serif", Typeface.NORMAL);
            }
            return font;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static class Internet {

        /**
         * Decodes as UTF-8 whatever charset the reply declares. read_bytes closes the stream.
         */
        private static String read_all(InputStream in) throws Exception {
            return new String(read_bytes(in), StandardCharsets.UTF_8);
        }

        private static byte[] read_bytes(InputStream in) throws Exception {
            // Reads in 8 KB chunks until read returns -1, then closes the stream in finally, even
            // on failure. Callers therefore give up the stream when they pass it in.
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }

        private static void deliver(final OnTaskCompleted handler, final String body) {
            // A null handler drops the body. Otherwise the callback is posted to the main thread,
            // even when the caller already runs there.
            if (handler == null) {
                return;
            }
            main_handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onTaskCompleted(body);
                }
            });
        }

        /** The signed-in user's id and session key, sent with every request. */
        private static void add_user_fields(Map<String, String> fields) {
            // The values are "" when nobody is signed in, so both fields are always sent. Any
            // user_id or user_key the caller set is overwritten.
            fields.put("user_id", User.get_value("user_id"));
            fields.put("user_key", User.get_value("user_key"));
        }

        /**
         * Joins key=value pairs with '&' in map order and sends null values as "". For example,
         * param0 "list" and param1 "a b" give "param0=list&param1=a+b", since URLEncoder writes a
         * space as '+'.
         */
        private static String url_encode(Map<String, String> fields) throws Exception {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            return sb.toString();
        }

        private static String post(Map<String, String> fields, Map<String, String> files) throws Exception {
            // Every request goes to the one API address, through server_url.
            HttpURLConnection con = (HttpURLConnection) new URL(Config.server_url(Config.API_URL)).openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            // With no files, the fields go as a URL-encoded form. With files, the whole body is
            // multipart.
            if (files.isEmpty()) {
                byte[] body = url_encode(fields).getBytes(StandardCharsets.UTF_8);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
            } else {
                // The boundary comes from the current time. Each field part and each file part
                // opens with "--" plus the boundary, and the body ends with the boundary followed
                // by "--".
                String boundary = "----Jalderex" + System.currentTimeMillis();
                con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(con.getOutputStream());
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                for (Map.Entry<String, String> e : files.entrySet()) {
                    File f = new File(e.getValue());
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    // The whole file is read into memory and then written, and read_bytes closes
                    // the file stream.
                    out.write(read_bytes(new FileInputStream(f)));
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // For HTTP error statuses getInputStream throws an IOException. send catches it, and
            // the caller gets "" instead of the error body.
            return read_all(con.getInputStream());
        }

        private static void send(final OnTaskCompleted handler, final Map<String, String> fields, final Map<String, String> files) {
            // The user fields are added to the caller's map on the calling thread, before the post
            // is handed to the pool.
            add_user_fields(fields);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Starts as "", so a failed post still calls the handler, with "".
                    String body = "";
                    try {
                        body = post(fields, files);
                    } catch (Exception e) {
                        Android.echo_stack_trace(e);
                    }
                    deliver(handler, body);
                }
            });
        }

        /**
         * A request with positional parameters: param0 is the request code, param1.. the values.
         * The handler gets the reply's body on the main thread, "" after a failure.
         */
        public static class Data_Request {

            /**
             * Stays null when the object is built with the URL constructor, which serves only
             * request_just_call.
             */
            private OnTaskCompleted handler;
            private final Map<String, String> fields = new LinkedHashMap<>();
            private String url;

            /**
             * The code becomes param0 and each value the next number. For example, code "list"
             * with "5" and "10" sends param0=list, param1=5 and param2=10, plus user_id and
             * user_key.
             */
            public Data_Request(OnTaskCompleted handler, String code, String... params) {
                this.handler = handler;
                fields.put("param0", code);
                for (int i = 0; i < params.length; i++) {
                    fields.put("param" + (i + 1), params[i]);
                }
            }

            /**
             * Only for request_just_call. The fields stay empty and no handler is set.
             */
            public Data_Request(String url) {
                this.url = url;
            }

            public void request() {
                // Always a URL-encoded form, since an empty file map is passed.
                send(handler, fields, new LinkedHashMap<String, String>());
            }

            /** GETs the address and ignores the reply. */
            public void request_just_call() {
                // The address is resolved on the calling thread. The reply is read and thrown
                // away, and any failure is only logged.
                final String address = Config.server_url(url);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
                            con.setConnectTimeout(15000);
                            read_all(con.getInputStream());
                        } catch (Exception e) {
                            Android.echo_stack_trace(e);
                        }
                    }
                });
            }
        }

        /**
         * A request with named fields (callers name param0 themselves) and files, sent as
         * multipart when a file is given. The handler may be null.
         */
        public static class Data_Request_Ex {

            private final OnTaskCompleted handler;
            private final Map<String, String> fields = new LinkedHashMap<>();
            private final Map<String, String> files = new LinkedHashMap<>();

            public Data_Request_Ex(OnTaskCompleted handler) {
                this.handler = handler;
            }

            /**
             * A null value is kept and later sent as an empty string, unlike add_param_file, which
             * drops it.
             */
            public Data_Request_Ex add_param_data(String name, String value) {
                fields.put(name, value);
                return this;
            }

            /** A local file to upload; a null or empty path adds nothing. */
            public Data_Request_Ex add_param_file(String name, String path) {
                if (path != null && !path.isEmpty()) {
                    files.put(name, path);
                }
                return this;
            }

            public void request() {
                // Multipart when at least one file was added, a form otherwise. The handler, if
                // any, gets "" after a failure.
                send(handler, fields, files);
            }
        }

        private static File cache_file(String folder, String url) {
            // The query is stripped, so the same path with a different query maps to the same
            // cache file. The file name is the MD5 of what remains, plus its extension.
            String without_query = url.split("\\?")[0];
            File dir = new File(Config.CACHE_PATH + "/Jalderex/Sample_App/" + folder);
            // The folder is created before the file is returned, so the caller can write to it at
            // once.
            dir.mkdirs();
            String ext = without_query.substring(without_query.lastIndexOf('.') + 1);
            return new File(dir, md5(without_query) + "." + (ext.contains("/") ? "bin" : ext));
        }

        /** The file at url, from the cache unless is_force, else downloaded into the cache. */
        private static File fetch(String folder, String url, boolean is_force) throws Exception {
            File f = cache_file(folder, url);
            // Downloads when forced, when no file exists, or when the file is empty. Otherwise the
            // cached file is used as is.
            if (is_force || !f.exists() || f.length() == 0) {
                HttpURLConnection con = (HttpURLConnection) new URL(Config.server_url(url)).openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(30000);
                // The whole body is in memory before the file is opened, so a failed download
                // throws before it touches an existing cache file.
                byte[] data = read_bytes(con.getInputStream());
                FileOutputStream out = new FileOutputStream(f);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            return f;
        }

        public static class Image_Request {

            public static void download(String base, String name, ImageView iv) {
                // The overloads without ext build base + name + ".jpg". The versions that take ext
                // add the dot themselves, so ext is given without one.
                download(base + name + ".jpg", iv, false, -1, null, null);
            }

            public static void download(String base, String name, ImageView iv, boolean is_force) {
                download(base + name + ".jpg", iv, is_force, -1, null, null);
            }

            public static void download(String base, String name, ImageView iv, boolean is_force, int default_res, String ext) {
                download(base + name + "." + ext, iv, is_force, default_res, null, null);
            }

            public static void download(String base, String name, ImageView iv, boolean is_force, int default_res, String ext,
                                        Callable<Integer> on_done) {
                // on_done is passed as on_success, so it runs only when an image is shown.
                download(base + name + "." + ext, iv, is_force, default_res, on_done, null);
            }

            public static void download(String url, ImageView iv) {
                download(url, iv, false, -1, null, null);
            }

            /**
             * Sets the image at url on iv as a Bitmap, from the disk cache or the network. After a
             * failure default_res is shown (-1 leaves the view as it is). Exactly one of on_success
             * and on_error is called, on the main thread.
             */
            public static void download(final String url, final ImageView iv, final boolean is_force, final int default_res,
                                        final Callable<Integer> on_success, final Callable<Integer> on_error) {
                // Fetching and decoding run on a pool thread, and only the view update goes to the
                // main thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            File f = fetch("Image", url, is_force);
                            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                            // A file that does not decode is deleted, so the next call downloads
                            // it again and does not keep reading the bad copy.
                            if (bitmap == null) {
                                f.delete();
                            }
                        } catch (Exception e) {
                            // Network and file failures are only logged. bitmap stays null, so the
                            // error branch runs below.
                            Log.w("Jalderex", "image " + url + ": " + e);
                        }
                        final Bitmap result = bitmap;
                        main_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (result != null) {
                                        iv.setImageBitmap(result);
                                        if (on_success != null) {
                                            on_success.call();
                                        }
                                    } else {
                                        // Both -1 and 0 mean no fallback, since 0 is never a valid
                                        // resource id.
                                        if (default_res != -1 && default_res != 0) {
                                            iv.setImageResource(default_res);
                                        }
                                        if (on_error != null) {
                                            on_error.call();
                                        }
                                    }
                                } catch (Exception e) {
                                    Android.echo_stack_trace(e);
                                }
                            }
                        });
                    }
                });
            }
        }

        public static class Video_Request {

            /**
             * Fetches base + name + ".mp4" into the movie cache, sets it on vv (started when
             * is_start) and then calls the handler with the file's path ("" after a failure).
             */
            public static void download(final OnTaskCompleted handler, String base, String name, final VideoView vv,
                                        final boolean is_start) {
                // Always .mp4 in the "Movie" folder. A file already cached and not empty is never
                // downloaded again.
                final String url = base + name + ".mp4";
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Stays "" after a failure. The view is then left alone, but the handler
                        // still gets "".
                        String path = "";
                        try {
                            path = fetch("Movie", url, false).getAbsolutePath();
                        } catch (Exception e) {
                            Android.echo_stack_trace(e);
                        }
                        final String result = path;
                        main_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!result.isEmpty()) {
                                    vv.setVideoPath(result);
                                    if (is_start) {
                                        vv.start();
                                    }
                                }
                                if (handler != null) {
                                    handler.onTaskCompleted(result);
                                }
                            }
                        });
                    }
                });
            }
        }

        public static class Opener {

            public static void open_website(String url) {
                // Leaves it to the system to pick an app for the address, starting from the
                // current screen.
                curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            public static void open_share_android_dialog_text(String text) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // A null title gives the chooser the system's default heading.
                curr_activity.startActivity(Intent.createChooser(intent, null));
            }

            public static void open_share_android_dialog_html(String html) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                // EXTRA_TEXT carries the HTML as styled text for apps that read plain text, and
                // EXTRA_HTML_TEXT carries the markup unchanged.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
                intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
                curr_activity.startActivity(Intent.createChooser(intent, null));
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static class Json {

        /** A JSON array as a flat list of strings (nested arrays are flattened in order). */
        public static ArrayList<String> decode(String json) throws Exception {
            ArrayList<String> list = new ArrayList<>();
            // Depth-first, so [1, ["a", 2], null] becomes "1", "a", "2", "null". A JSON object
            // inside comes out as its JSON text.
            flatten(new JSONArray(json), list);
            return list;
        }

        private static void flatten(JSONArray arr, ArrayList<String> list) throws Exception {
            for (int i = 0; i < arr.length(); i++) {
                Object o = arr.get(i);
                if (o instanceof JSONArray) {
                    flatten((JSONArray) o, list);
                } else {
                    list.add(String.valueOf(o));
                }
            }
        }
    }

    /**
     * Paging state of a list: the last id or index sent, starting at 0, and whether a next page
     * may be asked for.
     */
    public static class More_Loader {

        /**
         * The cursor value both for a fresh list and for a list paged by index.
         */
        private static final int INIT_ID_VAL = 0;

        private int last_id = INIT_ID_VAL;
        private boolean is_allow_load_more = true;

        public More_Loader() {
        }

        /** is_id_cursor: false for lists paged by index; both kinds start at 0. */
        public More_Loader(boolean is_id_cursor) {
        }

        public int get_last_id() {
            return last_id;
        }

        /**
         * The caller stores the last id or index it received, so the next page request can start
         * after it.
         */
        public void update_last_id(int last_id) {
            this.last_id = last_id;
        }

        public int get_init_id_val() {
            return INIT_ID_VAL;
        }

        public boolean is_allow_load_more() {
            return is_allow_load_more;
        }

        public void set_allow_load_more(boolean is_allow_load_more) {
            this.is_allow_load_more = is_allow_load_more;
        }

        /**
         * A reply for a screen that is no longer the current one is dropped: this loader opens
         * again, so that screen can ask again when it is back. True when the reply is dropped.
         */
        public boolean is_reply_dropped(Activity screen) {
            // Comparing with curr_activity by reference tells whether the reply's screen is still
            // in front. For example, a reply for screen A that arrives after B was resumed returns
            // true and re-enables loading.
            if (screen == curr_activity) return false;
            set_allow_load_more(true);
            return true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The signed-in user: id, session key and group id (2 worker, 3 customer), kept in the app's
     * preferences.
     */
    public static class User {

        static String get_value(String name) {
            // A missing entry reads as "", and the rest of the class relies on that.
            return get_preferences().getString(name, "");
        }

        public static boolean is_signin() {
            // Signed in exactly when a non-empty user_id is stored.
            return !get_value("user_id").isEmpty();
        }

        public static int get_user_group_id() {
            try {
                // For example, "3" gives 3. A missing group reads as "", which fails to parse and
                // gives 0, a value that matches neither group.
                return Integer.parseInt(get_value("group_id"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public static void signin(String user_id, String user_key, String group_id) {
            // All three values are written in one edit, so other readers never see a mix of old
            // and new values.
            get_preferences().edit().putString("user_id", user_id).putString("user_key", user_key)
                    .putString("group_id", group_id).apply();
        }

        public static void logout() {
            // Removes all three entries. After this, requests send empty user fields and is_signin
            // returns false.
            get_preferences().edit().remove("user_id").remove("user_key").remove("group_id").apply();
        }
    }

    public static class Notification {

        public static void set_active(boolean is_active) {
            // Stores only the flag under "notification_active" in the shared preferences file.
            get_preferences().edit().putBoolean("notification_active", is_active).apply();
        }

        public static void clear_all() {
            // Cancels every notification this app has posted. A missing NotificationManager does
            // nothing.
            NotificationManager nm = (NotificationManager) get_context().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancelAll();
            }
        }
    }

    public static class Language {

        public enum Language_Type {
            /**
             * Each value pairs the label shown to the user with the locale code that apply uses.
             */
            Persian("فارسی", "fa"),
            English("English", "en");

            private final String label;
            private final String code;

            Language_Type(String label, String code) {
                this.label = label;
                this.code = code;
            }

            @Override
            public String toString() {
                // Returns the label, so anything that prints the value shows the language's own
                // name.
                return label;
            }
        }

        public static Language_Type get_current_language() {
            // Stored as the enum name. With nothing stored, or a name no value has, the result is
            // Persian.
            String name = get_preferences().getString("language", Language_Type.Persian.name());
            try {
                return Language_Type.valueOf(name);
            } catch (IllegalArgumentException e) {
                return Language_Type.Persian;
            }
        }

        public static void save(Language_Type language) {
            get_preferences().edit().putString("language", language.name()).apply();
        }

        /** Applies the saved language to the screen's resources. */
        static void apply(Activity a) {
            Configuration c = a.getResources().getConfiguration();
            // Changes the shared Configuration object in place and then pushes it into the
            // resources with updateConfiguration.
            c.setLocale(new Locale(get_current_language().code));
            a.getResources().updateConfiguration(c, a.getResources().getDisplayMetrics());
        }
    }

    public static class IO {

        public static long directory_size(String path) {
            // Sums the sizes of all files below path. A missing path counts as 0, and so does a
            // folder whose listing fails.
            File f = new File(path);
            if (!f.exists()) {
                return 0;
            }
            if (f.isFile()) {
                return f.length();
            }
            long size = 0;
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += directory_size(child.getAbsolutePath());
                }
            }
            return size;
        }

        public static void directory_delete(String path) {
            File f = new File(path);
            // Children are deleted first, because File.delete fails on a folder that is not empty.
            // A path that is a file has no children and is deleted directly.
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    directory_delete(child.getAbsolutePath());
                }
            }
            f.delete();
        }

        private static File app_file(String name) {
            // Names are resolved inside the app's private files folder.
            return new File(get_context().getFilesDir(), name);
        }

        public static boolean is_file_exsits(String name) {
            return app_file(name).exists();
        }

        /** The whole file, or "" when it cannot be read. */
        public static String read_from_file(String name) {
            try {
                // read_all closes the file stream. A missing file lands in the catch and gives "".
                return Internet.read_all(new FileInputStream(app_file(name)));
            } catch (Exception e) {
                Android.echo_stack_trace(e);
                return "";
            }
        }

        public static void write_to_file(String name, String text) {
            try {
                // Replaces the whole file, and failures are only logged.
                FileOutputStream out = new FileOutputStream(app_file(name));
                try {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                Android.echo_stack_trace(e);
            }
        }
    }

    /** A small key-value store in the app's private preferences. */
    public static class DB {

        private static SharedPreferences get_db() {
            // A separate preferences file, so DB keys cannot clash with the user or flag entries.
            return get_context().getSharedPreferences("jalderex_db", Context.MODE_PRIVATE);
        }

        public static Jalderex_DB.NoSql.Value load(String key) {
            // A missing key gives a Value whose object() is null, never a null Value.
            return new Jalderex_DB.NoSql.Value(get_db().getString(key, null));
        }

        public static void save(String key, String value) {
            // commit writes synchronously and returns only when the write is done, unlike apply
            // elsewhere in this class.
            get_db().edit().putString(key, value).commit();
        }
    }

    public static class String_Util {

        /** Java serialisation in Base64, for storing objects as text. */
        public static class Converter {

            /**
             * Every object in the graph must be Serializable, or writeObject throws
             * NotSerializableException. The Base64 text uses NO_WRAP, so it holds no line breaks.
             */
            public static String toString(Object o) throws Exception {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(o);
                out.close();
                return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            }

            public static Object fromString(String s) throws Exception {
                // Must get text made by toString: Base64 with NO_WRAP around Java serialization
                // bytes.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
                try {
                    return in.readObject();
                } finally {
                    in.close();
                }
            }
        }
    }

    public static class Image {

        /** An ImageView whose height follows its bitmap's aspect ratio at the width it is given. */
        public static class Resizable_ImageView extends ImageView {

            public Resizable_ImageView(Context context) {
                super(context);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Drawable d = getDrawable();
                // A drawable with no intrinsic width, such as a plain color, and an empty view
                // fall back to the normal measure.
                if (d != null && d.getIntrinsicWidth() > 0) {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    // For example, a 400x300 drawable at a width of 1080 gives ceil(1080 * 300 /
                    // 400) = 810. Rounding up keeps a fraction of a pixel from cutting off the
                    // bottom row.
                    int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
                    setMeasuredDimension(width, height);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }

        /** The bitmap as a JPEG in Base64. */
        public static String bitmap_to_string(Bitmap bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 90, so transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    /**
     * Picks a photo from the camera or the gallery for curr_activity, and puts the picked photo
     * on an ImageView in onActivityResult.
     */
    public static class Photo_Picker {

        /**
         * Request codes checked in onActivityResult. They differ from Open_Activity's 123 and the
         * permission code 1.
         */
        private static final int REQUEST_CODE_CAMERA = 1001;
        private static final int REQUEST_CODE_GALLERY = 1002;

        public static void select_image_from_camera() {
            // No output file is given, so the camera app returns only a small bitmap in the
            // result's extras.
            curr_activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
        }

        public static void select_image_from_gallery() {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            curr_activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }

        /**
         * For a picked or captured photo: sets it on iv as a Bitmap and returns its Uri (a camera
         * thumbnail is saved to a file first). Returns null when nothing was picked.
         */
        public static Uri set_image_for_image_view(ImageView iv, int request_code, int result_code, Intent data) {
            // A cancelled pick, a missing Intent or a null view gives null, and the view is left
            // alone. request_code is not checked.
            if (result_code != Activity.RESULT_OK || data == null || iv == null) {
                return null;
            }
            try {
                Bitmap bitmap = null;
                Uri uri = data.getData();
                // The gallery returns a content Uri, which is decoded from its stream. The camera
                // returns a thumbnail under "data" instead.
                if (uri != null) {
                    InputStream in = get_context().getContentResolver().openInputStream(uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                    // The thumbnail is saved as a JPEG with a time-stamped name, so the caller
                    // gets a file Uri it can upload.
                    File f = new File(get_context().getCacheDir(), "camera-" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(f);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    uri = Uri.fromFile(f);
                }
                if (bitmap == null) {
                    return null;
                }
                iv.setImageBitmap(bitmap);
                return uri;
            } catch (Exception e) {
                Android.echo_stack_trace(e);
                return null;
            }
        }
    }

    public static class Uri_Util {

        /** A file path for the Uri: a file Uri's own path, else a copy of its content in the cache. */
        public static String getPath(Context context, Uri uri) throws Exception {
            // A file Uri gives its own path. Any other Uri is copied, because upload code needs a
            // path on disk.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return uri.getPath();
            }
            // The copy is named by the MD5 of the Uri text, so picking the same Uri again
            // overwrites the same cache file.
            File f = new File(context.getCacheDir(), "upload-" + md5(uri.toString()));
            InputStream in = context.getContentResolver().openInputStream(uri);
            FileOutputStream out = new FileOutputStream(f);
            try {
                // read_bytes closes the input stream, and the output is closed in finally.
                out.write(Internet.read_bytes(in));
            } finally {
                out.close();
            }
            return f.getAbsolutePath();
        }
    }

    /** Plays a raw sound once and releases the player when it ends. */
    public static class Audio_Player {

        public void play(int raw_id) {
            // create returns null when the resource cannot be played, and then nothing happens.
            MediaPlayer player = MediaPlayer.create(get_context(), raw_id);
            if (player == null) {
                return;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each play makes its own MediaPlayer, and the completion listener releases it
                    // once the sound ends.
                    mp.release();
                }
            });
            player.start();
        }
    }

    public static class Jalderex_Random {

        /** A number that changes once an hour, used to refresh cached images hourly. */
        public static int get_random_per_hour() {
            // Whole hours since the epoch, so the value changes on each hour boundary. For
            // example, 7,200,000 ms gives 2.
            return (int) (System.currentTimeMillis() / 3600000L);
        }
    }
}
