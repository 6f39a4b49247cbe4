// Stand-in for the app's backend, compiled only with the tests: the social media album (0x41D),
// answered from the tables album_categories and album_items.
package jalderex.stub;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Handlers_Social_Media {

    // items a page
    private static final int PAGE_SIZE = 6;

    public static void register(Stub_Server server) {
        server.on("0x41D", Handlers_Social_Media::social_media);
    }

    // 0x41D REQUEST_SOCIAL_MEDIA: a page of the category category_id ("" = the root) from the item
    // offset last_item_index. The first page (offset 0) starts with the sub-category count, the
    // category's title and each sub-category's id and title; then each item's type, id and title
    private static String social_media(Request r) throws SQLException {
        Map<String, Object> category = r.field("category_id").isEmpty()
                ? r.row("select id, title from album_categories where parent_id is null")
                : r.row("select id, title from album_categories where id = ?", r.field("category_id"));
        if (category == null) {
            return null;
        }
        int offset = Integer.parseInt(r.field("last_item_index"));
        List<Object> reply = new ArrayList<>();
        if (offset == 0) {
            List<Map<String, Object>> subs = r.rows("select id, title from album_categories where parent_id = ? order by id",
                    category.get("id"));
            reply.add(subs.size());
            reply.add(category.get("title"));
            for (Map<String, Object> sub : subs) {
                reply.add(sub.get("id"));
                reply.add(sub.get("title"));
            }
        }
        for (Map<String, Object> item : r.rows("select type, id, title from album_items where category_id = ? order by id limit ? offset ?",
                category.get("id"), PAGE_SIZE, offset)) {
            reply.add(item.get("type"));
            reply.add(item.get("id"));
            reply.add(item.get("title"));
        }
        return Stub_Server.json(reply);
    }
}
