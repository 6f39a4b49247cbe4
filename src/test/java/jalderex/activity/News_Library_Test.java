/*
 * Robolectric tests for the news screens (category list, item view with comments, sharing) and the
 * library screens (magazine list, page-turning reader), run against the test server that
 * App_Test_Base provides. Each test starts a screen with a key, polls with wait_for until the
 * server's replies have filled it, and compares the shown texts with rows read back through
 * server.row and server.value. Several tests hold a reply with hold_replies, pause the screen,
 * open another screen over it, release the reply, then resume the first. They then check that the
 * late reply landed only in the screen that asked for it. The magazine tests find out which page
 * is on screen by drawing the curl view into a bitmap and matching each drawn file, byte for byte,
 * against the server's page images.
 */
package jalderex.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalderex.activity.library.Activity_Library;
import jalderex.activity.library.Activity_Magazine;
import jalderex.activity.news.Activity_News;
import jalderex.activity.news.Activity_News_Item_View;
import jalderex.com.Jalderex_Lib;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The news (list, item, comments, share) and the library (list, magazine reader). */
public class News_Library_Test extends App_Test_Base {

    /** The size of the bitmap an image view shows, e.g. "32x24", or "" before it has one. */
    private static String bitmap_size(ImageView iv) {
        // A null drawable, or any drawable that is not a BitmapDrawable, fails the instanceof
        // check, so the result is "" and a wait_for comparing against a size keeps polling.
        if (!(iv.getDrawable() instanceof BitmapDrawable)) {
            return "";
        }
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }

    /** The image of a list row (news or magazine card): the row's first child holds it. */
    private static ImageView row_image(View row) {
        // The casts fix the row layout: the row is a ViewGroup whose child 0 is a ViewGroup whose
        // child 0 is the ImageView. Any other shape throws ClassCastException inside wait_for.
        return (ImageView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
    }

    /** Scrolls the list to its end and tells the scroll listeners, as the window does once it draws the frame. */
    private static void scroll_to_end(Activity a) {
        ScrollView bsv = (ScrollView) a.findViewById(R.id.bsv);
        App_Test_Base.scroll_to_end(bsv);
    }

    /** The list of a news or library screen once its first page has arrived. */
    private static ViewGroup first_page(Activity a) {
        ViewGroup content = (ViewGroup) a.findViewById(R.id.content);
        // Returns the live container, so callers can keep waiting on its child count as later
        // pages are appended.
        wait_for(() -> content.getChildCount() > 0);
        return content;
    }

    /** Clicks v and checks the screen it opens and the key it hands on. */
    private static Intent click_opens(Activity a, View v, Class<?> c, String key) {
        // The click itself must start the screen: next_started checks the class of the next
        // started intent, and the "key" string extra must equal the expected key.
        v.performClick();
        Intent next = next_started(a, c);
        assertEquals(key, next.getStringExtra("key"));
        return next;
    }

    /**
     * One query per id, so the result follows the order the ids are given in: 6, 5, 4, 3, 2 yields
     * the titles newest first, as the list shows them. Only the id is a bound parameter; table and
     * column are pasted into the SQL.
     */
    private List<String> titles(String table, String column, int... ids) throws Exception {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(server.value("select " + column + " from " + table + " where id = ?", id));
        }
        return out;
    }

    @Test
    public void news_list_shows_the_category_its_sub_categories_and_items_and_loads_more_at_the_end() throws Exception {
        Activity_News news = start(Activity_News.class, "1");
        ViewGroup content = first_page(news);

        // title, sub-categories, a spacer, then the first page of items, newest first
        List<String> expected = new ArrayList<>(asList("اخبار", "ورزشی", "فناوری"));
        expected.addAll(titles("news_items", "title", 6, 5, 4, 3, 2));
        assertEquals(expected, texts(content));
        // Children 0 to 3 are the title, the two sub-categories and the spacer, so child 4 is the
        // first item row, item 6.
        wait_for(() -> bitmap_size(row_image(content.getChildAt(4))).equals("32x24")); // image-6.jpg

        scroll_to_end(news);
        // The first page puts five items at children 4 to 8, nine children in all. Scrolling to
        // the end brings a second page with only item 1, so there are 10 children and the last is
        // child 9.
        wait_for(() -> content.getChildCount() == 10);
        assertEquals(titles("news_items", "title", 1), texts(content.getChildAt(9)));

        // Child 4 (item 6) opens the item view with key "6". Child 1, the first sub-category,
        // opens another news list with key "2".
        click_opens(news, content.getChildAt(4), Activity_News_Item_View.class, "6");
        Intent sub = click_opens(news, content.getChildAt(1), Activity_News.class, "2");
        // The sub-category screen is built from the captured intent so that it gets the same "key"
        // extra the click put on it.
        ViewGroup sports = first_page(Robolectric.buildActivity(Activity_News.class, sub).setup().get());
        List<String> sports_expected = new ArrayList<>(asList("ورزشی"));
        sports_expected.addAll(titles("news_items", "title", 7));
        assertEquals(sports_expected, texts(sports));
    }

    @Test
    public void news_item_shows_its_text_and_image_and_the_approved_comments_page_by_page() throws Exception {
        // Kept as a controller rather than a started activity so the test can later pause, stop
        // and restart it as if another screen covered it.
        ActivityController<Activity_News_Item_View> six = build(Activity_News_Item_View.class, "6").setup();
        Activity_News_Item_View item = six.get();
        ViewGroup comments = (ViewGroup) item.findViewById(R.id.ll_comment_box);
        // Both conditions are needed: the item's content becomes visible and the first page of
        // comments arrives, and neither implies the other.
        wait_for(() -> item.findViewById(R.id.content).getVisibility() == View.VISIBLE && comments.getChildCount() > 0);

        Map<String, Object> row = server.row("select * from news_items where id = 6");
        assertEquals(row.get("title"), text(item, R.id.tv_title));
        assertEquals(row.get("intro"), text(item, R.id.tv_intro));
        assertEquals(row.get("body"), text(item, R.id.tv_body));
        // The item's time is shown as year/month/day hour:minute with zero padding.
        assertEquals("2024/05/06 14:00", text(item, R.id.tv_time));
        assertEquals(View.GONE, item.findViewById(R.id.iv_loading).getVisibility());
        wait_for(() -> bitmap_size((ImageView) item.findViewById(R.id.iv_news)).equals("32x24"));

        // name, date, message of the newest approved comments (the newest, 5, waits for approval)
        assertEquals(asList("رضا", "2024/05/06 18:00", "ثبت‌نام کردم", "سارا", "2024/05/06 17:00", "ممنون از اطلاع‌رسانی",
                "علی", "2024/05/06 16:00", "کلاس‌ها برای بزرگسالان هم هست؟"), texts(comments));
        // the next page waits at the server while item 5 is opened over this one; then Back
        CountDownLatch gate = hold_replies("0x41A", r -> r.p(1).equals("6") && !r.p(2).equals("0"));
        scroll_to_end(item);
        // Pausing and stopping the controller puts item 6 in the background while item 5 is
        // started on top.
        six.pause().stop();
        Activity_News_Item_View five = start(Activity_News_Item_View.class, "5");
        // The held reply for item 6 is let go while item 5 is in front.
        release(gate, "0x41A", 3);
        // Item 5's box stays empty, so item 6's late page did not land in the screen that was on
        // top.
        assertEquals(0, ((ViewGroup) five.findViewById(R.id.ll_comment_box)).getChildCount());
        six.restart().start().resume();
        scroll_to_end(item);
        // Three comments from the first page plus one from the next page makes four children.
        wait_for(() -> comments.getChildCount() == 4);
        assertEquals(asList("مریم", "2024/05/06 15:00", "چه خبر خوبی!"), texts(comments.getChildAt(3)));
    }

    @Test
    public void signed_in_reader_posts_a_comment_that_waits_for_approval_and_a_blank_one_is_not_sent() throws Exception {
        Jalderex_Lib.User.signin("1", "worker-key-1", "2");
        ActivityController<Activity_News_Item_View> six = build(Activity_News_Item_View.class, "6").setup();
        Activity_News_Item_View item = six.get();
        wait_for(() -> item.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // item 5 opened over it, then Back
        six.pause().stop();
        Activity_News_Item_View five = start(Activity_News_Item_View.class, "5");
        wait_for(() -> five.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        six.restart().start().resume();
        EditText box = (EditText) item.findViewById(R.id.et_news_comment);
        View send = item.findViewById(R.id.tv_save_comment);
        assertEquals(View.VISIBLE, send.getVisibility());

        // A text of only spaces is cleared on send and is not posted. The request count below is
        // 1, coming from the real message alone.
        box.setText("   ");
        send.performClick();
        assertEquals("", box.getText().toString());
        box.setText("کلاس شنا هم دارد؟");
        send.performClick();
        // The string resource name is spelled as it stands in the resources.
        String confirm = item.getString(R.string.contirm_comment_msg);
        wait_for(() -> confirm.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("", box.getText().toString());
        assertEquals(1, requests("0x41B"));
        Map<String, Object> comment = server.row("select * from news_comments where message = ?", "کلاس شنا هم دارد؟");
        assertEquals(6, comment.get("news_id"));
        assertEquals(1, comment.get("user_id"));
        assertEquals("رضا", comment.get("user_name")); // the poster's nickname
        // The stored comment has an empty is_approved, which is why it does not show up among the
        // approved comments.
        assertEquals("", comment.get("is_approved"));
    }

    @Test
    public void signed_out_reader_gets_no_comment_box() {
        Activity_News_Item_View item = start(Activity_News_Item_View.class, "6");

        // With no signed-in user, both the text box and its send button are hidden.
        assertEquals(View.GONE, item.findViewById(R.id.et_news_comment).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.tv_save_comment).getVisibility());
    }

    @Test
    public void sharing_a_news_item_hands_its_html_to_the_share_dialog() throws Exception {
        Activity_News_Item_View item = start(Activity_News_Item_View.class, "6");
        wait_for(() -> !text(item, R.id.tv_title).isEmpty());

        item.findViewById(R.id.iv_news_share).performClick();

        // Sharing starts a chooser, and the send intent it wraps is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Map<String, Object> row = server.row("select * from news_items where id = 6");
        // The expected HTML is built from the same database row: a link whose text is the title,
        // then the intro and the body, each separated by two line breaks, and a closing break.
        assertEquals("<a href='https://www.app-portal.example/news/6/" + row.get("title") + "'>" + row.get("title") + "</a><br><br>"
                        + row.get("intro") + "<br><br>" + row.get("body") + "<br>",
                share.getStringExtra(Intent.EXTRA_HTML_TEXT));
    }

    @Test
    public void library_shows_the_category_its_sub_categories_and_magazines_and_loads_more_at_the_end() throws Exception {
        Activity_Library library = start(Activity_Library.class, "1");
        ViewGroup content = first_page(library);

        // The library list has the same shape as the news list but pages by three: children 0 to 3
        // are the header rows and the spacer, and magazines 4, 3 and 2 follow.
        List<String> expected = new ArrayList<>(asList("کتابخانه", "مجلات علمی", "مجلات تاریخی"));
        expected.addAll(titles("magazines", "description", 4, 3, 2));
        assertEquals(expected, texts(content));
        wait_for(() -> bitmap_size(row_image(content.getChildAt(4))).equals("30x40")); // image-1-4.jpg

        scroll_to_end(library);
        // Three magazines at children 4 to 6 make seven children. The second page adds magazine 1
        // at child 7.
        wait_for(() -> content.getChildCount() == 8);
        assertEquals(titles("magazines", "description", 1), texts(content.getChildAt(7)));

        // Child 7, the last magazine, opens the reader with key "1". Child 1, the first
        // sub-category, opens another library list with key "2".
        click_opens(library, content.getChildAt(7), Activity_Magazine.class, "1");
        click_opens(library, content.getChildAt(1), Activity_Library.class, "2");
    }

    /**
     * A list of category 1 asks at its end for its next page, which the server holds back while the user opens the
     * first sub-category over it and that list shows; then the held page comes, and the user goes Back and scrolls
     * to the end again. Returns the sub-category's list and then the category's list.
     */
    private <T extends Activity> ViewGroup[] back_from_sub_category(Class<T> screen, String code) {
        // The predicate reads the request's named fields. It lets category 1's first page through
        // ("0") and holds every later page of category 1, while the sub-category's requests pass
        // untouched.
        CountDownLatch gate = hold_replies(code, r -> r.field("category_id").equals("1") && !r.field("last_item_index").equals("0"));
        ActivityController<T> list = build(screen, "1").setup();
        ViewGroup content = first_page(list.get());
        // This scroll sends the request for category 1's second page, which stays held.
        scroll_to_end(list.get());
        content.getChildAt(1).performClick();
        list.pause().stop();
        // The sub-category screen is started from the intent the click produced, and its first
        // page is waited for before the held reply goes.
        ViewGroup sub = first_page(start_next_started(list.get(), screen));
        release(gate, code, 3);
        // Restarting the category list plays Back; the second scroll checks that it still pages
        // for its own category.
        list.restart().start().resume();
        scroll_to_end(list.get());
        return new ViewGroup[] {sub, content};
    }

    @Test
    public void news_and_library_lists_left_for_a_sub_category_keep_their_own_category_and_pages() throws Exception {
        // Index 0 is the sub-category's list and index 1 the category's list, as
        // back_from_sub_category returns them.
        ViewGroup[] news = back_from_sub_category(Activity_News.class, "0x418");
        wait_for(() -> news[1].getChildCount() == 10);
        assertEquals(titles("news_items", "title", 1), texts(news[1].getChildAt(9)));
        List<String> request = request_lines("0x418");
        // The last request must still name category 1 and a last_item_index of 5, the number of
        // news items on the first page; for the library the number is 3.
        assertTrue(request.get(request.size() - 1).contains("category_id=1, last_item_index=5,"));
        List<String> sports = new ArrayList<>(asList("ورزشی"));
        sports.addAll(titles("news_items", "title", 7));
        assertEquals(sports, texts(news[0])); // the held page did not land in the sub-category's list

        ViewGroup[] library = back_from_sub_category(Activity_Library.class, "0x430");
        wait_for(() -> library[1].getChildCount() == 8);
        assertEquals(titles("magazines", "description", 1), texts(library[1].getChildAt(7)));
        request = request_lines("0x430");
        assertTrue(request.get(request.size() - 1).contains("category_id=1, last_item_index=3,"));
        List<String> science = new ArrayList<>(asList("مجلات علمی"));
        science.addAll(titles("magazines", "description", 5));
        assertEquals(science, texts(library[0]));
    }

    @Test
    public void a_reply_that_came_while_another_screen_was_on_top_is_not_lost_on_back() throws Exception {
        // Each call names the screen, its key and the request code. The lists with key "3" must
        // show their own header, and the item views must show their own comments and content.
        assertEquals(asList("فناوری"), texts(first_page(back_after_replies_came(Activity_News.class, "3", "0x418"))));
        assertEquals(asList("مجلات تاریخی"), texts(first_page(back_after_replies_came(Activity_Library.class, "3", "0x430"))));
        Activity_News_Item_View item = back_after_replies_came(Activity_News_Item_View.class, "6", "0x41A");
        wait_for(() -> ((ViewGroup) item.findViewById(R.id.ll_comment_box)).getChildCount() == 3);
        Activity_News_Item_View five = back_after_replies_came(Activity_News_Item_View.class, "5", "0x419");
        assertEquals(View.VISIBLE, five.findViewById(R.id.content).getVisibility());
        assertEquals(titles("news_items", "title", 5), asList(text(five, R.id.tv_title)));
    }

    /**
     * The pages the view shows, from left to right: "page <n>" for the server's image-<n>-<id>.jpg, "nophoto"
     * for the placeholder. Robolectric's legacy canvas describes each bitmap drawn on a bitmap: where it came
     * from (the page's picture, drawn on it first), then where it went; a page drawn over another covers it.
     */
    private List<String> shown(View v, String id) {
        // Keyed by the x where each bitmap was drawn, the TreeMap orders pages left to right. A
        // bitmap drawn later at the same x replaces the entry, so only the page on top is
        // reported.
        TreeMap<Float, String> pages = new TreeMap<>();
        // Before layout the view has no size, and createBitmap rejects a zero width or height. An
        // empty list makes the callers' wait_for keep polling.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            return new ArrayList<>();
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Group 1 is the file path of a file bitmap, group 2 the name of a resource bitmap, and
        // group 3 the x coordinate of where it was drawn.
        Matcher m = Pattern.compile("Bitmap for (?:file:(\\S+)|resource:\\S+/(\\w+)) at \\(([-\\d.]+),").matcher(shadowOf(b).getDescription());
        while (m.find()) {
            // A resource bitmap keeps its resource name, such as "nophoto". A file bitmap starts
            // as its path and is renamed below if it matches a server page.
            String name = m.group(2) != null ? m.group(2) : m.group(1);
            // Only file bitmaps are compared, against the server's pages 1 to 4 for this magazine
            // id. Files.mismatch returns -1 when two files are byte-for-byte equal.
            for (int n = 1; n <= 4 && m.group(1) != null; n++) {
                Path page = server.file("img/share/library/image-" + n + "-" + id + ".jpg");
                try {
                    if (Files.exists(page) && Files.mismatch(page, Paths.get(m.group(1))) == -1) {
                        name = "page " + n;
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            pages.put(Float.parseFloat(m.group(3)), name);
        }
        return new ArrayList<>(pages.values());
    }

    /** A swipe from right to left over the view, then the time the page needs to fall. */
    private static void swipe_left(View v) {
        // The finger goes from 90% to 10% of the width at mid-height in 30 ms. A second of
        // main-looper time then lets the page-turn animation finish before the next check.
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * .9f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, v.getWidth() * .5f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, v.getWidth() * .1f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, v.getWidth() * .1f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void magazine_shows_the_servers_pages_one_upright_turns_them_and_gives_the_browser_its_pdf() throws Exception {
        Activity_Magazine magazine = start(Activity_Magazine.class, "1");
        View curl = magazine.findViewById(R.id.curl);
        wait_for(() -> !shown(curl, "1").isEmpty());
        // Portrait shows a single page, and the loading view is gone once it is drawn.
        assertEquals(asList("page 1"), shown(curl, "1"));
        assertEquals(View.GONE, magazine.findViewById(R.id.loading).getVisibility());

        swipe_left(curl);
        assertEquals(asList("page 2"), shown(curl, "1"));
        swipe_left(curl);
        // Two more swipes turn from page 2 through 3 to 4.
        swipe_left(curl);
        assertEquals(asList("page 4"), shown(curl, "1"));

        magazine.findViewById(R.id.iv_menu_top_download).performClick();
        Intent pdf = shadowOf(magazine).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // The download button opens a view intent on the magazine's pdf. The path part of that
        // address must name an existing file in the test server's tree.
        assertEquals("https://www.portal.example/file/share/library/pdf-1.pdf", pdf.getDataString());
        assertTrue(Files.isRegularFile(server.file(pdf.getData().getPath())));
    }

    /**
     * Opens the magazine (laid out at once when visible), then another screen over it, lets its pages come and be laid
     * out (a second after the last one), and goes Back to it.
     */
    private static Activity_Magazine magazine_back_after_pages(String id, boolean visible) {
        // The screen is created, started and resumed without visible(), so it is only attached to
        // a window when visible is true.
        ActivityController<Activity_Magazine> controller = build(Activity_Magazine.class, id).create().start().resume();
        if (visible) {
            controller.visible();
        }
        controller.pause().stop();
        // A plain Activity is set up over the magazine while its pages arrive.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        View curl = controller.get().findViewById(R.id.curl);
        // The test waits until the curl view has a background, which it takes as a sign that the
        // pages came and were laid out while covered.
        wait_for(() -> curl.getBackground() != null);
        other.pause();
        // Pausing the screen on top and restarting the magazine plays Back; visible() attaches the
        // magazine so it can lay out and draw.
        controller.restart().start().resume().visible();
        return controller.get();
    }

    @Test
    public void magazine_pages_that_come_while_another_screen_is_on_top_are_shown_on_back() {
        // Both cases are run: laid out before another screen covered it, and never laid out until
        // Back.
        for (boolean visible : new boolean[] {true, false}) {
            Activity_Magazine magazine = magazine_back_after_pages("1", visible);
            assertEquals(View.VISIBLE, magazine.findViewById(R.id.content).getVisibility());
            assertEquals(View.GONE, magazine.findViewById(R.id.loading).getVisibility());
            assertEquals(asList("page 1"), shown(magazine.findViewById(R.id.curl), "1"));
        }
    }

    @Test
    public void magazine_in_landscape_shows_two_pages_side_by_side_and_turns_both() {
        // The landscape qualifier must be set before the screen starts so that it is created with
        // that configuration.
        RuntimeEnvironment.setQualifiers("+land");
        Activity_Magazine magazine = start(Activity_Magazine.class, "1");
        View curl = magazine.findViewById(R.id.curl);
        wait_for(() -> !shown(curl, "1").isEmpty());
        assertEquals(asList("page 1", "page 2"), shown(curl, "1"));

        swipe_left(curl);
        // In landscape one swipe turns the pair: pages 1 and 2 become pages 3 and 4.
        assertEquals(asList("page 3", "page 4"), shown(curl, "1"));
    }

    @Test
    public void magazine_page_missing_on_the_server_shows_the_placeholder() {
        // magazine 5 has only its cover (page 1) on the server
        Activity_Magazine magazine = start(Activity_Magazine.class, "5");
        View curl = magazine.findViewById(R.id.curl);
        wait_for(() -> !shown(curl, "5").isEmpty());
        assertEquals(asList("page 1"), shown(curl, "5"));

        swipe_left(curl);
        // Page 2 has no image on the server, so after the swipe the only thing drawn is the
        // placeholder resource.
        assertEquals(asList("nophoto"), shown(curl, "5"));
    }
}
