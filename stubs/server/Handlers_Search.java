// Stand-in for the app's backend, compiled only with the tests: 0x41C, sent by the search screen and
// by the voice bot. Search matches the titles of the news, shop and ads tables; the bot answers from
// the table bot_replies.
package jalderex.stub;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Handlers_Search {

    // the bot's answer when no word of what was said is in bot_replies
    private static final String NOT_UNDERSTOOD = "متوجه نشدم: ";

    // the matches, each (rank of its type, type, id, title, subtitle): the subtitle is the title of
    // the item's category (of a category: its parent's, "" at the top); ads only once approved
    private static final String SEARCH_SQL = "select 1 k, 'News' type, n.id, n.title, c.title sub from news_items n"
            + " join news_categories c on c.id = n.category_id where lower(n.title) like ?"
            + " union all select 2, 'Shop_Product', p.id, p.title, c.title from shop_product p"
            + " join shop_category c on c.id = p.category_id where lower(p.title) like ?"
            + " union all select 3, 'Shop_Category', c.id, c.title, coalesce(u.title, '') from shop_category c"
            + " left join shop_category u on u.id = c.parent_id where lower(c.title) like ?"
            + " union all select 4, 'Ads_Catrgory', c.id, c.title, coalesce(u.title, '') from ads_category c"
            + " left join ads_category u on u.id = c.parent_id where lower(c.title) like ?"
            + " union all select 5, 'Ads_Item', a.id, a.title, c.title from ads a"
            + " join ads_category c on c.id = a.category_id where a.is_confirm = '1' and lower(a.title) like ?"
            + " order by 1, 3";

    public static void register(Stub_Server server) {
        server.on("0x41C", r -> r.p(1).startsWith("[") ? bot(r) : search(r));
    }

    // 0x41C REQUEST_SEARCH from the search screen, param1 = the query as typed: (type, id, title,
    // subtitle) of each item whose title holds the trimmed query, ignoring case
    private static String search(Request r) throws SQLException {
        String pattern = "%" + r.p(1).trim().toLowerCase() + "%";
        List<Object> reply = new ArrayList<>();
        for (Map<String, Object> item : r.rows(SEARCH_SQL, pattern, pattern, pattern, pattern, pattern)) {
            reply.add(Arrays.asList(item.get("type"), item.get("id"), item.get("title"), item.get("sub")));
        }
        return Stub_Server.json(reply);
    }

    // 0x41C from the voice bot, param1 = the recogniser's candidates, best first, as "[c1, c2, ...]":
    // plain text, the replies (in table order) to the words of the first candidate that has a word of
    // bot_replies; without one, that the best candidate was not understood
    private static String bot(Request r) throws SQLException {
        String said = r.p(1).replaceAll("^\\[|\\]$", "");
        List<Map<String, Object>> replies = r.rows("select word, reply from bot_replies order by id");
        for (String candidate : said.split(", ")) {
            List<String> words = Arrays.asList(candidate.trim().split("\\s+"));
            List<String> reply = new ArrayList<>();
            for (Map<String, Object> row : replies) {
                if (words.contains(row.get("word"))) {
                    reply.add((String) row.get("reply"));
                }
            }
            if (!reply.isEmpty()) {
                return String.join(" ", reply);
            }
        }
        return NOT_UNDERSTOOD + said.split(", ")[0];
    }
}
