/*
 * Command that sends one user's energy state to a single connection. Each execute rebuilds the
 * payload of its injected packet from the user's data and sends it. The packet must be set before
 * clone or execute.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.data.UserData;
import monopoly.periodicServices.EnergyService;

public class EnergyRegenCommand extends BaseCommand{

    private BytePacket energyPacket;

    public EnergyRegenCommand(){
    }

    @Override
    public BaseCommand clone() {
        EnergyRegenCommand p = new EnergyRegenCommand();
        p.energyPacket = energyPacket.clone();
        return p;
    }

    public void execute(PlayerConnection playerConnection, UserData userData){
        // The input list is replaced rather than appended to, so repeated calls never carry over
        // old values.
        energyPacket.input = new ArrayList<Object>();
        energyPacket.input.add(userData.energy);
        energyPacket.input.add((double)(userData.lastEnergyRegenTime + EnergyService.energyRegenerationRate));
        playerConnection.send(energyPacket);
    }

    public void setEnergyPacket(BytePacket energyPacket){
        this.energyPacket = energyPacket;
    }
}
