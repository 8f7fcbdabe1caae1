/*
 * Restarts the current player's turn timer with a length chosen by the state number the client
 * sends, then sends the timer update through SendUpdateTimerCommand. Only the current player of a
 * running game is handled, and the game factory must be set before use.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

/**
* обработчик события "Игрок сменил состояние в игре"
*/
public class ChangePlayerStateEventListener extends BaseEventHandler{
    private static Logger log = Logger.getLogger(ChangePlayerStateEventListener.class.getName());
    private GameFactory gameFactory;

    /**
     * @return нового клона листнера
     */
    public IBytePacketDataEventListener clone() {
        ChangePlayerStateEventListener changePlayerStateEventListener = new ChangePlayerStateEventListener();
        changePlayerStateEventListener.gameFactory = this.gameFactory;
        changePlayerStateEventListener.type = type;
        return changePlayerStateEventListener;
    }

    @Override
    /**
     * Меняем расчитаный в соответствии с состоянием игрока таймер
     * @param packet - данные события
     * @param from - соединение отправивщее событие
     */
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if(game != null){
            if(game.isEnd) return;
            if(game.gameData.currentPlayer.connection.connectionId != from.connectionId) return;

            // The state arrives as an Integer at position 0 of the packet's output list.
            int gameState = (Integer)packet.output.get(0);
            // выбираем время таймера в зависимости от нового состояния игрока
            if(gameState == 0){
                // State 0 gives 10000 ms (10 s); state 1 below gives 30000 ms (30 s).
                game.turnTimer.start(10000L);
            }else if(gameState == 1){
                game.turnTimer.start(30000L);
            }
            // Runs for every state value, including values other than 0 and 1, which leave the
            // timer untouched.
            SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand)game.getCommandsManager().getCommand(SendUpdateTimerCommand.class);
            sendUpdateTimerCommand.execute(game);
        }
    }

    public void setGameFactory(GameFactory gameFactory){
        this.gameFactory = gameFactory;
    }

}
