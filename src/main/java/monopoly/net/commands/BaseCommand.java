package monopoly.net.commands;

public class BaseCommand {

    public BaseCommand(){
        // the first of each class (the wired one) is the template; clones made for sessions are not registered
        if (CommandsManager.getInstance().getCommand(getClass()) == null)
            CommandsManager.getInstance().addCommand(this);
    }

    /**
     * Subclasses that keep this null are left out of CommandsManager clones.
     */
    public BaseCommand clone(){
        return null;
    }
}
