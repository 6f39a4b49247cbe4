// Stand-in for the app's backend, compiled only with the tests: the service requests (a customer asks
// for a worker at a place on the map, a worker accepts the request and moves it on to done), answered
// from the tables service_request, service_request_type, discount_code and user_location.
// It also stands in for the map directions service: directions() answers GMapV2Direction's
// GET /maps/api/directions/xml with a route computed from the two points themselves.
package jalderex.stub;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Handlers_Service {

    private static final int PAGE_SIZE = 10; // requests on a page of the history (0x406)

    // Monday first, as java.time.DayOfWeek counts
    private static final String[] DAY_NAMES = {"دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه"};

    public static void register(Stub_Server server) {
        server.on("0x409", Handlers_Service::load_request);
        server.on("0x40A", Handlers_Service::check_discount_code);
        server.on("0x408", Handlers_Service::save_request);
        server.on("0x406", Handlers_Service::history);
        server.on("0x40D", Handlers_Service::info);
        server.on("0x40B", Handlers_Service::proceed);
        server.on("0x40E", Handlers_Service::cancel);
        server.on("0x407", Handlers_Service::rating);
        server.on("0x40C", Handlers_Service::check_new_request);
    }

    private static boolean is_worker(Request r) {
        return r.user != null && ((Number) r.user.get("group_id")).intValue() == 2;
    }

    // photo id, nickname and cellphone without its leading 0 of a user, "" each for none; the nickname
    // is the users' profile's (0x405), "" while their row has none
    private static List<Object> party(Request r, Object user_id) throws SQLException {
        Map<String, Object> u = user_id == null ? null : r.row("select * from users where id = ?", user_id);
        if (u == null) {
            return Arrays.asList("", "", "");
        }
        return Arrays.asList(u.get("id"), u.get("nickname"), Stub_Server.text(u.get("cellphone")).replaceFirst("^0", ""));
    }

    // 0x409 REQUEST_LOAD_REQUEST: the address of the customer's last request, then the labels of the
    // next seven days
    private static String load_request(Request r) throws SQLException {
        if (r.user == null) {
            return null;
        }
        List<Object> reply = new ArrayList<>();
        reply.add(r.value("select address from service_request where customer_id = ? order by id desc limit 1", r.user_id));
        for (int i = 1; i <= 7; i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            reply.add(DAY_NAMES[day.getDayOfWeek().getValue() - 1] + " " + day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.ROOT)));
        }
        return Stub_Server.json(reply);
    }

    // 0x40A REQUEST_CHECK_DISCOUNT_CODE: the code's percentage, "" for an unknown code
    private static String check_discount_code(Request r) throws SQLException {
        return r.value("select percent from discount_code where code = ?", r.p(1).trim());
    }

    // 0x408 REQUEST_SAVE_REQUEST: the customer's new request (status 1), with the discount code when it
    // is a valid one; "1" when saved
    private static String save_request(Request r) throws SQLException {
        if (r.user == null) {
            return null;
        }
        String code = r.value("select code from discount_code where code = ?", r.p(8).trim());
        r.insert("insert into service_request (customer_id, type_id, lat, lng, date_time, address, description, price, discount_code)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", r.user_id, r.p_int(1), Double.parseDouble(r.p(2)), Double.parseDouble(r.p(3)),
                r.p(4), r.p(5), r.p(6), r.p(7), code == null ? "" : code);
        return "1";
    }

    // 0x406 REQUEST_HISTORY: the page of requests below the id param1 (0: from the newest), newest
    // first; a customer's own, or for a worker the new ones and those they accepted. 11 values each,
    // the photo id, name and cellphone being the other side's (the customer, or the worker if any)
    private static String history(Request r) throws SQLException {
        if (r.user == null) {
            return null;
        }
        int below = r.p_int(1) == null || r.p_int(1) <= 0 ? Integer.MAX_VALUE : r.p_int(1);
        List<Map<String, Object>> rows = r.rows("select q.*, t.name type_name from service_request q"
                + " join service_request_type t on t.id = q.type_id where q.id < ? and "
                + (is_worker(r) ? "(q.worker_id = ? or q.worker_id is null)" : "q.customer_id = ?")
                + " order by q.id desc limit ?", below, r.user_id, PAGE_SIZE);
        List<Object> reply = new ArrayList<>();
        for (Map<String, Object> q : rows) {
            List<Object> other = party(r, q.get(is_worker(r) ? "customer_id" : "worker_id"));
            reply.addAll(Arrays.asList(other.get(0), q.get("id"), q.get("stat_id"), q.get("type_name"), other.get(1), other.get(2),
                    q.get("date_time"), q.get("price"), q.get("description"), q.get("address"), q.get("rating")));
        }
        return Stub_Server.json(reply);
    }

    // 0x40D REQUEST_INFO: one request, as a worker sees it (new, or accepted by them), with its customer
    private static String info(Request r) throws SQLException {
        Map<String, Object> q = r.row("select * from service_request where id = ? and (worker_id is null or worker_id = ? or customer_id = ?)",
                r.p_int(1), r.user_id, r.user_id);
        if (q == null) {
            return null;
        }
        List<Object> customer = party(r, q.get("customer_id"));
        return Stub_Server.json_of("1", q.get("id"), q.get("stat_id"), q.get("type_id"), customer, q.get("date_time"),
                q.get("price"), q.get("description"), q.get("address"), q.get("lat"), q.get("lng"));
    }

    // 0x40B REQUEST_PROCEED: a worker moves a new request or one of theirs to its next status (1 -> 2
    // accepts it), up to 4 (done); "1" when moved
    private static String proceed(Request r) throws SQLException {
        if (!is_worker(r)) {
            return null;
        }
        int changed = r.update("update service_request set stat_id = stat_id + 1, worker_id = ?"
                + " where id = ? and stat_id < 4 and (worker_id is null or worker_id = ?)", r.user_id, r.p_int(1), r.user_id);
        return changed > 0 ? "1" : "";
    }

    // 0x40E REQUEST_CANCEL: the customer deletes their request while it is new or accepted; "1" when done
    private static String cancel(Request r) throws SQLException {
        int deleted = r.update("delete from service_request where id = ? and customer_id = ? and stat_id in (1, 2)", r.p_int(1), r.user_id);
        return deleted > 0 ? "1" : "";
    }

    // 0x407 REQUEST_RATING: the stars (param2) of a done request, by its worker or customer
    private static String rating(Request r) throws SQLException {
        int changed = r.update("update service_request set rating = ? where id = ? and stat_id = 4 and (worker_id = ? or customer_id = ?)",
                r.p_int(2), r.p_int(1), r.user_id, r.user_id);
        return changed > 0 ? "1" : "";
    }

    // 0x40C CHECK_NEW_REQUEST_AND_UPDATE_LOCATION: keeps the user's place (param1, param2); "1" for a
    // worker while a new request waits
    private static String check_new_request(Request r) throws SQLException {
        if (r.user == null) {
            return null;
        }
        r.update("merge into user_location (user_id, lat, lng) key (user_id) values (?, ?, ?)",
                r.user_id, Double.parseDouble(r.p(1)), Double.parseDouble(r.p(2)));
        return is_worker(r) && r.value("select id from service_request where stat_id = 1 limit 1") != null ? "1" : "";
    }

    // GET /maps/api/directions/xml?origin=LAT,LNG&destination=LAT,LNG: a route of two steps, along the
    // origin's latitude to the destination's longitude, then along that to the destination; each
    // step's distance over the earth's surface and its duration at 30 km/h
    public static String directions(String query) {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] nv = pair.split("=", 2);
            q.put(nv[0], nv.length > 1 ? nv[1] : "");
        }
        double[] origin = point(q.get("origin"));
        double[] destination = point(q.get("destination"));
        double[][] points = {origin, {origin[0], destination[1]}, destination};
        StringBuilder xml = new StringBuilder("<DirectionsResponse><status>OK</status><route><leg>");
        long total_m = 0;
        for (int i = 0; i < 2; i++) {
            long m = Math.round(distance_m(points[i], points[i + 1]));
            total_m += m;
            xml.append("<step>").append(location("start_location", points[i])).append(location("end_location", points[i + 1]))
                    .append(duration_distance(m)).append("</step>");
        }
        return xml.append(duration_distance(total_m)).append("</leg></route></DirectionsResponse>").toString();
    }

    private static double[] point(String lat_lng) {
        String[] p = lat_lng.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static String location(String tag, double[] p) {
        return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
    }

    private static String duration_distance(long m) {
        long s = Math.round(m / (30 / 3.6));
        return "<duration><value>" + s + "</value><text>" + (s + 59) / 60 + " mins</text></duration>"
                + "<distance><value>" + m + "</value><text>" + String.format(Locale.ROOT, "%.1f km", m / 1000.0) + "</text></distance>";
    }

    // great-circle distance (haversine), earth radius 6371 km
    private static double distance_m(double[] a, double[] b) {
        double d_lat = Math.toRadians(b[0] - a[0]);
        double d_lng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(d_lat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(d_lng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
