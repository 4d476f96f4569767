/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * The route table: method + path -> handler. A path ending in "/*" matches every path under it
 * (Call.rest() gives the remainder). Adding an endpoint is one line in an *Api.register method.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

final class Router {

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method, path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }

        boolean matches(String p) {
            return path.endsWith("/*") ? p.startsWith(path.substring(0, path.length() - 1)) : path.equals(p);
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void get(String path, Handler h) {
        routes.add(new Route("GET", path, h));
    }

    void post(String path, Handler h) {
        routes.add(new Route("POST", path, h));
    }

    Reply dispatch(Call call) throws Exception {
        boolean pathKnown = false;
        for (Route r : routes) {
            if (!r.matches(call.path)) continue;
            pathKnown = true;
            if (r.method.equals(call.method)) {
                if (r.path.endsWith("/*")) call.rest = call.path.substring(r.path.length() - 1);
                return r.handler.handle(call);
            }
        }
        return pathKnown ? Reply.error(405, "Method not allowed") : Reply.error(404, "Not found: " + call.path);
    }
}
