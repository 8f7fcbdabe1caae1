/*
 * Holds one instance of each game event handler and a matching BytePacket for the actions an AI
 * agent performs, filled in through setters. AIManager.initialize passes the same EventsContext to
 * every AIAgent it creates, so all agents reach the very same handler and packet objects. The
 * fields are public, and each setter does nothing but assign. Every field stays null until its
 * setter is called.
 */
package monopoly.game.ai;

import core.net.packet.BytePacket;

import monopoly.net.events.LeaveGameEventListener;
import monopoly.net.events.gameEvents.AnimationEndEvent;
import monopoly.net.events.gameEvents.BuyFieldEvent;
import monopoly.net.events.gameEvents.DrawPollAcceptEventListener;
import monopoly.net.events.gameEvents.EndTurnEvent;
import monopoly.net.events.gameEvents.ExchangeAcceptEvent;
import monopoly.net.events.gameEvents.ExchangeCancelEvent;
import monopoly.net.events.gameEvents.UnjailDiceEventListener;
import monopoly.net.events.gameEvents.UpgradeFieldEvent;

public class EventsContext {
	/**
	 * Handlers pair up with the packets below by action: buying and upgrading a field, animation
	 * end, ending a turn, accepting a draw poll, leaving, unjailing by dice, and accepting or
	 * cancelling an exchange.
	 */
	public BuyFieldEvent buyFieldEvent;
	public AnimationEndEvent animationEndEvent;
	public EndTurnEvent endTurnEvent;
	public UpgradeFieldEvent upgradeFieldEvent;
	public DrawPollAcceptEventListener drawPollAcceptEventListener;
	public LeaveGameEventListener leaveGameEventListener;
	public UnjailDiceEventListener unjailDiceEventListener;
	public ExchangeCancelEvent exchangeCancelEvent;
	public ExchangeAcceptEvent exchangeAcceptEvent;
	
	
	
	/**
	 * There is one packet per handler above, and each one is shared by every agent that holds this
	 * context.
	 */
	public BytePacket buyFieldPacket;
	public BytePacket animationEndPacket;
	public BytePacket endTurnPacket;
	public BytePacket upgradeFieldPacket;
	public BytePacket drawPollAcceptPacket;
	public BytePacket leaveGamePacket;
	public BytePacket unjailDicePacket;
	public BytePacket exchangeAcceptPacket;
	public BytePacket exchangeCancelPacket;
	
	
	


	
	/**
	 * The handler setters must be called before agents act on the matching event.
	 */
	public void setBuyFieldEvent(BuyFieldEvent buyFieldEvent) {
		this.buyFieldEvent = buyFieldEvent;
	}
	
	public void setAnimationEndEvent(AnimationEndEvent animationEndEvent){
		this.animationEndEvent = animationEndEvent;
	}
	public void setEndTurnEvent(EndTurnEvent endTurnEvent){
		this.endTurnEvent = endTurnEvent;
	}
	public void setUpgradeFieldEvent(UpgradeFieldEvent upgradeFieldEvent){
		this.upgradeFieldEvent = upgradeFieldEvent;
	}
	public void setDrawPollAcceptEventListener(DrawPollAcceptEventListener drawPollAcceptEventListener){
		this.drawPollAcceptEventListener = drawPollAcceptEventListener;
	}	
	public void setLeaveGameEventListener(LeaveGameEventListener leaveGameEventListener){
		this.leaveGameEventListener = leaveGameEventListener;
	}
	public void setUnjailDiceEventListener(UnjailDiceEventListener unjailDiceEventListener){
		this.unjailDiceEventListener = unjailDiceEventListener;
	}
	
	public void setExchangeCancelEvent(ExchangeCancelEvent exchangeCancelEvent){
		this.exchangeCancelEvent = exchangeCancelEvent;
	}
	
	public void setExchangeAcceptEvent(ExchangeAcceptEvent exchangeAcceptEvent){
		this.exchangeAcceptEvent = exchangeAcceptEvent;
	}
	
	
	
	
	/**
	 * The packet setters likewise fill the shared packets that agents use.
	 */
	public void setBuyFieldPacket(BytePacket buyFieldPacket) {
		this.buyFieldPacket = buyFieldPacket;
	}
	
	public void setAnimationEndPacket(BytePacket animationEndPacket){
		this.animationEndPacket = animationEndPacket;
	}
	public void setEndTurnPacket(BytePacket endTurnPacket){
		this.endTurnPacket = endTurnPacket;
	}
	public void setUpgradeFieldPacket(BytePacket upgradeFieldPacket){
		this.upgradeFieldPacket = upgradeFieldPacket;
	}
	public void setDrawPollAcceptPacket(BytePacket drawPollAcceptPacket){
		this.drawPollAcceptPacket = drawPollAcceptPacket;
	}	
	public void setLeaveGamePacket(BytePacket leaveGamePacket){
		this.leaveGamePacket = leaveGamePacket;
	}
	public void setUnjailDicePacket(BytePacket unjailDicePacket){
		this.unjailDicePacket = unjailDicePacket;
	}
	
	public void setExchangeAcceptPacket(BytePacket exchangeAcceptPacket){
		this.exchangeAcceptPacket = exchangeAcceptPacket;
	}
	
	public void setExchangeCancelPacket(BytePacket exchangeCancelPacket){
		this.exchangeCancelPacket = exchangeCancelPacket;
	}
	
}
