// Stand-in for the app's backend, compiled only with the tests: the news (categories, items and
// comments, which wait for approval) and the magazine library, answered from the tables
// news_categories, news_items, news_comments, library_categories and magazines.
package jalderex.stub;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Handlers_News {

    private static final int NEWS_PAGE = 5;
    private static final int LIBRARY_PAGE = 3;
    private static final int COMMENT_PAGE = 3;

    public static void register(Stub_Server server) {
        server.on("0x418", r -> catalogue(r, "news_categories",
                "select id, title from news_items where category_id = ? order by id desc limit ? offset ?", NEWS_PAGE));
        server.on("0x419", Handlers_News::news_item);
        server.on("0x41A", Handlers_News::news_comments);
        server.on("0x41B", Handlers_News::save_news_comment);
        server.on("0x430", r -> catalogue(r, "library_categories",
                "select id, description from magazines where category_id = ? order by id desc limit ? offset ?", LIBRARY_PAGE));
    }

    // 0x418 REQUEST_NEWS and 0x430 REQUEST_LIBRARY, named fields category_id ("" = the top) and
    // last_item_index (the number of items the app shows already): on the first page (0) the number
    // of sub-categories, the category's title and (id, title) of each sub-category; then a page of
    // (id, text) items, newest first; no items after the last
    private static String catalogue(Request r, String category_table, String items_sql, int page) throws SQLException {
        String id = r.field("category_id");
        Map<String, Object> category = id.isEmpty()
                ? r.row("select id, title from " + category_table + " where parent_id is null order by id")
                : r.row("select id, title from " + category_table + " where id = ?", id);
        if (category == null) {
            return "[]";
        }
        int offset = Integer.parseInt(r.field("last_item_index"));
        List<Object> reply = new ArrayList<>();
        if (offset == 0) {
            List<Map<String, Object>> subs = r.rows("select id, title from " + category_table + " where parent_id = ? order by id",
                    category.get("id"));
            reply.add(subs.size());
            reply.add(category.get("title"));
            for (Map<String, Object> sub : subs) {
                reply.add(sub.values());
            }
        }
        for (Map<String, Object> item : r.rows(items_sql, category.get("id"), page, offset)) {
            reply.add(item.values());
        }
        return Stub_Server.json(reply);
    }

    // 0x419 REQUEST_NEWS_ITEM_VIEW, param1 = news id: id, title, intro, body, time
    private static String news_item(Request r) throws SQLException {
        Map<String, Object> item = r.row("select id, title, intro, body, create_time from news_items where id = ?", r.p(1));
        return item == null ? "[]" : Stub_Server.json(new ArrayList<>(item.values()));
    }

    // 0x41A REQUEST_NEWS_COMMENT, param1 = news id, param2 = id of the last comment shown (0 = none):
    // the next approved comments, newest first, each (id, user name, message, time)
    private static String news_comments(Request r) throws SQLException {
        int last_id = Integer.parseInt(r.p(2));
        List<Object> reply = new ArrayList<>();
        for (Map<String, Object> c : r.rows("select id, user_name, message, create_time from news_comments"
                        + " where news_id = ? and is_approved = '1' and (? = 0 or id < ?) order by id desc limit ?",
                r.p(1), last_id, last_id, COMMENT_PAGE)) {
            reply.add(c.values());
        }
        return Stub_Server.json(reply);
    }

    // 0x41B REQUEST_NEWS_COMMENT_SAVE, param1 = news id, param2 = message: the signed-in user's
    // comment, stored to wait for approval: "1"; "0" without a user, a message or the news item
    private static String save_news_comment(Request r) throws SQLException {
        if (r.user_id == null || r.p(2).trim().isEmpty()
                || r.value("select id from news_items where id = ?", r.p(1)) == null) {
            return "0";
        }
        r.insert("insert into news_comments (news_id, user_id, user_name, message, create_time)"
                        + " values (?, ?, ?, ?, formatdatetime(current_timestamp, 'yyyy/MM/dd HH:mm'))",
                r.p(1), r.user_id, user_name(r), r.p(2));
        return "1";
    }

    // The user's nickname, or "کاربر <id>" for a user who has none
    private static String user_name(Request r) throws SQLException {
        String nickname = r.value("select nickname from users where id = ?", r.user_id);
        return nickname == null || nickname.isEmpty() ? "کاربر " + r.user_id : nickname;
    }
}
