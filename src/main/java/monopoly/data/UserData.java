/*
 * A mutable player record. Game money is private and is changed only through setMoney and
 * addMoneyGame; the other counters, ranks, bonus flags, expiry dates and friend lists are public
 * fields read and written directly.
 */
package monopoly.data;

import java.util.ArrayList;

/**
 * Данные игрока (строка таблицы user).
 */
public class UserData {
    public int uid;
    public String login;
    public String name;
    public String email;
    public String password;
    public String photo_url;
    public String gender;

    public int currentExp;
    public int expToLevel;
    public int level;

    private int money_game;
    public int money_earn;
    public int money_real;

    public int winCount;
    public int drawCount;
    public int loseCount;
    public int leaveCount;
    public int gamesPlayed;

    public int dayLoginIn;
    public int rightsLevel;
    public int energy;
    public int energyMax;
    public int sittingPlace;

    public int rankWinRate;
    public int rankWeeklyWinRate;
    public int rankMoneyGame;

    public long lastEnergyRegenTime;
    public long mafiaBonusExpiredDate;
    public long vipBonusExpiredDate;
    public long bonusBonusExpiredDate;
    public long lastVisitDate;
    public long dailyBonusLastReceivedDate;
    public long ban_time;
    public long chat_ban_time;

    public boolean vipBonusActive;
    public boolean mafiaBonusActive;
    public boolean bonusBonusActive;

    public ArrayList<Integer> friendsList = new ArrayList<Integer>();
    public ArrayList<String> friendsThatInstallApp = new ArrayList<String>();

    /**
     * Replaces the balance outright, unlike addMoneyGame.
     */
    public void setMoney(int money) {
        money_game = money;
    }

    public int getMoney_game() {
        return money_game;
    }

    public void addMoneyGame(int money) {
        // Adds to the current balance; a negative argument subtracts.
        money_game += money;
    }
}
