/*
 * Grants a growing daily login reward and saves visit tracking for the player. checkDailyBonus
 * changes the caller's UserData in place. When a reward is due, it credits the money, sends the
 * bonus packet and saves the money and all dates. Otherwise it saves only the visit fields.
 * setDBManager and setDailyBonusPacket must be called first, because every call reuses the one
 * query builder and the one packet.
 */
package monopoly.periodicServices;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.data.UserData;

public class DailyBonus
{
    /**
     * One day in milliseconds: 86,400,000 fits in int arithmetic.
     */
    private final long DAY = (1000 * 60 * 60 * 24);
    /**
     * Reward for each day of a login streak: day 5 and later all pay 1000.
     */
    private final int[] bonusValue = {50, 100, 250, 500, 1000};
    private DBManager dbManager;

    public void setDBManager(DBManager dbManager)
    {
        this.dbManager = dbManager;
    }

    public void setDailyBonusPacket(BytePacket dailyBonusPacket)
    {
        this.dailyBonusPacket = dailyBonusPacket;
    }

    private DBQueryData dbQueryData = new DBQueryData();
    private BytePacket dailyBonusPacket;

    public void checkDailyBonus(PlayerConnection playerConnection, UserData userData)
    {
        long currentTime = System.currentTimeMillis();
        long lastVisit = userData.lastVisitDate;

        // A gap of more than two days since the last visit breaks the streak, so the next reward
        // starts again at 50.
        if (lastVisit + 2 * DAY < currentTime) // reset day login counter
        {
            userData.dayLoginIn = 0;
        }

        // Set before the reward check, so the saved visit time is current on both branches.
        userData.lastVisitDate = currentTime;

        // At most one reward per 24 hours, counted from the last reward, not from the calendar
        // day.
        if (userData.dailyBonusLastReceivedDate + DAY < currentTime)
        {
            userData.dayLoginIn = userData.dayLoginIn + 1;

            userData.dailyBonusLastReceivedDate = currentTime;
            // The streak is capped at 5. For example, dayLoginIn 7 gives index 5 and bonus
            // bonusValue[4] = 1000. A counter that starts at 0 is at least 1 after the increment,
            // so index - 1 stays within the array.
            int index = userData.dayLoginIn > 5 ? 5 : userData.dayLoginIn;

            int friendsBonus = 0;

            int bonus = bonusValue[index - 1] + friendsBonus;

            userData.addMoneyGame(bonus);


            // A new list replaces the last payload on each send, and the client reads the streak
            // day, then the amount.
            dailyBonusPacket.input = new ArrayList<Object>();
            dailyBonusPacket.input.add(userData.dayLoginIn);
            dailyBonusPacket.input.add(bonus);

            playerConnection.send(dailyBonusPacket);

            saveDataAll(userData);
        }
        else
        {
            saveData(userData);
        }

    }

    private void saveData(UserData user)
    {
        // The insert call runs this UPDATE.
        dbQueryData.clear().addArgument("UPDATE").
                addArgument("user").
                addArgument("SET").
                addData("lastVisitDate", user.lastVisitDate).
                addData("dayLoginIn", user.dayLoginIn).
                addArgument("WHERE").addData("uid", user.uid);

        dbManager.insert(dbQueryData.getData());
    }

    private void saveDataAll(UserData user)
    {
        dbQueryData.clear().addArgument("UPDATE").
                addArgument("user").
                addArgument("SET").
                addData("money_game", user.getMoney_game()).
                addData("money_earn", user.money_earn).
                addData("lastVisitDate", user.lastVisitDate).
                addData("dailyBonusLastReceivedDate", user.dailyBonusLastReceivedDate).
                addData("dayLoginIn", user.dayLoginIn).
                addArgument("WHERE").addData("uid", user.uid);

        dbManager.insert(dbQueryData.getData());
    }

}
