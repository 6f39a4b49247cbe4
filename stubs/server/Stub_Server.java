// Stand-in for the app's backend, compiled only with the tests (stubs/server is a test source folder).
// Every POST is an API call: the form field param0 names the request code, a handler registered for
// that code answers it from an in-memory H2 database (schema.sql + seed.sql) and changes it where the
// request saves something. GET /img/..., /mov/..., /file/... serve the files of a temporary folder of
// its own, seeded from the classpath folder files/ (listed in files/index.txt), where uploads go too.
// Started by the tests (start()) or on its own (main): it prints its address and stays up.
package jalderex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Stub_Server {

    /** The answer to one request code: gets the request, returns the reply body (null counts as ""). */
    public interface Handler {
        String handle(Request r) throws Exception;
    }

    /** The system property through which the app finds this server. */
    public static final String SERVER_PROPERTY = "jalderex.server";

    private static final AtomicInteger db_count = new AtomicInteger();
    private static final Pattern HEADER_PARAM = Pattern.compile(
            "(?:^|;)\\s*([A-Za-z0-9_*-]+)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^;]*))");

    private final Connection db;
    private final Path folder;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<String> log = new ArrayList<>();
    private final Object api_lock = new Object();
    private volatile CountDownLatch hold_gate = new CountDownLatch(0);
    private volatile Predicate<Request> held = r -> false;


    // every feature area registers its request codes here: one line per Handlers_X class
    private void register_handlers() {
        Handlers_Core.register(this);
        Handlers_User.register(this);
        Handlers_Shop.register(this);
        Handlers_Social_Media.register(this);
        Handlers_Ads.register(this);
        Handlers_Screens.register(this);
        Handlers_News.register(this);
        Handlers_Service.register(this);
        Handlers_Shop_Browse.register(this);
        Handlers_Search.register(this);
    }


    private Stub_Server() throws IOException, SQLException {
        db = new org.h2.Driver().connect("jdbc:h2:mem:stub" + db_count.incrementAndGet() + ";DB_CLOSE_DELAY=-1", new Properties());
        run_script("schema.sql");
        run_script("seed.sql");

        folder = Files.createTempDirectory("stub-server-");
        copy_seed_files();

        register_handlers();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
    }

    /** A started server on a free port of 127.0.0.1; sets the system property jalderex.server to its url(). */
    public static Stub_Server start() {
        try {
            Stub_Server server = new Stub_Server();
            server.http.start();
            System.setProperty(SERVER_PROPERTY, server.url());
            return server;
        } catch (IOException | SQLException ex) {
            throw new IllegalStateException("stub server did not start", ex);
        }
    }

    /** Stops serving, drops the database and the file folder, clears jalderex.server if it points here. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try (Statement st = db.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (SQLException ignored) {
        }
        try {
            db.close();
        } catch (SQLException ignored) {
        }
        try (Stream<Path> paths = Files.walk(folder)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
        if (url().equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>" */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The server's own database connection (shared, do not close it). */
    public Connection db() {
        return db;
    }

    /**
     * For tests: the requests that which picks wait until gate opens (10 s at most) before they are
     * handled; the others are answered meanwhile.
     */
    public void hold(Predicate<Request> which, CountDownLatch gate) {
        hold_gate = gate;
        held = which;
    }

    /** Registers the handler of a request code (case of the hex digits does not matter). */
    public void on(String code, Handler handler) {
        handlers.put(code.toLowerCase(Locale.ROOT), handler);
    }

    /** A copy of the log lines so far, oldest first. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Adds a line to the log (also printed to stderr). */
    public void log(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.err.println("[stub-server] " + line);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // files

    /** The place of a file in the server's folder; relative_path is the URL path without the leading '/'. */
    public Path file(String relative_path) {
        Path p = folder.resolve(relative_path.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(folder)) {
            throw new IllegalArgumentException("outside the server's folder: " + relative_path);
        }
        return p;
    }

    /** Stores a file, e.g. store_file("img/share/user/7.jpg", data) is then served at /img/share/user/7.jpg. */
    public void store_file(String relative_path, byte[] data) throws IOException {
        Path p = file(relative_path);
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    private void copy_seed_files() throws IOException {
        InputStream index = Stub_Server.class.getResourceAsStream("/files/index.txt");
        if (index == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(index, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try (InputStream in = Stub_Server.class.getResourceAsStream("/files/" + line)) {
                    if (in == null) {
                        throw new IOException("files/index.txt names a missing file: " + line);
                    }
                    store_file(line, in.readAllBytes());
                }
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // database helpers (values always as parameters)

    private void run_script(String name) throws IOException, SQLException {
        InputStream in = Stub_Server.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("no classpath resource " + name);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            org.h2.tools.RunScript.execute(db, reader);
        }
    }

    private PreparedStatement prepare(String sql, Object[] args, boolean keys) throws SQLException {
        PreparedStatement st = keys ? db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }

    /** All rows, each a map of lower-case column label to value. */
    public List<Map<String, Object>> rows(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement st = prepare(sql, args, false); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row, or null. */
    public Map<String, Object> row(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of the first row as text, or null (no row, or SQL NULL). */
    public String value(String sql, Object... args) throws SQLException {
        Map<String, Object> row = row(sql, args);
        if (row == null) {
            return null;
        }
        Object v = row.values().iterator().next();
        return v == null ? null : text(v);
    }

    /** insert/update/delete: the number of rows changed. */
    public int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args, false)) {
            return st.executeUpdate();
        }
    }

    /** insert: the generated key of the new row (-1 when none). */
    public int insert(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args, true)) {
            st.executeUpdate();
            try (ResultSet keys = st.getGeneratedKeys()) {
                return keys.next() ? keys.getInt(1) : -1;
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // replies: the app's Json.decode turns a JSON array into a flat list of strings

    /** A JSON array of strings: each value as text (null as ""); nested collections and arrays are flattened. */
    public static String json(List<?> values) {
        StringBuilder sb = new StringBuilder("[");
        add_json(sb, values);
        return sb.append(']').toString();
    }

    /** json(Arrays.asList(values)) */
    public static String json_of(Object... values) {
        return json(Arrays.asList(values));
    }

    /** A value as reply text: null as "", numbers without exponent. */
    public static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return String.valueOf(v);
    }

    private static void add_json(StringBuilder sb, Collection<?> values) {
        for (Object v : values) {
            if (v instanceof Collection) {
                add_json(sb, (Collection<?>) v);
            } else if (v instanceof Object[]) {
                add_json(sb, Arrays.asList((Object[]) v));
            } else {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                quote(sb, text(v));
            }
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
                serve_api(ex);
            } else {
                serve_get(ex);
            }
        } catch (Exception e) {
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
            e.printStackTrace();
            try {
                reply(ex, 500, "text/plain; charset=utf-8", new byte[0]);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void serve_api(HttpExchange ex) throws IOException, SQLException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Request r = new Request(this, ex.getRequestURI().getPath());
        parse_url_encoded(ex.getRequestURI().getRawQuery(), r.fields);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            String boundary = header_param(type, "boundary");
            if (boundary == null) {
                throw new IOException("multipart without boundary");
            }
            parse_multipart(body, boundary, r);
        } else {
            parse_url_encoded(new String(body, StandardCharsets.UTF_8), r.fields);
        }

        String code = r.code();
        if (held.test(r)) {
            try {
                hold_gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String reply;
        String note = "";
        int status = 200;
        synchronized (api_lock) {
            r.user = find_user(r.field("user_id"), r.field("user_key"));
            r.user_id = r.user == null ? null : ((Number) r.user.get("id")).intValue();
            Handler handler = handlers.get(code.toLowerCase(Locale.ROOT));
            if (handler == null) {
                reply = "";
                note = " (unknown code)";
            } else {
                try {
                    reply = handler.handle(r);
                    if (reply == null) {
                        reply = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = "";
                    status = 500;
                    note = " (failed: " + e + ")";
                }
            }
        }
        log("POST " + r.path + " " + code + " user=" + r.user_id + " " + describe(r) + note + " -> " + status + " " + shorten(reply, 300));
        reply(ex, status, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> find_user(String user_id, String user_key) throws SQLException {
        if (!user_id.matches("\\d{1,9}") || user_key.isEmpty()) {
            return null;
        }
        return row("select * from users where id = ? and user_key = ?", Integer.valueOf(user_id), user_key);
    }

    private void serve_get(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status;
        if (path.startsWith("/img/") || path.startsWith("/mov/") || path.startsWith("/file/")) {
            Path p = null;
            try {
                p = file(path.substring(1));
            } catch (IllegalArgumentException ignored) {
            }
            if (p != null && Files.isRegularFile(p)) {
                status = 200;
                reply(ex, status, content_type(p.getFileName().toString()), Files.readAllBytes(p));
            } else {
                status = 404;
                reply(ex, status, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/maps/")) {
            status = 200;
            reply(ex, status, "text/xml; charset=utf-8", Handlers_Service.directions(ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
        } else {
            status = 200;
            reply(ex, status, "text/html; charset=utf-8", "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        // a length of 0 would mean chunked: -1 is "no body"
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static String content_type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "pdf": return "application/pdf";
            case "txt": return "text/plain; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static String describe(Request r) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : r.fields.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(e.getKey()).append('=').append(shorten(e.getValue(), 80));
        }
        for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(e.getKey()).append("=<file ").append(r.file_names.get(e.getKey())).append(", ")
                    .append(e.getValue().length).append(" bytes>");
        }
        return sb.append('}').toString();
    }

    private static String shorten(String s, int max) {
        s = s.replace("\n", "\\n").replace("\r", "\\r");
        return s.length() <= max ? s : s.substring(0, max) + "...";
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // form parsing

    private static void parse_url_encoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(url_decode(name), url_decode(value));
        }
    }

    private static String url_decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return s;
        }
    }

    /** The value of a parameter of a header such as Content-Type or Content-Disposition, or null. */
    private static String header_param(String header, String name) {
        int semicolon = header.indexOf(';');
        if (semicolon < 0) {
            return null;
        }
        Matcher m = HEADER_PARAM.matcher(header.substring(semicolon));
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(name)) {
                return m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3).trim();
            }
        }
        return null;
    }

    // multipart/form-data (RFC 7578): parts separated by CRLF--boundary, headers end at an empty line;
    // a part with a filename is a file (its bytes kept as they are), any other part a UTF-8 field
    private static void parse_multipart(byte[] body, String boundary, Request r) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] header_end = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = index_of(body, first, 0);
        while (pos >= 0) {
            pos += first.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break; // closing delimiter
            }
            int headers_end = index_of(body, header_end, pos);
            if (headers_end < 0) {
                break;
            }
            String headers = new String(body, pos, headers_end - pos, StandardCharsets.UTF_8);
            int data_start = headers_end + header_end.length;
            int data_end = index_of(body, next, data_start);
            if (data_end < 0) {
                break;
            }
            add_part(headers, Arrays.copyOfRange(body, data_start, data_end), r);
            pos = data_end + 2; // at the next "--boundary"
        }
    }

    private static void add_part(String headers, byte[] data, Request r) {
        String name = null;
        String file_name = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                String value = line.substring(colon + 1);
                name = header_param(value, "name");
                file_name = header_param(value, "filename");
            }
        }
        if (name == null) {
            return;
        }
        if (file_name != null) {
            r.files.put(name, data);
            r.file_names.put(name, file_name);
        } else {
            r.fields.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static int index_of(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Starts a server, prints its address and stays up until the process is ended (then it stops). */
    public static void main(String[] args) throws InterruptedException {
        Stub_Server server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.url());
        System.out.flush();
        Thread.currentThread().join();
    }
}
