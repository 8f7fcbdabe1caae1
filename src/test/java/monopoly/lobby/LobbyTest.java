/*
 * Exercises the lobby on a running server: the sessions and bots present at startup, lobby chat
 * with its backlog, chat bans and moderator bans, and GameMatchController telling entering players
 * about seats at tables. The helpers seated and toldOfSeat seat one client at table 1. They then
 * check whether another client's entry packets, read up to shopPresents, include that seat as a
 * gameJoin.
 */
package monopoly.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.MonopolyClient;

import core.net.Session;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import monopoly.ServerTestBase;
import monopoly.lobby.matchMaker.GameMatchController;

import org.junit.jupiter.api.Test;

class LobbyTest extends ServerTestBase {

    @Test
    void theServerStartsWithItsSessionsBotsExpTableAndPresents() throws Exception {
        SessionManager sessions = bean("sessionManager", SessionManager.class);
        // Sessions -1 and -4 exist as soon as the server has started.
        assertNotNull(sessions.getSession(-1));
        assertNotNull(sessions.getSession(-4));
        MonopolyClient client = connect();
        int uid = login(client, user(""));
        List<BytePacket> entry = until(client, "shopPresents");
        List<BytePacket> users = entry.stream().filter(p -> p.name.equals("userData")).collect(Collectors.toList());
        Set<Object> seen = users.stream().map(p -> p.output.get(0)).collect(Collectors.toSet());
        // The bots use uids 13000 to 13099.
        for (int bot = 13000; bot < 13100; bot++) {
            Session where = sessions.getSessionByListenerId(bot);
            // a bot is in the lobby (-2) unless another test seated it in a running game
            assertTrue(seen.contains(bot) || where != null && where.id > 0, "bot " + bot);
        }
        assertEquals(500, users.stream().filter(p -> p.output.get(0).equals(uid)).findFirst().get().output.get(6));
        // The last entry packet is shopPresents, and its first value is compared in full.
        assertEquals(List.of(1, 5, 2, 10, 3, 20, 4, 50, 5, 100), entry.get(entry.size() - 1).output.get(0));
        client.close();
    }

    @Test
    void aLobbyMessageReachesTheOthersAndTheBacklogButNotFromAChatBannedSender() throws Exception {
        MonopolyClient sender = connect(), other = connect(), late = connect(), banned = connect();
        int senderUid = login(sender, user(""));
        login(other, user(""));
        String text = "merhaba " + senderUid;
        sender.send("chatMessage", -2, text);
        BytePacket message;
        // Other chat can arrive in between, so the loop skips messages until it finds this text,
        // which carries the sender's uid to make it unique.
        while (!(message = expect(other, "chatMessage")).output.get(2).equals(text)) { }
        assertEquals(List.of(senderUid, -2, text), message.output);
        login(late, user(""));
        // A player who logs in later gets the message in the backlog sent on entry.
        assertTrue(until(late, "shopPresents").stream().anyMatch(p -> p.name.equals("chatMessage") && p.output.equals(List.of(senderUid, -2, text))));

        login(banned, user(", chat_ban_time=" + (System.currentTimeMillis() + 60000)));
        banned.send("chatMessage", -2, "secret");
        // The topList round trip ensures the banned message was handled before "after" is sent, so
        // "secret" would have reached the other client first if it had been relayed.
        banned.send("topListRequest", 0, 0);
        expect(banned, "topList");
        sender.send("chatMessage", -2, "after");
        Object received;
        while (!(received = expect(other, "chatMessage").output.get(2)).equals("after")) {
            assertNotEquals("secret", received);
        }
        sender.close(); other.close(); late.close(); banned.close();
    }

    @Test
    void aModeratorBansAUsersChatAndBansAUser() throws Exception {
        MonopolyClient moderator = connect(), chatter = connect(), target = connect();
        login(moderator, user(", rightsLevel=1"));
        String chatterLogin = user(""), targetLogin = user("");
        int chatterUid = login(chatter, chatterLogin);
        int targetUid = login(target, targetLogin);
        expect(target, "shopPresents"); // the lobby has sent him all it sends on entry

        // The test only requires that the ban ends more than 50000 ms from now.
        moderator.send("banChat", chatterUid, 60.0);
        // Server notices come from -1 into lobby -2.
        while (!expect(moderator, "chatMessage").output.equals(List.of(-1, -2, chatterLogin + " Konuşman yasaklandı (geçmiş olsun)..."))) { }
        moderator.send("topListRequest", 0, 0);
        expect(moderator, "topList");
        assertTrue(sql("SELECT chat_ban_time FROM user WHERE uid=" + chatterUid) > System.currentTimeMillis() + 50000);

        moderator.send("ban", targetUid, 60.0);
        // Banning the target ends his connection, and the client reports this as "closed".
        expect(target, "closed");
        while (!expect(moderator, "chatMessage").output.equals(List.of(-1, -2, targetLogin + " Banlandı. (Geçmiş olsun)"))) { }
        assertTrue(sql("SELECT ban_time FROM user WHERE uid=" + targetUid) > System.currentTimeMillis() + 50000);

        // A duration of 1e300 must still give a ban time in the future, not one that has wrapped
        // into the past.
        moderator.send("ban", chatterUid, 1e300);
        expect(chatter, "closed");
        while (!expect(moderator, "chatMessage").output.equals(List.of(-1, -2, chatterLogin + " Banlandı. (Geçmiş olsun)"))) { }
        assertTrue(sql("SELECT ban_time FROM user WHERE uid=" + chatterUid) > System.currentTimeMillis() + 50000);
        moderator.close();
    }

    /** a player seated at table 1: every player entering the lobby is told of that seat */
    private static int seated(MonopolyClient client, int place) throws Exception {
        int uid = login(client, user(""));
        until(client, "shopPresents");
        client.send("requestGame", 1, place);
        // The loop skips gameJoin packets for other seats until this player's own seat at table 1
        // is confirmed.
        while (!expect(client, "gameJoin").output.equals(List.of(uid, 1, place))) { }
        return uid;
    }

    private static boolean toldOfSeat(MonopolyClient client, int seated, int place) throws Exception {
        return until(client, "shopPresents").stream().anyMatch(p -> p.name.equals("gameJoin") && p.output.equals(List.of(seated, 1, place)));
    }

    @Test
    void aPlayerEnteringWhileAnotherIsToldTheTablesIsToldThemToo() throws Exception {
        GameMatchController tables = bean("gameMatchController", GameMatchController.class);
        // The controller's private lock is read by reflection so the test can hold it while
        // someone else is being told the tables.
        Field field = GameMatchController.class.getDeclaredField("lock");
        field.setAccessible(true);
        ReentrantLock notifying = (ReentrantLock) field.get(tables);
        MonopolyClient sitter = connect(), client = connect();
        int seated = seated(sitter, 3);
        notifying.lock(); // another player is being told the tables
        login(client, user(""));
        // While the lock is held, the login runs and its notification has to wait.
        Thread.sleep(1000);
        notifying.unlock();
        // Once the lock is released, the waiting entry must still receive the seat.
        assertTrue(toldOfSeat(client, seated, 3));
        sitter.close(); client.close();
    }

    @Test
    void aFailedNotificationDoesNotStopTheNextOnes() throws Exception {
        GameMatchController tables = bean("gameMatchController", GameMatchController.class);
        MonopolyClient sitter = connect(), client = connect();
        // The two tests use different places at table 1, so their seats do not collide.
        int seated = seated(sitter, 2);
        // The test requires that this failed call leaves the controller able to notify the next
        // login.
        assertThrows(NullPointerException.class, () -> tables.notifyAboutMatches(null));
        login(client, user(""));
        assertTrue(toldOfSeat(client, seated, 2));
        sitter.close(); client.close();
    }
}
