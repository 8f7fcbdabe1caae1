/*
 * Lets the current player propose a draw in a two-player game. It sets the game's isDrawPoll flag,
 * which the accept handler checks before ending the game in a draw. It then forwards the packet
 * carrying the proposer's id to the other player and restarts the turn timer at 30 seconds.
 * Requests from non-current players, repeat requests while a poll is open, and games whose player
 * count is not two are ignored.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

/**
*обработчик события "Игрок послал запрос на ничью" 
*/
public class DrawPollRequestEventListener extends BaseEventHandler{
    private static Logger log = Logger.getLogger(DrawPollRequestEventListener.class.getName());
    private GameFactory gameFactory;

    /**
     * @return нового клона листнера
     */
    public IBytePacketDataEventListener clone() {
        DrawPollRequestEventListener drawPollRequestEventListener = new DrawPollRequestEventListener();
        drawPollRequestEventListener.gameFactory = this.gameFactory;
        drawPollRequestEventListener.type = type;
        return drawPollRequestEventListener;
    }

    @Override
    /**
     * Проверяем, не отправлялся ли запрос на ничью, отправить запрос всем остальным игрокам
     * @param packet - данные события
     * @param from - соединение отправивщее событие
     */
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if(game != null){
            if(game.isEnd) return;
            if(game.gameData.currentPlayer.connection.connectionId != from.connectionId) return;

            // Only one poll at a time: while isDrawPoll is true, further requests do nothing.
            if(game.gameData.isDrawPoll) return;

            // Limited to exactly two players in the list; with three players the request is
            // ignored and the flag stays unchanged.
            if(game.gameData.currentPlayersList.size() != 2) return;
            game.gameData.isDrawPoll = true;

            packet.input = new ArrayList<Object>();
            packet.input.add(from.connectionId);
            // Sends to every listed player except the proposer; with two players that is a single
            // send.
            for(PlayerData playerData : game.gameData.currentPlayersList){
                if(playerData.connection.connectionId != from.connectionId)
                    game.send(packet, playerData.connection);
            }
            // The timer is restarted at 30 s and then pushed to clients through
            // SendUpdateTimerCommand.
            game.turnTimer.start(30000L);
            SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand)game.getCommandsManager().getCommand(SendUpdateTimerCommand.class);
            sendUpdateTimerCommand.execute(game);
        }
    }

    public void setGameFactory(GameFactory gameFactory){
        this.gameFactory = gameFactory;
    }

}
