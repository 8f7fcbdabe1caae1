/*
 * Broadcasts a game's turn-timer end point to all its players. execute reads game.turnTimer and
 * needs the packet set through setUpdateTimerPacket first, while clone gives each copy its own
 * packet clone.
 */
package monopoly.net.commands;

import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;

import org.apache.log4j.Logger;

public class SendUpdateTimerCommand extends BaseCommand{
	
	private static Logger log = Logger.getLogger(SendUpdateTimerCommand.class.getName());
	
	private BytePacket updateTimerPacket;
	
    public BaseCommand clone(){
    	SendUpdateTimerCommand clone = new SendUpdateTimerCommand();
    	
    	clone.updateTimerPacket = updateTimerPacket.clone();
    	
    	return clone;
    }
    
	public void execute(Game game){
			
		updateTimerPacket.input = new ArrayList<Object>();
		
		// Adds 100 to the timer's end time and boxes the sum as a Double, so an end time of 60000
		// goes out as 60100.0.
		updateTimerPacket.input.add(Double.valueOf(game.turnTimer.getEndTime()+100L));
		
		game.broadcastForAll(updateTimerPacket);
	}

	public void setUpdateTimerPacket(BytePacket updateTimerPacket) {
		this.updateTimerPacket = updateTimerPacket;
	}

}
