/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * Stands in for the Google Directions web service (XML output): computes a route between the two
 * points given, as a few steps along a gently curved path, with haversine distances, durations at
 * an assumed speed for the mode, and each step's points as an encoded polyline.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers a Google Directions XML request with one route of one leg in four steps, but unlike the
 * public service it follows no roads: the path is a straight line bent sideways, distances are
 * great-circle sums over the sampled points, and durations come from a fixed speed per mode.
 */
final class DirectionsApi {

    private static final int STEPS = 4;
    private static final int POINTS_PER_STEP = 4;

    private DirectionsApi() {
    }

    static void register(Router r, final Store s) {
        r.get("/maps/api/directions/xml", c -> directions(s, c));
    }

    private static Reply directions(Store s, Call c) {
        double[] from = latLng(c.q("origin"));
        double[] to = latLng(c.q("destination"));
        String mode = c.q("mode") == null ? "driving" : c.q("mode").toLowerCase(Locale.US);
        // These fixed speeds in km/h stand in for the road and traffic data the public service
        // uses, so a 10 km walk always takes 2 hours.
        double kmh = "walking".equals(mode) ? 5 : "bicycling".equals(mode) ? 15 : "transit".equals(mode) ? 20
                : "driving".equals(mode) ? 30 : -1;
        // Only "lat,lng" pairs are accepted for origin and destination, where the public service
        // also resolves addresses and place names.
        if (from == null || to == null || kmh < 0)
            return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>INVALID_REQUEST</status>\n</DirectionsResponse>\n");

        // The path: a straight line bent sideways by up to a tenth of its length, sampled evenly.
        int n = STEPS * POINTS_PER_STEP;
        List<double[]> path = new ArrayList<>();
        for (int k = 0; k <= n; k++) {
            double t = (double) k / n;
            double bend = 0.1 * Math.sin(Math.PI * t);
            double dLat = to[0] - from[0], dLng = to[1] - from[1];
            path.add(new double[] {from[0] + t * dLat - bend * dLng, from[1] + t * dLng + bend * dLat});
        }

        StringBuilder x = new StringBuilder();
        x.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>OK</status>\n <route>\n");
        x.append("  <leg>\n");
        double totalM = 0, totalS = 0;
        for (int st = 0; st < STEPS; st++) {
            List<double[]> pts = path.subList(st * POINTS_PER_STEP, (st + 1) * POINTS_PER_STEP + 1);
            double m = 0;
            for (int k = 1; k < pts.size(); k++) m += haversine(pts.get(k - 1), pts.get(k));
            double sec = m / (kmh / 3.6);
            totalM += m;
            totalS += sec;
            double[] a = pts.get(0), b = pts.get(pts.size() - 1);
            String instr = (st == 0 ? "Head " : "Continue ") + compass(a, b)
                    + (st == STEPS - 1 ? " to the destination" : "");
            x.append("   <step>\n");
            location(x, "    ", "start_location", a);
            location(x, "    ", "end_location", b);
            x.append("    <polyline>\n     <points>").append(esc(encode(pts))).append("</points>\n    </polyline>\n");
            measure(x, "    ", sec, m);
            x.append("    <travel_mode>").append(mode.toUpperCase(Locale.US)).append("</travel_mode>\n");
            x.append("    <html_instructions>").append(esc(instr)).append("</html_instructions>\n   </step>\n");
        }
        measure(x, "   ", totalS, totalM);
        // Start and end addresses are an outlet's name and city, or else raw coordinates, not the
        // geocoded street addresses the public service returns.
        x.append("   <start_address>").append(esc(address(s, from))).append("</start_address>\n");
        x.append("   <end_address>").append(esc(address(s, to))).append("</end_address>\n  </leg>\n");
        x.append(" </route>\n</DirectionsResponse>\n");
        return Reply.xml(x.toString());
    }

    private static double[] latLng(String v) {
        if (v == null) return null;
        String[] p = v.split(",");
        if (p.length != 2) return null;
        try {
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double haversine(double[] a, double[] b) {
        double r = 6371000;
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The encoded polyline format: per point, lat then lng deltas in 1e-5 degrees. */
    static String encode(List<double[]> pts) {
        StringBuilder b = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, b);
            encodeValue(lng - lastLng, b);
            lastLat = lat;
            lastLng = lng;
        }
        return b.toString();
    }

    private static void encodeValue(long v, StringBuilder b) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }

    private static void location(StringBuilder x, String in, String tag, double[] p) {
        x.append(in).append('<').append(tag).append(">\n")
                .append(in).append(" <lat>").append(String.format(Locale.US, "%.7f", p[0])).append("</lat>\n")
                .append(in).append(" <lng>").append(String.format(Locale.US, "%.7f", p[1])).append("</lng>\n")
                .append(in).append("</").append(tag).append(">\n");
    }

    private static void measure(StringBuilder x, String in, double seconds, double metres) {
        long sec = Math.round(seconds), m = Math.round(metres);
        long mins = Math.max(1, Math.round(seconds / 60));
        String dur = mins < 60 ? mins + (mins == 1 ? " min" : " mins")
                : mins / 60 + (mins / 60 == 1 ? " hour" : " hours") + (mins % 60 == 0 ? "" : " " + mins % 60 + " mins");
        String dist = m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", m / 1000.0);
        x.append(in).append("<duration>\n").append(in).append(" <value>").append(sec).append("</value>\n")
                .append(in).append(" <text>").append(dur).append("</text>\n").append(in).append("</duration>\n");
        x.append(in).append("<distance>\n").append(in).append(" <value>").append(m).append("</value>\n")
                .append(in).append(" <text>").append(dist).append("</text>\n").append(in).append("</distance>\n");
    }

    private static String compass(double[] a, double[] b) {
        double y = Math.sin(Math.toRadians(b[1] - a[1])) * Math.cos(Math.toRadians(b[0]));
        double xx = Math.cos(Math.toRadians(a[0])) * Math.sin(Math.toRadians(b[0]))
                - Math.sin(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.cos(Math.toRadians(b[1] - a[1]));
        double deg = (Math.toDegrees(Math.atan2(y, xx)) + 360) % 360;
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        return names[(int) Math.round(deg / 45) % 8];
    }

    /** An outlet within 200 m is named ("Outlet, City"); any other point is given as coordinates. */
    private static String address(Store s, double[] p) {
        for (Map<String, Object> o : s.outlets) {
            List<Object> loc = Json.arr(o.get("location"));
            double[] q = {((Number) loc.get(0)).doubleValue(), ((Number) loc.get(1)).doubleValue()};
            if (haversine(p, q) < 200) return o.get("restName") + ", " + o.get("restocity");
        }
        return String.format(Locale.US, "%.5f,%.5f", p[0], p[1]);
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
