/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * One response: status, content type, bytes, and the connect.sid cookie to set (if any).
 */
package backend;

import java.nio.charset.StandardCharsets;

final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    /** When set, sent as the one Set-Cookie header: "connect.sid=<sid>; Path=/; HttpOnly". */
    String setSid;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(Object value) {
        return json(200, value);
    }

    /** An error with a JSON body {status:0, Msg}, so the client's error path gets a status code. */
    static Reply error(int status, String msg) {
        return json(status, Json.map("status", 0, "Msg", msg));
    }

    static Reply xml(String doc) {
        return new Reply(200, "text/xml; charset=UTF-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    static Reply png(byte[] png) {
        return new Reply(200, "image/png", png);
    }

    Reply withSession(String sid) {
        setSid = sid;
        return this;
    }
}
