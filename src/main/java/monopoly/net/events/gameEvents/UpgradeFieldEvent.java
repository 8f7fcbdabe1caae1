/*
 * Handles a client's request to upgrade a board field during a game. The handler finds the
 * sender's game through the injected GameFactory and silently drops the request if the game has
 * ended or it is not the sender's turn. It then checks the field index, type, owner and the
 * player's money, in that order, and reports only the first failed check to the current player
 * through the game's ErrorCommand. On success it upgrades the field, reuses the incoming packet to
 * broadcast the sender's connection id and the field id to everyone, and resets the current
 * player's timeout counter.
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

public class UpgradeFieldEvent extends BaseEventHandler
{

    private GameFactory gameFactory;

    /**
     * Each clone shares the same GameFactory reference and copies the event type, so
     * setGameFactory does not have to be called again on clones.
     */
    @Override
    public IBytePacketDataEventListener clone()
    {
        UpgradeFieldEvent cloned = new UpgradeFieldEvent();
        cloned.gameFactory = this.gameFactory;
        cloned.type = this.type;
        return cloned;
    }

    @Override
    public void handle(BytePacket packet, PlayerConnection from)
    {
        // Null when the sender belongs to no game, in which case the request is ignored without
        // any error reply.
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null)
        {
            if (game.isEnd)
            {
                return;
            }
            // Turn ownership is decided by comparing connection ids rather than connection
            // objects.
            if (game.gameData.currentPlayer.connection.connectionId != from.connectionId)
            {
                return;
            }


            // The field index is the first decoded value of the packet; the cast requires it to be
            // an Integer.
            int fieldId =  (Integer)packet.output.get(0);
            // Out-of-range indexes are answered with UPGRADE_FIELD_WRONG_INDEX carrying the raw
            // value, e.g. 41 or -1, and nothing else happens.
            if(fieldId < 0 || fieldId > 40)
            {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.UPGRADE_FIELD_WRONG_INDEX,game.gameData.currentPlayer.connection, game, fieldId);
                return;
            }

            Field currentField =   game.gameField.getFieldData(fieldId);

            // Only fields of type 1 can be upgraded; because the branches form one chain, later
            // checks can rely on the earlier ones having passed, such as the owner being non-null.
            if (currentField.type != 1)
            {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.UPGRADE_FIELD_WRONG_TYPE,game.gameData.currentPlayer.connection, game, currentField.index);
            }

            else if (currentField.getOwner() == null)
            {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.UPGRADE_FIELD_NOT_HAVE_OWNER,game.gameData.currentPlayer.connection, game, currentField.index);
            }

            else if (currentField.getOwner() != null && currentField.getOwner().connection.connectionId != game.gameData.currentPlayer.connection.connectionId)
            {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.UPGRADE_FIELD_NOT_YOUR,game.gameData.currentPlayer.connection, game, currentField.index);
            }

            else if (currentField.getUpgradePrice() > game.gameData.currentPlayer.money)
            {
                ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.UPGRADE_FIELD_NOT_ENOUGHT_MONEY,game.gameData.currentPlayer.connection, game, currentField.index);
            }
            else
            {
                game.upgradeField(fieldId);
                // The packet's input is replaced rather than appended to, so receivers get exactly
                // two values: the sender's connection id, then the field id.
                packet.input = new ArrayList<Object>();
                packet.input.add(from.connectionId);
                packet.input.add(fieldId);


                game.broadcastForAll(packet);
                // A successful upgrade counts as activity by the current player and clears their
                // timeout count.
                game.gameData.currentPlayer.timeOuts = 0;

            }

        }
    }

    public void setGameFactory(GameFactory gameFactory)
    {
        this.gameFactory = gameFactory;
    }
}
