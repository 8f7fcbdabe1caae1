/*
 * Builds the top-lists reply for a client and sends it back to the requester. Five lists from the
 * top-lists controller are gathered into a template packet held by the instance. Each clone gets
 * its own copy of that template, so separate instances do not share its input list.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.TopListsController;
import monopoly.data.ApplicationData;
import monopoly.lobby.matchMaker.GameMatchController;

import org.apache.log4j.Logger;

public class RequestTopListEventHandler extends BaseEventHandler {

	private static Logger log = Logger.getLogger(GameMatchController.class.getName());
	
	private TopListsController topListsController;
	private ApplicationData applicationData;
	
	private BytePacket topListPacket;
	
	public RequestTopListEventHandler(){}
	
	@Override
	public IBytePacketDataEventListener clone(){
		RequestTopListEventHandler _clone = new RequestTopListEventHandler();
		// Copying the template needs setTopListPacket to have been called on the prototype first.
		_clone.topListPacket = this.topListPacket.clone();
		_clone.applicationData = applicationData;
		_clone.topListsController = this.topListsController;
		_clone.type = this.type;
		return _clone;
	}
		
	@Override
	public void handle(BytePacket packet, PlayerConnection from){
		
		int listId = (Integer)packet.output.get(0); //Техн долг, заменить на статик п-ый
		int value = (Integer)packet.output.get(1);
		
		// A new list replaces the previous reply's contents, so values never build up across
		// requests on the same instance.
		topListPacket.input = new ArrayList<Object>();
		
		// The order of these adds sets each list's position in the reply: weekly win rate, overall
		// win rate, money for male players, money for female players, then the requester's
		// friends.
		topListPacket.input.add(topListsController.getWeekWinRateGameTop());
		topListPacket.input.add(topListsController.getWinRateGameTop());
		topListPacket.input.add(topListsController.getMoneyGameTop("male"));
		topListPacket.input.add(topListsController.getMoneyGameTop("female"));
		topListPacket.input.add(topListsController.getTopFriends(applicationData.getUserById(from.connectionId)));
		try{
		from.send(topListPacket);
		}catch(IndexOutOfBoundsException e){
			log.debug(e+", "+topListPacket.input);
			e.printStackTrace();
		}
	}
	
	public void setTopListsController(TopListsController topListsController) {
		this.topListsController = topListsController;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	
	public void setTopListPacket(BytePacket topListPacket) {
		this.topListPacket = topListPacket;
	}
}
