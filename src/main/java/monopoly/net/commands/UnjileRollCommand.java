/*
 * Broadcasts the current player's jail-release dice roll to the whole game. execute fills the held
 * byte packet from the game's roll data, and clone gives each copy its own packet.
 */
package monopoly.net.commands;

import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;

public class UnjileRollCommand extends BaseCommand{
	private BytePacket unjailRollPacket;
	
	public BaseCommand clone(){
		UnjileRollCommand command = new UnjileRollCommand();
		command.unjailRollPacket = unjailRollPacket.clone();
		return command;
	}
		
	public  void execute(Game game){		
		// send unjail roll packet
		unjailRollPacket.input = new ArrayList<Object>();
		// The payload is the connection id followed by the two dice, with no field or money
		// values.
		unjailRollPacket.input.add(game.gameData.currentPlayer.connection.connectionId);
		unjailRollPacket.input.add(game.gameData.rollData.dice1);
		unjailRollPacket.input.add(game.gameData.rollData.dice2);
		game.broadcastForAll(unjailRollPacket);
	}

	public void setUnjailRollPacket(BytePacket unjailRollPacket) {
		this.unjailRollPacket = unjailRollPacket;
	}
}
