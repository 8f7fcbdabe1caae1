/*
 * Maps each command class to a single instance. The singleton collects the templates that
 * BaseCommand's constructor registers, and clone builds a separate manager that holds one clone of
 * each registered command.
 */
package monopoly.net.commands;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class CommandsManager {

    private static Logger log = Logger.getLogger(CommandsManager.class.getName());

    public static CommandsManager getInstance() {
        return ourInstance;
    }

    private static CommandsManager ourInstance = new CommandsManager();

    public void setCommandsList(ConcurrentHashMap<Class, BaseCommand> commandsList) {
        this.commandsList = commandsList;
    }

    private ConcurrentHashMap<Class, BaseCommand> commandsList = new ConcurrentHashMap<Class, BaseCommand>();

    private CommandsManager() {
    }

    @Override
    public CommandsManager clone() {

        CommandsManager p = new CommandsManager();
        // The clones go through the new manager's own addCommand. Their constructors still check
        // the singleton, which already holds each class, so they are not registered there.
        Iterator<Map.Entry<Class, BaseCommand>> it = commandsList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Class, BaseCommand> e = it.next();
            BaseCommand bc = e.getValue();
            try {
                // If a command's clone returns null, as BaseCommand's default does, addCommand
                // throws NullPointerException. The exception is logged and that class is missing
                // from the copy.
                p.addCommand(bc.clone());
            } catch (NullPointerException exception) {
                log.debug(bc + ", " + bc.clone());
            }
        }
        return p;
    }

    public BaseCommand getCommand(Class cl) {
        return commandsList.get(cl);
    }

    public void addCommand(BaseCommand command) {
        // The map is keyed by runtime class, so adding a second command of the same class replaces
        // the first.
        commandsList.put(command.getClass(), command);
    }
}
