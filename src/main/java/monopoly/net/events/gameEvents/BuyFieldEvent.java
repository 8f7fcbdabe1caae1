/*
 * Lets the current player buy the board field it stands on. The checks run in order: the field
 * must be type 1, have no owner, and cost no more than the player's money. The first check that
 * fails sends its error code, with the field index, to the current player through ErrorCommand. On
 * success Game.buyOperation performs the purchase, and the incoming packet is rebroadcast to
 * everyone with the buyer id and field index. The player's timeout counter is reset on both paths.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.ErrorCodes;
import monopoly.game.data.Field;
import monopoly.net.commands.ErrorCommand;

import org.apache.log4j.Logger;

/**
* Обаботчик события "Игрок покупает поле на котором стоит"
*/
public class BuyFieldEvent extends BaseEventHandler{
    private static Logger log = Logger.getLogger(BuyFieldEvent.class.getName());
    private GameFactory gameFactory;

    /**
     * @return нового клона листнера
     */
    public IBytePacketDataEventListener clone() {
        BuyFieldEvent buyFieldEvent = new BuyFieldEvent();
        buyFieldEvent.gameFactory = this.gameFactory;
        buyFieldEvent.type = this.type;
        return buyFieldEvent;
    }

    @Override
    /**
     * Осуществляем операцию покупки (если можно) поля игроком
     * @param packet - данные события
     * @param from - соединение отправивщее событие
     */
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if(game != null){
            if(game.isEnd) return;
            // Requests from anyone other than the current player are dropped before any check
            // runs.
            if(game.gameData.currentPlayer.connection.connectionId != from.connectionId) return;

            Field currentField = game.gameField.getFieldData(game.gameData.currentPlayer.currentField);
            // проверка на возможность покупки (тип поля/владелец/наличие средств игрока)
            if(currentField.type != 1){
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.BIY_FIELD_WRONG_TYPE, game.gameData.currentPlayer.connection, game, currentField.index);
            }else if(currentField.getOwner() != null){
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.BUY_FIELD_ALREADY_HAVE_OWNER, game.gameData.currentPlayer.connection, game, currentField.index);
            }else if(currentField.getBuyPrice() > game.gameData.currentPlayer.money){
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.BUY_FIELD_NO_ENOUGHT_MONEY, game.gameData.currentPlayer.connection, game, currentField.index);
            }else{
                // An exception from buyOperation is printed and does not stop the broadcast below.
                try {
                    game.buyOperation();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                packet.input = new ArrayList<Object>();
                packet.input.add(from.connectionId);
                packet.input.add(currentField.index);
                game.broadcastForAll(packet);
            }
            // Runs after the error paths and the success path alike.
            game.gameData.currentPlayer.timeOuts = 0;
        }
    }

    public void setGameFactory(GameFactory gameFactory){
        this.gameFactory = gameFactory;
    }

}
