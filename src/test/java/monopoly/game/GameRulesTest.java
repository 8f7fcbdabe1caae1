/*
 * Checks the rule classes directly, with no server running. The tests cover the built 40-field
 * board and its field types, buying, upgrading and selling a two-field group through
 * FieldOperations, and TurnTimer firing its listener. Each test builds its own board, player or
 * timer, so the tests share no state.
 */
package monopoly.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.net.PlayerConnection;

import java.util.List;
import java.util.stream.Collectors;

import monopoly.game.data.Field;
import monopoly.game.data.GameField;
import monopoly.game.data.GameFieldBuilder;
import monopoly.game.data.PlayerData;
import monopoly.game.operations.FieldOperations;

import org.junit.jupiter.api.Test;

/** the board, property and timer rules, on the classes alone */
class GameRulesTest {

    @Test
    void theBoardHoldsEveryFieldTypeTheCodeReadsWithJailAt30AndCardTargetsOnCities() {
        GameField board = GameFieldBuilder.build();
        assertEquals(40, board.fieldsList.size());
        // containsAll only requires these thirteen types to be present, so the board may also hold
        // other types.
        assertTrue(board.fieldsList.stream().map(f -> f.type).collect(Collectors.toSet()).containsAll(List.of(1, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15)));
        assertEquals(15, board.getFieldData(30).type);
        // These four indices must all be type-1 fields, which are the fields that have prices.
        for (int target : new int[] {39, 24, 37, 22}) {
            assertEquals(1, board.getFieldData(target).type);
        }
        for (Field field : board.fieldsList) {
            if (field.type == 1) {
                assertTrue(field.getBuyPrice() > 0 && field.getUpgradePrice() > 0 && field.getStayingPrice() > 0);
                // Every type-1 field belongs to a group of two or more, so a monopoly always takes
                // more than one purchase.
                assertTrue(board.getGroupForm(field.index).getFields().size() > 1);
            }
        }
    }

    @Test
    void aWholeGroupIsAMonopolyAndRentFollowsLevelAndMonopolyUntilSold() throws Exception {
        GameField board = GameFieldBuilder.build();
        FieldOperations operations = new FieldOperations();
        PlayerData player = new PlayerData();
        player.connection = new PlayerConnection(null, null);
        Field first = board.getFieldData(1);
        Field second = board.getFieldData(3);

        operations.buy(first, player);
        assertSame(player, first.getOwner());
        // The player starts with 1500000, and field 1 costs 60000.
        assertEquals(1500000 - 60000, player.money);
        assertEquals(2000, first.getStayingPrice());
        assertFalse(first.isMonopoly());

        operations.buy(second, player);
        // The test runs the group check itself before it reads the monopoly flags.
        board.getGroupForm(3).checkMonopoly();
        assertTrue(first.isMonopoly() && second.isMonopoly());
        assertEquals(List.of(board.getGroupForm(1)), player.ownMonopolies);
        // Once the group is a monopoly, the rent at level 0 doubles from 2000 to 4000.
        assertEquals(4000, first.getStayingPrice());

        operations.upgrade(first, player);
        assertEquals(1, first.level);
        assertEquals(10000, first.getStayingPrice());
        // The test jumps straight to maxLevel, so the next upgrade runs from the top level.
        first.level = first.maxLevel;
        operations.upgrade(first, player);
        // 120000 is two purchases at 60000 each, and 50000 is what the two upgrade calls cost
        // together.
        assertEquals(1500000 - 120000 - 50000, player.money);
        assertEquals(250000, first.getStayingPrice());

        // The field is mortgaged before the sale; the check below shows that selling clears the
        // mortgage.
        second.setMortgage(true);
        operations.sell(second, player);
        operations.sell(first, player);
        // The expected total is 1330000 + 30000 + 125000 = 1485000.
        assertEquals(1500000 - 120000 - 50000 + 30000 + 5 * 25000, player.money);
        assertNull(first.getOwner());
        assertEquals(0, first.level);
        assertFalse(second.getMortgage() || first.isMonopoly());
        assertTrue(player.ownMonopolies.isEmpty() && player.ownFields.isEmpty());
    }

    @Test
    void theTurnTimerCompletesOnceAfterItsDelay() {
        TurnTimer timer = new TurnTimer();
        int[] completed = {0};
        timer.setLitener(() -> completed[0]++);
        timer.start(60000);
        timer.tick();
        assertEquals(0, completed[0]);
        // reset(0) leaves no delay; the second tick then shows that a completed timer does not
        // call the listener again.
        timer.reset(0);
        timer.tick();
        timer.tick();
        assertEquals(1, completed[0]);
    }
}
