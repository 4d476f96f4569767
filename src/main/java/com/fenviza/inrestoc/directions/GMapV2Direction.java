package com.fenviza.inrestoc.directions;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Asks the directions web service (XML output) for a route and reads the route's points from the
 * answer: DirectionsResponse/route/leg/step, each step with its start_location, end_location and
 * the encoded polyline/points in between.
 */
public class GMapV2Direction {

    private static final String TAG = "GMapV2Direction";

    /** The directions service; tests point it at the back-end stand-in. */
    public static String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/xml";

    public GMapV2Direction() {
    }

    /**
     * Blocking: run it off the main thread. mode is "driving", "walking", ... Returns null when the
     * request or the parse fails.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        HttpURLConnection connection = null;
        try {
            String url = DIRECTIONS_URL
                    + "?origin=" + String.format(Locale.US, "%f,%f", start.latitude, start.longitude)
                    + "&destination=" + String.format(Locale.US, "%f,%f", end.latitude, end.longitude)
                    + "&sensor=false&units=metric&mode=" + URLEncoder.encode(mode, "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                return builder.parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getDocument: " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * The route's points in order: for each step its start, the decoded polyline, then its end.
     * Empty when the document holds no steps.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            LatLng start = readLocation(step, "start_location");
            if (start != null)
                points.add(start);
            Element polyline = firstChild(step, "polyline");
            if (polyline != null) {
                Element encoded = firstChild(polyline, "points");
                if (encoded != null)
                    points.addAll(decodePoly(encoded.getTextContent().trim()));
            }
            LatLng end = readLocation(step, "end_location");
            if (end != null)
                points.add(end);
        }
        return points;
    }

    private static Element firstChild(Element parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
                return (Element) node;
        }
        return null;
    }

    private static LatLng readLocation(Element step, String name) {
        Element location = firstChild(step, name);
        if (location == null)
            return null;
        Element lat = firstChild(location, "lat");
        Element lng = firstChild(location, "lng");
        if (lat == null || lng == null)
            return null;
        try {
            return new LatLng(Double.parseDouble(lat.getTextContent().trim()),
                    Double.parseDouble(lng.getTextContent().trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Decodes an encoded polyline: per point, latitude then longitude deltas in 1e-5 degrees,
     * each a zig-zag signed number in 5-bit chunks offset by 63.
     */
    private static ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0;
        int length = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int[] result = new int[1];
            index = decodeValue(encoded, index, result);
            lat += result[0];
            if (index >= length)
                break;
            index = decodeValue(encoded, index, result);
            lng += result[0];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    private static int decodeValue(String encoded, int index, int[] out) {
        int shift = 0;
        int result = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index < encoded.length());
        out[0] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
        return index;
    }
}
