/*
 * Completes a pending trade when the player it was offered to accepts it. Money and fields move
 * between the two players as recorded in the game's exchangeData. The full terms are then
 * broadcast to everyone and the pending trade is cleared. The reply packet must be set through
 * setExchangeApplyPacket before clone or handle runs, and clone gives each instance its own copy
 * of it.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;

/**
* обработчик события "Игрок подтвердил торговлю"
*/
public class ExchangeAcceptEvent extends BaseEventHandler{
    private GameFactory gameFactory;
    private BytePacket exchangeApplyPacket;

    /**
     * @return нового клона листнера
     */
    public IBytePacketDataEventListener clone() {
        ExchangeAcceptEvent exchangeAcceptEvent = new ExchangeAcceptEvent();
        exchangeAcceptEvent.gameFactory = this.gameFactory;
        exchangeAcceptEvent.type = this.type;
        exchangeAcceptEvent.exchangeApplyPacket = this.exchangeApplyPacket.clone();
        return exchangeAcceptEvent;
    }

    @Override
    /**
     * Осуществляем сам обмен денег и полей между участниками торговли, если подтверждение пришло от игрока, которому предложен обмен
     * @param packet - данные события
     * @param from - соединение отправивщее событие
     */
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if(game != null){
            if(game.isEnd) return;
            PlayerData offeredPlayer = game.gameData.getPlayer(game.gameData.exchangeData.offerPlayerId);
            PlayerData wantedPlayer = game.gameData.getPlayer(game.gameData.exchangeData.wantPlayerId);
            // Only the wanted player may accept; the offering player and any other connection are
            // ignored.
            if(from.connectionId != game.gameData.exchangeData.wantPlayerId) return;

            // Net transfer from the offerer to the wanted player: with offerMoney 300 and
            // wantMoney 100 it is 200, so the offerer loses 200 and the wanted player gains 200; a
            // negative value moves money the other way.
            int moneyChange = game.gameData.exchangeData.offerMoney - game.gameData.exchangeData.wantMoney;

            offeredPlayer.money -= moneyChange;
            wantedPlayer.money += moneyChange;

            // Offered fields move from the offerer to the wanted player first, then the wanted
            // fields move in the opposite direction.
            for(Integer offerField : game.gameData.exchangeData.offerFields){
                Field field = game.gameField.getFieldData(offerField);
                offeredPlayer.removeOwnField(field);
                wantedPlayer.addOwnField(field);
            }
            for(Integer wantField : game.gameData.exchangeData.wantFields){
                Field field = game.gameField.getFieldData(wantField);
                wantedPlayer.removeOwnField(field);
                offeredPlayer.addOwnField(field);
            }

            // Payload order: wanted id, offerer id, wanted money, offered money, wanted field
            // list, offered field list.
            exchangeApplyPacket.input = new ArrayList<Object>();
            exchangeApplyPacket.input.add(game.gameData.exchangeData.wantPlayerId);
            exchangeApplyPacket.input.add(game.gameData.exchangeData.offerPlayerId);
            exchangeApplyPacket.input.add(game.gameData.exchangeData.wantMoney);
            exchangeApplyPacket.input.add(game.gameData.exchangeData.offerMoney);
            exchangeApplyPacket.input.add(game.gameData.exchangeData.wantFields);
            exchangeApplyPacket.input.add(game.gameData.exchangeData.offerFields);

            game.broadcastForAll(exchangeApplyPacket);
            // Trade data is cleared after the broadcast, and then both players' timeout counters
            // are reset.
            game.gameData.exchangeData.clear();
            offeredPlayer.timeOuts = 0;
            wantedPlayer.timeOuts = 0;
        }
    }

    public void setGameFactory(GameFactory gameFactory){
        this.gameFactory = gameFactory;
    }
    public void setExchangeApplyPacket(BytePacket exchangeApplyPacket){
        this.exchangeApplyPacket = exchangeApplyPacket;
    }

}
