/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * One request as the handlers see it: method, path, query, parsed JSON body, the session found
 * from the connect.sid cookie, and the server's own base URL.
 */
package backend;

import java.util.Map;

final class Call {
    final String method, path, baseUrl;
    final Map<String, String> query;
    /** Parsed JSON body (a Map for an object), or null when the request has none. */
    final Object body;
    /** The connect.sid value the client sent (e.g. "s%3A..."), or null. */
    final String sid;
    /** Set by the router for "/*" routes: the part of the path after the prefix. */
    String rest;

    Call(String method, String path, Map<String, String> query, Object body, String sid, String baseUrl) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.body = body;
        this.sid = sid;
        this.baseUrl = baseUrl;
    }

    String q(String name) {
        return query.get(name);
    }

    /** A field of the JSON object body, as text; null when absent or JSON null. */
    String field(String name) {
        Map<String, Object> m = Json.obj(body);
        Object v = m == null ? null : m.get(name);
        return v == null ? null : v.toString();
    }
}
