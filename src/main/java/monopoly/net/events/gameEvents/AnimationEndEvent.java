/*
 * When the player whose turn it is reports that its animation finished, this broadcasts that
 * player's id and board position to the game. It then starts a 15-second turn timer, dispatches
 * the field-action event and sends the timer update. Packets from other players, for ended games,
 * or when no player is current are ignored. The game factory must be set before use, and clone
 * shares it with the new instance.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.gameEvents.EVENTS;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

/**
* обработчик события "Игрок закончил анимацию"
*/
public class AnimationEndEvent extends BaseEventHandler{
    private static Logger log = Logger.getLogger(AnimationEndEvent.class.getName());
    private GameFactory gameFactory;

    /**
     * @return нового клона листнера
     */
    public IBytePacketDataEventListener clone() {
        AnimationEndEvent animationEndEvent = new AnimationEndEvent();
        animationEndEvent.gameFactory = this.gameFactory;
        animationEndEvent.type = this.type;
        return animationEndEvent;
    }

    @Override
    /**
     * Выполняем логику после завершения отувана анимации игроком
     * @param packet - данные события
     * @param from - соединение отправивщее событие
     */
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if(game != null){
            if(game.isEnd) return;
            if(game.gameData.currentPlayer == null) return;
            // Only the current player's report advances the turn; comparing connection ids drops
            // stray reports from anyone else.
            if(game.gameData.currentPlayer.connection.connectionId != from.connectionId) return;

            // The incoming packet is reused as the broadcast, with its input replaced by the
            // current player id followed by the field index.
            packet.input = new ArrayList<Object>();
            packet.input.add(game.gameData.currentPlayer.connection.connectionId);
            packet.input.add(game.gameData.currentPlayer.currentField);
            game.broadcastForAll(packet);
            // запускаем таймер игрока на конец действий и переводим его в статус действий с полем
            game.turnTimer.start(15000L);
            game.dispatcher.dispatch(EVENTS.DO_FIELD_ACTION);
            // The update command runs after start(15000L), so what it sends reflects the newly
            // started timer.
            SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand)game.getCommandsManager().getCommand(SendUpdateTimerCommand.class);
            sendUpdateTimerCommand.execute(game);
        }
    }

    public void setGameFactory(GameFactory gameFactory){
        this.gameFactory = gameFactory;
    }

}
