/*
 * Sends the shop's present catalogue to one connection. execute walks
 * applicationData.presentsTable and flattens it into a single list of alternating present id and
 * price, which becomes the packet's only field. Clones share the ApplicationData reference but
 * call clone on the packet.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.packet.BytePacket;

import java.util.ArrayList;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.PresentData;

import org.apache.log4j.Logger;

public class SendShopPresentsCommand extends BaseCommand{
	
	private static Logger log = Logger.getLogger(SendShopPresentsCommand.class.getName());
	
	private BytePacket shopPresentsListPacket;
	private ApplicationData applicationData;
	
    public BaseCommand clone(){
    	SendShopPresentsCommand clone = new SendShopPresentsCommand();
    	
    	clone.applicationData = applicationData;
    	clone.shopPresentsListPacket = shopPresentsListPacket.clone();
    	
    	return clone;
    }
    
	public void execute(PlayerConnection connection){
		
		// Both lists are created fresh on each call, so entries from an earlier call are never
		// resent.
		shopPresentsListPacket.input = new ArrayList<Object>();
		ArrayList<Integer> presents = new ArrayList<Integer>();
		
		// The order follows the map's iteration order. Two presents give [id1, price1, id2,
		// price2], and an empty table sends an empty list.
		for (Map.Entry<Integer, PresentData> entry : applicationData.presentsTable.entrySet()) {
			 PresentData presentData = entry.getValue();
			
			presents.add(presentData.presentId);
			presents.add(presentData.price);
		}
		
		shopPresentsListPacket.input.add(presents);
		connection.send(shopPresentsListPacket);
	}

	public void setShopPresentsListPacket(BytePacket shopPresentsListPacket) {
		this.shopPresentsListPacket = shopPresentsListPacket;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}	
}
