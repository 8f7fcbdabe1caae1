package monopoly.net.commands;

public class BaseCommand {

    public BaseCommand(){
        CommandsManager.getInstance().addCommand(this);
    }

    public BaseCommand clone(){
        return null;
    }
}
