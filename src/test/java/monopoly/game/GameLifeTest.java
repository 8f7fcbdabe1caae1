package monopoly.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.MonopolyClient;

import core.net.packet.BytePacket;

import java.util.Collections;
import java.util.List;

import monopoly.ServerTestBase;
import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.lobby.matchMaker.GameMatchController;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * On the shipped table 0 (three seats, stake 100): seats, game start, bots, game end, watching
 * and reconnecting, by packets; the running objects only set a user's energy or money and skip the 30 s an ended
 * game waits.
 */
@Timeout(120)
class GameLifeTest extends ServerTestBase {

    private GameFactory factory;
    private GameMatchController tables;
    private ApplicationData data;

    @BeforeEach
    void beans() {
        factory = bean("gameFactory", GameFactory.class);
        tables = bean("gameMatchController", GameMatchController.class);
        data = bean("applicationData", ApplicationData.class);
    }

    /** the players take seats 0, 1, 2 of table 0; the game has made its first roll */
    private Game start(MonopolyClient... players) throws Exception {
        // Clearing first means expect sees this game's packets, not those from an earlier game.
        for (int seat = 0; seat < 3; seat++) {
            players[seat].received.clear();
            players[seat].send("requestGame", 0, seat);
        }
        // The second value of gameStart is the game id.
        int gameId = (Integer) expect(players[0], "gameStart").output.get(1);
        expect(players[0], "doTurn");
        return factory.getGameById(gameId);
    }

    /** asks for a seat, then for its presents, which answer once the request is handled: is it seated? */
    private boolean seated(MonopolyClient client, int uid, int match, int place) throws Exception {
        client.send("requestGame", match, place);
        // presentsList answers only after the seat request has been handled, so it serves as a
        // barrier before the table is checked.
        client.send("presentsRequest", uid);
        expect(client, "presentsList");
        return tables.getMatch(match).isContainsPlayer(data.getUserById(uid));
    }

    /** skips the 30 s an ended game waits, until it is closed */
    private void close(Game game) throws Exception {
        // Wait for the end. Then start(0) fires the 30 s wait at once, and the loop waits until
        // the factory forgets the game.
        while (!game.isEnd) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        game.turnTimer.start(0);
        while (factory.getGameById(game.gameId) != null) {
            Thread.sleep(10);
        }
    }

    @Test
    void seatsAreAnnouncedRefusedWithoutEnergyMoneyOrLobbyAndAFullTableStartsAGame() throws Exception {
        MonopolyClient a = connect(), b = connect(), c = connect(), d = connect();
        int ua = login(a, guestLogin()), ub = login(b, guestLogin()), uc = login(c, guestLogin()), ud = login(d, guestLogin());
        d.send("requestGame", 0, 2);
        // gameJoin carries uid, table, seat. A disconnect is announced as gameLeave.
        assertEquals(List.of(ud, 0, 2), expect(a, "gameJoin").output);
        d.close();
        assertEquals(List.of(ud, 0, 0), expect(a, "gameLeave").output);

        UserData da = data.getUserById(ua), db = data.getUserById(ub);
        da.lastEnergyRegenTime = System.currentTimeMillis();
        da.energy = 0;
        // Energy 0, and money 99, one short of the stake 100, each refuse a seat. Energy 1 and
        // money 100 are then enough.
        db.setMoney(99);
        assertFalse(seated(a, ua, 0, 0));
        assertFalse(seated(b, ub, 0, 1));
        da.energy = 1;
        db.setMoney(100);
        assertTrue(seated(a, ua, 0, 0));
        assertTrue(seated(b, ub, 0, 1));
        c.send("requestGame", 0, 2);
        BytePacket start = expect(a, "gameStart");
        assertEquals(List.of(List.of(ua, ub, uc), List.of(0, 1, 2)), start.output.subList(2, 4));
        // Taking the seat used up a's single energy point.
        assertEquals(0, expect(a, "energy").output.get(0));
        expect(a, "doTurn");
        int gameId = (Integer) start.output.get(1);
        Game game = factory.getGameById(gameId);
        assertTrue(game.contains(ua) && game.contains(ub) && game.contains(uc));
        // b had exactly the stake, so the game start leaves 0 and counts one game played.
        assertEquals(0, sql("SELECT money_game FROM user WHERE gamesPlayed=1 AND uid=" + ub));
        // The game row exists from the start, with endTime 0 and the uids in seat order separated
        // by spaces.
        assertEquals(1, sql("SELECT COUNT(*) FROM games WHERE stake=100 AND size=3 AND endTime=0 AND playersIds='"
                + ua + " " + ub + " " + uc + "' AND uid=" + gameId));

        // A seated player cannot take a seat at another table.
        assertFalse(seated(c, uc, 1, 0));
        a.send("leaveGame");
        b.send("leaveGame");
    }

    @Test
    void aBotTakesTheFreeSeatBesideWaitingHumansPlaysItsTurnAndAnswersAnEarlyExchange() throws Exception {
        MonopolyClient a = connect(), b = connect();
        int ua = login(a, guestLogin());
        login(b, guestLogin());
        a.send("requestGame", 0, 1);
        b.send("requestGame", 0, 2);
        // Up to 40 s for a bot to take the free seat 0. Its uid lies in 13000..13099.
        BytePacket start = a.waitFor("gameStart", 40000);
        assertNotNull(start, "no bot came");
        int bot = (Integer) ((List<?>) start.output.get(2)).get(2);
        assertTrue(bot >= 13000 && bot < 13100);
        assertEquals(0, ((List<?>) start.output.get(3)).get(2));

        // Seat 0 moves first, so the bot has the first turn.
        assertEquals(bot, expect(a, "doTurn").output.get(0));
        BytePacket moved = a.waitFor("animationEnd", 15000);
        assertEquals(bot, moved.output.get(0));
        BytePacket turn;
        // Skip the bot's turns, since a double gives it another.
        do {
            turn = a.waitFor("doTurn", 30000);
        } while (turn.output.get(0).equals(bot));
        assertEquals(ua, turn.output.get(0));
        factory.getGameById((Integer) start.output.get(1)).gameData.currentPlayer.currentField = 1;
        a.send("animationEnd");
        a.send("exchange", bot, 0, 100000, List.of(), List.of());
        assertEquals(List.of(bot, ua, 0, 100000, List.of(), List.of()), a.waitFor("exchangeApply", 10000).output);
        a.send("leaveGame");
        b.send("leaveGame");
    }

    @Test
    void aLeaverLosesADrawPollAcceptedEndsInADrawAndTheLastPlayerWinsTheStake() throws Exception {
        MonopolyClient a = connect(), b = connect(), c = connect();
        int ua = login(a, guestLogin()), ub = login(b, guestLogin()), uc = login(c, guestLogin());
        Game game = start(a, b, c);
        // A leaver gets [uid, 2, 0]. The three stakes make 300, which a draw splits as 150 each
        // and a sole winner takes whole.
        a.send("leaveGame");
        assertEquals(List.of(ua, 2, 0), expect(b, "gameEnd").output);
        expect(a, "shopPresents");
        assertEquals(ub, expect(b, "doTurn").output.get(0));
        b.send("drawPollRequest");
        assertEquals(List.of(ub), expect(c, "drawPollRequest").output);
        b.send("drawPollAccept");
        b.send("presentsRequest", ub);
        // Barrier: b's accept has been handled, and one accept alone does not end the game.
        expect(b, "presentsList");
        assertFalse(game.isEnd);
        c.send("drawPollAccept");
        assertEquals(List.of(ub, 1, 150), expect(b, "gameEnd").output);
        assertEquals(List.of(uc, 1, 150), expect(b, "gameEnd").output);
        close(game);
        expect(b, "closeGame");
        expect(b, "shopPresents");
        expect(c, "shopPresents");
        assertEquals(1, sql("SELECT isDraw FROM games WHERE endTime>0 AND winner=0 AND uid=" + game.gameId));

        game = start(a, b, c);
        a.send("leaveGame");
        assertEquals(List.of(ua, 2, 0), expect(c, "gameEnd").output);
        b.send("leaveGame");
        assertEquals(List.of(ub, 2, 0), expect(c, "gameEnd").output);
        assertEquals(List.of(uc, 0, 300), expect(c, "gameEnd").output);
        close(game);
        expect(c, "shopPresents");
        assertEquals(uc, sql("SELECT winner FROM games WHERE endTime>0 AND isDraw=0 AND uid=" + game.gameId));
        String row = " FROM user WHERE currentExp=250 AND uid=";
        assertEquals(1, sql("SELECT loseCount=2 AND leaveCount=2 AND money_game=9850" + row + ua));
        assertEquals(1, sql("SELECT drawCount=1 AND loseCount=1 AND leaveCount=1" + row + ub));
        assertEquals(1, sql("SELECT drawCount=1 AND winCount=1 AND loseCount=0 AND money_game=10150" + row + uc));
    }

    @Test
    void theGamesListWatchingAGameAndAReconnectingPlayerGettingItBack() throws Exception {
        MonopolyClient a = connect(), b = connect(), c = connect(), o = connect();
        String loginB = guestLogin();
        int ua = login(a, guestLogin()), ub = login(b, loginB), uc = login(c, guestLogin()), uo = login(o, guestLogin());
        Game game = start(a, b, c);
        o.send("requestGamesList");
        BytePacket list = expect(o, "gamesList");
        // The list holds the game id followed by 3. The uids are listed separately.
        assertTrue(Collections.indexOfSubList((List<?>) list.output.get(0), List.of(game.gameId, 3)) >= 0);
        assertTrue(((List<?>) list.output.get(1)).containsAll(List.of(ua, ub, uc)));

        o.send("observeGame", game.gameId);
        BytePacket restore = expect(o, "gameRestore");
        List<?> players = (List<?>) restore.output.get(4);
        assertEquals(List.of(game.gameId, ua), List.of(restore.output.get(0), restore.output.get(3)));
        // Each player takes five values in the restore, so the uids sit at 0, 5 and 10.
        assertEquals(List.of(ua, ub, uc), List.of(players.get(0), players.get(5), players.get(10)));
        o.send("presentsRequest", uo);
        expect(o, "presentsList");
        // Without a double, endTurn passes the turn instead of giving another roll.
        game.gameData.currentPlayer.lastTurnDouble = false;
        a.send("endTurn");
        assertEquals(ub, expect(o, "doTurn").output.get(0));

        b.close();
        // Logging in again with the same login brings back the running game.
        MonopolyClient again = connect();
        login(again, loginB);
        assertEquals(game.gameId, expect(again, "gameRestore").output.get(0));
        game.gameData.currentPlayer.lastTurnDouble = false;
        again.send("endTurn");
        assertEquals(uc, expect(o, "doTurn").output.get(0));
        a.send("leaveGame");
        again.send("leaveGame");
    }
}
