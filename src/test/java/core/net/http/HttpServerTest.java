/*
 * Tests HttpServer with the JDK HttpClient. The test thread drives the server by calling listen()
 * while each async request is pending. A GET must pass the path (without its leading slash) and
 * the query variables to the listener. A POST must pass the raw body, and the text the listener
 * writes must come back as the response body.
 */
package core.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class HttpServerTest {

    HttpRequestData last;

    @Test
    void theListenerGetsPathQueryAndBodyAndItsResponseReachesTheClient() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        HttpServer httpServer = new HttpServer(port);
        httpServer.setListener((server, data) -> {
            last = data;
            server.write("hook " + data.path);
        });
        HttpClient client = HttpClient.newHttpClient();
        String base = "http://127.0.0.1:" + port + "/ADMIN_KEY/info.users";

        // For the GET, the query becomes urlVariables ("group" → "online", "page" → "2") and
        // rawContent stays null.
        assertEquals("hook ADMIN_KEY/info.users", call(httpServer, client, HttpRequest.newBuilder(URI.create(base + "?group=online&page=2")).build()));
        assertEquals("online", last.urlVariables.get("group"));
        assertEquals("2", last.urlVariables.get("page"));
        assertNull(last.rawContent);

        call(httpServer, client, HttpRequest.newBuilder(URI.create(base)).POST(HttpRequest.BodyPublishers.ofString("{\"entry\":[1]}")).build());
        assertEquals("{\"entry\":[1]}", last.rawContent);
        // For the POST without a query string, urlVariables is expected to be null, not empty.
        assertNull(last.urlVariables);
    }

    private String call(HttpServer httpServer, HttpClient client, HttpRequest request) throws Exception {
        // The server does no work by itself here, so the loop keeps calling listen() until the
        // client's future completes. If no response ever arrives, the loop does not end.
        CompletableFuture<HttpResponse<String>> response = client.sendAsync(request, HttpResponse.BodyHandlers.ofString());
        while (!response.isDone()) {
            httpServer.listen();
            Thread.sleep(10);
        }
        return response.get().body();
    }
}
