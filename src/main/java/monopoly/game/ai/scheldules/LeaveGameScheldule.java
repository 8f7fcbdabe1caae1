/*
 * A timer task that makes the given AI agent leave the game when it fires.
 */
package monopoly.game.ai.scheldules;

import java.util.TimerTask;

import monopoly.game.ai.AIAgent;

public class LeaveGameScheldule extends TimerTask {

	private AIAgent aiAgent;
	
	public LeaveGameScheldule(AIAgent aiAgent){
		this.aiAgent = aiAgent;
	}
	
	@Override
	public void run() {
		aiAgent.leave();
	}

}
