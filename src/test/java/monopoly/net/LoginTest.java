package monopoly.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.MonopolyClient;

import core.net.packet.BytePacket;

import java.util.List;
import java.util.stream.Collectors;

import monopoly.ServerTestBase;

import org.junit.jupiter.api.Test;

class LoginTest extends ServerTestBase {

    @Test
    void aGuestRegistersLogsInAgainAndIsRefusedWithAWrongPassword() throws Exception {
        String login = guestLogin();
        MonopolyClient first = connect();
        first.send("standartLogin", login, "p".repeat(32));
        int uid = (Integer) expect(first, "loginSuccess").output.get(0);
        // The first standartLogin with an unknown login registers it.
        assertEquals(uid, sql("SELECT uid FROM user WHERE login='" + login + "'"));
        assertNotNull(first.waitFor("shopPresents", 5000));
        first.close();

        MonopolyClient again = connect();
        // A wrong password is refused, but the connection stays usable, so the right password
        // works on the same client.
        again.send("standartLogin", login, "q".repeat(32));
        expect(again, "loginFail");
        again.send("standartLogin", login, "p".repeat(32));
        assertEquals(uid, expect(again, "loginSuccess").output.get(0));
        again.close();
    }

    @Test
    void aPasswordWithAQuoteAndABackslashRegistersAndLogsInAgain() throws Exception {
        // The password is 36 characters, beginning with it\'s and a space.
        String login = guestLogin(), password = "it\\'s " + "p".repeat(30);
        MonopolyClient first = connect();
        first.send("standartLogin", login, password);
        int uid = (Integer) expect(first, "loginSuccess").output.get(0);
        first.close();
        MonopolyClient again = connect();
        again.send("standartLogin", login, password);
        assertEquals(uid, expect(again, "loginSuccess").output.get(0));
        again.close();
    }

    @Test
    void aShortPasswordAndABannedUserAreRefusedAndTheLobbyEntrySendsItsState() throws Exception {
        MonopolyClient client = connect();
        String login = guestLogin();
        // 29 characters is too short. The login is refused and no row is created; the query gives
        // -1 when no row exists.
        client.send("standartLogin", login, "p".repeat(29));
        expect(client, "loginFail");
        assertEquals(-1, sql("SELECT uid FROM user WHERE login='" + login + "'"));
        // The ban runs until a minute (60000 ms) from now.
        client.send("standartLogin", user(", ban_time=" + (System.currentTimeMillis() + 60000)), "p".repeat(32));
        expect(client, "loginFail");

        int uid = login(client, user(""));
        // These are all the packets the lobby entry sends, up to and including shopPresents.
        List<BytePacket> entry = until(client, "shopPresents");
        assertTrue(entry.stream().anyMatch(p -> p.name.equals("userData") && p.output.get(0).equals(uid)));
        assertTrue(entry.stream().map(p -> p.name).collect(Collectors.toSet()).containsAll(List.of("dailyBonus", "paydBonusUpdate", "offlineMessagesCount", "chatMessage")));
        client.close();
    }
}
