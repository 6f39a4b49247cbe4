// Stand-in for the app's backend, compiled only with the tests: the shop's browsing requests
// (favourites, the brands page, a brand's page, a category's page with its sort and filter, the
// filter's options), answered from the shop_* tables.
package jalderex.stub;

import static jalderex.stub.Handlers_Shop.values;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Handlers_Shop_Browse {

    // products per page of a brand's or a category's page (small, so the seed's products take two pages)
    private static final int PAGE_SIZE = 4;

    // a product cell's 7 values in the order Jalderex_Shop.add_product takes them from its callers:
    // id, name, list price, price, rating sum, rating count, order count
    private static final String PRODUCT = "p.id, p.title, p.price_original, p.price_sell,"
            + " (select coalesce(sum(point), 0) from shop_rating where product_id = p.id) rating_sum,"
            + " (select count(*) from shop_rating where product_id = p.id) rating_count,"
            + " (select count(*) from shop_order_row where product_id = p.id) order_count";

    // the category page's sort labels (sort_by) and their orders
    private static final Map<String, String> SORT = Map.of(
            "اولویت", "p.priority desc",
            "پربازدیدترین", "p.view_count desc",
            "جدیدترین", "p.created_at desc",
            "نام", "p.title",
            "ارزانترین", "p.price_sell",
            "گرانترین", "p.price_sell desc");

    // the brands page's first category chip, id "": brands of every category
    private static final String ALL_CATEGORIES = "همه";

    public static void register(Stub_Server server) {
        server.on("0x428", Handlers_Shop_Browse::favorites);
        server.on("0x429", Handlers_Shop_Browse::favorites_delete);
        server.on("0x42D", Handlers_Shop_Browse::brands);
        server.on("0x42E", Handlers_Shop_Browse::brand);
        server.on("0x426", Handlers_Shop_Browse::category);
        server.on("0x427", Handlers_Shop_Browse::category_filter);
    }

    // 0x428 REQUEST_SHOP_FAVORITES: the signed-in user's favourites, 8 values each: the favourite's id,
    // then its product's 7 values
    private static String favorites(Request r) throws SQLException {
        return Stub_Server.json(values(r, "select f.id favorite_id, " + PRODUCT + " from shop_favorite f"
                + " join shop_product p on p.id = f.product_id where f.user_id = ? order by f.id", r.user_id));
    }

    // 0x429 REQUEST_SHOP_FAVORITES_DELETE: 1 = removed, 0 = not among the user's favourites (e.g. gone already)
    private static String favorites_delete(Request r) throws SQLException {
        return r.update("delete from shop_favorite where id = ? and user_id = ?",
                Request.number(r.field("shop_favorites_id")), r.user_id) == 1 ? "1" : "0";
    }

    // 0x42D REQUEST_SHOP_BRANDS: the six slides' links; the brands with products in category_id's tree
    // (every category when it is "") as count + (id, name) pairs, newest first when is_new_brand is 1,
    // else best-selling first; the category chips ("all", then the top-level categories) as count +
    // (id, title) pairs; the featured ones of those brands as count + (brand id, banner 0) pairs
    private static String brands(Request r) throws SQLException {
        Integer category_id = Request.number(r.field("category_id"));
        List<Object> brands = new ArrayList<>();
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> b : r.rows(tree(category_id) + "select b.id, b.title, b.is_featured from shop_brand b"
                + " where exists (select 1 from shop_product p where p.brand_id = b.id and p.category_id in (select id from tree))"
                + " order by " + (r.field("is_new_brand").equals("1") ? "b.created_at desc" : "(select coalesce(sum(o.num), 0)"
                + " from shop_order_row o join shop_product p on p.id = o.product_id where p.brand_id = b.id) desc, b.title"),
                tree_args(category_id))) {
            brands.addAll(Arrays.asList(b.get("id"), b.get("title")));
            if ((Integer) b.get("is_featured") == 1) {
                banners.addAll(Arrays.asList(b.get("id"), 0));
            }
        }
        List<Object> categories = values(r, "select id, title from shop_category where parent_id is null order by priority, id");
        List<Object> reply = slides(r, "brands", 0);
        reply.addAll(Arrays.asList(brands.size() / 2, brands, categories.size() / 2 + 1, "", ALL_CATEGORIES, categories,
                banners.size() / 2, banners));
        return Stub_Server.json(reply);
    }

    // 0x42E REQUEST_SHOP_BRAND: on the first page (last_product_index 0) the brand's title, description
    // and six slides' links; then its products from offset last_product_index, a page of 7 values each
    private static String brand(Request r) throws SQLException {
        Integer brand_id = Request.number(r.field("brand_id"));
        int offset = offset(r);
        List<Object> reply = new ArrayList<>();
        if (offset == 0) {
            Map<String, Object> b = r.row("select title, description from shop_brand where id = ?", brand_id);
            if (b == null) {
                return "[]";
            }
            reply.addAll(b.values());
            reply.addAll(slides(r, "brand", brand_id));
        }
        reply.addAll(values(r, "select " + PRODUCT + " from shop_product p where p.brand_id = ?"
                + " order by p.priority desc, p.id limit ? offset ?", brand_id, PAGE_SIZE, offset));
        return Stub_Server.json(reply);
    }

    // 0x426 REQUEST_SHOP_CATEGORY: on the first page the sub-category count, the title, description,
    // seconds left of its sale and six slides' links, then the sub-categories as (id, title) pairs;
    // then the products of the category's tree (category_id "" or -1: the root listing, every product)
    // that pass the filter, in sort_by's order, from offset last_product_index, a page of 7 values each.
    // Filter: filter_brand and filter_color "id~id~"; filter_custom_field "fieldId=label~label~-...";
    // a product passes with any of the given values of each kind (an empty kind does not filter)
    private static String category(Request r) throws SQLException {
        String key = r.field("category_id").trim();
        boolean root = key.isEmpty() || key.equals("-1");
        Integer category_id = root ? null : Request.number(key);
        if (!root && category_id == null) {
            return "[]";
        }
        int offset = offset(r);
        List<Object> reply = new ArrayList<>();
        if (offset == 0) {
            Map<String, Object> c = root ? null : r.row("select title, description, coalesce(greatest(datediff('SECOND',"
                    + " localtimestamp, sale_end), 0), 0) timer from shop_category where id = ?", category_id);
            if (!root && c == null) {
                return "[]";
            }
            List<Object> subs = values(r, "select id, title from shop_category where "
                    + (root ? "parent_id is null" : "parent_id = ?") + " order by priority, id", tree_args(category_id));
            reply.add(subs.size() / 2);
            reply.addAll(root ? Arrays.<Object>asList(Handlers_Core.config(r, "shop_title"), Handlers_Core.config(r, "shop_description"), 0) : c.values());
            reply.addAll(slides(r, "category", root ? 0 : category_id));
            reply.addAll(subs);
        }
        String sql = tree(category_id) + "select " + PRODUCT + " from shop_product p where p.category_id in (select id from tree)";
        List<Object> args = new ArrayList<>(Arrays.asList(tree_args(category_id)));
        List<Object> brands = ids(r.field("filter_brand"));
        if (!brands.isEmpty()) {
            sql += " and p.brand_id in (" + marks(brands) + ")";
            args.addAll(brands);
        }
        List<Object> colors = ids(r.field("filter_color"));
        if (!colors.isEmpty()) {
            sql += " and exists (select 1 from shop_product_color pc where pc.product_id = p.id and pc.color_id in (" + marks(colors) + "))";
            args.addAll(colors);
        }
        for (String field : r.field("filter_custom_field").split("-")) {
            String[] id_labels = field.split("=", 2);
            List<Object> labels = new ArrayList<>(Arrays.asList(id_labels[id_labels.length - 1].split("~")));
            labels.removeIf(""::equals);
            if (id_labels.length == 2 && !labels.isEmpty()) {
                sql += " and exists (select 1 from shop_product_field pf where pf.product_id = p.id and pf.field_id = ?"
                        + " and pf.val in (" + marks(labels) + "))";
                args.add(Request.number(id_labels[0]));
                args.addAll(labels);
            }
        }
        args.addAll(Arrays.asList(PAGE_SIZE, offset));
        reply.addAll(values(r, sql + " order by " + SORT.getOrDefault(r.field("sort_by"), SORT.get("اولویت"))
                + ", p.id limit ? offset ?", args.toArray()));
        return Stub_Server.json(reply);
    }

    // 0x427 REQUEST_SHOP_CATEGORY_FILTER: what the products of the category's tree offer: the brands as
    // count + "id~name" each, the colours as count + "id~name~hex" each, then "id~title~v1-v2-..." per
    // option field
    private static String category_filter(Request r) throws SQLException {
        Integer category_id = Request.number(r.field("category_id"));
        String from = " from shop_product p ";
        String in_tree = " where p.category_id in (select id from tree) group by ";
        List<Object> brands = values(r, tree(category_id) + "select b.id || '~' || b.title" + from
                + "join shop_brand b on b.id = p.brand_id" + in_tree + "b.id, b.title order by b.title", tree_args(category_id));
        List<Object> colors = values(r, tree(category_id) + "select c.id || '~' || c.title || '~' || c.hex" + from
                + "join shop_product_color pc on pc.product_id = p.id join shop_color c on c.id = pc.color_id" + in_tree
                + "c.id, c.title, c.hex order by c.id", tree_args(category_id));
        List<Object> fields = values(r, tree(category_id) + "select f.id || '~' || f.title || '~' || listagg(distinct pf.val, '-')"
                + " within group (order by pf.val)" + from + "join shop_product_field pf on pf.product_id = p.id"
                + " join shop_field f on f.id = pf.field_id" + in_tree + "f.id, f.title order by f.id", tree_args(category_id));
        return Stub_Server.json(Arrays.asList(brands.size(), brands, colors.size(), colors, fields));
    }

    // table tree(id): the category category_id and its sub-categories at any depth, or every category
    // when it is null; its parameters are tree_args(category_id)
    private static String tree(Integer category_id) {
        return "with recursive tree(id) as (select id from shop_category where "
                + (category_id == null ? "parent_id is null" : "id = ?")
                + " union all select c.id from shop_category c join tree on c.parent_id = tree.id) ";
    }

    private static Object[] tree_args(Integer category_id) {
        return category_id == null ? new Object[0] : new Object[]{category_id};
    }

    // the six slides' links of a page: the category each opens, "" for none
    private static List<Object> slides(Request r, String page, Integer page_id) throws SQLException {
        List<Object> links = new ArrayList<>();
        for (int k = 0; k < 6; k++) {
            links.add(r.value("select category_id from shop_slide where page = ? and page_id = ? and slide = ?", page, page_id, k));
        }
        return links;
    }

    // last_product_index: the number of products the app already shows
    private static int offset(Request r) {
        Integer offset = Request.number(r.field("last_product_index"));
        return offset == null ? 0 : offset;
    }

    // the ids of "3~8~"
    private static List<Object> ids(String list) {
        List<Object> ids = new ArrayList<>();
        for (String id : list.split("~")) {
            if (Request.number(id) != null) {
                ids.add(Request.number(id));
            }
        }
        return ids;
    }

    // "?, ?" for two values
    private static String marks(List<Object> values) {
        return String.join(", ", Collections.nCopies(values.size(), "?"));
    }
}
