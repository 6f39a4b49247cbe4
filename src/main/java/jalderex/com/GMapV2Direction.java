package jalderex.com;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Directions between two points, read from the directions service's XML reply:
 * DirectionsResponse / route / leg / step, each step with start_location and end_location
 * (lat, lng) and an optional polyline (points, in the encoded polyline format); the leg has its own
 * duration and distance (value, text).
 */
public class GMapV2Direction {

    private static final String DIRECTIONS_URL = "https://maps.directions.example/maps/api/directions/xml";

    /**
     * Asks the directions service for the way from start to end and returns the parsed reply, or
     * null when the service cannot be reached or its reply is not XML. Runs on a background thread.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = DIRECTIONS_URL
                + "?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(Jalderex_Lib.Config.server_url(url)).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            InputStream in = con.getInputStream();
            try {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * The text of the first leg's duration, e.g. "12 mins".
     */
    public String getDurationText(Document doc) {
        Element leg = (Element) doc.getElementsByTagName("leg").item(0);
        return get_child_text(get_child(leg, "duration"), "text");
    }

    /**
     * The route's points in order: each step's start, the points of its polyline, and the last
     * step's end. A point equal to the one before it is not repeated.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            add_point(points, read_location(get_child(step, "start_location")));
            Element polyline = get_child(step, "polyline");
            if (polyline != null) {
                for (LatLng p : decode_polyline(get_child_text(polyline, "points"))) {
                    add_point(points, p);
                }
            }
            add_point(points, read_location(get_child(step, "end_location")));
        }
        return points;
    }

    private static void add_point(ArrayList<LatLng> points, LatLng p) {
        if (p == null) {
            return;
        }
        if (!points.isEmpty() && points.get(points.size() - 1).equals(p)) {
            return;
        }
        points.add(p);
    }

    private static LatLng read_location(Element location) {
        if (location == null) {
            return null;
        }
        return new LatLng(
                Double.parseDouble(get_child_text(location, "lat")),
                Double.parseDouble(get_child_text(location, "lng")));
    }

    /** The first direct child of parent named name, or null. */
    private static Element get_child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String get_child_text(Element parent, String name) {
        Element child = get_child(parent, name);
        return child == null ? null : child.getTextContent().trim();
    }

    /**
     * Decodes the encoded polyline format: each coordinate is a signed delta in 1e-5 degrees,
     * zig-zag encoded and written in 5-bit chunks offset by 63, lower chunks first.
     */
    private static ArrayList<LatLng> decode_polyline(String encoded) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (encoded == null) {
            return points;
        }
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] lat_delta = decode_value(encoded, index);
            if (lat_delta == null) {
                break;
            }
            int[] lng_delta = decode_value(encoded, lat_delta[1]);
            if (lng_delta == null) {
                break;
            }
            index = lng_delta[1];
            lat += lat_delta[0];
            lng += lng_delta[0];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /** One value from encoded at index: {value, next index}, or null at a cut-off end. */
    private static int[] decode_value(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            if (index >= encoded.length()) {
                return null;
            }
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
