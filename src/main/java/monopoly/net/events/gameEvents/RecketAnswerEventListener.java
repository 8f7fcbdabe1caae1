/*
 * Settles the current player's answer to the pending recket charge kept in the game's recketData.
 * The player must stand on a field whose type is 12; if not, an error is sent and nothing else
 * happens. The answer decides the cost, modifyMoney applies it and reports it, and then the stored
 * value is cleared.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.ErrorCodes;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RecketData;
import monopoly.net.commands.ErrorCommand;
import monopoly.net.commands.MoneyChangeCommand;

import org.apache.log4j.Logger;

public class RecketAnswerEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(RecketAnswerEventListener.class.getName());
    private GameFactory gameFactory;

    public RecketAnswerEventListener() {

    }

    @Override
    public IBytePacketDataEventListener clone() {
        RecketAnswerEventListener cloned = new RecketAnswerEventListener();
        cloned.gameFactory = this.gameFactory;
        cloned.type = type;
        return cloned;
    }

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            if (game.isEnd) { return; }
            if (game.gameData.currentPlayer.connection.connectionId != from.connectionId) { return; }
            // The field comes from the player's current position, not from the packet.
            Field currentField = game.gameField.getFieldData(game.gameData.currentPlayer.currentField);
            if (currentField.type != 12) {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.RAID_FIELD_WRONG_FIELD, game.gameData.currentPlayer.connection, game, currentField.index);
                return;
            }
            Integer answer = (Integer) packet.output.get(0);
            PlayerData currentPlayer = game.gameData.currentPlayer;
            RecketData recketData = game.gameData.recketData;
            log.debug("on recket answer " + currentPlayer + ", " + answer);
            // With recketValue 100, answer 1 and recketSuccess false costs 200, answer 1 with
            // recketSuccess true costs nothing, and any other answer costs 100.
            if (answer == 1) {
                if (!recketData.recketSuccess) {
                    modifyMoney(game, currentPlayer, -recketData.recketValue * 2);
                }
            } else {
                modifyMoney(game, currentPlayer, -recketData.recketValue);
            }
            // Cleared after every settled answer, including one that cost nothing.
            game.gameData.recketData.recketValue = 0;
            game.gameData.currentPlayer.timeOuts = 0;
        }
    }

    /**
     * Adds the signed value straight to the player's money, with no lower bound applied here, then
     * reports the same amount under PAY_FOR_RECKET; the command receives the game and amount, not
     * the player.
     */
    public void modifyMoney(Game game, PlayerData playerData, int value) {
        playerData.money += value;
        MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) game.getCommandsManager().getCommand(MoneyChangeCommand.class);
        moneyChangeCommand.execute(game, value, MoneyChangeCommand.PAY_FOR_RECKET);
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
