/*
 * Sends the game's current recket value to a single player rather than to everyone, as the only
 * field of recketPacket. setRecketPacket must be called before clone or execute.
 */
package monopoly.net.commands;

import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class RecketCommand extends BaseCommand{
	
	private static Logger log = Logger.getLogger(RecketCommand.class.getName());
	
	private BytePacket recketPacket;
	
    public BaseCommand clone(){
    	RecketCommand clone = new RecketCommand();
    	
    	clone.recketPacket = recketPacket.clone();
    	
    	return clone;
    }
    
	public void execute(Game game,PlayerData player){
		
		recketPacket.input = new ArrayList<Object>();
		
		recketPacket.input.add(game.gameData.recketData.recketValue);
		
		// game.send goes only to this player's connection, so the other players do not see the
		// value.
		game.send(recketPacket, player.connection);
		
	}

	public void setRecketPacket(BytePacket recketPacket) {
		this.recketPacket = recketPacket;
	}
}
