/*
 * Drives the album screen through Robolectric against the test server. Each test opens the album
 * from the drawer and waits for its first page to fill the content layout, then checks the layout,
 * paging on scroll, sub-category navigation and the full-screen image and movie viewers. The
 * helpers share one path: open_album finds the screen the drawer started, content and row index
 * into its content layout, and loaded_image waits for a cell's bitmap before it is compared or
 * tapped. The content layout is read as a title, sub-category tiles, a spacer, then rows of three
 * item cells. The 0x41D request log shows which category and page each request asked for.
 */
package jalderex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import jalderex.activity.social_media.Activity_Full_Screen_Image;
import jalderex.activity.social_media.Activity_Full_Screen_Video;
import jalderex.activity.social_media.Activity_Social_Media;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_ScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class Social_Media_Test extends App_Test_Base {

    /** Opens the album from the drawer (item 4) and waits for its first page. */
    private Activity_Social_Media open_album() {
        // Read before the click so the album is looked up on the screen that hosted the drawer.
        Activity drawer_host = Jalderex_Lib.curr_activity;
        Jalderex_Service_Provider_Lib.menu_v_click(4);
        Activity_Social_Media album = start_next_started(drawer_host, Activity_Social_Media.class);
        // A non-empty content layout means the first reply has been laid out; without this wait
        // the asserts below would race the request.
        wait_for(() -> content(album).getChildCount() > 0);
        return album;
    }

    private static LinearLayout content(Activity a) {
        return (LinearLayout) a.findViewById(R.id.content);
    }

    /** The cells of the grid row at index i of the content. */
    private static ViewGroup row(Activity a, int i) {
        return (ViewGroup) content(a).getChildAt(i);
    }

    /** The image view of a cell once its download has set a bitmap. */
    private static ImageView loaded_image(ViewGroup cell) {
        // The first child of a cell is its image view, and the wait ends only once a
        // BitmapDrawable is set, not while the view holds any other drawable or none.
        ImageView iv = (ImageView) cell.getChildAt(0);
        wait_for(() -> iv.getDrawable() instanceof BitmapDrawable);
        return iv;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void drawer_opens_the_root_album_title_sub_categories_then_items_three_to_a_row() {
        Activity_Social_Media album = open_album();

        // The loading indicator is hidden once the first page is on screen.
        assertEquals(View.GONE, album.findViewById(R.id.iv_loading).getVisibility());
        LinearLayout content = content(album);
        assertEquals("آلبوم تصاویر", text(content.getChildAt(0)));
        assertEquals("طبیعت", text(((ViewGroup) content.getChildAt(1)).getChildAt(0)));
        assertEquals("شهر", text(((ViewGroup) content.getChildAt(2)).getChildAt(0)));
        // then a spacer and the first page's six items in two rows of three
        assertEquals(6, content.getChildCount());
        assertEquals(3, row(album, 4).getChildCount());
        assertEquals(3, row(album, 5).getChildCount());
        // item 3 is the movie: its thumbnail under a play overlay
        ViewGroup movie = (ViewGroup) row(album, 4).getChildAt(2);
        // Thumbnail at index 0 and the play overlay at index 1, which is the view the movie test
        // taps.
        assertEquals(2, movie.getChildCount());
        loaded_image(movie);
        loaded_image((ViewGroup) row(album, 4).getChildAt(0));
    }

    /**
     * Scrolls the album to its end and tells the scroll listeners, as the view root does when it
     * draws (Robolectric does not draw).
     */
    private static void scroll(Activity_Social_Media album) {
        Jalderex_ScrollView bsv = (Jalderex_ScrollView) album.findViewById(R.id.bsv);
        App_Test_Base.scroll_to_end(bsv);
    }

    /** Scrolls the album to its end and waits until the reply has been handled (it hides iv_loading). */
    private static void scroll_to_end(Activity_Social_Media album) {
        View loading = album.findViewById(R.id.iv_loading);
        // Forcing the indicator visible first makes its return to GONE a sign that this scroll's
        // reply arrived, not an earlier one.
        loading.setVisibility(View.VISIBLE);
        scroll(album);
        wait_for(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void scrolling_to_the_end_loads_the_next_page_until_a_page_comes_empty() {
        Activity_Social_Media album = open_album();

        scroll_to_end(album);
        // Request 0 was the first page; request 1 continues after the six items already shown, so
        // last_item_index is 6.
        assertTrue(request_lines("0x41D").get(1).contains("last_item_index=6,"));
        assertEquals(7, content(album).getChildCount());
        // Seven children: the earlier six plus one new row that holds the single item of the
        // second page.
        assertEquals(1, row(album, 6).getChildCount()); // item 7 starts a row of its own

        scroll_to_end(album);
        // With seven items shown, the next request asks from index 7 and its empty reply adds no
        // row.
        assertTrue(request_lines("0x41D").get(2).contains("last_item_index=7,"));
        assertEquals(7, content(album).getChildCount()); // the third page is empty

        // After an empty page no reply comes to wait for, so the toast count is the only sign to
        // check.
        int toasts = ShadowToast.shownToastCount();
        scroll(album);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount()); // no "loading" toast: no further request
    }

    @Test
    public void sub_category_tile_opens_its_own_album() {
        Activity_Social_Media album = open_album();

        // Child 1 is the first sub-category tile.
        content(album).getChildAt(1).performClick();
        Activity_Social_Media sub = start_next_started(album, Activity_Social_Media.class);
        wait_for(() -> content(sub).getChildCount() > 0);

        // The sub-album's own first request, the second in the log, asks for category 2.
        assertTrue(request_lines("0x41D").get(1).contains("category_id=2,"));
        assertEquals("طبیعت", text(content(sub).getChildAt(0)));
        assertEquals(2, content(sub).getChildCount()); // no sub-categories, no spacer: the title and one row
        assertEquals(1, row(sub, 1).getChildCount());
        assertFalse(album.isFinishing()); // kept in the history
    }

    @Test
    public void album_left_for_a_sub_category_keeps_its_own_category_and_pages() {
        // the album's second page waits at the server while the user opens a sub-category over it; then Back
        CountDownLatch gate = hold_replies("0x41D", r -> !r.field("last_item_index").equals("0"));
        Activity drawer_host = Jalderex_Lib.curr_activity;
        Jalderex_Service_Provider_Lib.menu_v_click(4);
        // Built through a controller so the test can pause, stop and later restart the root album
        // around the sub-category.
        ActivityController<Activity_Social_Media> root = Robolectric.buildActivity(Activity_Social_Media.class,
                next_started(drawer_host, Activity_Social_Media.class)).setup();
        Activity_Social_Media album = root.get();
        wait_for(() -> content(album).getChildCount() > 0);
        // This scroll sends the second-page request that the gate holds, before the tile is
        // tapped.
        scroll(album);
        content(album).getChildAt(1).performClick();
        root.pause().stop();
        Activity_Social_Media sub = start_next_started(album, Activity_Social_Media.class);
        wait_for(() -> content(sub).getChildCount() > 0);
        // The held replies go through only after the sub-album shows its own page, so a reply
        // delivered to the wrong screen would show in the next assertion.
        release(gate, "0x41D", 3);
        assertEquals(2, content(sub).getChildCount()); // the held page did not land here
        // Restart, start and resume bring the root album back as Back would.
        root.restart().start().resume();

        scroll_to_end(album);
        assertEquals(7, content(album).getChildCount());
        // The fourth request is the root album's: an empty category_id and last_item_index 6, so
        // it resumed from its own six items, not from the sub-album's state.
        assertTrue(request_lines("0x41D").get(3).contains("category_id=, last_item_index=6,"));
        assertEquals(1, row(album, 6).getChildCount()); // item 7
    }

    @Test
    public void tapping_an_image_shows_it_full_screen_with_its_title_and_a_tap_closes_it() {
        Activity_Social_Media album = open_album();
        ImageView cell_image = loaded_image((ViewGroup) row(album, 4).getChildAt(1));

        cell_image.performClick();
        Activity_Full_Screen_Image full = start_next_started(album, Activity_Full_Screen_Image.class);

        ImageView iv = (ImageView) full.findViewById(R.id.iv_full_screen);
        // assertSame proves the viewer shows the very Bitmap object of the cell rather than
        // another copy or download.
        assertSame(((BitmapDrawable) cell_image.getDrawable()).getBitmap(), ((BitmapDrawable) iv.getDrawable()).getBitmap());
        assertEquals("کارگاه", text(full.findViewById(R.id.tv_title)));
        // A tap on the full-screen image finishes the viewer.
        iv.performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void a_reply_that_came_while_another_screen_was_on_top_is_not_lost_on_back() {
        // back_after_replies_came returns the album opened with "3" once its 0x41D reply arrived
        // while another screen was on top.
        Activity_Social_Media city = back_after_replies_came(Activity_Social_Media.class, "3", "0x41D");
        wait_for(() -> content(city).getChildCount() > 0);
        assertEquals("شهر", text(content(city).getChildAt(0)));
    }

    @Test
    public void tapping_an_image_cell_that_has_no_image_yet_opens_nothing() throws Exception {
        // Without this file on the server the first item's cell never gets a bitmap.
        Files.delete(server.file("img/share/app_album_image/image-1.jpg"));
        Activity_Social_Media album = open_album();
        ImageView cell_image = (ImageView) ((ViewGroup) row(album, 4).getChildAt(0)).getChildAt(0);

        cell_image.performClick();
        // No started activity means the tap on the empty cell was ignored.
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void tapping_a_movie_fetches_it_into_the_movie_cache_and_plays_it() throws Exception {
        Activity_Social_Media album = open_album();

        ((ViewGroup) row(album, 4).getChildAt(2)).getChildAt(1).performClick();
        Activity_Full_Screen_Video player = start_next_started(album, Activity_Full_Screen_Video.class);
        // The player hides its loading indicator once the movie is ready to play.
        wait_for(() -> player.findViewById(R.id.iv_loading).getVisibility() == View.GONE);

        VideoView vv = (VideoView) player.findViewById(R.id.vv_full_screen);
        assertEquals(View.VISIBLE, vv.getVisibility());
        ShadowVideoView shadow = shadowOf(vv);
        // The path must lie in the app's movie folder under CACHE_PATH; the message shows the
        // actual path on failure.
        assertTrue(shadow.getVideoPath(), shadow.getVideoPath().startsWith(Jalderex_Lib.Config.CACHE_PATH + "/Jalderex/Sample_App/Movie/"));
        // Byte-for-byte equal to the server's file, so the cached copy is complete.
        assertArrayEquals(Files.readAllBytes(server.file("mov/share/app_album_video/movie-3.mp4")),
                Files.readAllBytes(Paths.get(shadow.getVideoPath())));
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
