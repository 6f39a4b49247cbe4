// Stand-in for the app's backend, compiled only with the tests: the requests of the general
// screens (introduction, content pages, settings), answered from the tables introduction, pages
// and users.
package jalderex.stub;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Handlers_Screens {

    public static void register(Stub_Server server) {
        server.on("0x401", Handlers_Screens::introduction);
        server.on("0x40F", Handlers_Screens::page);
        server.on("0x3FE", Handlers_Screens::save_settings);
    }

    // 0x401 REQUEST_INTRODUCTION: effect type, title and text of each page, in page order
    private static String introduction(Request r) throws SQLException {
        List<Object> reply = new ArrayList<>();
        for (Map<String, Object> row : r.rows("select effect_type, title, description from introduction order by page")) {
            reply.addAll(row.values());
        }
        return Stub_Server.json(reply);
    }

    // 0x40F REQUEST_PAGE: title and body of the page named param1; an empty list for an unknown name
    private static String page(Request r) throws SQLException {
        Map<String, Object> row = r.row("select title, body from pages where name = ?", r.p(1));
        return row == null ? Stub_Server.json_of() : Stub_Server.json(new ArrayList<>(row.values()));
    }

    // 0x3FE REQUEST_SAVE_SETTINGS: stores the user's notification flag (param1 "1" on, "" off),
    // which 0x400 returns as its value 13; "1" when saved, "" when nobody is signed in
    private static String save_settings(Request r) throws SQLException {
        if (r.user == null) {
            return "";
        }
        r.update("update users set notification = ? where id = ?", r.p(1).equals("1") ? "1" : "", r.user_id);
        return "1";
    }
}
