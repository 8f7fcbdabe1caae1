/*
 * Bans a user by id. It closes the user's connection in session -2 and stores an expiry timestamp,
 * now plus the given duration, both on the in-memory UserData and in the user table. When the user
 * was connected and a reason is given, it also broadcasts a chat message naming the user to
 * session -2. The setters must supply the collaborators before execute runs, and clone hands the
 * copy the same applicationData, sessionManager and dbManager references.
 */
package monopoly.net.commands;

import core.ChatMessage;
import core.db.DBManager;
import core.net.PlayerConnection;
import core.threading.SessionManager;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class BanCommand extends BaseCommand{

    private ApplicationData applicationData;
    private SessionManager sessionManager;
    private DBManager dbManager = new DBManager();
    private static Logger log = Logger.getLogger(BanCommand.class.getName());

    public BanCommand(){
    }


    @Override
    public BaseCommand clone() {
        BanCommand p = new BanCommand();
        p.applicationData = applicationData;
        p.sessionManager = sessionManager;
        p.dbManager = dbManager;
        return p;
    }

    public void execute(int uId, long time, String reason) {
        UserData userData = applicationData.getUserById(uId);
        // This is null when the user has no connection in session -2, and both kick and the chat
        // broadcast skip that case.
        PlayerConnection pc = sessionManager.getSession(-2).get(uId);

        kick(pc);

        // A negative duration is taken as its magnitude, so the ban never ends in the past:
        // -3600000 becomes 3600000, one hour after now in milliseconds.
        if (time < 0)
            time *= -1;
        if (time > Long.MAX_VALUE / 2) // room to add the current time
            time = Long.MAX_VALUE / 2;

        log.debug("Time value "+ time + ", "+uId);

        if (time >= 0) {
            if (userData != null)
                userData.ban_time = System.currentTimeMillis() + time;

            // The timestamp is computed again here rather than read from userData, so the two
            // stored values can differ by the milliseconds between the two clock reads.
            String insertBanDataQuery = "UPDATE user SET ban_time=" + (System.currentTimeMillis() + time) + " WHERE uid=" + uId;

            dbManager.insert(insertBanDataQuery);
        }

        // The broadcast comes after kick has run on the same connection, and the reason text is
        // appended after a space following the user's name.
        if (pc != null && reason.length() > 0) {
            ChatMessage cm = new ChatMessage(-1, -2, userData.name + " " + reason);
            SendChatMessageCommand sendChatMessageCommand = (SendChatMessageCommand) (sessionManager.getSession(-2)).getCommandsManager().getCommand(SendChatMessageCommand.class);
            sendChatMessageCommand.broadcastForAll(cm, sessionManager.getSession(-2));
        }
    }

    public void kick(PlayerConnection pc) {
        if (pc != null)
            pc.internalClose();
    }


    public void setDbManager(DBManager dbmanager) {
        this.dbManager = dbmanager;
    }

    public void setApplicationData(ApplicationData applicationData){
        this.applicationData = applicationData;
    }

    public void setSessionManager(SessionManager sessionManager){
        this.sessionManager = sessionManager;
    }

}
