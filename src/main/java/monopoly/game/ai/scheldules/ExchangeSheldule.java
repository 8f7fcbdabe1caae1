/*
 * A timer task that makes the given AI agent accept or cancel an exchange when it fires.
 */
package monopoly.game.ai.scheldules;

import java.util.TimerTask;

import monopoly.game.ai.AIAgent;

public class ExchangeSheldule extends TimerTask {

	private AIAgent aiAgent;
	/**
	 * If true, the task cancels the exchange; if false, it accepts.
	 */
	private boolean isCancel;
	
	public ExchangeSheldule(AIAgent aiAgent, boolean isCancel){
		this.aiAgent = aiAgent;
		this.isCancel = isCancel;
	}
	
	@Override
	public void run() {
		if(!isCancel){
			aiAgent.exchangeAccept();
		}else{
			aiAgent.exchangeCancel();
		}
	}

}
