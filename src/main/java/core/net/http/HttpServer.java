/*
 * A non-blocking HTTP server that is polled. Each listen call serves every connection already
 * waiting. For each one, serve parses the request line, headers, query string and body into
 * HttpRequestData and calls the single listener. The text the listener passes to write becomes the
 * body of a 200 text/html reply, and the socket is then closed. Because the response buffer lives
 * in the server, requests must be served one at a time, as listen does.
 */
package core.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * HTTP сервер панели: listen() не блокирует, обслуживает ожидающие запросы и отвечает тем, что записал слушатель.
 */
public class HttpServer {

    private static Logger log = Logger.getLogger(HttpServer.class.getName());

    private ServerSocketChannel serverChannel;
    private HttpDataListener listener;
    /**
     * Shared by all requests; it is cleared just before each listener call.
     */
    private StringBuilder response = new StringBuilder();

    public HttpServer(int port) {
        try {
            serverChannel = ServerSocketChannel.open();
            serverChannel.bind(new InetSocketAddress(port));
            serverChannel.configureBlocking(false);
        } catch (IOException e) {
            // Failing to bind is rethrown unchecked, so the server cannot be built without its
            // port.
            throw new IllegalStateException("http server can not listen on " + port, e);
        }
    }

    public void setListener(HttpDataListener listener) {
        this.listener = listener;
    }

    /**
     * Only useful inside handleHttpRequest; whatever was appended is sent once the listener
     * returns.
     */
    public void write(String text) {
        response.append(text);
    }

    public void listen() {
        try {
            SocketChannel client;
            // A non-blocking accept returns null when no client is waiting, which ends the loop so
            // listen returns to its caller.
            while ((client = serverChannel.accept()) != null) {
                // Accepted channels are in blocking mode, so the socket streams work. Closing the
                // socket here matches the Connection: close header.
                try (Socket socket = client.socket()) {
                    // A client that stops sending for 5 s makes the read throw, and only that
                    // request is logged as failed.
                    socket.setSoTimeout(5000);
                    serve(socket);
                } catch (IOException | RuntimeException e) {
                    log.error("http request failed", e);
                }
            }
        } catch (IOException e) {
            log.error("http accept failed", e);
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        // head[0] is the request line, for example "GET /stats?x=1 HTTP/1.1".
        String[] head = readHead(in).split("\r\n");
        String[] requestLine = head[0].split(" ");
        int contentLength = 0;
        for (String header : head) {
            if (header.toLowerCase().startsWith("content-length:")) {
                // 15 is the length of "content-length:"; header names are compared
                // case-insensitively. When the header repeats, the last value wins.
                contentLength = Integer.parseInt(header.substring(15).trim());
            }
        }

        HttpRequestData data = new HttpRequestData();
        // A request line without a target is treated as "/".
        String target = requestLine.length > 1 ? requestLine[1] : "/";
        int query = target.indexOf('?');
        // Example: "/stats?x=1&y" gives path "stats", and the loop below gives urlVariables {x=1,
        // y=""}.
        data.path = (query < 0 ? target : target.substring(0, query)).replaceFirst("^/", "");
        if (query >= 0) {
            data.urlVariables = new HashMap<>();
            for (String pair : target.substring(query + 1).split("&")) {
                int equals = pair.indexOf('=');
                // Keys and values are kept as received, without URL decoding; a repeated key keeps
                // its last value.
                data.urlVariables.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
            }
        }
        if (contentLength > 0) {
            // readNBytes stops early if the stream ends, so a short body is decoded as far as it
            // goes.
            data.rawContent = new String(in.readNBytes(contentLength), StandardCharsets.UTF_8);
        }

        response.setLength(0);
        listener.handleHttpRequest(this, data);

        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        // Content-Length counts the UTF-8 bytes of the body, not its characters.
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int last = 0;
        // last keeps the four most recent bytes, so the loop stops right after CR LF CR LF or at
        // end of stream; the blank line that is kept yields only empty strings, which split drops.
        while (last != 0x0D0A0D0A && (b = in.read()) >= 0) {
            head.write(b);
            last = (last << 8) | b;
        }
        return head.toString(StandardCharsets.UTF_8);
    }
}
