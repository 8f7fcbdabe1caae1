/*
 * Plays full games over packets between guest clients at a new table. startTable seats the guests
 * and maps seats to uids and PlayerData. dice() swaps in fixed dice, act() clears every client's
 * queue before sending, and see() skips packets until one's values begin with the given prefix. A
 * test edits the live Game directly only for positions, money, racket success, bonuses or the raid
 * dice, and then asserts the packets and state that follow.
 */
package monopoly.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.MonopolyClient;

import core.net.packet.BytePacket;

import java.util.List;

import monopoly.ServerTestBase;
import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.data.ErrorCodes;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;
import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.lobby.matchMaker.Match;
import monopoly.net.commands.RaidCommand;

import org.junit.jupiter.api.Test;

/**
 * The turn rules: guests fill a table of their number and play by packets; the running
 * Game is touched only to fix what dice decide (a player's field, money, the dice, the racket's luck).
 */
class GamePlayTest extends ServerTestBase {

    private MonopolyClient a, b, c;
    private PlayerData pa, pb;
    private int ua, ub, uc;
    private Game game;

    /** guests a (seat 0, moves first), b and, for three, c at a new table of that size; gives the first move */
    private BytePacket startTable(int size) throws Exception {
        MonopolyClient[] clients = {a = guest(), b = guest(), c = size > 2 ? guest() : null};
        GameMatchController tables = bean("gameMatchController", GameMatchController.class);
        // The new match's id is the current list size, so each table gets a fresh id.
        Match match = new Match(size, tables.matchesList.size(), 0, 0);
        tables.matchesList.add(match);
        for (int seat = 0; seat < size; seat++) {
            clients[seat].send("requestGame", match.matchId, seat);
        }
        BytePacket start = expect(a, "gameStart");
        for (int seat = 1; seat < size; seat++) {
            expect(clients[seat], "doTurn");
        }
        // gameStart carries the game id at 1, uids at 2 and their seats at 3. indexOf(seat) finds
        // the uid that sits in that seat.
        List<?> uids = (List<?>) start.output.get(2);
        List<?> seats = (List<?>) start.output.get(3);
        game = bean("gameFactory", GameFactory.class).getGameById((Integer) start.output.get(1));
        pa = game.gameData.getPlayer(ua = (Integer) uids.get(seats.indexOf(0)));
        pb = game.gameData.getPlayer(ub = (Integer) uids.get(seats.indexOf(1)));
        uc = size > 2 ? (Integer) uids.get(seats.indexOf(2)) : 0;
        pa.lastTurnDouble = false;
        return expect(a, "doTurn");
    }

    /** from now on the dice show these faces */
    private void dice(int one, int two) {
        // The subclass fixes dice1 and dice2. Total and double are set from them, so dice(1, 2)
        // gives a total of 3 and no double, and dice(1, 1) gives 2 and a double.
        RollData dice = new RollData() {
            @Override
            public int roll() {
                return dice1;
            }
        };
        dice.dice1 = one;
        dice.dice2 = two;
        dice.diceTotal = one + two;
        dice.isDouble = one == two;
        game.gameData.rollData = dice;
    }

    /** sends a packet after forgetting what the clients received so far */
    private void act(MonopolyClient from, String name, Object... values) throws Exception {
        // Clears the queues so that expect/see only find packets sent after this action.
        for (MonopolyClient client : new MonopolyClient[] {a, b, c}) {
            if (client != null) {
                client.received.clear();
            }
        }
        from.send(name, values);
    }

    /** the next packet of that name whose values begin with these */
    private static BytePacket see(MonopolyClient client, String name, Object... values) throws Exception {
        BytePacket packet;
        do {
            packet = expect(client, name);
        } while (!packet.output.subList(0, values.length).equals(List.of(values)));
        return packet;
    }

    @Test
    void aTurnMovesActsOnTheFieldPassesOnAndFiveTimeOutsDropAPlayer() throws Exception {
        BytePacket first = startTable(2);
        assertEquals(ua, first.output.get(0));
        // doTurn values are uid, die 1, die 2, total and money. Money starts at 1500000.
        assertEquals((Integer) first.output.get(1) + (Integer) first.output.get(2), first.output.get(3));
        assertEquals(1500000, first.output.get(4));

        pa.currentField = 4;
        act(a, "animationEnd");
        assertEquals(List.of(ua, 4), expect(b, "animationEnd").output);
        // Field 4 costs 270000: 1500000 − 270000 = 1230000.
        assertEquals(List.of(ua, 1230000, -270000, 4), expect(b, "moneyChange").output);

        pb.currentField = 38;
        dice(1, 2);
        act(a, "endTurn");
        // From field 38, a roll of 3 lands on 1 (41 wraps at 40). Passing start adds a bonus
        // between 30000 and 150000.
        BytePacket next = see(a, "doTurn", ub, 1, 2, 1);
        int money = (Integer) next.output.get(4);
        assertTrue(money >= 1530000 && money <= 1650000, "circle bonus " + money);

        // Each start(0) times out a turn at once. The turns go b, a, b, a…, so b's fifth timeout
        // is the ninth start, and b is dropped before a.
        for (int timeOut = 1; timeOut < 9; timeOut++) {
            game.turnTimer.start(0);
            expect(a, "doTurn");
        }
        game.turnTimer.start(0);
        assertEquals(List.of(ub, 2, 0), expect(a, "gameEnd").output);
        assertEquals(List.of(ua, 0, 0), expect(a, "gameEnd").output);
    }

    @Test
    void aBrokePlayerLosesIsSkippedAfterwardsAndTheLastOneWins() throws Exception {
        startTable(3);
        dice(1, 2);
        pa.money = 0;
        act(a, "endTurn");
        // a has 0 money and is out. Its gameEnd carries 2, and the remaining winner later gets 0.
        assertEquals(List.of(ua, 2, 0), expect(b, "gameEnd").output);
        see(b, "doTurn", ub, 1, 2, 3);
        act(b, "endTurn");
        see(b, "doTurn", uc, 1, 2, 3);
        act(c, "endTurn");
        // The turn goes from c back to b, so a is skipped. b's position goes 3 → 6.
        see(b, "doTurn", ub, 1, 2, 6);
        pb.money = -1;
        act(b, "endTurn");
        assertEquals(List.of(ub, 2, 0), expect(c, "gameEnd").output);
        assertEquals(List.of(uc, 0, 0), expect(c, "gameEnd").output);
    }

    @Test
    void fieldsAreBoughtUpgradedRentedMortgagedRepurchasedAndSold() throws Exception {
        startTable(2);
        Field field = game.gameField.getFieldData(1);
        pa.currentField = 1;
        act(a, "buyField");
        assertEquals(List.of(ua, 1), expect(b, "buyField").output);
        act(a, "buyField");
        // A second buy of the same field is refused.
        assertEquals(List.of(ErrorCodes.BUY_FIELD_ALREADY_HAVE_OWNER, 1), expect(a, "error").output);
        act(a, "upgradeField", 1);
        assertEquals(List.of(ua, 1), expect(b, "upgradeField").output);
        assertEquals(1, field.level);

        act(a, "endTurn");
        see(b, "doTurn", ub);
        pb.currentField = 1;
        pb.lastTurnDouble = false;
        act(b, "animationEnd");
        assertEquals(List.of(1, ub, ua, 10000), expect(a, "payForStay").output);
        act(b, "endTurn");
        see(a, "doTurn", ua);

        act(a, "mortgageField", 1);
        assertEquals(List.of(ua, 1), expect(b, "mortgageField").output);
        assertTrue(field.getMortgage());
        act(a, "repurchaseField", 1);
        assertEquals(List.of(ua, 1), expect(b, "repurchaseField").output);
        act(a, "sellField", 1);
        assertEquals(List.of(ua, 1), expect(b, "sellField").output);
        assertNull(field.getOwner());
        // The steps in order: buy −60000, upgrade −50000, rent +10000, mortgage +30000, repurchase
        // −60000, sale +30000 +25000, which gives 1425000.
        assertEquals(1500000 - 60000 - 50000 + 10000 + 30000 - 60000 + 30000 + 25000, pa.money);
    }

    @Test
    void anAcceptedExchangeMovesFieldsAndMoneyAndACancelledOneNothing() throws Exception {
        startTable(2);
        pa.currentField = 1;
        act(a, "buyField");
        act(a, "endTurn");
        see(b, "doTurn", ub);
        pb.currentField = 3;
        act(b, "buyField");
        see(a, "buyField", ub, 3);

        // b offers a 100000 for a's field 1 against b's field 3. Both had paid 60000 for their
        // field.
        act(b, "exchange", ua, 0, 100000, List.of(1), List.of(3));
        assertEquals(List.of(ub, 0, 100000, List.of(1), List.of(3)), expect(a, "exchange").output);
        act(a, "exchangeAccept");
        expect(b, "exchangeApply");
        assertSame(pb, game.gameField.getFieldData(1).getOwner());
        assertSame(pa, game.gameField.getFieldData(3).getOwner());
        assertEquals(1500000 - 60000 + 100000, pa.money);
        assertEquals(1500000 - 60000 - 100000, pb.money);
        // A late accept after the exchange is applied must leave a's money as it was.
        accepted();
        assertEquals(1500000 - 60000 + 100000, pa.money);

        act(b, "exchange", ua, 0, 0, List.of(3), List.of());
        expect(a, "exchange");
        act(a, "exchangeCancel");
        expect(b, "exchangeCancel");
        accepted();
        assertSame(pa, game.gameField.getFieldData(3).getOwner());
    }

    /** a sends an accept again, handled once its presents come back */
    private void accepted() throws Exception {
        act(a, "exchangeAccept");
        // Packets are handled in order, so once presentsList comes back the extra accept has been
        // processed.
        a.send("presentsRequest", ua);
        expect(a, "presentsList");
    }

    @Test
    void theJailTakesTheJailFieldAndTheThirdDoubleAndFreesOnTheFourthTurnByADoubleOrByPaying() throws Exception {
        startTable(2);
        dice(1, 2);
        pa.currentField = 30;
        act(a, "animationEnd");
        see(a, "jailNotify", ua);
        see(b, "doTurn", ub, 1, 2, 3);
        for (int turn = 1; turn < 4; turn++) {
            act(b, "endTurn");
            see(a, "jailNotify", ua);
            act(a, "unjailDice");
            // Each jail turn a rolls 1+2, which is no double, so a stays in jail while b moves 3
            // more (6, 9, 12).
            see(a, "unjailDice", ua, 1, 2);
            see(b, "doTurn", ub, 1, 2, 3 + 3 * turn);
        }
        act(b, "endTurn");
        // On the fourth turn a is freed and moves 30 + 3 = 33.
        see(b, "doTurn", ua, 1, 2, 33);
        assertFalse(pa.isJail);

        dice(1, 1);
        pa.currentField = 30;
        act(a, "animationEnd");
        see(a, "jailNotify", ua);
        see(b, "doTurn", ub, 1, 1, 14);
        act(b, "endTurn");
        // A double gives b another move: 12 + 2 = 14, then 16. b's third double then sends it to
        // jail on field 30.
        see(b, "doTurn", ub, 1, 1, 16);
        act(b, "endTurn");
        see(a, "jailNotify", ub);
        assertTrue(pb.isJail && pb.currentField == 30);
        see(a, "jailNotify", ua);
        act(a, "unjailDice");
        // Rolling 1+1 frees a, which moves 30 + 2 = 32.
        see(b, "unjailDice", ua, 1, 1);
        for (int i = 0; i < 100 && pa.currentField != 32; i++) {
            Thread.sleep(10); // the packet goes out before the move
        }
        assertFalse(pa.isJail);
        assertEquals(32, pa.currentField);

        dice(1, 2);
        act(a, "endTurn");
        see(b, "jailNotify", ub);
        act(b, "unjailPay");
        see(a, "unjailPay", ub);
        // b pays 50000 to leave jail: 1500000 − 50000 = 1450000. b moves 30 + 3 = 33.
        see(a, "doTurn", ub, 1, 2, 33, 1450000);

        act(b, "endTurn");
        see(a, "doTurn", ua, 1, 2, 35);
        pa.currentField = 30;
        act(a, "animationEnd");
        see(b, "doTurn", ub, 1, 2, 36);
        act(b, "endTurn");
        see(a, "jailNotify", ua);
        act(a, "payForUnjail");
        see(b, "payForUnjail", ua);
        assertFalse(pa.isJail);
        // payForUnjail also costs 50000, from 1500000.
        assertEquals(1450000, pa.money);
    }

    @Test
    void theRacketIsAnsweredBothWaysRiskPaysOrCostsAndOnlyTheMafiaBonusRaids() throws Exception {
        startTable(2);
        pa.currentField = 25;
        act(a, "animationEnd");
        int racket = (Integer) expect(a, "recket").output.get(0);
        game.gameData.recketData.recketSuccess = false;
        act(a, "recketAnswer", 1);
        // With racketSuccess false, answering 1 costs twice the asked sum. Answering 0 pays the
        // sum once.
        see(b, "moneyChange", ua, 1500000 - 2 * racket, -2 * racket, 1);
        act(a, "animationEnd");
        int second = (Integer) expect(a, "recket").output.get(0);
        act(a, "recketAnswer", 0);
        see(b, "moneyChange", ua, 1500000 - 2 * racket - second, -second, 1);

        act(a, "riskChoose", 1, 10000);
        // Field 25 is refused for a risk choice. The negative stake and the stake above a's money
        // are sent before the 10000 stake.
        see(a, "error", ErrorCodes.RISK_FIELD_WRONG_FIELD, 25);
        pa.currentField = 15;
        act(a, "riskChoose", 1, -10000);
        a.send("riskChoose", 1, pa.money + 1);
        a.send("riskChoose", 1, 10000);
        BytePacket risk = expect(b, "moneyChange");
        // The first moneyChange b sees must be a gain of 20000 or a loss of 10000.
        assertTrue(List.of(20000, -10000).contains(risk.output.get(2)));
        assertEquals(6, risk.output.get(3));

        act(a, "requestRaid");
        act(a, "endTurn");
        see(b, "doTurn", ub);
        // Without a bonus, a's raid request changes nothing: a's money is still what the risk left
        // and a owns no fields.
        assertEquals(risk.output.get(1), pa.money);
        assertTrue(pa.ownFields.isEmpty());
        bean("applicationData", ApplicationData.class).getUserById(ub).mafiaBonusActive = true;
        act(b, "requestRaid");
        BytePacket raid = see(a, "raidResult", ub);
        Field target = game.gameField.getFieldData((Integer) raid.output.get(1));
        boolean won = raid.output.get(2).equals(1);
        // A won raid gives b the field for free. A lost raid costs b the field's buy price.
        assertEquals(won ? pb : null, target.getOwner());
        assertEquals(1500000 - (won ? 0 : target.getBuyPrice()), pb.money);
    }

    @Test
    void theRaidersBonusAddsToTheRaidersDiceOnly() throws Exception {
        startTable(2);
        for (Field field : game.gameField.fieldsList) {
            if (field.type == 1) {
                (field.index == 1 ? pa : pb).addOwnField(field);
            }
        }
        UserData raider = bean("applicationData", ApplicationData.class).getUserById(ub);
        raider.mafiaBonusActive = raider.bonusBonusActive = true;
        // Replaces RaidCommand's private dice with one that always rolls 3. Equal rolls leave only
        // the bonuses to decide the result.
        java.lang.reflect.Field dice = RaidCommand.class.getDeclaredField("dice");
        dice.setAccessible(true);
        dice.set(game.getCommandsManager().getCommand(RaidCommand.class), new RollData() {
            @Override
            public int roll() {
                return 3;
            }
        });
        act(b, "requestRaid");
        // b wins field 1 (result 1) against a rolling the same 3.
        assertEquals(List.of(ub, 1, 1), see(a, "raidResult", ub).output);
        assertSame(pb, game.gameField.getFieldData(1).getOwner());
    }
}
