/*
 * Runs lobby services on a live server through logged-in clients: offline messages, the top list,
 * the daily bonus and energy regeneration at login, and error reports sent by clients. Each test
 * checks both the packets the client receives and the database columns read with sql.
 */
package monopoly.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.MonopolyClient;

import java.util.List;

import monopoly.ServerTestBase;

import org.junit.jupiter.api.Test;

class LobbyServicesTest extends ServerTestBase {

    @Test
    void anOfflineMessageIsDeliveredOnlineCountedAndListed() throws Exception {
        MonopolyClient sender = connect(), receiver = connect(), again = connect();
        int senderUid = login(sender, user(""));
        String receiverLogin = user("");
        int receiverUid = login(receiver, receiverLogin);
        // The Java literal holds a backslash and a quote, and the test expects both to come back
        // unchanged.
        sender.send("offlineMessage", receiverUid, "selam\\'lar");
        List<?> message = (List<?>) expect(receiver, "singleMessage").output.get(0);
        // The receiver is online, so the message arrives at once; its elements 1 to 3 are the
        // sender, the receiver and 0.
        assertEquals(List.of(senderUid, receiverUid, 0), message.subList(1, 4));
        assertEquals("selam\\'lar", message.get(5));

        // The receiver's login is used again on a third client, and this login must still count
        // the message.
        login(again, receiverLogin);
        assertEquals(List.of(1, 1, 0), expect(again, "offlineMessagesCount").output);
        again.send("requestOfflineMessages", 0, 0, 10);
        // The listed message must equal the one delivered live.
        assertEquals(List.of(0, message), expect(again, "messagesList").output);
        sender.close();
        again.close();
    }

    @Test
    void theTopListRequestAnswersWithTheFiveLists() throws Exception {
        MonopolyClient client = connect();
        int uid = login(client, user(""));
        client.send("topListRequest", 0, 0);
        List<Object> lists = expect(client, "topList").output;
        assertEquals(5, lists.size());
        // Lists 2 and 3 each hold exactly 40 entries.
        assertEquals(40, ((List<?>) lists.get(2)).size());
        assertEquals(40, ((List<?>) lists.get(3)).size());
        // List 4 starts with the uid that sent the request.
        assertEquals(uid, ((List<?>) lists.get(4)).get(0));
        client.close();
    }

    @Test
    void theFirstEntryOfADayPaysTheDailyBonusAndEnergyRegenerates() throws Exception {
        long now = System.currentTimeMillis(), hour = 3600000;
        // The last visit was 25 hours ago with a login-day count of 2, so this login is a new
        // day's first.
        String login = user(", dayLoginIn=2, lastVisitDate=" + (now - 25 * hour) + ", dailyBonusLastReceivedDate=" + (now - 25 * hour)
                + ", energy=90, lastEnergyRegenTime=" + (now - 7 * hour));
        MonopolyClient client = connect();
        int uid = login(client, login);
        // Seven hours at 90 energy give 92, which is two points of three hours each with one hour
        // left over.
        assertEquals(92, expect(client, "energy").output.get(0));
        // The day count goes from 2 to 3, and 250 is paid.
        assertEquals(List.of(3, 250), expect(client, "dailyBonus").output);
        assertEquals(10250, sql("SELECT money_game FROM user WHERE uid=" + uid));
        assertEquals(92, sql("SELECT energy FROM user WHERE uid=" + uid));
        client.close();

        MonopolyClient again = connect();
        login(again, login);
        // A second login on the same day sends neither a dailyBonus packet nor an energy packet
        // before shopPresents.
        assertTrue(until(again, "shopPresents").stream().noneMatch(p -> p.name.equals("dailyBonus") || p.name.equals("energy")));
        again.close();
    }

    @Test
    void energyRegenerationKeepsTheTimeAlreadyPassedTowardTheNextPoint() throws Exception {
        long now = System.currentTimeMillis(), hour = 3600000;
        MonopolyClient client = connect();
        int uid = login(client, user(", energy=90, lastEnergyRegenTime=" + (now - 7 * hour)));
        assertEquals(92, expect(client, "energy").output.get(0));
        // The stored time advances by only the two whole points used: now - 7h + 2 × 3h = now -
        // 1h. The leftover hour therefore counts toward the next point.
        assertEquals(now - hour, sql("SELECT lastEnergyRegenTime FROM user WHERE uid=" + uid));
        client.close();
    }

    @Test
    void aClientErrorReportIsWrittenWithTheUidOrBeforeLoginTheAddress() throws Exception {
        MonopolyClient client = connect();
        client.send("catchError", 8, "Error", "before login", "");
        int uid = login(client, user(""));
        client.send("catchError", 7, "TypeError", "it's broken", "at Main");
        // The topList round trip makes sure both error packets were handled before the rows are
        // queried.
        client.send("topListRequest", 0, 0);
        expect(client, "topList");
        assertEquals(8, sql("SELECT errorId FROM errors WHERE userId='127.0.0.1' AND errorText='before login'"));
        // In the SQL literal, the doubled quote stands for the single quote that was sent.
        assertEquals(7, sql("SELECT errorId FROM errors WHERE userId='" + uid + "' AND errorText='it''s broken'"));
        client.close();
    }
}
