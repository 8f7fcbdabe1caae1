/*
 * Drives the HTTP admin panel on port 5555, and the payment callback posted to its root, while
 * game clients are connected. Info pages and actions go through get, which puts the key path in
 * front of the hook name; send and post are the raw forms. The tests check the returned HTML, the
 * columns the actions write, and the packets the affected clients receive. startGraph runs once
 * before all the tests, and the Facebook payment test uses the accounts it serves.
 */
package monopoly.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.MonopolyClient;

import core.net.Session;
import core.threading.SessionManager;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monopoly.ServerTestBase;
import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.lobby.matchMaker.Match;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The admin panel on port 5555 and the Facebook payment callback, against the Graph stand-in */
class AdminPanelTest extends ServerTestBase {

    private static final String PANEL = "http://127.0.0.1:5555/";
    private static final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void graph() throws Exception {
        startGraph();
    }

    private static String send(HttpRequest.Builder request) throws Exception {
        return http.send(request.build(), BodyHandlers.ofString()).body();
    }

    private static String get(String hook) throws Exception {
        // The URL is the panel address, then the key segment, then the hook with its query.
        return send(HttpRequest.newBuilder(URI.create(PANEL + "ADMIN_KEY/" + hook)));
    }

    private static String post(String url, String body) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    @Test
    void theInfoPagesShowAPlayerHisChatAndHisGameAndTheRecalculationsWriteWhatTheyCompute() throws Exception {
        MonopolyClient a = connect(), b = connect();
        String la = user("");
        int ua = login(a, la), ub = login(b, user(""));
        expect(a, "shopPresents");
        expect(b, "shopPresents");
        a.send("chatMessage", -2, "hello admin");
        GameMatchController tables = bean("gameMatchController", GameMatchController.class);
        // The new match's id is the list size before the add, so it matches the index the match
        // takes in matchesList.
        Match match = new Match(2, tables.matchesList.size(), 0, 0);
        tables.matchesList.add(match);
        a.send("requestGame", match.matchId, 0);
        b.send("requestGame", match.matchId, 1);
        int game = (Integer) expect(a, "gameStart").output.get(1);
        // Waiting for doTurn ensures the game is running before the pages are read.
        expect(a, "doTurn");

        assertTrue(get("info.users?group=online").contains("<a href='info.user?id=" + ua + "'>" + la + "</a>"));
        Matcher online = Pattern.compile("online=(\\d+)<").matcher(get("info.server"));
        // Other tests may have clients online too, so only a lower bound is checked.
        assertTrue(online.find() && Integer.parseInt(online.group(1)) >= 2, online.group());
        String user = get("info.user?id=" + ua);
        assertTrue(user.contains("status=<font color='#00FF00'>Online") && user.contains("name=" + la), user);
        assertTrue(get("info.user?name=" + URLEncoder.encode(la, StandardCharsets.UTF_8)).contains("name=" + la));
        assertTrue(get("info.chat").contains(la + "</a> : hello admin"));
        assertTrue(get("info.active_games").contains("id=" + game + "<br/>"));
        assertTrue(get("info.stored_games").contains("<td>" + game + "</td>"));
        assertTrue(get("info.nothing").contains("requested data not found"));
        // An unknown hook and a wrong key give the same not-found text.
        assertTrue(send(HttpRequest.newBuilder(URI.create(PANEL + "WRONG_KEY/info.server"))).contains("requested data not found"));

        // gamesPlayed is set to a wrong count so the recalculation has to rewrite it from the one
        // stored game. The empty photoUrl is for recalculateLevel to fill in.
        update("UPDATE user SET gamesPlayed=5, money_game=1000000, photoUrl='' WHERE uid=" + ua);
        assertTrue(get("action.recalculateStoredGames").contains(">" + ua + ": gamesPlayed=1 winCount=0 drawCount=0 loseCount=0"));
        assertEquals(1, sql("SELECT gamesPlayed FROM user WHERE uid=" + ua));
        String ranks = get("action.recalcualteRaiting");
        long moneyRank = sql("SELECT rankMoneyGame FROM user WHERE uid=" + ua);
        assertTrue(ranks.contains(">" + ua + ": rankWinRate=" + sql("SELECT rankWinRate FROM user WHERE uid=" + ua) + " rankWeeklyWinRate="
                + sql("SELECT rankWeeklyWinRate FROM user WHERE uid=" + ua) + " rankMoneyGame=" + moneyRank + "<br/>"));
        // With a million in game money, ua must rank ahead of ub, which means a smaller rank
        // number.
        assertTrue(moneyRank < sql("SELECT rankMoneyGame FROM user WHERE uid=" + ub));
        get("action.recalculateLevel");
        assertEquals(1, sql("SELECT COUNT(*) FROM user WHERE photoUrl='graph.facebook.com/stub/picture/silhouette.jpg' AND uid=" + ua));
    }

    @Test
    void thePanelActionsChangeTheUser() throws Exception {
        String login = user("");
        MonopolyClient client = connect();
        int uid = login(client, login);
        expect(client, "shopPresents");
        UserData data = bean("applicationData", ApplicationData.class).getUserById(uid);
        int money = data.getMoney_game(), energy = data.energy;

        assertTrue(get("popup.ban?id=" + uid).contains("kick/ban " + login));
        get("action.addMoney?id=" + uid + "&game=100&real=7");
        get("action.addEnergy?id=" + uid + "&value=5");
        get("action.admin?id=" + uid);
        assertEquals(money + 100, sql("SELECT money_game FROM user WHERE uid=" + uid));
        // The gold comes out at exactly 7, so this user had none before.
        assertEquals(7, sql("SELECT money_real FROM user WHERE uid=" + uid));
        assertEquals(energy + 5, sql("SELECT energy FROM user WHERE uid=" + uid));
        assertEquals(1, sql("SELECT rightsLevel FROM user WHERE uid=" + uid));

        get("action.ban?id=" + uid + "&delay=10&message=bye");
        expect(client, "closed");
        assertTrue(sql("SELECT ban_time FROM user WHERE uid=" + uid) > System.currentTimeMillis());
        MonopolyClient again = connect();
        // A login attempt while banned is refused. After unbun, the same connection logs in.
        again.send("standartLogin", login, "p".repeat(32));
        expect(again, "loginFail");
        get("action.unbun?id=" + uid);
        assertEquals(uid, login(again, login));
    }

    @Test
    void theBanPageShowsTheMessageAsText() throws Exception {
        long uid = sql("SELECT uid FROM user WHERE login='" + user("") + "'");
        // The delay is left empty, and the message is markup that the page must escape.
        String page = get("action.ban?id=" + uid + "&delay=&message=%3Cb%3Ex%3C%2Fb%3E");
        assertTrue(page.contains("&lt;b&gt;x&lt;/b&gt;") && !page.contains("<b>x</b>"), page);
    }

    @Test
    void theUserPageShowsTheNameOfHisSessionAsText() throws Exception {
        MonopolyClient client = connect();
        int uid = login(client, user(""));
        expect(client, "shopPresents");
        SessionManager sessions = bean("sessionManager", SessionManager.class);
        // The session's name is markup, and its id is far above the table ids.
        Session named = new Session("<b>x</b>", 900000);
        sessions.addSession(named);
        sessions.transfer(sessions.getPlayer(uid), -2, named.id);
        String page = get("info.user?id=" + uid);
        // The session is removed before the assertion, so it is gone even when the check fails.
        sessions.removeSession(named);
        assertTrue(page.contains("currentSession - &lt;b&gt;x&lt;/b&gt;"), page);
    }

    @Test
    void aPaymentCallbackIsStoredAndAPaidOneCreditsTheOnlinePlayer() throws Exception {
        MonopolyClient alice = connect();
        alice.send("facebookLogin", "100001", "alice-token");
        int uid = (Integer) expect(alice, "loginSuccess").output.get(0);
        expect(alice, "shopPresents");
        long gold = sql("SELECT money_real FROM user WHERE uid=" + uid);

        // No payment with id 7001 was set up, so the callback is stored as not completed and no
        // gold is credited.
        post(PANEL, "{\"entry\":[{\"id\":\"7001\"}]}");
        assertEquals(0, sql("SELECT completed FROM purchases WHERE paymentId=7001"));
        assertEquals(gold, sql("SELECT money_real FROM user WHERE uid=" + uid));

        String product = URLEncoder.encode("https://bizimdepo.mobi/game01/products/10gold.html", StandardCharsets.UTF_8);
        // This sets up a paid payment 7002 for Facebook id 100001, which is Alice's, buying the
        // 10-gold product.
        post("https://graph.facebook.com/_test/pay/7002?user=100001&product=" + product, "");
        post(PANEL, "{\"entry\":[{\"id\":\"7002\"}]}");
        assertEquals(10, expect(alice, "paymentAccept").output.get(0));
        assertEquals(gold + 10, sql("SELECT money_real FROM user WHERE uid=" + uid));
        assertTrue(get("info.purchases").contains("<td>7002</td><td>1</td>"));

        // A GET carrying hub.challenge has the value echoed back, as Facebook's webhook
        // verification expects.
        assertEquals("abc", send(HttpRequest.newBuilder(URI.create(PANEL + "?hub.challenge=abc"))));
    }
}
