/*
 * A timer task that makes the given AI agent draw when it fires.
 */
package monopoly.game.ai.scheldules;

import java.util.TimerTask;

import monopoly.game.ai.AIAgent;

public class DrawSchedule extends TimerTask {

	private AIAgent aiAgent;
	
	public DrawSchedule(AIAgent aiAgent){
		this.aiAgent = aiAgent;
	}
	
	@Override
	public void run() {
		aiAgent.draw();
	}

}
