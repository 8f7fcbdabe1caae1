package monopoly.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import client.MonopolyClient;

import monopoly.ServerTestBase;

import org.junit.jupiter.api.Test;

class LoginTest extends ServerTestBase {

    @Test
    void aGuestRegistersLogsInAgainAndIsRefusedWithAWrongPassword() throws Exception {
        String login = guestLogin();
        MonopolyClient first = connect();
        first.send("standartLogin", login, "p".repeat(32));
        int uid = (Integer) expect(first, "loginSuccess").output.get(0);
        assertEquals(uid, sql("SELECT uid FROM user WHERE login='" + login + "'"));
        assertNotNull(first.waitFor("shopPresents", 5000));
        first.close();

        MonopolyClient again = connect();
        again.send("standartLogin", login, "q".repeat(32));
        expect(again, "loginFail");
        again.send("standartLogin", login, "p".repeat(32));
        assertEquals(uid, expect(again, "loginSuccess").output.get(0));
        again.close();
    }
}
