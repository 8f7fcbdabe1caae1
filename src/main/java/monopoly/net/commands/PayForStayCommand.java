/*
 * Announces a payment tied to a board field to every player of a game: execute packs the field,
 * payer, receiver and amount into a template packet and hands it to the game's broadcastForAll.
 * The packet must be set through setPayForStayPacket before execute or clone is called, and clone
 * gives each copy the template packet's own clone().
 */
package monopoly.net.commands;

import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;

import org.apache.log4j.Logger;

public class PayForStayCommand extends BaseCommand{

	private static Logger log = Logger.getLogger(PayForStayCommand.class.getName());
	
	private BytePacket payForStayPacket;
	
    public BaseCommand clone(){
    	PayForStayCommand clone = new PayForStayCommand();
    	
    	clone.payForStayPacket = payForStayPacket.clone();
    	
    	return clone;
    }
    
	public void execute(Game game,int fieldId, int payerId, int receiverId,int value){
		
		// A fresh list on each call keeps values from an earlier call out, and the values go in a
		// fixed order, e.g. (7, 1, 2, 150) gives input [7, 1, 2, 150].
		payForStayPacket.input = new ArrayList<Object>();
		
		payForStayPacket.input.add(fieldId);
		payForStayPacket.input.add(payerId);
		payForStayPacket.input.add(receiverId);
		payForStayPacket.input.add(value);
		
		game.broadcastForAll(payForStayPacket);
	}

	public void setPayForStayPacket(BytePacket payForStayPacket) {
		this.payForStayPacket = payForStayPacket;
	}
}
