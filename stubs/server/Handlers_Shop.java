// Stand-in for the app's backend, compiled only with the tests: the shop's requests (home page,
// product page, comments, ratings, favourites, checkout, order history), answered from the shop_*
// tables. It also stands in for the bank gateway by having none: the app's online payment already
// says it cannot connect, so orders arrive only as pay on delivery (0x42F).
package jalderex.stub;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Handlers_Shop {

    public static void register(Stub_Server server) {
        server.on("0x42B", Handlers_Shop::home_page);
        server.on("0x41F", Handlers_Shop::product);
        server.on("0x420", Handlers_Shop::product_feature);
        server.on("0x421", Handlers_Shop::product_comment);
        server.on("0x422", Handlers_Shop::product_comment_save);
        server.on("0x423", Handlers_Shop::product_favorites_add);
        server.on("0x424", Handlers_Shop::product_save_rate);
        server.on("0x425", Handlers_Shop::order_info);
        server.on("0x42F", Handlers_Shop::order_save);
        server.on("0x42A", Handlers_Shop::orders);
    }

    // 0x42B REQUEST_SHOP_HOME_PAGE: the links of the five ads of the banner row
    private static String home_page(Request r) throws SQLException {
        return Stub_Server.json(values(r, "select link from shop_ad order by id limit 5"));
    }

    // 0x41F REQUEST_SHOP_PRODUCT: values 0-17 in the order Response_Shop_Product reads them, then one
    // "title~v1-v2" per option field; [] for a product the shop does not have. Counts a view.
    private static String product(Request r) throws SQLException {
        Integer id = Request.number(r.field("product_id"));
        Map<String, Object> p = r.row("select p.*, b.title brand_title from shop_product p"
                + " left join shop_brand b on b.id = p.brand_id where p.id = ?", id);
        if (p == null) {
            return "[]";
        }
        r.update("update shop_product set view_count = view_count + 1 where id = ?", id);
        Map<String, Object> rating = r.row("select coalesce(sum(point), 0) s, count(*) c from shop_rating where product_id = ?", id);
        List<String> images = new ArrayList<>();
        for (int k = 0; k < (Integer) p.get("image_count"); k++) {
            images.add("" + k);
        }
        List<Object> reply = new ArrayList<>(Arrays.asList(p.get("id"), p.get("title"), p.get("price_original"),
                p.get("price_sell"), category_path(r, p.get("category_id")), p.get("review"), p.get("purchase_guide"),
                p.get("is_unavailable"), p.get("brand_id"), p.get("brand_title"), p.get("warranty_type"),
                p.get("warranty_month"), rating.get("s"), rating.get("c"),
                r.value("select listagg(c.hex || '-' || c.title, '-') within group (order by pc.sort)"
                        + " from shop_product_color pc join shop_color c on c.id = pc.color_id where pc.product_id = ?", id),
                r.value("select listagg(s.id || '-' || s.title || '-' || s.price_sell, '-') within group (order by s.id)"
                        + " from shop_similar_product sp join shop_product s on s.id = sp.similar_id where sp.product_id = ?", id),
                String.join("-", images),
                (Integer) p.get("has_movie") == 1 ? "1" : ""));
        reply.addAll(values(r, "select f.title || '~' || listagg(pf.val, '-') within group (order by pf.sort)"
                + " from shop_product_field pf join shop_field f on f.id = pf.field_id where pf.product_id = ?"
                + " group by f.id, f.title order by f.id", id));
        return Stub_Server.json(reply);
    }

    // "<top category> > ... > <category>"
    private static String category_path(Request r, Object category_id) throws SQLException {
        Map<String, Object> c = r.row("select parent_id, title from shop_category where id = ?", category_id);
        if (c == null) {
            return "";
        }
        String parent = category_path(r, c.get("parent_id"));
        return (parent.isEmpty() ? "" : parent + " > ") + c.get("title");
    }

    // 0x420 REQUEST_SHOP_PRODUCT_FEATURE: (parameter, value) pairs
    private static String product_feature(Request r) throws SQLException {
        return Stub_Server.json(values(r, "select parameter, val from shop_product_feature where product_id = ? order by id",
                Request.number(r.field("product_id"))));
    }

    // 0x421 REQUEST_SHOP_PRODUCT_COMMENT: (name, date, message) of the approved comments, oldest first
    private static String product_comment(Request r) throws SQLException {
        return Stub_Server.json(values(r, "select name, formatdatetime(created_at, 'yyyy/MM/dd') d, msg from shop_comment"
                + " where product_id = ? and is_approved = 1 order by created_at, id", Request.number(r.field("product_id"))));
    }

    // 0x422 REQUEST_SHOP_PRODUCT_COMMENT_SAVE: kept until an admin approves it; 1 = saved
    private static String product_comment_save(Request r) throws SQLException {
        Integer id = Request.number(r.field("product_id"));
        if (r.value("select id from shop_product where id = ?", id) == null) {
            return "0";
        }
        r.insert("insert into shop_comment (product_id, user_id, name, email, msg) values (?, ?, ?, ?, ?)",
                id, r.user_id, r.field("name"), r.field("email"), r.field("msg"));
        return "1";
    }

    // 0x423 REQUEST_SHOP_PRODUCT_FAVORITES_ADD: the signed-in user's favourite, once; 1 = in the list
    private static String product_favorites_add(Request r) throws SQLException {
        Integer id = Request.number(r.field("product_id"));
        if (r.user_id == null || r.value("select id from shop_product where id = ?", id) == null) {
            return "0";
        }
        if (r.value("select id from shop_favorite where user_id = ? and product_id = ?", r.user_id, id) == null) {
            r.insert("insert into shop_favorite (user_id, product_id) values (?, ?)", r.user_id, id);
        }
        return "1";
    }

    // 0x424 REQUEST_SHOP_PRODUCT_SAVE_RATE: point 1-5; 1 = recorded, 0 = this user has voted already
    private static String product_save_rate(Request r) throws SQLException {
        Integer id = Request.number(r.field("product_id"));
        Integer point = Request.number(r.field("point"));
        if (r.value("select id from shop_product where id = ?", id) == null || point == null || point < 1 || point > 5
                || r.user_id != null && r.value("select id from shop_rating where product_id = ? and user_id = ?", id, r.user_id) != null) {
            return "0";
        }
        r.insert("insert into shop_rating (product_id, user_id, point) values (?, ?, ?)", id, r.user_id, point);
        return "1";
    }

    // 0x425 REQUEST_SHOP_ORDER_INFO: the receiver of the user's last order (else the user's cellphone),
    // then five delivery days
    private static String order_info(Request r) throws SQLException {
        if (r.user == null) {
            return "[]";
        }
        Map<String, Object> last = r.row("select receiver_name, receiver_cellphone, receiver_state, receiver_city, receiver_address"
                + " from shop_order where user_id = ? order by id desc limit 1", r.user_id);
        List<Object> reply = new ArrayList<>(last != null ? last.values() : Arrays.asList("", r.user.get("cellphone"), "", "", ""));
        reply.addAll(values(r, "select title from shop_delivery_day order by id limit 5"));
        return Stub_Server.json(reply);
    }

    // 0x42F REQUEST_SHOP_ORDER_SAVE: the order and its rows product_id_<i>, product_num_<i>, product_color_<i>,
    // product_custom_field_title/value_<i>_<j>, priced from the shop's own prices; 1 = saved
    private static String order_save(Request r) throws SQLException {
        if (r.user_id == null || !r.has("product_id_0")) {
            return "0";
        }
        int order_id = r.insert("insert into shop_order (user_id, type, receiver_name, receiver_cellphone, receiver_state,"
                        + " receiver_city, receiver_address, shopping_invoice, receive_date_time, location_x, location_y,"
                        + " discount_code, gift_card, total_price, status) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?)",
                r.user_id, r.field("type"), r.field("receiver_name"), r.field("receiver_cellphone"), r.field("receiver_state"),
                r.field("receiver_city"), r.field("receiver_address"), r.field("shopping_invoice"), r.field("receive_date_time"),
                r.field("location_x"), r.field("location_y"), r.field("discount_code"), r.field("gift_card"), "در انتظار ارسال");
        for (int i = 0; r.has("product_id_" + i); i++) {
            int row_id = r.insert("insert into shop_order_row (order_id, product_id, num, price, color)"
                            + " select ?, id, ?, price_sell, ? from shop_product where id = ?",
                    order_id, Request.number(r.field("product_num_" + i)), r.field("product_color_" + i), Request.number(r.field("product_id_" + i)));
            for (int j = 0; row_id != -1 && r.has("product_custom_field_title_" + i + "_" + j); j++) {
                r.insert("insert into shop_order_row_field (order_row_id, title, val) values (?, ?, ?)", row_id,
                        r.field("product_custom_field_title_" + i + "_" + j), r.field("product_custom_field_value_" + i + "_" + j));
            }
        }
        r.update("update shop_order set total_price = (select coalesce(sum(price * num), 0) from shop_order_row"
                + " where order_id = ?) where id = ?", order_id, order_id);
        return "1";
    }

    // 0x42A REQUEST_SHOP_ORDERS: the user's orders, newest first, 7 values each: delivery time, id,
    // created, total, status, paid (1/0), payment code
    private static String orders(Request r) throws SQLException {
        return Stub_Server.json(values(r, "select receive_date_time, id, formatdatetime(created_at, 'yyyy/MM/dd HH:mm') t,"
                + " total_price, status, payed, payed_code from shop_order where user_id = ? order by id desc", r.user_id));
    }

    // every value of every row, row by row in column order
    static List<Object> values(Request r, String sql, Object... args) throws SQLException {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : r.rows(sql, args)) {
            list.addAll(row.values());
        }
        return list;
    }
}
