/*
 * Announces that the current player moves to a new field. It restarts the turn timer, pushes a
 * timer update, and then broadcasts the packet.
 */
package monopoly.net.commands;

import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;

public class CompassCommand extends BaseCommand{

    private BytePacket compassPacket;

    public CompassCommand(){
    }

    @Override
    public BaseCommand clone() {
        CompassCommand p = new CompassCommand();
        p.compassPacket = compassPacket.clone();
        return p;
    }

    public void execute(Game game, int newField) {
        // The packet layout is the current player's connection id followed by the target field.
        compassPacket.input = new ArrayList<Object>();
        compassPacket.input.add(game.gameData.currentPlayer.connection.connectionId);
        compassPacket.input.add(newField);

        // The timer restarts and the update goes out before the compass packet, so clients see the
        // new timer first.
        game.turnTimer.start(15000);
        SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) game.getCommandsManager().getCommand(SendUpdateTimerCommand.class);
        sendUpdateTimerCommand.execute(game);

        game.broadcastForAll(compassPacket);
    }

    public void setCompassPacket(BytePacket compassPacket) {
        this.compassPacket = compassPacket;
    }
}
