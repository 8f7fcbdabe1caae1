/*
 * Spends gold through shop packets for a user who starts with 25 gold and a daily bonus just
 * taken, then checks each reply and the final columns. A second user without gold sends the same
 * kinds of requests, and nothing of theirs changes.
 */
package monopoly.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.MonopolyClient;

import java.util.List;

import monopoly.ServerTestBase;

import org.junit.jupiter.api.Test;

class ShopTest extends ServerTestBase {

    @Test
    void goldBuysEnergyBonusesGameMoneyAndPresentsAndNothingWithoutGold() throws Exception {
        MonopolyClient buyer = connect();
        int uid = login(buyer, user(", money_real=25, dailyBonusLastReceivedDate=" + System.currentTimeMillis()));
        int friendUid = (int) sql("SELECT uid FROM user WHERE login='" + user("") + "'");
        buyer.send("buy", 0, 0);
        assertEquals(110, expect(buyer, "energy").output.get(0));
        buyer.send("buy", 1, 0);
        // The paid bonus runs for about a day: 86000000 ms is just under 24 hours.
        assertTrue((Double) expect(buyer, "paydBonusUpdate").output.get(1) > System.currentTimeMillis() + 86000000);
        buyer.send("buy", 3, 3);
        assertEquals(List.of(1, 1, uid), expect(buyer, "bonusForGameUpdate").output);
        buyer.send("exchangeMoney", 3);
        buyer.send("presentBuy", friendUid, 1);
        assertEquals(List.of(friendUid, List.of(uid, friendUid, 1)), expect(buyer, "presentsList").output);
        buyer.send("presentsRequest", friendUid);
        assertEquals(uid, expect(buyer, "usersInfo").output.get(0));
        assertEquals(List.of(friendUid, List.of(uid, friendUid, 1)), expect(buyer, "presentsList").output);
        assertTrue((Double) expect(buyer, "paydBonusUpdate").output.get(2) < System.currentTimeMillis());
        // All 25 gold is spent by the end of the buying sequence.
        assertEquals(0, sql("SELECT money_real FROM user WHERE uid=" + uid));
        assertEquals(13000, sql("SELECT money_game FROM user WHERE uid=" + uid));
        assertEquals(110, sql("SELECT energy FROM user WHERE uid=" + uid));

        MonopolyClient poor = connect();
        int poorUid = login(poor, user(""));
        poor.send("buy", 0, 0);
        poor.send("buy", 2, 0);
        poor.send("exchangeMoney", 1);
        poor.send("exchangeMoney", -1);
        poor.send("presentBuy", uid, 1);
        // The presentsList reply works as a round trip, so every earlier request has been handled
        // before the columns are read.
        poor.send("presentsRequest", poorUid);
        expect(poor, "presentsList");
        assertEquals(0, sql("SELECT money_real FROM user WHERE uid=" + poorUid));
        // No present row was created for a sender without gold.
        assertEquals(0, sql("SELECT COUNT(*) FROM users_presents WHERE senderId=" + poorUid));
        buyer.close();
        poor.close();
    }
}
