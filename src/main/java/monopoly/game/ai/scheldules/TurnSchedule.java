/*
 * A timer task that makes the given AI agent take its turn when it fires.
 */
package monopoly.game.ai.scheldules;

import java.util.TimerTask;

import monopoly.game.ai.AIAgent;

public class TurnSchedule extends TimerTask {

	private AIAgent aiAgent;
	
	public TurnSchedule(AIAgent aiAgent){
		this.aiAgent = aiAgent;
	}
	
	@Override
	public void run() {
		aiAgent.doTurn();
	}

}
