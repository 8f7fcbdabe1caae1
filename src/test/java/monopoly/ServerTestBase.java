/*
 * Shared base for server tests. On the first @BeforeAll, it runs the schema script on the local
 * MySQL server and starts the Spring context from context.xml. Later test classes reuse the same
 * static context. Helpers open clients on GlobalSettings.port, make guest and database users, run
 * single SQL statements, and wait for packets by name with 5-second limits.
 */
package monopoly;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import client.MonopolyClient;

import core.net.packet.BytePacket;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import main.GlobalSettings;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the server once for all tests, on a database made from the shipped schema, and gives socket clients.
 */
public abstract class ServerTestBase {

    protected static ClassPathXmlApplicationContext context;
    private static final Random random = new Random();

    @BeforeAll
    static void startServer() throws Exception {
        // The context is static, so only the first test class in the JVM runs the schema and
        // builds the context.
        if (context != null) {
            return;
        }
        String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/monopoly.sql")), StandardCharsets.UTF_8);
        // allowMultiQueries is needed because the whole schema file goes to one execute() call.
        // The URL names no database, so the script can create its own.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?allowMultiQueries=true&useUnicode=true&characterEncoding=UTF-8", "root", "");
             Statement statement = connection.createStatement()) {
            statement.execute(schema);
        }
        context = new ClassPathXmlApplicationContext("context.xml");
    }

    protected static <T> T bean(String name, Class<T> type) {
        return context.getBean(name, type);
    }

    protected static MonopolyClient connect() throws Exception {
        return new MonopolyClient("127.0.0.1", GlobalSettings.port);
    }

    protected static String guestLogin() {
        // The prefix is 7 chars, so 21 random uppercase letters are appended to reach 28.
        StringBuilder login = new StringBuilder("MİSAFİR");
        while (login.length() < 28) {
            login.append((char) ('A' + random.nextInt(26)));
        }
        return login.toString();
    }

    /** a new guest, registered and in the lobby */
    protected static MonopolyClient guest() throws Exception {
        MonopolyClient client = connect();
        // The password is 32 'p' characters, the same value that user() stores.
        client.send("standartLogin", guestLogin(), "p".repeat(32));
        assertNotNull(client.waitFor("loginSuccess", 5000));
        return client;
    }

    protected static long sql(String query) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/monopoly?useUnicode=true&characterEncoding=UTF-8", "root", "");
             Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery(query)) {
            // Gives the first column of the first row as a long, or -1 when there is no row.
            return result.next() ? result.getLong(1) : -1;
        }
    }

    protected static BytePacket expect(MonopolyClient client, String name) throws Exception {
        BytePacket packet = client.waitFor(name, 5000);
        assertNotNull(packet, "no " + name);
        return packet;
    }

    protected static void update(String query) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/monopoly?useUnicode=true&characterEncoding=UTF-8", "root", "");
             Statement statement = connection.createStatement()) {
            statement.executeUpdate(query);
        }
    }

    /** a user written into the database, its name = its login, with the extra ", column=value" settings; gives its login */
    protected static String user(String columns) throws Exception {
        String login = guestLogin();
        // columns is appended as raw SQL, so it must start with a comma. For example, user(",
        // x=1") ends the statement with "name='<login>', x=1".
        update("INSERT INTO user SET login='" + login + "', password='" + "p".repeat(32) + "', name='" + login + "'" + columns);
        return login;
    }

    /** logs the client in as that user, gives its uid */
    protected static int login(MonopolyClient client, String login) throws Exception {
        client.send("standartLogin", login, "p".repeat(32));
        // The first value of loginSuccess is taken as the uid.
        return (Integer) expect(client, "loginSuccess").output.get(0);
    }

    /** the packets received up to and with the next one of that name */
    protected static List<BytePacket> until(MonopolyClient client, String name) throws Exception {
        List<BytePacket> packets = new ArrayList<>();
        do {
            // Each packet gets its own 5-second limit. Packets before the named one are consumed
            // and returned too.
            BytePacket packet = client.received.poll(5, TimeUnit.SECONDS);
            assertNotNull(packet, "no " + name);
            packets.add(packet);
        } while (!packets.get(packets.size() - 1).name.equals(name));
        return packets;
    }

    private static boolean graphStarted;

    /** the Facebook Graph stand-in on 127.0.0.1:443 (graph.facebook.com for this JVM, see the pom's argLine), started once */
    protected static synchronized void startGraph() throws Exception {
        // synchronized together with the flag makes only the first caller start the service. The
        // arguments are a keystore file and its password.
        if (!graphStarted) {
            graph.GraphStub.main(new String[] {"target/graph.jks", "changeit"});
            graphStarted = true;
        }
    }
}
