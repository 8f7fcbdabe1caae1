/*
 * Loads shared startup data into the injected ApplicationData from the injected DBManager, and
 * builds random letter strings. Both setters must be called before initialize, which stores the
 * experience table for index 0, the presents table and the last game UID, then records the start
 * time in milliseconds.
 */
package monopoly;

import core.db.DBManager;

import java.util.Random;

import monopoly.data.ApplicationData;

import org.apache.log4j.Logger;

public class ApplicationStart {

    private static Logger log = Logger.getLogger(ApplicationStart.class.getName());
    private ApplicationData applicationData;
    private DBManager dbManager;

    public void initialize() {
        applicationData.standartExpTable = dbManager.getExpTable(0);
        applicationData.presentsTable = dbManager.getPresentsTable();
        applicationData.gamesLastUID = dbManager.getGamesUID();
        applicationData.startDate = System.currentTimeMillis();
    }

    // builds a string of random uppercase letters 'A'..'Z'
    public String randomString(int length) {
        int max = 90, min = 65;
        Random rnd = new Random();
        // A length of zero or less skips the loop and returns the empty string; each pass appends
        // one letter, so length 4 gives four letters.
        String r = "";
        for (int i = 0; i < length; i++) {
            // nextInt(26) yields 0..25, and adding 65 keeps both ends inclusive.
            char randomNum = (char) (rnd.nextInt(max - min + 1) + min);
            r += String.valueOf(randomNum);
        }
        return r;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public void setDBManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }
}
