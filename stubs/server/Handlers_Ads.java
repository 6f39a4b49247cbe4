// Stand-in for the app's backend, compiled only with the tests: the handlers of the classified ads
// (0x410-0x416), answered from the tables ads_city, ads_category and ads; an ad's photos are the
// files img/share/ads_item/img_<n>-<id>.jpg (n = 1..4) of the server's folder.
package jalderex.stub;

import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Handlers_Ads {

    // ads a page of 0x412 holds
    private static final int PAGE_SIZE = 10;
    // the breadcrumb's name of the root (category -1)
    private static final String ROOT_TITLE = "همه آگهی‌ها";
    private static final String CREATE_TIME = "formatdatetime(a.create_time, 'yyyy/MM/dd')";

    public static void register(Stub_Server server) {
        server.on("0x410", Handlers_Ads::load_all_city);
        server.on("0x411", Handlers_Ads::load_all_category);
        server.on("0x412", Handlers_Ads::view_category);
        server.on("0x413", Handlers_Ads::user_list);
        server.on("0x414", Handlers_Ads::view_item);
        server.on("0x415", Handlers_Ads::save);
        server.on("0x416", Handlers_Ads::delete);
    }

    // 0x410 REQUEST_LOAD_ALL_CITY: every city's title
    private static String load_all_city(Request r) throws SQLException {
        return Stub_Server.json(values(r.rows("select title from ads_city order by id")));
    }

    // 0x411 REQUEST_LOAD_ALL_CATEGORY: the titles of the categories an ad is posted in (the leaves)
    private static String load_all_category(Request r) throws SQLException {
        return Stub_Server.json(values(r.rows("select title from ads_category c"
                + " where not exists (select 1 from ads_category s where s.parent_id = c.id) order by id")));
    }

    // 0x412 REQUEST_ADS_VIEW_CATEGORY (param1 category, -1 = root; param2 city title; param3 the last
    // ad id shown, 0 = first page): Back's category (-2 = none, -1 = root), the breadcrumb, the count
    // and (id, title) of the sub-categories, then (id, title, price, date) of a page of the approved
    // ads of the category and its sub-categories in that city, newest first
    private static String view_category(Request r) throws SQLException {
        int category_id = r.p_int(1) == null ? -1 : r.p_int(1);
        int cursor = r.p_int(3) == null || r.p_int(3) == 0 ? Integer.MAX_VALUE : r.p_int(3);
        Map<String, Object> category = r.row("select parent_id from ads_category where id = ?", category_id);
        List<Object> reply = new ArrayList<>();
        reply.add(category == null ? -2 : category.get("parent_id"));
        reply.add(path(r, category_id));
        List<Map<String, Object>> subs = r.rows("select id, title from ads_category where parent_id = ? order by id", category_id);
        reply.add(subs.size());
        reply.add(values(subs));
        reply.add(values(r.rows("with recursive tree(id) as (select cast(? as int)"
                + " union all select c.id from ads_category c join tree t on c.parent_id = t.id)"
                + " select a.id, a.title, a.price, " + CREATE_TIME + " from ads a join ads_city ci on ci.id = a.city_id"
                + " where a.category_id in (select id from tree) and ci.title = ? and a.is_confirm = '1' and a.id < ?"
                + " order by a.id desc limit ?", category_id, r.p(2), cursor, PAGE_SIZE)));
        return Stub_Server.json(reply);
    }

    private static String path(Request r, int category_id) throws SQLException {
        String path = "";
        Map<String, Object> c = r.row("select parent_id, title from ads_category where id = ?", category_id);
        while (c != null) {
            path = " > " + c.get("title") + path;
            c = r.row("select parent_id, title from ads_category where id = ?", c.get("parent_id"));
        }
        return ROOT_TITLE + path;
    }

    // 0x413 REQUEST_ADS_USER_LIST: (id, title, price, approved "1" or "", date) of the signed-in
    // user's ads, newest first
    private static String user_list(Request r) throws SQLException {
        return Stub_Server.json(values(r.rows("select a.id, a.title, a.price, a.is_confirm, " + CREATE_TIME
                + " from ads a where a.user_id = ? order by a.id desc", r.user_id)));
    }

    // 0x414 REQUEST_ADS_VIEW_ITEM (param1 ad id), an approved ad or the signed-in user's own, in the
    // layout both of the app's readers accept: id, photo count, category id, city, category title,
    // cellphone, title, text, price, approved ("1" or ""), date
    private static String view_item(Request r) throws SQLException {
        Map<String, Object> ad = r.row("select a.id, a.category_id, ci.title city, c.title category, a.cellphone,"
                + " a.title, a.body, a.price, a.is_confirm, " + CREATE_TIME + " create_time"
                + " from ads a join ads_city ci on ci.id = a.city_id join ads_category c on c.id = a.category_id"
                + " where a.id = ? and (a.is_confirm = '1' or a.user_id = ?)", r.p_int(1), r.user_id);
        if (ad == null) {
            return "";
        }
        List<Object> reply = new ArrayList<>(ad.values());
        reply.add(1, photo_count(r, ad.get("id")));
        return Stub_Server.json(reply);
    }

    // 0x415 REQUEST_ADS_SAVE (param1 id, -1 = new; param2 city title; param3 category title; param4
    // title; param5 text; param6 cellphone; param7 price; files img0..img3 = photos 1..4): creates
    // or updates the signed-in user's ad, which then waits for approval; a photo not sent is kept
    private static String save(Request r) throws SQLException, IOException {
        String city_id = r.value("select id from ads_city where title = ?", r.p(2));
        String category_id = r.value("select id from ads_category where title = ?", r.p(3));
        if (r.user_id == null || city_id == null || category_id == null) {
            return "";
        }
        Integer id = r.p_int(1);
        if (id != null && id == -1) {
            id = r.insert("insert into ads (user_id, city_id, category_id, title, body, cellphone, price)"
                    + " values (?, ?, ?, ?, ?, ?, ?)", r.user_id, city_id, category_id, r.p(4), r.p(5), r.p(6), r.p(7));
        } else if (r.update("update ads set city_id = ?, category_id = ?, title = ?, body = ?, cellphone = ?, price = ?,"
                + " is_confirm = '' where id = ? and user_id = ?", city_id, category_id, r.p(4), r.p(5), r.p(6), r.p(7), id, r.user_id) == 0) {
            return "";
        }
        for (int k = 0; k < 4; k++) {
            byte[] data = r.files.get("img" + k);
            if (data != null && data.length > 0) {
                r.store_file(photo(k + 1, id), data);
            }
        }
        return "1";
    }

    // 0x416 REQUEST_ADS_DELETE (param1 ad id): removes the signed-in user's ad and its photos
    private static String delete(Request r) throws SQLException, IOException {
        if (r.update("delete from ads where id = ? and user_id = ?", r.p_int(1), r.user_id) == 0) {
            return "";
        }
        for (int n = 1; n <= 4; n++) {
            Files.deleteIfExists(r.server.file(photo(n, r.p_int(1))));
        }
        return "1";
    }

    private static String photo(int n, Object id) {
        return "img/share/ads_item/img_" + n + "-" + id + ".jpg";
    }

    // the highest n of the ad's stored photos img_<n>-<id>.jpg, 0 when it has none
    private static int photo_count(Request r, Object id) {
        int count = 0;
        for (int n = 1; n <= 4; n++) {
            if (Files.isRegularFile(r.server.file(photo(n, id)))) {
                count = n;
            }
        }
        return count;
    }

    private static List<Object> values(List<Map<String, Object>> rows) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            values.addAll(row.values());
        }
        return values;
    }
}
