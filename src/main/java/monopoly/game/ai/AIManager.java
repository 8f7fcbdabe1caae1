/*
 * Keeps a pool of AI players with uids 13000 to 13099 and seats them into matches. initialize
 * loads each user, wraps it in an AIAgent, and adds it both to session -2 and to the idle list
 * aiAgentsList. check walks the match list and picks matches that have a free slot, no join within
 * a wait that grows with the real client count, and at least one non-AI player; for each, the head
 * of the idle list moves to agentsOnTable and joins. freeAgent and removeFromOnTable handle the
 * way back. All five setters must run before initialize or check.
 */
package monopoly.game.ai;

import core.db.DBManager;
import core.threading.SessionManager;

import java.io.IOException;
import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.lobby.matchMaker.Match;

import org.apache.log4j.Logger;

public class AIManager {
	private static Logger log = Logger.getLogger(AIManager.class.getName());
	protected ApplicationData applicationData;
	private DBManager dbManager;
	private EventsContext eventsContext;

	public ArrayList<AIAgent> aiAgentsList = new ArrayList<AIAgent>();
	public ArrayList<AIAgent> agentsOnTable = new ArrayList<AIAgent>();
	private SessionManager sessionManager;
	public int clientsCount = 0;

	private GameMatchController gameMatchController;

	public void check() {
		if (aiAgentsList.size() == 0) {
			return;
		}
		// Agents are counted in clientsCount, so both lists are subtracted; for example 130
		// clients with 95 idle and 5 seated agents give 30 real clients.
		int realClientsCount = clientsCount
				- (aiAgentsList.size() + agentsOnTable.size());

		// Wait before an agent may join is 10 s for one real client or fewer, including negative
		// counts, plus 4 s per tier; 30 real clients fall in the >21 tier, giving 26000 ms.
		long checkTime = 10000;
		if (realClientsCount > 50) {
			checkTime = 10 * 1000 + 20 * 1000;
		} else if (realClientsCount > 21) {
			checkTime = 10 * 1000 + 16 * 1000;
		} else if (realClientsCount > 11) {
			checkTime = 10 * 1000 + 12 * 1000;
		} else if (realClientsCount > 6) {
			checkTime = 10 * 1000 + 8 * 1000;
		} else if (realClientsCount > 1) {
			checkTime = 10 * 1000 + 4 * 1000;
		}

		long currentTime = System.currentTimeMillis();

		for (Match match : gameMatchController.matchesList) {
			if (!match.isHaveFreeSlots()) {
				continue;
			}
			// Skip a match whose last join happened within the past checkTime ms.
			if (match.lastJoinTime + checkTime > currentTime) {
				continue;
			}
			// uids 13000..13099 are AI agents; join only matches with a real player
			for (UserData userData : match.getPlayersList()) {
				if (userData.uid < 13000 || userData.uid >= 13100) {
					checkMatch(match);
					// This seats at most one agent per match per call, but one call can fill
					// several matches until the idle list runs out.
					break;
				}
			}
		}
	}

	public void checkMatch(Match match) {
		// This is null when the idle list is empty, and joinMatch then does nothing.
		UserData agentData = getFreeAgent();
		joinMatch(agentData, match);
	}

	public void initialize() {
		for (int i = 13000; i < 13100; i++) {
			UserData user = dbManager.getUserData(i);
			user.energy = 100;
			applicationData.putUser(user);
			try {
				AIAgent aiAgent = new AIAgent(sessionManager, eventsContext);
				aiAgent.userData = user;
				aiAgentsList.add(aiAgent);
				aiAgent.connectionId = user.uid;
				// If the constructor throws an IOException, that agent is skipped, though its user
				// was already stored in applicationData.
				sessionManager.getSession(-2).add(aiAgent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private UserData getFreeAgent() {
		if (aiAgentsList.size() > 0) {
			// Returns the head without removing it; joinMatch later removes index 0, which must be
			// this same agent.
			return aiAgentsList.get(0).userData;
		}
		return null;
	}

	public void freeAgent(AIAgent aiAgent) {
		// The guard keeps an agent from being listed twice as idle; it does not take the agent out
		// of agentsOnTable.
		if (aiAgentsList.contains(aiAgent)) {
			return;
		}
		aiAgent.userData.energy = 100;
		aiAgent.game = null;
		aiAgent.isEndCall = false;
		aiAgentsList.add(aiAgent);
	}

	public void removeFromOnTable(AIAgent aiAgent) {
		if (agentsOnTable.contains(aiAgent)) {
			agentsOnTable.remove(aiAgent);
		}
	}

	private void joinMatch(UserData user, Match match) {
		if (user == null) {
			return;
		}
		int slot = match.getNextFreeSlot();
		agentsOnTable.add(aiAgentsList.remove(0));
		gameMatchController.onPlayerJoinMatch(user, match.matchId, slot);
	}

	public void setGameMatchController(GameMatchController gameMatchController) {
		this.gameMatchController = gameMatchController;
	}

	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public void setEventsContext(EventsContext eventsContext) {
		this.eventsContext = eventsContext;
	}
}
