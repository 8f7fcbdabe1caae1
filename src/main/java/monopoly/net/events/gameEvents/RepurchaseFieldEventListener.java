/*
 * Handles a request from the current player to buy back one of their mortgaged fields. The checks
 * follow the mortgage handler: the field must have an owner, the owner must be the sender, and
 * unlike that handler the field must already be mortgaged. The first check that fails sends its
 * own error code. On success game.repurchaseField runs and the sender id and field id go to every
 * player, with no turn-timer restart.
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

public class RepurchaseFieldEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(RepurchaseFieldEventListener.class.getName());
    private GameFactory gameFactory;

    public RepurchaseFieldEventListener() {

    }

    @Override
    public IBytePacketDataEventListener clone() {
        RepurchaseFieldEventListener cloned = new RepurchaseFieldEventListener();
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
            int fieldId = (Integer) packet.output.get(0);
            Field currentField = game.gameField.getFieldData(fieldId);
            // The null-owner test comes first so later branches only look up the owner's
            // connection on owned fields.
            if (currentField.getOwner() == null) {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.REPURCHASE_FIELD_NOT_HAVE_OWNER, game.gameData.currentPlayer.connection, game, currentField.index);
            } else if (currentField.getOwner().connection.connectionId != from.connectionId) {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.REPURCHASE_FIELD_NOT_YOUR, game.gameData.currentPlayer.connection, game, currentField.index);
            } else if (!currentField.getMortgage()) {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.REPURCHASE_FIELD_NOT_MORTGAGE, game.gameData.currentPlayer.connection, game, currentField.index);
            } else {
                log.debug("repurchase operation from " + game.gameData.getPlayer(from.connectionId) + ", " + from);
                game.repurchaseField(fieldId, from.connectionId);
                // The packet is reused with payload sender id then field id, sent to all players
                // including the sender.
                packet.input = new ArrayList<Object>();
                packet.input.add(from.connectionId);
                packet.input.add(fieldId);
                game.broadcastForAll(packet);
            }
            // Reset after every outcome, error replies included, so any attempt counts as
            // activity.
            game.gameData.currentPlayer.timeOuts = 0;
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
