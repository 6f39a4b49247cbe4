// Stand-in for the app's backend, compiled only with the tests: the handlers of the app's core
// requests (start-up sync), answered from the tables config and users.
package jalderex.stub;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Handlers_Core {

    // 0x400 reply, in the order Activity_Splash.Init_Sync_App reads it (values 0 to 12 of 14)
    private static final String[] INIT_SYNC_APP_CONFIG = {
            "auth_with_sms",
            "project_title",
            "project_website",
            "project_website_url",
            "project_phone",
            "slideshow_title",
            "telegram_channel",
            "instagram_page",
            "bg_color",
            "menu_h_bg_color",
            "menu_v_bg_color",
            "menu_h_position",
            "menu_v_position",
    };

    public static void register(Stub_Server server) {
        server.on("0x400", Handlers_Core::init_sync_app);
    }

    // 0x400 REQUEST_INIT_SYNC_APP: the app's branding and layout, then (value 13) the signed-in user's
    // notification flag, or the default flag of the config table when nobody is signed in
    private static String init_sync_app(Request r) throws SQLException {
        List<Object> reply = new ArrayList<>();
        for (String name : INIT_SYNC_APP_CONFIG) {
            reply.add(config(r, name));
        }
        reply.add(r.user != null ? r.user.get("notification") : config(r, "notification"));
        return Stub_Server.json(reply);
    }

    static String config(Request r, String name) throws SQLException {
        return r.value("select val from config where name = ?", name);
    }
}
