/*
 * A server-side computer player that poses as a PlayerConnection without a socket. Instead of
 * writing packets out, send inspects each packet the game delivers. When the packet concerns this
 * agent's turn, or is an exchange or draw packet, send schedules a task built with this agent on a
 * shared pool after a random delay. The public methods make the moves by passing prepared packets
 * from eventsContext to its event handlers, with this agent as the sender. Once no non-AI player
 * remains, the agent stops reacting and schedules its own leave.
 */
package monopoly.game.ai;

import core.net.PlayerConnection;
import core.net.Session;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.ai.scheldules.DrawSchedule;
import monopoly.game.ai.scheldules.EndTurnSchedule;
import monopoly.game.ai.scheldules.ExchangeSheldule;
import monopoly.game.ai.scheldules.JailSchedule;
import monopoly.game.ai.scheldules.LeaveGameScheldule;
import monopoly.game.ai.scheldules.TestSchel;
import monopoly.game.ai.scheldules.TurnSchedule;
import monopoly.game.ai.scheldules.UpgradeSchedule;
import monopoly.game.data.ExchangeData;
import monopoly.game.data.Field;
import monopoly.game.data.Group;
import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class AIAgent extends PlayerConnection {

    private static Logger log = Logger.getLogger(AIAgent.class.getName());
    public UserData userData;
    private SessionManager sessionManager;
    private EventsContext eventsContext;
    public Game game;
    public boolean isEndCall = false;
    private Boolean _initialized = false;

    /**
     * One static pool of five threads serves every agent, so tasks from all games compete for
     * these threads.
     */
    private static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(5);

    /**
     * Passes no socket to the superclass; setting closed to false keeps the agent from being
     * skipped by checks such as the lobby-transfer loop in onGameEnd.
     */
    public AIAgent(SessionManager sessionManager, EventsContext eventsContext) throws IOException {
        super(null, null);
        this.sessionManager = sessionManager;
        this.eventsContext = eventsContext;
        this.closed = false;
    }

    public void test(){
        timer.schedule(new TestSchel(this), (long)(2650f+Math.random()*3000f), TimeUnit.MILLISECONDS);
    }

    @Override
    public void send(BytePacket packet) {
        if(isEndCall){
            return;
        }

        // The game is resolved lazily from the session this agent is attached to; while it sits in
        // a non-Game session such as the lobby, packets are ignored.
        if(game == null){
            Session session = sessionManager.getSessionByListener(this);
            if(session != null && session.getClass() == Game.class){
                game = (Game)session;
            }
        }

        if(game == null || game.gameData == null || game.gameData.currentPlayer == null){
            return;
        }

        // When it is not this agent's turn, only types 51 and 190 get through, which the dispatch
        // below maps to exchange and draw handling.
        if(game.gameData.currentPlayer.connection != this){
            if(packet.type != 51 && packet.type != 190) {
                return;
            }
        }

        //no human players left - AI does not play alone
        boolean isHavePlayers = false;
        for(PlayerData playerData:game.gameData.currentPlayersList){
            if(playerData.connection.getClass() != AIAgent.class){
                isHavePlayers = true;
                break;
            }
        }
        // onEndGame sets isEndCall, so every later send returns at the first check.
        if(!isHavePlayers && !isEndCall && !game.isEnd){
            //leave room
            onEndGame();
            return;
        }

        // Type 40 is a normal move, 45 a teleport move, 49 jail, 190 a draw poll and 51 an
        // exchange.
        if(packet.type == 40){
            onTurn(false);
        }else if(packet.type == 45){
            onTurn(true);
        }else if(packet.type == 49){
            onJail();
        }else if(packet.type == 190){
            onDraw();
        }else if(packet.type == 51){
            onExchange();
        }
    }

    private void onExchange(){
        ExchangeData exchangeData = game.gameData.exchangeData;
        // Nothing is evaluated while either side's player id is -1.
        if(exchangeData.wantPlayerId == -1 || exchangeData.offerPlayerId == -1){
            return;
        }

        // Example: 100000 offered money plus one 200000 field gives an offer of 300000. Wanting
        // one non-monopoly 200000 field gives 200000 * 1.2 = 240000. The offer covers that, so the
        // task is scheduled with false.
        int offerPrice = exchangeData.offerMoney;
        int wantPrice = exchangeData.wantMoney;

        for (Integer offerFieldId:
             exchangeData.offerFields) {
            Field currentField = game.gameField.getFieldData(offerFieldId);
            offerPrice += currentField.getBuyPrice();
        }

        for (Integer wantFieldId:
                exchangeData.wantFields) {
            Field currentField = game.gameField.getFieldData(wantFieldId);
            if(currentField.isMonopoly()){
                // A field inside a monopoly adds a flat 3,000,000 instead of its buy price, which
                // makes those trades hard to win.
                wantPrice += 3000000;
            }else {
                wantPrice += currentField.getBuyPrice();
            }
        }

        wantPrice = (int)(wantPrice*1.2);

        //check timer
        if(game.turnTimer.internalTimeCounter < 7000){
            return;
        }

        if(offerPrice >= wantPrice){
            timer.schedule(new ExchangeSheldule(this, false), (long)(2650f+Math.random()*3000f), TimeUnit.MILLISECONDS);
        }else {
            timer.schedule(new ExchangeSheldule(this, true), (long)(2650f+Math.random()*3000f), TimeUnit.MILLISECONDS);
        }
    }

    public void exchangeCancel(){
        eventsContext.exchangeCancelEvent.handle(eventsContext.exchangeCancelPacket, this);
    }

    public void exchangeAccept(){
        eventsContext.exchangeAcceptEvent.handle(eventsContext.exchangeAcceptPacket, this);
    }

    private void onJail(){
        timer.schedule(new JailSchedule(this), (long)(1650f+Math.random()*2000f), TimeUnit.MILLISECONDS);
    }

    /**
     * The task runs after a delay, so the turn is checked again before the agent acts.
     */
    public void unjail(){
        PlayerData currentPlayer = game.gameData.currentPlayer;
        if(currentPlayer.connection.connectionId != this.connectionId){
            return;
        }

        eventsContext.unjailDiceEventListener.handle(eventsContext.unjailDicePacket, this);
    }

    /**
     * Leaves 10 to 20 seconds later; isEndCall is already set, so nothing else is handled in the
     * meantime.
     */
    private void onEndGame(){
        isEndCall = true;
        timer.schedule(new LeaveGameScheldule(this), (long)(10000f+Math.random()*10000f), TimeUnit.MILLISECONDS);
    }

    /**
     * Once the game has ended or a winner is set, the leave event is not sent.
     */
    public void leave(){
        if(game.isEnd){
            return;
        }

        if(game.winner != null){
            return;
        }

        eventsContext.leaveGameEventListener.handle(eventsContext.leaveGamePacket, this);
    }

    private void onDraw(){
        timer.schedule(new DrawSchedule(this), (long)(1650f+Math.random()*2000f), TimeUnit.MILLISECONDS);
    }

    public void draw(){
        if(isEndCall){
            return;
        }

        eventsContext.drawPollAcceptEventListener.handle(eventsContext.drawPollAcceptPacket, this);
    }

    /**
     * Delays scale with the dice so the move animation can finish. A roll of 7 waits 4200 ms on a
     * type 8 field, 1500 ms after a teleport, and otherwise 4350 to 4850 ms.
     */
    private void onTurn(Boolean isTeleport){
        PlayerData currentPlayer = game.gameData.currentPlayer;
        Field currentField = game.gameField.getFieldData(currentPlayer.currentField);
        if(currentField.type == 8){
            timer.schedule(new TurnSchedule(this), game.gameData.rollData.diceTotal * 600, TimeUnit.MILLISECONDS);
            return;
        }


        if(isTeleport){
            timer.schedule(new TurnSchedule(this), 1500, TimeUnit.MILLISECONDS);
        }else {
            timer.schedule(new TurnSchedule(this), (long) (game.gameData.rollData.diceTotal * 600 + 150 + Math.random() * 500f), TimeUnit.MILLISECONDS);
        }
    }

    public void endTurn(){
        eventsContext.endTurnEvent.handle(eventsContext.endTurnPacket, this);
    }

    /**
     * Filled by checkForUpgrade during doTurn and drained one field per upgrade call.
     */
    private ArrayList<Field> fieldsToUpgrade = new ArrayList<Field>();

    /**
     * Signals the end of the animation, stops on a type 12 field, and buys an unowned type 1 field
     * it can afford. It then schedules either the upgrade chain or the end of the turn.
     */
    public void doTurn(){
        if(isEndCall){
            return;
        }

        fieldsToUpgrade.clear();
        eventsContext.animationEndEvent.handle(eventsContext.animationEndPacket, this);

        PlayerData currentPlayer = game.gameData.currentPlayer;
        Field currentField = game.gameField.getFieldData(currentPlayer.currentField);
        if(currentField.type == 12){
            return;
        }

        if(currentField.type == 1){
            if(currentField.getOwner() == null){
                if(currentField.getBuyPrice() <= currentPlayer.money){
                    //can buy
                    eventsContext.buyFieldEvent.handle(eventsContext.buyFieldPacket, this);
                }
            }
        }

        checkForUpgrade();

        if(fieldsToUpgrade.size() > 0){
            timer.schedule(new UpgradeSchedule(this), (long)(1650f+Math.random()*1500f), TimeUnit.MILLISECONDS);
        }else {
            timer.schedule(new EndTurnSchedule(this), (long)(1650f+Math.random()*3000f), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * upgrade uses tryLock, so an overlapping call returns at once instead of waiting.
     */
    private ReentrantLock lock = new ReentrantLock();

    public void upgrade(){
        if(lock.tryLock()){
            PlayerData currentPlayer = game.gameData.currentPlayer;
            // Money may have dropped since checkForUpgrade, so the candidates are filtered again,
            // keeping only those payable while at least 200000 remains.
            fieldsToUpgrade.removeIf(field -> !(currentPlayer.money >= field.getUpgradePrice() && currentPlayer.money >= 200000));

            if(fieldsToUpgrade.size() > 0){
                upgradeField(fieldsToUpgrade.remove(0));

                // Each upgrade schedules the next one, and the chain ends with an end-turn task
                // once the list is empty.
                timer.schedule(new UpgradeSchedule(this), (long)(1650f+Math.random()*1500f), TimeUnit.MILLISECONDS);
            }else {
                timer.schedule(new EndTurnSchedule(this), (long)(1650f+Math.random()*3000f), TimeUnit.MILLISECONDS);
            }

            lock.unlock();
        }
    }

    /**
     * For each owned monopoly, adds at most one field at the group's lowest level, so levels rise
     * evenly. For levels 2, 1, 1, the first affordable level-1 field below maxLevel is taken.
     */
    private void checkForUpgrade(){
        PlayerData currentPlayer = game.gameData.currentPlayer;
        if(currentPlayer.ownMonopolies.size()>0){
            for (Group ownMonopoly:currentPlayer.ownMonopolies){
                //check if field level == minLevel
                ArrayList<Field> fields = ownMonopoly.getFields();
                //if field max level - skip it
                int minLevel = 99;
                for (Field field:fields){
                    minLevel = Math.min(minLevel, field.level);
                }

                for (Field field:fields){
                    if(field.level == minLevel) {
                        //upgrade if money > 200000$
                        if (field.getUpgradePrice() <= currentPlayer.money && field.level != field.maxLevel && currentPlayer.money > 200000) {
                            fieldsToUpgrade.add(field);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Ownership and turn are checked again because this runs from a delayed task.
     */
    private void upgradeField(Field field){
        PlayerData currentPlayer = game.gameData.currentPlayer;
        if(currentPlayer.connection.connectionId != this.connectionId){
            return;
        }

        if(field.getOwner().connection.connectionId != this.connectionId){
            return;
        }

        if(currentPlayer.money >= field.getUpgradePrice() && currentPlayer.money >= 200000){
            // A fresh output list carries only this field's index to the upgrade handler.
            eventsContext.upgradeFieldPacket.output = new ArrayList<>();
            eventsContext.upgradeFieldPacket.output.add(field.index);
            eventsContext.upgradeFieldEvent.handle(eventsContext.upgradeFieldPacket, this);
        }
    }

    /**
     * The agent has no socket, so there is nothing to read or close.
     */
    @Override
    public void listenSocket() {

    }

    @Override
    public void internalClose() {
    }

    @Override
    public String getConnectionInfo() {
        return "AI Connection";
    }

    @Override
    public String getAddress() {
        return "local";
    }
}
