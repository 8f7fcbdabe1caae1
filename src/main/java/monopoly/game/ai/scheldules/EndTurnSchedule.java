/*
 * A timer task that ends the given AI agent's turn when it fires.
 */
package monopoly.game.ai.scheldules;

import java.util.TimerTask;

import monopoly.game.ai.AIAgent;

public class EndTurnSchedule extends TimerTask {
	private AIAgent aiAgent;
	public EndTurnSchedule(AIAgent aiAgent){
		this.aiAgent = aiAgent;
	}
	
	@Override
	public void run() {
		aiAgent.endTurn();
	}

}
