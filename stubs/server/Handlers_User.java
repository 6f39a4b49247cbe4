// Stand-in for the app's backend, compiled only with the tests: sign-in by cellphone and activation
// code, and the user's profile and photo (tables users, states).
// It also stands in for the SMS gateway: the activation code is not sent by SMS but written to the
// server's log and kept in users.activate_code.
package jalderex.stub;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class Handlers_User {

    private static final SecureRandom random = new SecureRandom();

    public static void register(Stub_Server server) {
        server.on("0x402", Handlers_User::enter_request);
        server.on("0x403", Handlers_User::activate);
        server.on("0x404", Handlers_User::signin);
        server.on("0x405", Handlers_User::save_profile);
    }

    // 0x402 REQUEST_ENTER_REQUEST (cellphone[, "3" when asked again]): a new activation code for this
    // cellphone, whose user is created as a customer (group 3) when it is new; "1"
    private static String enter_request(Request r) throws SQLException {
        String cellphone = r.p(1).trim();
        if (cellphone.isEmpty()) {
            return "";
        }
        if (r.value("select id from users where cellphone = ?", cellphone) == null) {
            r.insert("insert into users (user_key, group_id, cellphone) values (?, 3, ?)",
                    Long.toHexString(random.nextLong()), cellphone);
        }
        String code = String.valueOf(10000 + random.nextInt(90000));
        r.update("update users set activate_code = ? where cellphone = ?", code, cellphone);
        r.server.log("SMS to " + cellphone + ": activation code " + code);
        return "1";
    }

    // 0x403 REQUEST_ACTIVATE (cellphone, code): [user id, session key, group id], or "" for a wrong code
    private static String activate(Request r) throws SQLException {
        Map<String, Object> user = r.row("select id, user_key, group_id from users where cellphone = ? and activate_code = ?",
                r.p(1).trim(), r.p(2).trim());
        if (user == null) {
            return "";
        }
        r.update("update users set activate_code = null where id = ?", user.get("id"));
        return Stub_Server.json_of(user.get("id"), user.get("user_key"), user.get("group_id"));
    }

    // 0x404 REQUEST_SIGNIN: the signed-in user's profile in the order Activity_User.Signin_Response
    // reads it ("1", cellphone, id, nickname, email, address, state, city), then the state names
    private static String signin(Request r) throws SQLException {
        Map<String, Object> u = r.user_id == null ? null : r.row("select * from users where id = ?", r.user_id);
        if (u == null) {
            return "";
        }
        List<Object> reply = new ArrayList<>();
        reply.add("1");
        for (String column : new String[] {"cellphone", "id", "nickname", "email", "address", "state", "city"}) {
            reply.add(u.get(column));
        }
        for (Map<String, Object> state : r.rows("select name from states order by id")) {
            reply.add(state.get("name"));
        }
        return Stub_Server.json(reply);
    }

    // 0x405 REQUEST_SAVE_PROFILE (photo as base64 JPEG or "", nickname, email, state, city, address):
    // saves them for the signed-in user, the photo as img/share/user/user-<id>.jpg; answers as 0x404
    private static String save_profile(Request r) throws Exception {
        if (r.user_id == null) {
            return "";
        }
        r.update("update users set nickname = ?, email = ?, state = ?, city = ?, address = ? where id = ?",
                r.p(2), r.p(3), r.p(4), r.p(5), r.p(6), r.user_id);
        if (!r.p(1).isEmpty()) {
            r.store_file("img/share/user/user-" + r.user_id + ".jpg", Base64.getMimeDecoder().decode(r.p(1)));
            r.update("update users set photo = '1' where id = ?", r.user_id);
        }
        return signin(r);
    }
}
