/*
 * Command that sends its stored close-game packet to a given game through broadcastForAll. The
 * packet is injected through the setter and must be set before clone or execute.
 */
package monopoly.net.commands;

import core.net.packet.BytePacket;

import monopoly.game.Game;

public class CloseGameCommand extends BaseCommand {

    private BytePacket closeGamePacket;

    public CloseGameCommand(){
    }

    @Override
    public BaseCommand clone() {
        CloseGameCommand p = new CloseGameCommand();
        p.closeGamePacket = closeGamePacket.clone();
        return p;
    }

    /**
     * Passes the stored packet object as it is, with no payload built here.
     */
    public void execute(Game game){
        game.broadcastForAll(closeGamePacket);
    }

    public void setCloseGamePacket(BytePacket closeGamePacket) {
        this.closeGamePacket = closeGamePacket;
    }
}
