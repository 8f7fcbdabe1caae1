/*
 * Broadcasts a money change of the current player to the game. The payload is the player's
 * connection id, current balance, change amount, and a reason code.
 */
package monopoly.net.commands;

import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;

import org.apache.log4j.Logger;

public class MoneyChangeCommand extends BaseCommand {

    private static Logger log = Logger.getLogger(MoneyChangeCommand.class.getName());
    private BytePacket gamePlayerStatusPacket;
    /**
     * The constants that follow are the codes callers pass as changeReason. Each is sent unchanged
     * as the packet's fourth value.
     */
    public static final int PAY_FOR_RECKET = 1;
    public static final int PAYD_BONUS = 2;
    public static final int MONEY_TREE = 3;
    public static final int TAX = 4;
    public static final int NEGATIVE_BONUS = 5;
    public static final int RISK_RESULT = 6;
    public static final int SURPRIZ_FIELD = 7;
    public static final int LOVE_FIELD = 8;

    public MoneyChangeCommand() {
    }

    @Override
    public BaseCommand clone() {
        MoneyChangeCommand p = new MoneyChangeCommand();
        p.gamePlayerStatusPacket = gamePlayerStatusPacket.clone();
        return p;
    }

    public void execute(Game game, int moneyChangeValue, int changeReason) {
        gamePlayerStatusPacket.input = new ArrayList<Object>();
        gamePlayerStatusPacket.input.add(game.gameData.currentPlayer.connection.connectionId);
        // This is the balance held at call time, sent alongside the separate change amount.
        // Callers that update money before calling therefore send the new balance.
        gamePlayerStatusPacket.input.add(game.gameData.currentPlayer.money);
        gamePlayerStatusPacket.input.add(moneyChangeValue);
        gamePlayerStatusPacket.input.add(changeReason);
        game.broadcastForAll(gamePlayerStatusPacket);
    }

    public void setGamePlayerStatusPacket(BytePacket gamePlayerStatusPacket) {
        this.gamePlayerStatusPacket = gamePlayerStatusPacket;
    }
}
