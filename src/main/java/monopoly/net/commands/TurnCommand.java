/*
 * Broadcasts one turn's outcome to every player in a game. execute fills the held byte packet from
 * the current game state and sends it with broadcastForAll, and clone gives each copy its own
 * packet.
 */
package monopoly.net.commands;

import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;

public class TurnCommand extends BaseCommand{
	private BytePacket doTurnPacket;
	
	public BaseCommand clone(){
		TurnCommand command = new TurnCommand();
		command.doTurnPacket = doTurnPacket.clone();
		return command;
	}
		
	public  void execute(Game game){		
		// send turn packet
		doTurnPacket.input = new ArrayList<Object>();
		// The payload is the connection id, both dice, the field reached and then money, so
		// receivers read the values by position.
		doTurnPacket.input.add(game.gameData.currentPlayer.connection.connectionId);
		doTurnPacket.input.add(game.gameData.rollData.dice1);
		doTurnPacket.input.add(game.gameData.rollData.dice2);
		doTurnPacket.input.add(game.gameData.currentPlayer.currentField);
		doTurnPacket.input.add(game.gameData.currentPlayer.money);
		game.broadcastForAll(doTurnPacket);
	}

	public void setDoTurnPacket(BytePacket doTurnPacket) {
		this.doTurnPacket = doTurnPacket;
	}
}
