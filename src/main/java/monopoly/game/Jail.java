/*
 * Manages a player's stay in jail, acting on the current player held in the shared Game data.
 * Landing on the jail field goes through doJailFieldAction, which jails a free player and ends the
 * turn. Release comes from a double roll, from a third check in checkUnjail, or from paying. Every
 * release path resets the same turn counters through unjail.
 */
package monopoly.game;

import java.util.ArrayList;

import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;
import monopoly.game.gameEvents.EVENTS;
import monopoly.net.commands.NotifyPlayerJailed;

import org.apache.log4j.Logger;

public class Jail {
    private static Logger log = Logger.getLogger(Jail.class.getName());
    private ArrayList<PlayerData> prisoners = new ArrayList<PlayerData>();
    private Game game;

    public Jail(Game game){
        this.game = game;
    }

    /**
     * Unlike checkUnjail, a roll that is not a double leaves turnsInJail unchanged.
     */
    public void tryUnjail(GameData gameData) {

        if (gameData.rollData.isDouble) {
            unjail(gameData.currentPlayer);
        }
    }

    /**
     * Resets the turn counters so a later double or release count starts fresh, then notifies and
     * dispatches NEXT_PLAYER so the jailed player's turn ends at once.
     */
    public void jailPlayer() {
        GameData gameData = game.gameData;
        PlayerData playerData = gameData.currentPlayer;
        log.debug("==JAIL== " + playerData);
        playerData.isJail = true;
        playerData.turnsInRow = 0;
        playerData.currentField = 30;
        playerData.turnsInJail = 0;
        playerData.lastTurnDouble = false;
        NotifyPlayerJailed jailNotify = (NotifyPlayerJailed)game.getCommandsManager().getCommand(NotifyPlayerJailed.class);
        jailNotify.execute(game);
        game.dispatcher.dispatch(EVENTS.NEXT_PLAYER);
    }

    public void unjail(PlayerData playerData) {
        playerData.turnsInJail = 0;
        playerData.turnsInRow = 0;
        playerData.isJail = false;
        playerData.lastTurnDouble = false;
        log.debug("==UNJAIL== " + playerData);
    }

    /**
     * Charges a fixed 50000, then releases through unjail.
     */
    public void payForUnjail(PlayerData playerData) {
        playerData.money -= 50000;
        unjail(playerData);
    }

    /**
     * Releases on a double or when turnsInJail is already 2; otherwise counts the failed attempt.
     * Starting from 0, two misses raise it to 2, so the third call releases whatever the roll.
     */
    public Boolean checkUnjail(PlayerData playerData, RollData rollData) {
        if (rollData.isDouble || playerData.turnsInJail == 2) {
            unjail(playerData);
            return true;
        }

        playerData.turnsInJail++;
        return false;
    }

    public void doJailFieldAction(){
        PlayerData currentPlayer = game.gameData.currentPlayer;
        if(!currentPlayer.isJail){
            jailPlayer();
        }else{
            // An already jailed player landing here is only notified again; the counters stay as
            // they are.
            NotifyPlayerJailed jailNotify = (NotifyPlayerJailed)game.getCommandsManager().getCommand(NotifyPlayerJailed.class);
            jailNotify.execute(game);
        }
    }
}
