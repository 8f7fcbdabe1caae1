/*
 * Regenerates and spends a user's energy, one point per energyRegenerationRate milliseconds,
 * saving each change and notifying the client. checkEnergyRegeneration replays every full interval
 * that has passed since lastEnergyRegenTime. decrementEnergy starts the regeneration clock when
 * energy drops from its maximum. Both call saveUserData, which writes energy and
 * lastEnergyRegenTime to the user table and runs EnergyRegenCommand taken from the session with id
 * -2. Both public methods are synchronized on the service, which also protects the shared
 * dbQueryData builder.
 */
package monopoly.periodicServices;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.threading.SessionManager;

import monopoly.data.UserData;
import monopoly.net.commands.EnergyRegenCommand;

import org.apache.log4j.Logger;

public class EnergyService
{
    private static Logger log = Logger.getLogger(EnergyService.class.getName());

    /**
     * 1000 * 60 * 60 * 3 = 10,800,000 ms, so one point is regained every three hours.
     */
    public static long energyRegenerationRate = 1000 * 60 * 60 * 3;

    private DBManager dbManager;
    private DBQueryData dbQueryData = new DBQueryData();
    private SessionManager sessionManager;

    public synchronized void checkEnergyRegeneration(UserData userData, PlayerConnection playerConnection) {

        if (userData.energy >= userData.energyMax)
            return;

        long currentTime = System.currentTimeMillis();

        Boolean isRegen = false;

        // Each pass adds one point and moves the timestamp forward by exactly one interval, so
        // partial time is kept. For example, at 3 of 5 with the last regen 7 hours ago, 2 points
        // are added and the timestamp moves 6 hours, leaving 1 hour toward the next point.
        while (userData.lastEnergyRegenTime + energyRegenerationRate <= currentTime && userData.energy < userData.energyMax) {
            userData.energy += 1;

            userData.lastEnergyRegenTime += energyRegenerationRate;

            isRegen = true;

            log.debug("Regenerate energy " + userData.name + " " + userData.energy + " " + userData.lastEnergyRegenTime);
        }

        if (isRegen) {
            // Once full, the clock is set to now, so no time builds up while energy sits at its
            // maximum.
            if (userData.energy >= userData.energyMax)
                userData.lastEnergyRegenTime = currentTime;

            saveUserData(userData, playerConnection);
        }

    }

    public synchronized void decrementEnergy(UserData userData, PlayerConnection playerConnection) {
        // The clock starts only when energy leaves the maximum; otherwise the timing already under
        // way is kept.
        if (userData.energy == userData.energyMax)
            userData.lastEnergyRegenTime = System.currentTimeMillis();

        userData.energy -= 1;

        this.saveUserData(userData, playerConnection);
    }

    private void saveUserData(UserData user, PlayerConnection playerConnection)
    {
        // The builder is shared across calls, so clear() must come first to drop the previous
        // query.
        dbQueryData.clear().addArgument("UPDATE").
                addArgument("user").
                addArgument("SET").
                addData("energy", user.energy).
                addData("lastEnergyRegenTime", user.lastEnergyRegenTime).
                addArgument("WHERE").addData("uid", user.uid);

        dbManager.insert(dbQueryData.getData());
        
		EnergyRegenCommand energyRegenCommand = (EnergyRegenCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(EnergyRegenCommand.class);
		
		energyRegenCommand.execute(playerConnection, user);		
    }

    public void setDBManager(DBManager dbManager)
    {
        this.dbManager = dbManager;
    }

    public void setSessionManager(SessionManager sessionManager)
    {
        this.sessionManager = sessionManager;
    }
}
