/*
 * Handles a request from the current player to mortgage one field. Three checks run in order: the
 * field has an owner, that owner is the sender, and it is not already mortgaged. The first check
 * that fails sends its own error code to the current player. On success the turn timer restarts
 * and clients get a timer update. Then game.mortgageField runs and the sender id and field id go
 * to every player.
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
import monopoly.net.commands.SendUpdateTimerCommand;

public class MortgageFieldEventListener extends BaseEventHandler {
    private GameFactory gameFactory;

    public MortgageFieldEventListener() {

    }

    @Override
    public IBytePacketDataEventListener clone() {
        MortgageFieldEventListener cloned = new MortgageFieldEventListener();
        cloned.gameFactory = this.gameFactory;
        cloned.type = type;
        return cloned;
    }

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        // A connection with no game gets null and is ignored; an ended game or a sender who is not
        // the current player is also ignored silently.
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            if (game.isEnd) {
                return;
            }
            if (game.gameData.currentPlayer.connection.connectionId != from.connectionId) {
                return;
            }
            int fieldId = (Integer) packet.output.get(0);
            Field currentField = game.gameField.getFieldData(fieldId);
            // The null-owner test comes first so the connection lookups in the later branches only
            // run on owned fields.
            if (currentField.getOwner() == null) {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.MORTGAGE_FIELD_NOT_HAVE_OWNER, game.gameData.currentPlayer.connection, game, currentField.index);
            } else if (currentField.getOwner().connection.connectionId != from.connectionId) {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.MORTGAGE_FIELD_NOT_YOUR, game.gameData.currentPlayer.connection, game, currentField.index);
            } else if (currentField.getMortgage()) {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.MORTGAGE_FIELD_IS_MORTGAGE, game.gameData.currentPlayer.connection, game, currentField.index);
            } else {
                // The timer restart and its update go out before the mortgage is applied, so
                // clients see the timer change before the mortgage broadcast.
                game.turnTimer.start(10000L);
                SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) game.getCommandsManager().getCommand(SendUpdateTimerCommand.class);
                sendUpdateTimerCommand.execute(game);
                game.mortgageField(fieldId, from.connectionId);
                // The packet is reused with payload sender id then field id, and broadcastForAll
                // sends it to the sender as well.
                packet.input = new ArrayList<Object>();
                packet.input.add(from.connectionId);
                packet.input.add(fieldId);
                game.broadcastForAll(packet);
            }
            // This runs after error replies too, so a rejected request still resets the current
            // player's timeout count.
            game.gameData.currentPlayer.timeOuts = 0;
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
