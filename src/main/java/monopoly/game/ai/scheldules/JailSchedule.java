/*
 * A timer task that calls unjail on the given AI agent when it fires.
 */
package monopoly.game.ai.scheldules;

import java.util.TimerTask;

import monopoly.game.ai.AIAgent;

public class JailSchedule extends TimerTask {

	private AIAgent aiAgent;
	
	public JailSchedule(AIAgent aiAgent){
		this.aiAgent = aiAgent;
	}
	
	@Override
	public void run() {
		aiAgent.unjail();
	}

}
