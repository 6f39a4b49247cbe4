/*
 * Robolectric tests that drive the search screen and the voice bot screen through their views,
 * checking the cards they show, the screens those cards open, how many requests reach the test
 * server and which sound clips the bot plays. cards() flattens each child of the results container
 * into a "title / subtitle / image" string, with image() naming the picture by the resource it was
 * built from or by its bitmap size. search() types a query, taps the button and waits until the
 * spinner is hidden and no card still shows a loading picture. tap() clicks a card and reports the
 * screen it started. The bot tests feed a prepared speech recognition result back to the activity,
 * collect every media player it creates, and check that both text-to-speech engines are shut down
 * when the activity is destroyed.
 */
package jalderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalderex.activity.com.Activity_Jalderex_Bot;
import jalderex.activity.com.Activity_Search;
import jalderex.activity.news.Activity_News_Item_View;
import jalderex.activity.shopping.Activity_Shop_Category;
import jalderex.activity.shopping.Activity_Shop_Product;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class Search_Bot_Test extends App_Test_Base {

    private static ViewGroup results(Activity a) {
        // Looked up again on every call, so the helpers always read the container the activity
        // holds at that moment.
        return (ViewGroup) a.findViewById(R.id.ll_search_result);
    }

    /** What a card's image shows: "none" when hidden, "nophoto", "loading", or the downloaded bitmap's size. */
    private static String image(ImageView iv) {
        if (iv.getVisibility() == View.GONE) {
            return "none";
        }
        // The shadow returns -1 when the drawable was not built from a resource, which is the case
        // for a downloaded bitmap; any resource other than nophoto counts as the loading
        // placeholder.
        int res = shadowOf(iv.getDrawable()).getCreatedFromResId();
        if (res != -1) {
            return res == R.drawable.nophoto ? "nophoto" : "loading";
        }
        // The cast relies on a downloaded picture being a BitmapDrawable; a 48 by 32 bitmap gives
        // "48x32".
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }

    /** Each card as "title / subtitle... / image"; the no-result line as its text. */
    private static List<String> cards(Activity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < results(a).getChildCount(); i++) {
            View card = results(a).getChildAt(i);
            // The no-result message is added as a bare TextView instead of a card group, so it is
            // reported as its plain text.
            if (card instanceof TextView) {
                out.add(((TextView) card).getText().toString());
                continue;
            }
            // A card's first child holds its text lines and its second child its image; if the
            // card layout changes, these casts fail.
            ViewGroup texts = (ViewGroup) ((ViewGroup) card).getChildAt(0);
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < texts.getChildCount(); k++) {
                sb.append(((TextView) texts.getChildAt(k)).getText()).append(" / ");
            }
            // A title "A" with subtitle "B" and a hidden image gives "A / B / none"; a top-level
            // category with no subtitle gives "A / none".
            out.add(sb + image((ImageView) ((ViewGroup) card).getChildAt(1)));
        }
        return out;
    }

    /** Types the query, taps search and waits for the reply's cards and their images. */
    private List<String> search(Activity_Search s, String query) {
        ((EditText) s.findViewById(R.id.et_search_query)).setText(query);
        s.findViewById(R.id.tv_btn_search).performClick();
        // Checking the spinner alone is not enough, because the pictures download after the cards
        // appear; a card ending in "loading" still waits for its picture.
        wait_for(() -> s.findViewById(R.id.iv_loading).getVisibility() == View.GONE
                && cards(s).stream().noneMatch(c -> c.endsWith("loading")));
        return cards(s);
    }

    /** Taps card i and returns "screen key" of what it opened, or null when it opened nothing. */
    private static String tap(Activity_Search s, int i) {
        results(s).getChildAt(i).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what its own
        // click started.
        Intent next = shadowOf(s).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("key");
    }

    // 1. search

    @Test
    public void search_shows_the_matches_as_cards_that_open_their_screens() {
        Activity_Search s = start(Activity_Search.class, null);

        // products (the ad "گوشی موبایل نو" waits for approval and is not found)
        assertEquals(Arrays.asList("گوشی آلفا / موبایل / 48x32", "گوشی بتا / موبایل / 48x32", "گوشی آلفا پلاس / موبایل / 48x32",
                "گوشی آلفا مکس / موبایل / 48x32", "گوشی بتا پرو / موبایل / 48x32"), search(s, "گوشی"));
        // The second card (index 1) opens the product screen with key "2".
        assertEquals(Activity_Shop_Product.class.getName() + " 2", tap(s, 1));
        // a category: no image; a top-level one has no subtitle line
        assertEquals(Arrays.asList("پوشاک / none"), search(s, "پوشاک"));
        assertEquals(Activity_Shop_Category.class.getName() + " 3", tap(s, 0));
        assertEquals(Arrays.asList("افتتاح کتابخانه‌ی تازه‌ی شهر / اخبار / 32x24"), search(s, "کتابخانه"));
        assertEquals(Activity_News_Item_View.class.getName() + " 1", tap(s, 0));
        // an ads category and ads show their image (ad 5 has no photo) and open nothing
        assertEquals(Arrays.asList("لوازم الکترونیکی / 24x24"), search(s, "لوازم"));
        // A null result means the click started no activity.
        assertNull(tap(s, 0));
        assertEquals(Arrays.asList("سواری مدل ۱۳۹۰ / خودرو / 32x24", "وانت مدل ۱۳۹۵ / خودرو / nophoto"), search(s, "مدل"));
        assertNull(tap(s, 0));
        // Each of the five search() calls above sends one request counted under this key.
        assertEquals(5, requests("0x41C"));
    }

    @Test
    public void blank_query_sends_nothing_and_no_match_shows_the_no_result_line() {
        Activity_Search s = start(Activity_Search.class, null);
        search(s, "گوشی");

        ((EditText) s.findViewById(R.id.et_search_query)).setText("   ");
        s.findViewById(R.id.tv_btn_search).performClick();
        // search() is not used here: its wait needs the spinner hidden, and a blank query leaves
        // the spinner shown.
        idle();
        // the old cards are cleared and the spinner stays, with no request
        assertEquals(0, results(s).getChildCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.iv_loading).getVisibility());
        // The single request is the one from the first search; the blank query adds none.
        assertEquals(1, requests("0x41C"));

        assertEquals(Arrays.asList(s.getString(R.string.search_no_result)), search(s, "یخچال"));
    }

    // 2. voice bot

    @Test
    public void bot_sends_what_was_heard_shows_the_reply_and_says_its_known_words() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source gets a default MediaInfo so the shadow players accept it; the listener
        // keeps each player's shadow in the order the players are created.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Activity_Jalderex_Bot bot = start(Activity_Jalderex_Bot.class, null);
        TextView response = (TextView) bot.findViewById(R.id.response);

        bot.findViewById(R.id.ask).performClick();
        // The recognizer intent must be handed back to receiveResult, so that the activity can
        // match the result to the request it started.
        ShadowActivity.IntentForResult asked = shadowOf(bot).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals("fa", asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Two recognition alternatives are returned; the check below expects both of them in one
        // request line, in this order.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("سلام خوبی", "سلام خوب")));
        shadowOf(bot).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        // The reply arrives asynchronously, so the test waits until the response view is filled.
        wait_for(() -> response.getText().length() > 0);

        assertEquals(1, request_lines("0x41C").stream().filter(l -> l.contains("[سلام خوبی, سلام خوب]")).count());
        assertEquals("سلام خوبم مرسی شما خوبی", response.getText().toString());

        bot.findViewById(R.id.say).performClick();
        List<String> played = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            // Each entry pairs the clip's resource name with the player's state, for example
            // "salam STARTED".
            played.add(bot.getResources().getResourceEntryName(p.getSourceResId()) + " " + p.getState());
        }
        // The players appear in creation order, which here follows the order of the words in the
        // reply.
        assertEquals(Arrays.asList("salam STARTED", "khobam STARTED", "merci STARTED", "shoma STARTED", "khobi STARTED"), played);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // each clip plays for 1 s
        for (ShadowMediaPlayer p : players) {
            assertEquals(ShadowMediaPlayer.State.END, p.getState()); // and is released
        }
    }

    @Test
    public void cancelled_recognition_shows_not_clear_and_sends_nothing() {
        Activity_Jalderex_Bot bot = start(Activity_Jalderex_Bot.class, null);
        bot.findViewById(R.id.ask).performClick();
        // A cancelled recognition comes back with no data intent.
        shadowOf(bot).receiveResult(shadowOf(bot).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals("پیام شما واضح نبود، لطفا دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
        // A cancelled recognition must not send any request.
        assertEquals(0, requests("0x41C"));
    }

    @Test
    public void bot_shuts_its_speech_engines_down_when_closed() {
        ActivityController<Activity_Jalderex_Bot> bot = build(Activity_Jalderex_Bot.class, null).setup();
        // Both engines are read from private fields by name, so renaming either field breaks this
        // test.
        TextToSpeech first = ReflectionHelpers.getField(bot.get(), "textToSpeech");
        TextToSpeech second = ReflectionHelpers.getField(bot.get(), "tts");
        // The controller takes the activity through the rest of its lifecycle, ending in
        // onDestroy.
        bot.pause().stop().destroy();

        assertTrue(shadowOf(first).isShutdown());
        assertTrue(shadowOf(second).isShutdown());
    }
}
