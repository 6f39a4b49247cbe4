// Stand-in for the app's backend, compiled only with the tests: one API call (a POST) as its
// handler sees it: the form fields, the uploaded files, the signed-in user and the database.
package jalderex.stub;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    public final Stub_Server server;
    /** The URL path the app posted to (the code is in param0 whatever the path). */
    public final String path;
    /** Every form field (url-encoded or multipart), with user_id and user_key. */
    public final Map<String, String> fields = new LinkedHashMap<>();
    /** Multipart file parts: field name to content. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Multipart file parts: field name to the file name the app gave. */
    public final Map<String, String> file_names = new LinkedHashMap<>();
    /** The row of table users (lower-case column names) matching user_id and user_key, or null. */
    public Map<String, Object> user;
    /** users.id of that row, or null. */
    public Integer user_id;

    Request(Stub_Server server, String path) {
        this.server = server;
        this.path = path;
    }

    /** The request code (param0). */
    public String code() {
        return field("param0");
    }

    /** Positional parameter i of Data_Request (param<i>), "" when absent. */
    public String p(int i) {
        return field("param" + i);
    }

    /** Positional parameter i as a whole number, or null when absent or not a number. */
    public Integer p_int(int i) {
        return number(p(i));
    }

    /** s as a whole number, or null when it is not one. */
    public static Integer number(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** A named field (Data_Request_Ex), "" when absent. */
    public String field(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return fields.containsKey(name);
    }

    // the server's database helpers, values as parameters

    public List<Map<String, Object>> rows(String sql, Object... args) throws SQLException {
        return server.rows(sql, args);
    }

    public Map<String, Object> row(String sql, Object... args) throws SQLException {
        return server.row(sql, args);
    }

    public String value(String sql, Object... args) throws SQLException {
        return server.value(sql, args);
    }

    public int update(String sql, Object... args) throws SQLException {
        return server.update(sql, args);
    }

    public int insert(String sql, Object... args) throws SQLException {
        return server.insert(sql, args);
    }

    /** Stores a file in the server's folder, served at "/" + relative_path. */
    public void store_file(String relative_path, byte[] data) throws IOException {
        server.store_file(relative_path, data);
    }
}
