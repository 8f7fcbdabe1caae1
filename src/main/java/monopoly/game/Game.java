/*
 * Runs one board game as a session. It builds the board, the shared game data and an event
 * dispatcher holding start, next-player, roll, field-action and circle-end events, and drives
 * turns by dispatching event codes. The turn timer, which has this game as its listener, is ticked
 * after each session run. When it completes, the game either passes turns, applies field-specific
 * timeout actions and drops idle players, or closes after a result. Players leave through onWin,
 * onDraw, onLose or dropPlayer, which report to clients through GameEndCommand; once no players
 * remain, endGame transfers open connections and notifies the factory.
 */
package monopoly.game;

import core.IDestroyable;
import core.TimerListener;
import core.net.PlayerConnection;
import core.net.Session;
import core.threading.SessionManager;

import java.util.ArrayList;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.data.Field;
import monopoly.game.data.GameData;
import monopoly.game.data.GameField;
import monopoly.game.data.GameFieldBuilder;
import monopoly.game.data.PlayerData;
import monopoly.game.gameEvents.CircleEndEvent;
import monopoly.game.gameEvents.EVENTS;
import monopoly.game.gameEvents.FieldActionEvent;
import monopoly.game.gameEvents.GameEvent;
import monopoly.game.gameEvents.GameEventsDispatcher;
import monopoly.game.gameEvents.GameStartEvent;
import monopoly.game.gameEvents.IGameDispatcher;
import monopoly.game.gameEvents.NextPlayerEvent;
import monopoly.game.gameEvents.RollEvent;
import monopoly.game.operations.FieldOperations;
import monopoly.lobby.matchMaker.Match;
import monopoly.net.commands.CloseGameCommand;
import monopoly.net.commands.DoUnjailDiceCommand;
import monopoly.net.commands.GameEndCommand;
import monopoly.net.commands.MoneyChangeCommand;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

public class Game extends Session implements IGameDispatcher, IDestroyable, TimerListener {
    private static Logger log = Logger.getLogger(Game.class.getName());
    public int gameId;
    private GameFactory gameFactory;

    public GameField gameField;
    public GameData gameData;
    public int stake = 0;
    public int stakeType = 0;

    /**
     * Set once the game has a result; the next timer completion then calls endGame instead of
     * handling a turn.
     */
    public volatile Boolean isEnd = false;
    /**
     * Set by endGame after clients were transferred and the timer stopped.
     */
    public volatile Boolean isClose = false;
    public volatile PlayerData winner = null;

    public GameEventsDispatcher dispatcher;

    private FieldOperations fieldOperations = new FieldOperations();

    private FieldActionEvent fieldActionEvent;

    public Jail jail;
    public TurnTimer turnTimer = new TurnTimer();
    public SessionManager sessionManager;

    public int size;

    /**
     * initialize runs here, so the board, data and dispatcher exist before initGame or start is
     * called.
     */
    public Game(String name, int gameId, GameFactory gameFacotry) {
        super(name, gameId);
        this.gameId = gameId;
        gameFactory = gameFacotry;
        initialize();
    }

    @Override
    public void start() {
        // The start time is stored before GAME_START is dispatched, so the event handlers can read
        // it.
        gameData.gameStartTime = System.currentTimeMillis();
        dispatch(EVENTS.GAME_START);
    }

    private void initialize() {
        // Registers this game to receive onTimerComplete.
        turnTimer.setLitener(this);
        jail = new Jail(this);

        gameField = GameFieldBuilder.build();
        gameData = new GameData();
        dispatcher = new GameEventsDispatcher(this);

        GameStartEvent gameStartEvent = new GameStartEvent();
        NextPlayerEvent nextPlayerEvent = new NextPlayerEvent();
        RollEvent rollEvent = new RollEvent();
        rollEvent.setJail(jail);
        // Kept in a field because onTimerComplete reuses its compassFieldOperation, and
        // setApplicationData forwards to it.
        fieldActionEvent = new FieldActionEvent();
        fieldActionEvent.gameField = gameField;
        fieldActionEvent.gameData = gameData;

        CircleEndEvent circleEndEvent = new CircleEndEvent();
        circleEndEvent.gameData = gameData;

        dispatcher.addEvent(gameStartEvent);
        dispatcher.addEvent(nextPlayerEvent);
        dispatcher.addEvent(rollEvent);
        dispatcher.addEvent(fieldActionEvent);
        dispatcher.addEvent(circleEndEvent);
    }

    @Override
    public void destroy() {
        gameField.destroy();
        gameData.destroy();
        dispatcher.destroy();
        gameFactory = null;
        sessionManager = null;

        gameField = null;
        gameData = null;
        dispatcher = null;

        super.destroy();
    }

    @Override
    public void afterRun() {
        // Each session run advances the turn timer by one tick.
        turnTimer.tick();
    }

    @Override
    public void onTimerComplete() {
        // After a win or draw, the 30000 ms reset ends here and closes the game.
        if (isEnd) {
            endGame();
            return;
        }

        if (gameData.currentPlayersList.size() > 0) {

            // A current player with no money gets no timeout counted, and the turn just passes.
            if (gameData.currentPlayer.money <= 0) {
                dispatch(EVENTS.NEXT_PLAYER);
                return;
            }

            // Each expired turn adds a timeout, and only the fifth acts: a lone player wins,
            // otherwise the player is dropped. If exactly one player then remains in the list,
            // that player wins; if not, play moves on.
            gameData.currentPlayer.timeOuts++;
            if (gameData.currentPlayer.timeOuts == 5) {

                if (gameData.currentPlayersList.size() == 1) {
                    onWin(gameData.currentPlayer);
                } else {
                    dropPlayer(gameData.currentPlayer);
                    if (gameData.currentPlayersList.size() == 1) {
                        this.onWin(gameData.currentPlayersList.get(0));
                    } else {
                        dispatch(EVENTS.NEXT_PLAYER);
                    }
                }
                return;
            }

            // The current field's type picks the timeout action. Type 12 charges the pending
            // recketData value once and clears it; type 4 adds nothing. Both fall through to the
            // next player. Type 15 runs the unjail dice command, and type 8 runs the compass
            // operation; both return without passing the turn.
            Field currentField = gameField.getFieldData(gameData.currentPlayer.currentField);
            if (currentField.type == 12 && gameData.currentPlayer.isPlay && gameData.recketData.recketValue != 0) {
                gameData.currentPlayer.money -= gameData.recketData.recketValue;
                MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) getCommandsManager().getCommand(MoneyChangeCommand.class);
                moneyChangeCommand.execute(this, -gameData.recketData.recketValue, MoneyChangeCommand.PAY_FOR_RECKET);
                gameData.recketData.recketValue = 0;
            } else if (currentField.type == 15 && gameData.currentPlayer.isPlay) {
                DoUnjailDiceCommand unjailDiceCommand = (DoUnjailDiceCommand) getCommandsManager().getCommand(DoUnjailDiceCommand.class);
                unjailDiceCommand.execute(this);
                return;
            } else if (currentField.type == 4 && gameData.currentPlayer.isPlay) {

            } else if (currentField.type == 8 && gameData.currentPlayer.isPlay) {
                fieldActionEvent.compassFieldOperation.doCompass(gameData.currentPlayer, this);

                // Restarting at 15000 ms and sending the timer update keeps the same player's turn
                // going.
                turnTimer.start(15000L);
                SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) getCommandsManager().getCommand(SendUpdateTimerCommand.class);
                sendUpdateTimerCommand.execute(this);

                return;
            }

            // Reached for every other field type, and after the type-12 charge.
            dispatch(EVENTS.NEXT_PLAYER);
        }
    }

    private void endGame() {
        // The close command runs before the loop, while clients are still in this session.
        CloseGameCommand closeGameCommand = (CloseGameCommand) getCommandsManager().getCommand(CloseGameCommand.class);
        closeGameCommand.execute(this);

        // Connections already marked closed are skipped; each open one is transferred out through
        // sessionManager.
        for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()) {
            PlayerConnection connection = entry.getValue();
            if (!connection.closed) {
                sessionManager.transfer(connection, id, -2);
            }
        }
        isClose = true;
        // Stopping the timer before notifying the factory prevents further timer completions for
        // this game.
        turnTimer.stop();
        gameFactory.onGameEnd(this);
    }

    private void dropPlayer(PlayerData playerData) {
        // A null player is logged with a stack trace and ignored.
        if (playerData == null) {
            new Exception("Error trying to drop player but player is null gameId=" + id).printStackTrace();
            return;
        }
        GameEndCommand gameEndCommand = (GameEndCommand) getCommandsManager().getCommand(GameEndCommand.class);
        // Reported as a loss with the flag true, unlike onLose, which passes false.
        gameEndCommand.lose(playerData.connection, this, true);
        removeFromGame(playerData);
    }

    public boolean checkIsGameEnd() {
        Boolean isEnd = false;
        if (gameData.currentPlayersList.size() == 0) {
            isEnd = true;
        }
        return isEnd;
    }

    @Override
    public void onClose(PlayerConnection connection) {
        // Only a connection with no player record goes to the base onClose; a player's connection
        // stays registered here.
        if (gameData.getPlayer(connection.connectionId) != null) {
        } else {
            super.onClose(connection);
        }
    }

    @Override
    public void remove(PlayerConnection playerConnection) {
        super.remove(playerConnection);
    }

    public void onWin(PlayerData playerData) {
        // Ignored for a player already out. The winner is not removed: the result is sent, winner
        // and isEnd are set, and the 30000 ms reset delays endGame to the next timer completion.
        if (playerData.isPlay == false) return;
        GameEndCommand gameEndCommand = (GameEndCommand) getCommandsManager().getCommand(GameEndCommand.class);
        gameEndCommand.win(playerData.connection, this);
        winner = playerData;
        isEnd = true;

        turnTimer.reset(30000);
    }

    public void acceptDraw() {
        // Iterates a clone because onDraw can remove players from currentPlayersList during the
        // loop.
        ArrayList<PlayerData> playerDataListCopy = (ArrayList<PlayerData>) gameData.currentPlayersList.clone();
        for (PlayerData playerData : playerDataListCopy) {
            onDraw(playerData);
        }
        isEnd = true;
        turnTimer.reset(30000);
    }

    public void onDraw(PlayerData playerData) {
        // A player already out is logged and skipped.
        if (playerData.isPlay == false) {
            new Exception("ERROR: try to set player draw status but player is not play gameId=" + id + " playerId=" + playerData.connection.connectionId).printStackTrace();
            return;
        }

        GameEndCommand gameEndCommand = (GameEndCommand) getCommandsManager().getCommand(GameEndCommand.class);
        gameEndCommand.draw(playerData.connection, this);
        removeFromGame(playerData);
    }

    public void onLose(PlayerData playerData) {
        if (playerData.isPlay == false) {
            new Exception("ERROR: try to set player lose status but player is not play gameId=" + id + " playerId=" + playerData.connection.connectionId).printStackTrace();
            return;
        }
        GameEndCommand gameEndCommand = (GameEndCommand) getCommandsManager().getCommand(GameEndCommand.class);
        gameEndCommand.lose(playerData.connection, this, false);
        removeFromGame(playerData);
    }

    /**
     * Marks the player out and clears every owned field. The current player is kept in
     * currentPlayersList and turnQueue, so removing the current player of two leaves the list size
     * at 2; other players are removed from both.
     */
    public void removeFromGame(PlayerData playerData) {
        playerData.isPlay = false;

        for (Field field : playerData.ownFields) {
            field.clear();
        }

        if (gameData.currentPlayer != playerData) {
            gameData.currentPlayersList.remove(playerData);
            gameData.turnQueue.remove(playerData);
        }

        // If the list is now empty, the game closes immediately.
        if (checkIsGameEnd()) {
            endGame();
        }
    }

    public void sellField(int fieldId) {
        Field field = gameField.getFieldData(fieldId);
        // The sale is made from the field's current owner; checkMonopoly then reruns on the
        // field's group.
        fieldOperations.sell(field, field.getOwner());
        gameField.getGroupForm(fieldId).checkMonopoly();
    }

    public void upgradeField(int fieldId) {
        Field field = gameField.getFieldData(fieldId);
        fieldOperations.upgrade(field, field.getOwner());
    }

    public void mortgageField(int fieldId, int playerId) {
        Field currentField = gameField.getFieldData(fieldId);
        currentField.setMortgage(true);
        PlayerData playerData = gameData.getPlayer(playerId);
        // Mortgaging pays half the buy price with integer division, so a 150 field pays 75.
        // Repurchase charges the full 150, making the round trip cost 75.
        playerData.money += (currentField.getBuyPrice() / 2);
    }

    public void repurchaseField(int fieldId, int playerId) {
        Field currentField = gameField.getFieldData(fieldId);
        currentField.setMortgage(false);
        PlayerData playerData = gameData.getPlayer(playerId);
        playerData.money -= currentField.getBuyPrice();
    }

    public void buyOperation() throws Exception {
        // Does nothing once the game has a result. It throws if the current player's field is
        // missing or is not type 1.
        if (isEnd) return;
        Field currentField = gameField.getFieldData(gameData.currentPlayer.currentField);
        if (currentField == null)
            throw new Exception("try to buy field but field is null fieldId=" + gameData.currentPlayer.currentField);
        if (currentField.type != 1)
            throw new Exception("try to buy field but field is not city fieldId=" + gameData.currentPlayer.currentField);

        fieldOperations.buy(gameField.getFieldData(gameData.currentPlayer.currentField), gameData.currentPlayer);
        // Buying can complete a group, so checkMonopoly is rerun on the bought field's group.
        gameField.getGroupForm(gameData.currentPlayer.currentField).checkMonopoly();
    }

    public void initGame(Match match) {
        for (UserData player : match.getPlayersList()) {
            PlayerData playerData = new PlayerData();
            // The connection is looked up in this session by the user's uid; the seat comes from
            // the match.
            playerData.connection = get(player.uid);
            playerData.sittingPlace = player.sittingPlace;
            gameData.addPlayer(playerData);
        }
    }

    @Override
    public void addEvent(GameEvent event) {
        dispatcher.addEvent(event);
    }

    @Override
    public boolean dispatch(int eventType) {
        return dispatcher.dispatch(eventType);
    }

    public void setApplicationData(ApplicationData applicationData) {
        // Only the field-action event receives the application data.
        fieldActionEvent.setApplicationData(applicationData);
    }
}
