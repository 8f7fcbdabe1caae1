package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;

import org.apache.log4j.Logger;

/**
* обработчик события "Игрок послал запрос на принятие ничьи"
*/
public class DrawPollAcceptEventListener extends BaseEventHandler{
    private static Logger log = Logger.getLogger(DrawPollAcceptEventListener.class.getName());
    private GameFactory gameFactory;

    /**
     * @return нового клона листнера
     */
    public IBytePacketDataEventListener clone() {
        DrawPollAcceptEventListener drawPollAcceptEventListener = new DrawPollAcceptEventListener();
        drawPollAcceptEventListener.gameFactory = this.gameFactory;
        drawPollAcceptEventListener.type = this.type;
        return drawPollAcceptEventListener;
    }

    @Override
    /**
     * Проверяем, отправлялся ли запрос на ничью и принимает ли его не сам запросивший (текущий игрок), если да вызываем окончание игры с ничьей
     * @param packet - данные события
     * @param from - соединение отправивщее событие
     */
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);

        if(game != null){
            if(game.isEnd) return;

            log.debug("draw request " + game.gameData.isDrawPoll);
            // An accept counts only while a poll is open.
            if( ! game.gameData.isDrawPoll) return;
            // The current player opened the poll and cannot accept it. Since a request needs
            // exactly two players, the only one who can accept is the opponent.
            if(game.gameData.currentPlayer.connection.connectionId == from.connectionId) return;

            game.acceptDraw();
        }
    }

    public void setGameFactory(GameFactory gameFactory){
        this.gameFactory = gameFactory;
    }

}
