/*
 * Sends one player's three bonus expiry values to everyone in a session, tagged with that player's
 * connection id. The packet must be set through setPaydBonusUpdatePacket before execute or clone,
 * and clone gives each copy its own clone of that packet.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.Session;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.data.UserData;

public class PaydBonusUpdateCommand extends BaseCommand{
	
	private BytePacket paydBonusUpdatePacket;

    public BaseCommand clone(){
    	PaydBonusUpdateCommand clone = new PaydBonusUpdateCommand();
    	
    	clone.paydBonusUpdatePacket = paydBonusUpdatePacket.clone();
    	
    	return clone;
    }
    
	public void execute(PlayerConnection connection, UserData user,Session session){
		
		// A null connection returns before the packet is touched, so nothing is broadcast and
		// neither user nor session is read.
		if(connection == null)
			return;
		
		paydBonusUpdatePacket.input = new ArrayList<Object>();
		
		// Each expiry value is boxed as a Double, giving input [vip, mafia, bonus, connectionId]
		// with the connection id last and not converted.
		paydBonusUpdatePacket.input.add(Double.valueOf(user.vipBonusExpiredDate));
		paydBonusUpdatePacket.input.add(Double.valueOf(user.mafiaBonusExpiredDate));
		paydBonusUpdatePacket.input.add(Double.valueOf(user.bonusBonusExpiredDate));
		paydBonusUpdatePacket.input.add(connection.connectionId);
		
		session.broadcastForAll(paydBonusUpdatePacket);
	}

	public void setPaydBonusUpdatePacket(BytePacket paydBonusUpdatePacket) {
		this.paydBonusUpdatePacket = paydBonusUpdatePacket;
	}
}
