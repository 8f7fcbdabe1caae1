/*
 * Lets the player who was offered a trade decline it: the incoming packet is forwarded to the
 * offering player and the pending trade data is cleared. The request is ignored for ended games,
 * when there is no exchange data, when offerPlayerId is -1, or when the sender is not the wanted
 * player.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;

import org.apache.log4j.Logger;

public class ExchangeCancelEvent extends BaseEventHandler{
    private static Logger log = Logger.getLogger(ExchangeCancelEvent.class.getName());
    private GameFactory gameFactory;

    public IBytePacketDataEventListener clone() {
        ExchangeCancelEvent exchangeCancelEvent = new ExchangeCancelEvent();
        exchangeCancelEvent.gameFactory = this.gameFactory;
        exchangeCancelEvent.type = type;
        return exchangeCancelEvent;
    }

    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if(game != null){
            if(game.isEnd) return;
            if(game.gameData.exchangeData == null) return;
            // An offerPlayerId of -1 is treated as no pending offer, so there is nothing to
            // cancel.
            if(game.gameData.exchangeData.offerPlayerId == -1) return;
            if(from.connectionId != game.gameData.exchangeData.wantPlayerId) return;

            if(game.gameData.exchangeData != null){
                // The cancel packet is passed on unchanged to the offering player's connection,
                // looked up through game.get.
                game.get(game.gameData.exchangeData.offerPlayerId).send(packet);
                game.gameData.exchangeData.clear();
            }
        }
    }

    public void setGameFactory(GameFactory gameFactory){
        this.gameFactory = gameFactory;
    }

}
