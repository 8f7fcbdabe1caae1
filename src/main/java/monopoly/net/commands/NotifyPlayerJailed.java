/*
 * Tells every player in a game who was jailed. execute takes the game's current player, puts that
 * player's connection id in the packet as its only field, and broadcasts the packet.
 * setJailNotifyPacket must be called before clone or execute.
 */
package monopoly.net.commands;

import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class NotifyPlayerJailed extends BaseCommand{
	
	private BytePacket jailNotifyPacket;
	
	private static Logger log = Logger.getLogger(NotifyPlayerJailed.class.getName());
	
    public BaseCommand clone(){
    	NotifyPlayerJailed clone = new NotifyPlayerJailed();
    	
    	clone.jailNotifyPacket = jailNotifyPacket.clone();
    	
    	return clone;
    }
    
	public void execute(Game game){
		
		PlayerData player = game.gameData.currentPlayer;
		
		// The input list is rebuilt on every call, so values from an earlier execute are never
		// sent again.
		jailNotifyPacket.input = new ArrayList<Object>();
		
		jailNotifyPacket.input.add(player.connection.connectionId);
		
		log.debug("jail notify "+player.connection.connectionId);
		
		game.broadcastForAll(jailNotifyPacket);
		
	}

	public void setJailNotifyPacket(BytePacket jailNotifyPacket) {
		this.jailNotifyPacket = jailNotifyPacket;
	}
	
}
