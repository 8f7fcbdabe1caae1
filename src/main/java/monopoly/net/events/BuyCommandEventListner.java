/*
 * Handles purchases paid from a user's money_real balance. handle reads a purchase type and an
 * index, then either adds energy or extends one of three timed bonuses. Each path checks the index
 * against its price table and returns without changes when funds are short. On success it updates
 * the cached UserData and writes expiry dates, balance and energy in one UPDATE through saveData.
 * It then runs a command taken from session -2 to send the new state to the buyer.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import monopoly.data.ApplicationData;
import monopoly.data.BuyConstants;
import monopoly.data.UserData;
import monopoly.net.commands.BonusForGameUpdateCommand;
import monopoly.net.commands.EnergyRegenCommand;
import monopoly.net.commands.PaydBonusUpdateCommand;
import monopoly.periodicServices.EnergyService;
import monopoly.periodicServices.PaydBonusesService;

import org.apache.log4j.Logger;

public class BuyCommandEventListner extends BaseEventHandler{
	
	private static Logger log = Logger.getLogger(BuyCommandEventListner.class.getName());
	
	private ApplicationData applicationData;
	/**
	 * A field initializer runs for every new object, so each instance, including each clone, gets
	 * its own query builder; saveData clears it before each use.
	 */
	private DBQueryData dbQueryData = new DBQueryData();
	private DBManager dbManager;
	private PaydBonusesService paydBonusesService;
	private SessionManager sessionManager;
	
	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#clone()
	 */
	public IBytePacketDataEventListener clone() {
		BuyCommandEventListner bc = new BuyCommandEventListner();
		bc.applicationData = applicationData;
		bc.paydBonusesService = paydBonusesService;
		bc.dbManager = dbManager;
		bc.sessionManager = sessionManager;
		bc.type = type;
		return bc;
	}

	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#handle(core.net.packet.BytePacket, core.net.PlayerConnection)
	 */
	public void handle(BytePacket packet, PlayerConnection from) {
		// The buyer is found by connection id, which FaceBookLoginEventHandler sets to the user's
		// uid at login.
		UserData userData = applicationData.getUserById(from.connectionId);
		
		Integer buyType = (Integer)packet.output.get(0);
		Integer buyValue = (Integer)packet.output.get(1); // price index
		
		// Types below 0 or above BUY_BONUS are ignored. Any type in range other than BUY_ENERGY
		// takes the bonus path.
		if(buyType < 0 || buyType > BuyConstants.BUY_BONUS) return;
		if(buyType == BuyConstants.BUY_ENERGY){
			buyEnergy(buyValue, userData, from);
		}
		else
			buyBonus(buyValue, buyType, userData, from);
	}
	
	private void buyBonus(Integer buyValue, Integer buyType, UserData userData, PlayerConnection playerConnection){
		// buyValue selects both the price from BUY_PRICES and the length of the bonus.
		if(buyValue < 0 || buyValue >= BuyConstants.BUY_PRICES.length) return;
		
		int price = BuyConstants.BUY_PRICES[buyValue];
		// One day is 86,400,000 ms. Index 0 keeps one day, index 1 gives seven days and index 2
		// gives thirty.
		long period = 1000 * 60 * 60 * 24;
		
		// Index 3 sets a one-second period. It is also the case that later sends
		// BonusForGameUpdateCommand instead of PaydBonusUpdateCommand.
		if(buyValue == 3){
			period = 1000 ;
		}
		else if(buyValue == 2){
			period = period * 30;
		}
		else if(buyValue == 1){
			period = period * 7;
		}
		else if(buyValue == 0){
			period = period;
		}
		
		// When the balance is below the price, the method returns before anything is changed or
		// saved.
		if(userData.money_real < price){
			return;
		}
		
		userData.money_real = userData.money_real - price;
		long currentTime = System.currentTimeMillis();
		
		if(buyType == BuyConstants.BUY_MAFIA){
			// An expired bonus restarts from now, while one still running is extended from its
			// current end. For example, with seven days left, buying seven more leaves fourteen.
			if(userData.mafiaBonusExpiredDate < currentTime  ){
				userData.mafiaBonusExpiredDate = currentTime;
			}
			userData.mafiaBonusExpiredDate += period;
			userData.mafiaBonusActive = true;
		}
		else if(buyType == BuyConstants.BUY_VIP){
			if(userData.vipBonusExpiredDate < currentTime){
				userData.vipBonusExpiredDate = currentTime;
			}
			userData.vipBonusExpiredDate += period;
			userData.vipBonusActive = true;
		}
		else if(buyType == BuyConstants.BUY_BONUS){
			if(userData.bonusBonusExpiredDate < currentTime){
				userData.bonusBonusExpiredDate  = currentTime;
			}
			userData.bonusBonusExpiredDate += period;
			userData.bonusBonusActive = true;
		}
		
		// All five columns are written, including those this purchase did not change.
		saveData(playerConnection, userData);
		
		// The update command comes from session -2's command manager but runs against the session
		// that receives the buyer's connection.
		if(buyValue == 3){
			BonusForGameUpdateCommand bonusForGameUpdateCommand = (BonusForGameUpdateCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(BonusForGameUpdateCommand.class);
			bonusForGameUpdateCommand.execute(playerConnection, userData, (Session)playerConnection.getReceiver());
		}else{
			PaydBonusUpdateCommand paydBonusUpdateCommand = (PaydBonusUpdateCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(PaydBonusUpdateCommand.class);
			paydBonusUpdateCommand.execute(playerConnection, userData, (Session)playerConnection.getReceiver());
		}
	}
	
	private void buyEnergy(Integer buyValue, UserData userData, PlayerConnection playerConnection){
		if(buyValue < 0 || buyValue >= BuyConstants.ENERGY_PRICES.length) return;
		
		int price = BuyConstants.ENERGY_PRICES[buyValue];
		
		if(userData.money_real < price){
			return;
		}
		
		userData.money_real = userData.money_real - price;
		// ENERGY_VALUES is read with the same index that was checked against ENERGY_PRICES, so it
		// must be at least as long. Energy is not capped here and may go past energyMax.
		userData.energy += BuyConstants.ENERGY_VALUES[buyValue];
		if(userData.energy >= userData.energyMax){
			// When energy reaches or passes energyMax, the last regeneration time is moved back by
			// one regeneration interval plus a second. Any check of elapsed time against
			// energyRegenerationRate then sees a full interval as already passed.
			userData.lastEnergyRegenTime = System.currentTimeMillis() - EnergyService.energyRegenerationRate - 1000;
		}
		
		saveData(playerConnection, userData);
		
		EnergyRegenCommand energyRegenCommand = (EnergyRegenCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(EnergyRegenCommand.class);
		energyRegenCommand.execute(playerConnection, userData);
	}
	
	private void saveData(PlayerConnection playerConnection, UserData user){
		// This produces UPDATE user SET with the five named values, followed by WHERE uid. The
		// builder belongs to this instance, which is why clear() comes first.
		dbQueryData.clear()
		.addArgument("UPDATE")
		.addArgument("user")
		.addArgument("SET")
		.addData("mafiaBonusExpiredDate", user.mafiaBonusExpiredDate)
		.addData("vipBonusExpiredDate", user.vipBonusExpiredDate)
		.addData("bonusBonusExpiredDate", user.bonusBonusExpiredDate)
		.addData("money_real", user.money_real)
		.addData("energy", user.energy)
		.addArgument("WHERE")
		.addData("uid", user.uid);
		dbManager.insert(dbQueryData.getData());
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
	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	public void setPaydBonusUpdateCommand(PaydBonusUpdateCommand paydBonusUpdateCommand){
		this.paydBonusesService = this.paydBonusesService;
	}

	/**
	 * @param sessionManager the sessionManager to set
	 */
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
