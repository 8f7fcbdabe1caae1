/*
 * Tells one player about every open match by sending a separate packet for each entry in the match
 * controller's list.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.lobby.matchMaker.Match;

public class GameFoundCommand extends BaseCommand {

    private BytePacket gameFoundPacket;
    private GameMatchController gameMatchController;

    public GameFoundCommand(){
    }

    @Override
    public BaseCommand clone() {
        GameFoundCommand p = new GameFoundCommand();
        p.gameFoundPacket = gameFoundPacket.clone();
        p.gameMatchController = gameMatchController;
        return p;
    }


    public void execute(PlayerConnection playerToBeNotify){
        // An empty matchesList sends nothing.
        for (Match match : gameMatchController.matchesList){
            sendGameFound(playerToBeNotify, match);
        }
    }

    private void sendGameFound(PlayerConnection player, Match match) {
        ArrayList<Object> data = new ArrayList<Object>();
        // Each send reuses the same packet with a new list holding the match id and its total
        // size.
        gameFoundPacket.input = data;
        data.add(match.matchId);
        data.add(match.matchSizeTotal);
        player.send(gameFoundPacket);
    }
    public void setGameFoundPacket(BytePacket gameFoundPacket) {
        this.gameFoundPacket = gameFoundPacket;
    }
    public void setGameMatchController(GameMatchController gameMatchController){
        this.gameMatchController = gameMatchController;
    }
}
