/*
 * Signs in through the facebookLogin packet with ids and tokens served by startGraph. It checks
 * that a first login registers the profile and a later one updates it, and that a wrong token,
 * another id's token and a banned user are each refused. It also checks that quotes and
 * backslashes are stored unchanged.
 */
package monopoly.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import client.MonopolyClient;

import monopoly.ServerTestBase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Facebook sign-in against the Graph stand-in (stubs/graph/accounts.properties) */
class FacebookLoginTest extends ServerTestBase {

    @BeforeAll
    static void graph() throws Exception {
        startGraph();
    }

    private static MonopolyClient facebookLogin(String id, String token) throws Exception {
        MonopolyClient client = connect();
        client.send("facebookLogin", id, token);
        return client;
    }

    @Test
    void aFirstLoginRegistersTheProfileASecondUpdatesItAndEntersTheLobbyABadTokenIsRefused() throws Exception {
        // The query matches only if every profile column was written from the Graph profile.
        String profile = "SELECT uid FROM user WHERE login='100002' AND password='bob-token' AND name='Bob Stand' AND gender='male'"
                + " AND photoUrl='graph.facebook.com/stub/picture/100002.jpg'";
        MonopolyClient first = facebookLogin("100002", "bob-token");
        int uid = (Integer) expect(first, "loginSuccess").output.get(0);
        assertEquals(uid, sql(profile));
        first.close();

        // The profile columns are overwritten so that only the second login can restore them.
        update("UPDATE user SET password='old', name='Old', gender='', photoUrl='' WHERE uid=" + uid);
        MonopolyClient again = facebookLogin("100002", "bob-token");
        assertEquals(uid, expect(again, "loginSuccess").output.get(0));
        expect(again, "shopPresents");
        // the await session handles this after the update that follows the lobby entry
        expect(facebookLogin("100002", "wrong-token"), "loginFail");
        assertEquals(uid, sql(profile));
        // The second login updates the existing row instead of adding another.
        assertEquals(1, sql("SELECT COUNT(*) FROM user WHERE login='100002'"));
        again.close();
    }

    @Test
    void aValidTokenWithAnotherUsersIdIsRefused() throws Exception {
        // Bob's token is valid but does not belong to id 100001.
        expect(facebookLogin("100001", "bob-token"), "loginFail");
    }

    @Test
    void aQuoteAndABackslashInTheTokenAndTheNameAreStoredAsTheyAreAtRegistrationAndUpdate() throws Exception {
        MonopolyClient first = facebookLogin("100004", "dan\\'s-token");
        int uid = (Integer) expect(first, "loginSuccess").output.get(0);
        // In this SQL literal, the doubled backslash and the doubled quote each stand for one
        // character, so the stored token equals the one sent.
        assertEquals(uid, sql("SELECT uid FROM user WHERE login='100004' AND password='dan\\\\''s-token' AND name='Dan O''Stand'"));
        first.close();
        expect(facebookLogin("100004", "dan\\'s-token"), "shopPresents");
        // The pause gives the update that follows lobby entry time to finish before the name is
        // read back.
        Thread.sleep(300);
        assertEquals(uid, sql("SELECT uid FROM user WHERE login='100004' AND name='Dan O''Stand'"));
    }

    @Test
    void aBannedUserIsRefused() throws Exception {
        // The user row is inserted directly, with a ban that runs ten minutes past now.
        update("INSERT INTO user SET login='100003', name='Carol', ban_time=" + (System.currentTimeMillis() + 600000));
        expect(facebookLogin("100003", "carol-token"), "loginFail");
    }
}
