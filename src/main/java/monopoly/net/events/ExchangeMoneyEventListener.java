/*
 * Converts part of a user's money_real balance into game money at 1000 per unit. The amount is
 * checked against the cached balance, the cached UserData is adjusted, and then the same change is
 * written to the database as relative updates.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class ExchangeMoneyEventListener extends BaseEventHandler{
	
	private static Logger log = Logger.getLogger(ExchangeMoneyEventListener.class.getName());
	
	private ApplicationData applicationData;
	private DBManager dbManager;

	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#clone()
	 */
	@Override
	public IBytePacketDataEventListener clone() {
		ExchangeMoneyEventListener em = new ExchangeMoneyEventListener();
		em.applicationData = applicationData;
		em.dbManager = dbManager;
		em.type = type;
		return em;
	}

	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#handle(core.net.packet.BytePacket, core.net.PlayerConnection)
	 */
	public void handle(BytePacket packet, PlayerConnection from) {
		int goldValue = (Integer)packet.output.get(0);
		
		UserData user = applicationData.getUserById(from.connectionId);
		
		if(user == null) return;
		// Negative amounts and amounts above the cached balance are refused. Zero passes and
		// changes nothing.
		if(goldValue < 0 || user.money_real < goldValue) return;
		
		// For example, 3 units become 3000 game money.
		int moneyAmountValue = goldValue * 1000;
		user.addMoneyGame(moneyAmountValue);
		user.money_real -= goldValue;
		
		// The SQL adds to and subtracts from the stored column values rather than writing the
		// cached totals.
		String sql = "UPDATE user SET money_game=money_game+"+moneyAmountValue+", money_real=money_real-"+goldValue+" WHERE uid="+from.connectionId;
		
		dbManager.insert(sql);
		
	}
	
	/**
	 * @param applicationData the applicationData to set
	 */
	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	/**
	 * @param dbManager the dbManager to set
	 */
	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
}
