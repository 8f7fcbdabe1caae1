/*
 * A plain Runnable, not a timer task, that calls test on the given agent.
 */
package monopoly.game.ai.scheldules;

import monopoly.game.ai.AIAgent;

public class TestSchel implements Runnable{

	private AIAgent aiAgent;
	
	public TestSchel(AIAgent aiAgent){
		this.aiAgent = aiAgent;
	}
	
	@Override
	public void run() {
		aiAgent.test();
	}

}
