/*
 * Ends the current player's turn on that player's request. It resets the player's timeout counter
 * and dispatches NEXT_PLAYER on the game's dispatcher. Requests when no player is current, from
 * another player, or for an ended game are ignored.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.gameEvents.EVENTS;

import org.apache.log4j.Logger;

/**
* обработчик события "Игрок хочет закончить свой ход"
*/
public class EndTurnEvent extends BaseEventHandler{
    private static Logger log = Logger.getLogger(EndTurnEvent.class.getName());
    private GameFactory gameFactory;

    /**
     * @return нового клона листнера
     */
    public IBytePacketDataEventListener clone() {
        EndTurnEvent endTurnEvent = new EndTurnEvent();
        endTurnEvent.gameFactory = this.gameFactory;
        endTurnEvent.type = this.type;
        return endTurnEvent;
    }

    @Override
    /**
     * Сбрасываем счетчик таймаутов игрока и начинаем обработку следующего игрока
     * @param packet - данные события
     * @param from - соединение отправивщее событие
     */
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if(game != null){
            // This null check must come before the connection comparison, which would otherwise
            // dereference a null current player.
            if(game.gameData.currentPlayer == null) return;
            if(game.gameData.currentPlayer.connection.connectionId != from.connectionId) return;
            if(game.isEnd) return;
            // The reset happens before the dispatch, so it applies to the player that sent the
            // request rather than to whoever NEXT_PLAYER makes current.
            game.gameData.currentPlayer.timeOuts = 0;
            game.dispatcher.dispatch(EVENTS.NEXT_PLAYER);
        }
    }

    public void setGameFactory(GameFactory gameFactory){
        this.gameFactory = gameFactory;
    }

}
