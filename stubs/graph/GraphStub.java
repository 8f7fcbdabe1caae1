/*
 * Stand-in for the Facebook Graph API (graph.facebook.com): sign-in profile, picture, friends who use the app
 * and the payment lookup, the only Graph calls the server makes. Accounts come from accounts.properties; a
 * payment answers unpaid unless a test marked it paid with POST /_test/pay/<paymentId>?user=<id>&product=<url>.
 * Usage: java graph.GraphStub <keystore> <storepass> [port, default 443] [accounts file]
 */
package graph;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GraphStub {

    /** token -> account; an account value is "id|name|gender|friendId,friendId", the value "app" marks the app token */
    private final Properties accounts = new Properties();
    private final Map<String, String[]> usersById = new HashMap<>();
    private final Map<String, Map<String, Object>> paidPayments = new ConcurrentHashMap<>();
    private final ObjectMapper mapper = new ObjectMapper();

    public static void main(String[] args) throws Exception {
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        String accountsFile = args.length > 3 ? args[3] : "stubs/graph/accounts.properties";
        new GraphStub(accountsFile).start(args[0], args[1].toCharArray(), port);
    }

    GraphStub(String accountsFile) throws IOException {
        try (FileReader reader = new FileReader(accountsFile, StandardCharsets.UTF_8)) {
            accounts.load(reader);
        }
        for (String token : accounts.stringPropertyNames()) {
            String[] user = account(token);
            if (user != null) {
                usersById.put(user[0], user);
            }
        }
    }

    void start(String keystore, char[] password, int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(new File(keystore), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, Map.of("error", Map.of("message", e.toString(), "type", "GraphStub")));
            }
        });
        server.start();
        System.out.println("graph stand-in on https://127.0.0.1:" + port + " with " + usersById.size() + " accounts");
    }

    private String[] account(String token) {
        String value = token == null ? null : accounts.getProperty(token);
        return value == null || value.equals("app") ? null : value.split("\\|", -1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+", "");
        String[] parts = path.substring(1).split("/");
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());

        if (exchange.getRequestMethod().equals("POST") && parts.length == 3 && parts[0].equals("_test") && parts[1].equals("pay")) {
            Map<String, Object> payment = new LinkedHashMap<>();
            payment.put("id", parts[2]);
            payment.put("user", Map.of("id", params.get("user"), "name", usersById.getOrDefault(params.get("user"), new String[] {"", "unknown"})[1]));
            // Every recorded payment reports a completed USD charge of 0.99 whatever the product,
            // whereas Graph returns the payment's actual amount and currency.
            payment.put("actions", List.of(Map.of("type", "charge", "status", "completed", "currency", "USD", "amount", "0.99")));
            payment.put("items", List.of(Map.of("type", "IN_APP_PURCHASE", "product", params.get("product"), "quantity", 1)));
            paidPayments.put(parts[2], payment);
            reply(exchange, 200, Map.of("success", true));
            return;
        }
        if (parts.length == 2 && parts[1].equals("picture")) {
            boolean known = usersById.containsKey(parts[0]);
            String url = "https://graph.facebook.com/stub/picture/" + (known ? parts[0] : "silhouette") + ".jpg";
            reply(exchange, 200, Map.of("data", Map.of("url", url, "is_silhouette", !known, "width", 80, "height", 80)));
            return;
        }

        String token = params.get("access_token");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            token = authorization.replaceFirst("^(OAuth|Bearer) ", "");
        }
        if (token == null) {
            error(exchange, "An access token is required to request this resource.", 104);
            return;
        }
        if (!accounts.containsKey(token)) {
            error(exchange, "Invalid OAuth access token.", 190);
            return;
        }

        if (parts.length == 1 && parts[0].equals("me")) {
            String[] user = account(token);
            if (user == null) {
                error(exchange, "An active access token must be used to query information about the current user.", 2500);
                return;
            }
            // The full profile is always returned and any fields parameter is ignored, unlike
            // Graph, which by default returns only id and name.
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("id", user[0]);
            profile.put("name", user[1]);
            profile.put("first_name", user[1].split(" ")[0]);
            profile.put("last_name", user[1].substring(user[1].split(" ")[0].length()).trim());
            profile.put("gender", user[2]);
            profile.put("locale", "en_US");
            profile.put("link", "https://www.facebook.com/" + user[0]);
            reply(exchange, 200, profile);
        } else if (parts.length == 2 && parts[1].equals("friends") && usersById.containsKey(parts[0])) {
            List<Map<String, String>> friends = new ArrayList<>();
            for (String friendId : usersById.get(parts[0])[3].split(",")) {
                if (usersById.containsKey(friendId)) {
                    friends.add(Map.of("id", friendId, "name", usersById.get(friendId)[1]));
                }
            }
            reply(exchange, 200, Map.of("data", friends));
        } else if (parts.length == 1 && parts[0].matches("\\d+") && !usersById.containsKey(parts[0])) {
            Map<String, Object> payment = paidPayments.get(parts[0]);
            if (payment == null) {
                // Any numeric id that is not an account answers as an initiated payment, where
                // Graph answers an id naming no object with an error.
                payment = Map.of("id", parts[0], "actions", List.of(Map.of("type", "charge", "status", "initiated")), "items", List.of());
            }
            reply(exchange, 200, payment);
        } else {
            error(exchange, "Unsupported get request.", 100);
        }
    }

    private Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private void error(HttpExchange exchange, String message, int code) throws IOException {
        reply(exchange, 400, Map.of("error", Map.of("message", message, "type", "OAuthException", "code", code)));
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
