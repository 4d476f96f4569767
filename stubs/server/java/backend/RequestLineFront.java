/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * A small front on its own port that passes every connection on to the JDK HTTP server. The app
 * sends some query text raw (e.g. resIds=["<id>"] on the slot-availability URL); the JDK server
 * answers 400 to a request line whose target holds characters java.net.URI refuses, while the
 * real back end takes it. So the front percent-encodes those characters in each request line
 * (the handlers see the decoded query as before); headers, bodies and answers pass unchanged.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

final class RequestLineFront {

    /** Characters a request target may hold as they are (java.net.URI's legal set, and '%'). */
    private static final String LEGAL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~!$&'()*+,;=:@/?%";

    private final ServerSocket socket;
    private final InetSocketAddress backend;
    private final ExecutorService pool;

    RequestLineFront(InetSocketAddress backend, ExecutorService pool) throws IOException {
        this.backend = backend;
        this.pool = pool;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptAll);
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptAll() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Client -> server one request at a time (request line rewritten) on this thread; server ->
     * client as is on another, which closes both sockets when the server's side ends.
     */
    private void relay(Socket client) {
        Socket server;
        try {
            server = new Socket(backend.getAddress(), backend.getPort());
        } catch (IOException e) {
            close(client);
            return;
        }
        pool.execute(() -> {
            try {
                copy(server.getInputStream(), client.getOutputStream(), Long.MAX_VALUE);
            } catch (IOException ignored) {
            } finally {
                close(client);
                close(server);
            }
        });
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream toServer = server.getOutputStream();
            for (String head; (head = readHead(in)) != null; ) {
                int eol = head.indexOf("\r\n");
                toServer.write((encodeTarget(head.substring(0, eol)) + head.substring(eol)).getBytes(StandardCharsets.ISO_8859_1));
                // A chunked body has no length up front: the rest of the connection passes as it is.
                copy(in, toServer, head.toLowerCase().contains("transfer-encoding: chunked") ? Long.MAX_VALUE : contentLength(head));
            }
            server.shutdownOutput();
        } catch (IOException e) {
            close(client);
            close(server);
        }
    }

    private static void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; length > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, length))) > 0; length -= n) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** The request line and headers up to and with the blank line, or null at the end of input. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        for (int b; (b = in.read()) >= 0; ) {
            head.write(b);
            matched = b == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : (b == '\r' ? 1 : 0);
            if (matched == 4) return head.toString(StandardCharsets.ISO_8859_1.name());
        }
        return null;
    }

    private static long contentLength(String head) {
        for (String line : head.split("\r\n"))
            if (line.toLowerCase().startsWith("content-length:")) return Long.parseLong(line.substring(15).trim());
        return 0;
    }

    /** "GET /a?x=["1"] HTTP/1.1" -> "GET /a?x=%5B%221%22%5D HTTP/1.1". */
    static String encodeTarget(String requestLine) {
        int first = requestLine.indexOf(' '), last = requestLine.lastIndexOf(' ');
        if (first < 0 || last <= first) return requestLine;
        StringBuilder b = new StringBuilder(requestLine.substring(0, first + 1));
        for (byte x : requestLine.substring(first + 1, last).getBytes(StandardCharsets.ISO_8859_1)) {
            char ch = (char) (x & 0xff);
            if (LEGAL.indexOf(ch) >= 0) b.append(ch);
            else b.append('%').append(String.format("%02X", x & 0xff));
        }
        return b.append(requestLine.substring(last)).toString();
    }
}
