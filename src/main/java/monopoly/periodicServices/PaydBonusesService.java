/*
 * Refreshes whether the VIP, mafia and bonus paid bonuses are still active by comparing each
 * expiry date with the current time, and stores the three flags on UserData. When any flag has
 * changed, or forceSend is set, it pushes the new state to the player through the
 * PaydBonusUpdateCommand of session -2. setSessionManager must be called before any check.
 */
package monopoly.periodicServices;

import core.net.PlayerConnection;
import core.threading.SessionManager;

import monopoly.data.UserData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.PaydBonusUpdateCommand;

public class PaydBonusesService
{
    private SessionManager sessionManager;

    public void checkBonusesExpired(UserData userData, boolean forceSend)
    {
        long currentDate = System.currentTimeMillis();

        boolean wasUpdate = false;

        // A bonus whose expiry equals the current millisecond still counts as active.
        boolean vipStatus = userData.vipBonusExpiredDate >= currentDate;
        boolean mafiaStatus = userData.mafiaBonusExpiredDate >= currentDate;
        boolean bonusStatus = userData.bonusBonusExpiredDate >= currentDate;

        // The change is detected before the flags are overwritten.
        if(userData.vipBonusActive != vipStatus || userData.mafiaBonusActive != mafiaStatus || userData.bonusBonusActive != bonusStatus)
        {
            wasUpdate = true;
        }

        userData.vipBonusActive = vipStatus;
        userData.mafiaBonusActive = mafiaStatus;
        userData.bonusBonusActive = bonusStatus;

        if(wasUpdate || forceSend)
        {
            // Finds the player's connection by uid in session -2, and the command runs with that
            // same session.
            PlayerConnection playerConnection = sessionManager.getSession(-2).get(userData.uid);
            CommandsManager commandsManager = sessionManager.getSession(-2).getCommandsManager();
            PaydBonusUpdateCommand paydBonusUpdateCommand  = (PaydBonusUpdateCommand) commandsManager.getCommand(PaydBonusUpdateCommand.class);

            paydBonusUpdateCommand.execute(playerConnection, userData, sessionManager.getSession(-2));
        }

    }

    public void setSessionManager(SessionManager sessionManager)
    {
        this.sessionManager = sessionManager;
    }
}
