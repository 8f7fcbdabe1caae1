/*
 * Creates, tracks and tears down games. initialize registers this factory as the match
 * controller's listener. For each match, handleCreateGame allocates an id and registers a Game
 * session. It then charges every matched player energy and stake, moves them from the lobby
 * session (-2) into the game, records the start row, and initializes and starts the game. Running
 * games are kept in activeGames, keyed by id. onGameEnd reverses this: it returns open connections
 * to the lobby, records the end time and the winner or draw, and removes and destroys the game.
 * All setters must be called before initialize and before any match arrives.
 */
package monopoly.game;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.threading.SessionManager;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.ai.AIManager;
import monopoly.game.data.PlayerData;
import monopoly.lobby.Lobby;
import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.lobby.matchMaker.IGameMatchControllerListener;
import monopoly.lobby.matchMaker.Match;
import monopoly.periodicServices.EnergyService;

import org.apache.log4j.Logger;

public class GameFactory implements IGameMatchControllerListener {

    private SessionManager sessionManager;
    private GameMatchController gameMatchController;
    private DBManager dbManager;
    /**
     * A concurrent map, so the lookup loops below can iterate while games are added or removed on
     * other threads without a ConcurrentModificationException.
     */
    public ConcurrentHashMap<Integer, Game> activeGames = new ConcurrentHashMap<Integer, Game>();
    private ApplicationData applicationData;
    private EnergyService energyService;
    private AIManager aiManager;

    private static Logger log = Logger.getLogger(GameFactory.class.getName());

    public Game getGameById(int gameId){
        return activeGames.get(gameId);
    }

    /**
     * Matches on the game's client map only, so a game that has ended or closed but is not yet
     * removed can still be returned.
     */
    public Game getGameByClient(PlayerConnection player){
        for (Map.Entry<Integer,Game> entry : activeGames.entrySet()) {
            Game activeGame = entry.getValue();
            if(activeGame.get(player.connectionId)!=null){
                return activeGame;
            }
        }

        return null;
    }

    /**
     * Unlike getGameByClient, this skips ended or closed games and matches only players still
     * marked isPlay. The break leaves just the inner loop, so if several games match, the last one
     * iterated is returned.
     */
    public Game getGameByPlayer(PlayerConnection player){
        Game selectedGame = null;
        for (Map.Entry<Integer,Game> entry : activeGames.entrySet()) {
            Game activeGame = entry.getValue();
            if(activeGame==null || activeGame.isEnd || activeGame.isClose){
                continue;
            }

            for ( PlayerData playerData:activeGame.gameData.currentPlayersList
                    ) {
                if(playerData.connection != null && player.connectionId == playerData.connection.connectionId && playerData.isPlay){
                    selectedGame = activeGame;
                    break;
                }
            }
        }

        return selectedGame;
    }

    /**
     * Order matters: clients are moved out first, then the row is updated, and only then is the
     * session removed, the map entry dropped and the game destroyed.
     */
    public void onGameEnd(Game game){
        //transfer clients back to the lobby
        for (Map.Entry<Integer,PlayerConnection> entry : game.getClients().entrySet()) {
            PlayerConnection playerConnection = entry.getValue();
            if(playerConnection.closed){
                continue;
            }

            // -2 is the lobby session id, the same session handleCreateGame casts to Lobby.
            sessionManager.transfer(playerConnection, game.id, -2);
        }

        //save game end statistic to SQL
        DBQueryData dbQueryData = new DBQueryData();
        dbQueryData.clear()
                .addArgument("UPDATE").addArgument("games").addArgument("SET")
                .addData("endTime", System.currentTimeMillis());
        if(game.winner != null) {
            // The winner is stored as its connection id; with no winner the row is flagged as a
            // draw instead.
            dbQueryData.addData("winner", game.winner.connection.connectionId);
        }else {
            dbQueryData.addData("isDraw", 1);
        }
        // The row is matched on game.gameId, while activeGames is keyed by game.id.
        dbQueryData.addArgument("WHERE").addData("uid", game.gameId);
        dbManager.insert(dbQueryData.getData());

        sessionManager.removeSession(game);
        activeGames.remove(game.id);
        game.destroy();
    }

    @Override
    public void handleCreateGame(Match match) {
        //create game
        applicationData.gamesLastUID++;
        int gameid = applicationData.gamesLastUID;
        String gameName = "monopoly/game" + gameid;
        Game newGame = new Game(gameName, gameid, this);
        // The game holds the whole pot: a stake of 1000 with 4 players gives 4000.
        newGame.stake = match.stake * match.matchSizeTotal;
        newGame.stakeType = match.stakeType;
        newGame.size = match.matchSizeTotal;
        //add to sessions
        sessionManager.addSession(newGame);
        Lobby lobby = (Lobby) sessionManager.getSession(-2);
        String playerIds = "";
        Vector<PlayerConnection> playerConnectionList = new Vector<PlayerConnection>();
        for (UserData userData : match.getPlayersList()) {
            // Lobby entries are looked up by the user's uid, and that connection's connectionId is
            // later used to fetch the UserData.
            playerConnectionList.add(lobby.get(userData.uid));
        }
        String playersPart = "";
        String playersArgumentsPart = "";
        //charge stakes and move players into the game
        int i = 0;
        for (PlayerConnection playerConnection : playerConnectionList) {
            UserData userData = applicationData.getUserById(playerConnection.connectionId);

            energyService.decrementEnergy(userData, playerConnection);

            // stakeType 0 charges game money through addMoneyGame; any other type deducts real
            // money directly.
            if (match.stakeType == 0) {
                userData.addMoneyGame(-match.stake);
            } else {
                userData.money_real -= match.stake;
            }

            userData.gamesPlayed++;

            // The transfer moves the connection from the lobby session to the new game session
            // before the balances are persisted.
            sessionManager.transfer(playerConnection, -2, gameid);

            DBQueryData dbQueryData = new DBQueryData();
            dbQueryData.clear()
                    .addArgument("UPDATE").addArgument("user").addArgument("SET")
                    .addData("money_game", userData.getMoney_game())
                    .addData("money_real", userData.money_real)
                    .addData("gamesPlayed", userData.gamesPlayed)
                    .addArgument("WHERE").addData("uid", userData.uid);
            dbManager.insert(dbQueryData.getData());

            // For three players this builds "`player0`,`player1`,`player2`," plus matching quoted
            // ids, and the trailing commas are cut below.
            playersPart += "`player" + i + "`,";
            playersArgumentsPart += "'" + playerConnection.connectionId + "',";
            playerIds += playerConnection.connectionId + " ";

            i++;
        }
        // At least one player is required here, since the trailing character is removed without a
        // length check.
        playersPart = playersPart.substring(0, playersPart.length() - 1);
        playersArgumentsPart = playersArgumentsPart.substring(0, playersArgumentsPart.length() - 1);
        // Cuts the trailing space, so "7 12 " becomes "7 12".
        if (playerIds.length() > 0) {
            playerIds = playerIds.substring(0, playerIds.length() - 1);
        }
        String query = "INSERT INTO `games` (`startTime`, `stakeType`, `stake`, `size`, `playersIds`, " + playersPart + ") VALUES (" +
                "'" + System.currentTimeMillis() + "', '" + match.stakeType + "', '" + match.stake + "', '" + match.matchSizeTotal + "', '" + playerIds + "', " + playersArgumentsPart + ");";
        dbManager.insert(query);
        newGame.sessionManager = sessionManager;
        //start
        activeGames.put(newGame.id, newGame);
        newGame.setApplicationData(applicationData);
        newGame.initGame(match);
        newGame.start();

        //update statistics
        applicationData.gamesPlayedInSession++;
    }

    /**
     * Must run after setGameMatchController, or no matches will reach handleCreateGame.
     */
    public void initialize(){
        //set listeners
        gameMatchController.setListener(this);
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setGameMatchController(GameMatchController gameMatchController) {
        this.gameMatchController = gameMatchController;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public void setEnergyService(EnergyService energyService) {
        this.energyService = energyService;
    }

    public void setDBManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public void setAiManager(AIManager aiManager) {
        this.aiManager = aiManager;
    }
}
