/*
 * Delivers gift records between players. sendPresentData pushes one new gift to the sender and,
 * when found in the session under id -2, to the receiver. sendPresentsList loads every gift stored
 * for a user in the users_presents table and sends it after details on the senders. Both methods
 * fill the same presents packet with [receiverId, flat list of triples]. The managers, controller
 * and packets all come through setters and must be set before use; clone shares the managers and
 * controller but clones both packets.
 */
package monopoly.net.commands;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import monopoly.TopListsController;

import org.apache.log4j.Logger;

public class SendPresentsCommand extends BaseCommand{
	
	private static Logger log = Logger.getLogger(SendPresentsCommand.class.getName());
	private TopListsController topListsController;
	
	private BytePacket usersInfoPacket;
	private BytePacket presentsListPacket;
	
	private DBManager dbManager;
	private SessionManager sessionManager;
	
    public BaseCommand clone(){
    	SendPresentsCommand clone = new SendPresentsCommand();
    	
    	clone.topListsController = topListsController;
    	clone.dbManager = dbManager;
    	clone.sessionManager = sessionManager;
    	
    	clone.usersInfoPacket = usersInfoPacket.clone();
    	clone.presentsListPacket = presentsListPacket.clone();
    	
    	return clone;
    }
    
	public void sendPresentData(int senderId, int receiverId, int presentId){
			
		// One gift is a triple [senderId, receiverId, presentId] nested as the packet's second
		// element, e.g. user 3 giving item 9 to user 4 sends [4, [3, 4, 9]].
		ArrayList<Object> presents = new ArrayList<Object>();
		
		presents.add(senderId);
		presents.add(receiverId);
		presents.add(presentId);
		presentsListPacket.input = new ArrayList<Object>();
		
		presentsListPacket.input.add(receiverId);
		presentsListPacket.input.add(presents);

		Session lobbySession = sessionManager.getSession(-2);

		PlayerConnection senderConnection = lobbySession.get(senderId);
		PlayerConnection receiverConnection = lobbySession.get(receiverId);
		
		// The sender's connection is used without a null check, while the receiver gets the packet
		// only if found in that session.
		senderConnection.send(presentsListPacket);
		if(receiverConnection!=null)
			receiverConnection.send(presentsListPacket);
	}
	
	public void sendPresentsList(PlayerConnection connection, int uid) {
		String select = "select * from users_presents where receiverId='"+uid+"'";
		
		ResultSet resultSet = dbManager.query(select);
		
		// Rows are flattened rather than nested: two rows give six ints in presents, and userIds
		// gets one sender id per row, with repeats kept.
		ArrayList<Object> presents = new ArrayList<Object>();
		ArrayList<Integer> userIds = new ArrayList<Integer>();
		
		try {
			while(resultSet.next()){

				
				presents.add(resultSet.getInt("senderId"));
				presents.add(resultSet.getInt("receiverId"));
				presents.add(resultSet.getInt("presentId"));
				
				userIds.add(resultSet.getInt("senderId"));
					
			}
		} catch (SQLException e) {
			// A SQL failure is only printed, and any rows read before it are still sent below.
			e.printStackTrace();
		}
		
		// Sender details go out before the presents list; the top lists controller builds them
		// from the collected sender ids.
		usersInfoPacket.input = topListsController.getFriendsList(userIds);
		connection.send(usersInfoPacket);
		
		presentsListPacket.input = new ArrayList<Object>();
		
		presentsListPacket.input.add(uid);
		presentsListPacket.input.add(presents);

		connection.send(presentsListPacket);
	}

	public void setPresentsListPacket(BytePacket presentsListPacket) {
		this.presentsListPacket = presentsListPacket;
	}

	public void setUsersInfoPacket(BytePacket usersInfoPacket) {
		this.usersInfoPacket = usersInfoPacket;
	}

	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setTopListsController(TopListsController topListsController) {
		this.topListsController = topListsController;
	}
}
