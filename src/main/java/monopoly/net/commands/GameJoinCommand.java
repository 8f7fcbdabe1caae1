/*
 * Reports that a user took a place in a match. It can tell a single connection, or broadcast to
 * every connection in session -2.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.Session;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.UserData;
import monopoly.lobby.matchMaker.Match;

public class GameJoinCommand extends BaseCommand {

    private SessionManager sessionManager;
    private BytePacket gameJoinPacket;

    public GameJoinCommand() {
    }

    @Override
    public BaseCommand clone() {
        GameJoinCommand g = new GameJoinCommand();
        g.sessionManager = sessionManager;
        g.gameJoinPacket = gameJoinPacket.clone();
        return g;
    }

    /**
     * This sends to one connection only, for example to bring a newly arrived player up to date.
     * The payload matches execute's.
     */
    public void notifyPlayerAboutMatch(PlayerConnection playerToBeNotify, UserData player, Match match, int place) {
        sessionManager.getSession(-2);
        ArrayList<Object> data = new ArrayList<Object>();
        gameJoinPacket.input = data;

        // The packet layout is user uid, match id, then the place.
        data.add(player.uid);
        data.add(match.matchId);
        data.add(place);

        playerToBeNotify.send(gameJoinPacket);
    }

    /**
     * Here the same three values go to every connection in session -2 instead of to one player.
     */
    public void execute(UserData player, Match match, int place) {
        Session session = sessionManager.getSession(-2);
        ArrayList<Object> data = new ArrayList<Object>();
        gameJoinPacket.input = data;

        data.add(player.uid);
        data.add(match.matchId);
        data.add(place);

        session.broadcastForAll(gameJoinPacket);
    }

    public void setGameJoinPacket(BytePacket gameJoinPacket) {
        this.gameJoinPacket = gameJoinPacket;
    }


    public void setSessionManager(SessionManager sessionManager){
        this.sessionManager = sessionManager;
    }
}
