/*
 * A timer task that makes the given AI agent upgrade when it fires.
 */
package monopoly.game.ai.scheldules;

import java.util.TimerTask;

import monopoly.game.ai.AIAgent;

public class UpgradeSchedule extends TimerTask {

	private AIAgent aiAgent;
	
	public UpgradeSchedule(AIAgent aiAgent){
		this.aiAgent = aiAgent;
	}
	
	@Override
	public void run() {
		aiAgent.upgrade();
	}

}
