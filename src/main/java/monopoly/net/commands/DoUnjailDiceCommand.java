/*
 * Handles a jailed player's roll. It rolls the dice, lets the jail logic decide on release, and
 * broadcasts the roll. The player then moves on a double; otherwise the turn passes.
 */
package monopoly.net.commands;

import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.gameEvents.EVENTS;

import org.apache.log4j.Logger;

public class DoUnjailDiceCommand extends BaseCommand {

    private static Logger log = Logger.getLogger(DoUnjailDiceCommand.class.getName());
    private BytePacket unjailDicePacket;

    public DoUnjailDiceCommand(){
    }

    @Override
    public BaseCommand clone() {
        DoUnjailDiceCommand p = new DoUnjailDiceCommand();
        p.unjailDicePacket = unjailDicePacket.clone();
        return p;
    }

    public void execute(Game game) {
        game.gameData.rollData.roll();

        // The id is read before tryUnjail runs, and the packet uses this value.
        int currentPlayerId = game.gameData.currentPlayer.connection.connectionId;
        game.jail.tryUnjail(game.gameData);

        // The packet layout is the player's connection id, then the first die, then the second
        // die.
        unjailDicePacket.input = new ArrayList<Object>();
        unjailDicePacket.input.add(currentPlayerId);

        unjailDicePacket.input.add(game.gameData.rollData.dice1);
        unjailDicePacket.input.add(game.gameData.rollData.dice2);

        // On a double the turn timer restarts at 15000 and a timer update precedes the dice
        // packet. The move itself is applied only after the broadcast.
        if (game.gameData.rollData.isDouble) {
            game.turnTimer.start(15000);
            SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) game.getCommandsManager().getCommand(SendUpdateTimerCommand.class);
            sendUpdateTimerCommand.execute(game);
            game.broadcastForAll(unjailDicePacket);
            game.gameData.currentPlayer.currentField += game.gameData.rollData.diceTotal;

            // The board has 40 fields. For example, field 36 plus a total of 6 gives 42, which
            // wraps to 2, and CIRCLE_END is dispatched once.
            if (game.gameData.currentPlayer.currentField >= 40) {
                game.gameData.currentPlayer.currentField = game.gameData.currentPlayer.currentField - 40;
                game.dispatcher.dispatch(EVENTS.CIRCLE_END);
            }
        } else {
            // Without a double the roll is still shown, but the player stays put and NEXT_PLAYER
            // hands the turn on.
            game.broadcastForAll(unjailDicePacket);
            game.dispatcher.dispatch(EVENTS.NEXT_PLAYER);
        }
    }

    public void setUnjailDicePacket(BytePacket unjailDicePacket) {
        this.unjailDicePacket = unjailDicePacket;
    }
}
