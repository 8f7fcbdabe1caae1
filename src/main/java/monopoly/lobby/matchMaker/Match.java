/*
 * Holds the seating of one lobby match: a seat-to-player map and a join-ordered player list kept
 * in step, plus size, stake and the time of the last join. Callers set a player's sittingPlace
 * before adding them and must leave it unchanged until removal, because removal finds the seat
 * through it.
 */
package monopoly.lobby.matchMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import monopoly.data.UserData;

public class Match {

	public int matchSizeTotal;
	public int matchId;
	private Vector<UserData> playersList = new Vector<UserData>();
	/**
	 * Seat number to player; addPlayer and removePlayer update this map and playersList together.
	 */
	private HashMap<Integer, UserData> slots = new HashMap<Integer, UserData>();
	public double matchInitTime = 0;
	public int stakeType = 0;
	public int stake = 0;
	public long lastJoinTime = 0;

	public Match(int matchSizeTotal, int matchId, int stake, int stakeType) {
		this.matchId = matchId;
		this.matchSizeTotal = matchSizeTotal;
		this.stakeType = stakeType;
		this.stake = stake;
	}

	public Match(int matchSizeTotal, int matchId) {
		this.matchId = matchId;
		this.matchSizeTotal = matchSizeTotal;
	}

	public ArrayList<Integer> getUsersIds() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (UserData player : playersList) {
			list.add(player.uid);
		}
		return list;
	}

	public Vector<UserData> getPlayersList() {
		return playersList;
	}

	public void clear() {
		playersList.clear();
		slots.clear();
	}

	/**
	 * Checks neither occupancy nor duplicates, so callers check the seat first. lastJoinTime is
	 * wall-clock milliseconds.
	 */
	public void addPlayer(UserData player, int place) {
		lastJoinTime = System.currentTimeMillis();
		slots.put(place, player);
		playersList.add(player);
	}

	public int freeSlots() {
		return matchSizeTotal - playersList.size();
	}

	public boolean isHaveFreeSlots() {
		return matchSizeTotal > playersList.size();
	}

	/**
	 * Needs player.sittingPlace to still hold the seat, or the slot entry stays in the map.
	 */
	public void removePlayer(UserData player) {
		slots.remove(player.sittingPlace);
		playersList.remove(player);
	}

	public boolean isContainsPlayer(UserData player) {
		return playersList.contains(player);
	}

	public UserData getSlotPlayer(int placeId) {
		return slots.get(placeId);
	}

	/**
	 * Marks each taken seat in a five-entry array and returns the first unmarked index: seats 0
	 * and 2 taken gives 1, and seats 0 to 4 all taken gives 5. Seats must lie in 0 to 4, and
	 * matchSizeTotal is not consulted, so a full 3-seat match returns 3.
	 */
	public int getNextFreeSlot() {
		int[] order = { -1,-1,-1,-1,-1};
		int progression = 0;
		
		for (UserData userData : playersList) {
			order[userData.sittingPlace] = userData.sittingPlace;
		}
		
		for (Integer place: order) {
			if(place == -1) {
				return progression; 
			}
			progression++;
		}
		
		return progression;
	}
}
