/*
 * Renders an HTML admin page for one user, found by the id or name URL variables. The user is
 * looked up first in the in-memory ApplicationData, then in the database by id and then by name. A
 * user loaded from the database is put into ApplicationData for later requests. The page then
 * shows the photo and popup links for kick/ban, energy, money, admin rights and unban. It adds the
 * online status with a link to the current session, then grouped profile, ban, rank, money, level,
 * energy, game and friend details, with user text escaped before output.
 */
package monopoly.game.info.writers;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

public class UserDataInfoWriter extends HtmlInfoWriter
{
    private SessionManager sessionManager;
    private ApplicationData applicationData;
    private DBManager dbManager;

    public UserDataInfoWriter(SessionManager sessionManager, ApplicationData applicationData, DBManager dbManager)
    {
        this.sessionManager = sessionManager;
        this.applicationData = applicationData;
        this.dbManager = dbManager;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData)
    {
        UserData userData = null;
        // The value -1 marks that no id was given, which skips the database lookup by id.
        int id = -1;

        if (httpRequestData.urlVariables.containsKey("id"))
        {
            // A non-numeric id throws NumberFormatException here.
            id = Integer.parseInt(httpRequestData.urlVariables.get("id"));
            userData = applicationData.getUserById(id);
        }

        // name stays null when it is absent. Otherwise it is URL-decoded as UTF-8, so %20 or +
        // becomes a space.
        String name = httpRequestData.urlVariables.get("name");
        if (name != null)
            name = URLDecoder.decode(name, StandardCharsets.UTF_8);

        // The lookup order is: memory by id, then database by id, then database by name. The name
        // lookup also runs when an id was given but found nothing, and when neither variable is
        // present, getUserByName receives null.
        if (userData == null)
        {
            if (id != -1)
                userData = dbManager.getUserData(id);

            if (userData == null)
                userData = dbManager.getUserByName(name);

            // Storing the database result means the next request for this user is served from
            // ApplicationData.
            if (userData != null)
                applicationData.putUser(userData);
        }

        if (userData == null)
        {
            htmlInfoPrinter.print("User data not found");
            htmlInfoPrinter.br();
            return;
        }
        htmlInfoPrinter.print("<img src='http://" + escapeHtml(userData.photo_url) + "' width='120' height='120'/>");
        htmlInfoPrinter.br();
        htmlInfoPrinter.br();
        htmlInfoPrinter.openPopup("popup.ban?id=" + userData.uid, "kick/ban", "kick/ban " + escapeHtml(userData.name));
        htmlInfoPrinter.openPopup("popup.addEnergy?id=" + userData.uid, "add energy", "add energy " + escapeHtml(userData.name));
        htmlInfoPrinter.openPopup("popup.addMoney?id=" + userData.uid, "add money", "add money " + escapeHtml(userData.name));
        // A rightsLevel above zero counts as admin, so the link offers removeAdmin; zero or below
        // offers setAdmin.
        htmlInfoPrinter.openPopup("action.admin?id=" + userData.uid, userData.rightsLevel > 0 ? "removeAdmin" : "setAdmin", (userData.rightsLevel > 0 ? "removeAdmin" : "setAdmin") + " " + escapeHtml(userData.name));
        // ban_time is compared with the current time in milliseconds, so the unban link appears
        // only while a ban is still running. A past or zero ban_time counts as no ban.
        if (userData.ban_time > System.currentTimeMillis())
            htmlInfoPrinter.openPopup("action.unbun?id=" + userData.uid, "unban", "unban " + escapeHtml(userData.name));

        htmlInfoPrinter.br();
        htmlInfoPrinter.br();
        htmlInfoPrinter.b("User info uid - " + userData.uid);
        htmlInfoPrinter.br();
        PlayerConnection currentPlayerConnection = sessionManager.getPlayer(userData.uid);
        // A connection that exists but is closed is shown as offline.
        if (currentPlayerConnection != null && !currentPlayerConnection.closed)
        {
            htmlInfoPrinter.print("status=<font color='#00FF00'>Online</font>");
            htmlInfoPrinter.br();
            // For an online user, getSessionByListenerId must return a session, because its id and
            // name are read directly.
            Session currentSession = sessionManager.getSessionByListenerId(userData.uid);
            htmlInfoPrinter.a("info.session?id=" + currentSession.id, "currentSession - " + escapeHtml(currentSession.getName()));
            htmlInfoPrinter.br();
        }
        else
        {
            htmlInfoPrinter.print("status=<font color='#FF0000'>Offline</font>");
            htmlInfoPrinter.br();
        }
        htmlInfoPrinter.print("name=" + escapeHtml(userData.name));
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("login=" + escapeHtml(userData.login));
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("email=" + escapeHtml(userData.email));
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("gender=" + userData.gender);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("photo_url=" + escapeHtml(userData.photo_url));
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("dayLoginIn=" + userData.dayLoginIn);
        htmlInfoPrinter.br();
        // Each timestamp is shown with Date.toString in the server's default time zone. A value of
        // zero prints the start of the epoch.
        htmlInfoPrinter.print("lastVisitDate=" + new Date(userData.lastVisitDate).toString());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("vipBonusExpiredDate=" + new Date(userData.vipBonusExpiredDate).toString());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("mafiaBonusExpiredDate=" + new Date(userData.mafiaBonusExpiredDate).toString());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("bonusBonusExpiredDate=" + new Date(userData.bonusBonusExpiredDate).toString());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("dailyBonusLastReceivedDate=" + new Date(userData.dailyBonusLastReceivedDate).toString());
        htmlInfoPrinter.br();

        // The Ban info heading appears only when the game ban or the chat ban is still in force.
        // Each line inside repeats its own test, so an expired ban is left out.
        if (userData.ban_time > System.currentTimeMillis() || userData.chat_ban_time > System.currentTimeMillis())
        {
            htmlInfoPrinter.br();
            htmlInfoPrinter.b("Ban info");
            htmlInfoPrinter.br();
            if (userData.ban_time > System.currentTimeMillis())
            {
                htmlInfoPrinter.print("ban_time=" + new Date(userData.ban_time).toString());
                htmlInfoPrinter.br();
            }
            if (userData.chat_ban_time > System.currentTimeMillis())
            {
                htmlInfoPrinter.print("chat_ban_time=" + new Date(userData.chat_ban_time).toString());
                htmlInfoPrinter.br();
            }
        }

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Ranks info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("rankMoneyGame=" + userData.rankMoneyGame);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("rankWeeklyWinRate=" + userData.rankWeeklyWinRate);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("rankWinRate=" + userData.rankWinRate);
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Money info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("money_real=" + userData.money_real);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("money_game=" + userData.getMoney_game());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("money_earn=" + userData.money_earn);
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Level info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("level=" + userData.level);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("currentExp=" + userData.currentExp);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("expToLevel=" + userData.expToLevel);
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Energy info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("energy=" + userData.energy);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("energyMax=" + userData.energyMax);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("lastEnergyRegenTime=" + new Date(userData.lastEnergyRegenTime).toString());
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Games info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("winCount=" + userData.winCount);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("drawCount=" + userData.drawCount);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("loseCount=" + userData.loseCount);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("leaveCount=" + userData.leaveCount);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("gamesPlayed=" + userData.gamesPlayed);
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Friends list");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("friendsCount=" + userData.friendsList.size());
        htmlInfoPrinter.br();

        // Each friend links to its user page. ApplicationData supplies the name when it holds that
        // user; otherwise the numeric id is shown, so friends not in memory appear as numbers.
        for (Integer userId : userData.friendsList)
        {
            if (applicationData.getUserById(userId) != null)
                htmlInfoPrinter.a("info.user?id=" + userId, escapeHtml(applicationData.getUserById(userId).name));
            else
                htmlInfoPrinter.a("info.user?id=" + userId, userId.toString());
        }
        htmlInfoPrinter.br();
    }

    /**
     * Same replacements as in SessionInfoWriter. A null field, such as a missing email, is shown
     * as the text null.
     */
    private static String escapeHtml(String value)
    {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
