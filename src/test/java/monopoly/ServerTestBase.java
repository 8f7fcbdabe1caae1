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
import java.util.Random;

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
        if (context != null) {
            return;
        }
        String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/monopoly.sql")), StandardCharsets.UTF_8);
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
        StringBuilder login = new StringBuilder("MİSAFİR");
        while (login.length() < 28) {
            login.append((char) ('A' + random.nextInt(26)));
        }
        return login.toString();
    }

    /** a new guest, registered and in the lobby; its uid is in uid(client) */
    protected static MonopolyClient guest() throws Exception {
        MonopolyClient client = connect();
        client.send("standartLogin", guestLogin(), "p".repeat(32));
        assertNotNull(client.waitFor("loginSuccess", 5000));
        return client;
    }

    protected static long sql(String query) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/monopoly?useUnicode=true&characterEncoding=UTF-8", "root", "");
             Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery(query)) {
            return result.next() ? result.getLong(1) : -1;
        }
    }

    protected static BytePacket expect(MonopolyClient client, String name) throws Exception {
        BytePacket packet = client.waitFor(name, 5000);
        assertNotNull(packet, "no " + name);
        return packet;
    }
}
