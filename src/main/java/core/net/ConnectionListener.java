/*
 * Accepts TCP clients on a configurable port and announces each one as a ClientAcceptEvent through
 * an EventDispatcher it owns, created with this listener as its argument. initialize must run
 * before the accept hook because it creates the ServerSocket. The IEventDispatcher methods are
 * passed unchanged to that dispatcher.
 */
package core.net;

import core.event.Event;
import core.event.EventDispatcher;
import core.event.IEventDispatcher;
import core.net.events.ConnectionListenerEvents;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import main.GlobalSettings;

import org.apache.log4j.Logger;

public class ConnectionListener extends threading.Session implements IEventDispatcher {

    private static final Logger log = Logger.getLogger(ConnectionListener.class);
    private EventDispatcher eventDispatcher;
    /**
     * Only initialize reads this value, so setPort takes effect only when it is called before
     * initialize.
     */
    private int port = GlobalSettings.port;
    private ServerSocket socket;

    public ConnectionListener(Runnable target, String name, int id,int sleepTime) {
        super(target, name, id,sleepTime);
        eventDispatcher = new EventDispatcher(this);
    }

    public ConnectionListener(Runnable target, String name, int id) {
        super(target, name, id);
        eventDispatcher = new EventDispatcher(this);
    }

    public ConnectionListener(String ident, int id) {
        super(ident, id);
        eventDispatcher = new EventDispatcher(this);
    }

    public void initialize(){
        try {
            socket = new ServerSocket (port);
        } catch (IOException e) {
            throw new IllegalStateException("can not listen on " + port, e);
        }
    }

    /**
     * Overrides the base class hook: it runs the inherited code first, then blocks in accept until
     * one client connects. An IOException is printed and that pass accepts nobody.
     */
    @Override
    public void afterRun() {
        super.afterRun();
        Socket client = null;
        try {
            client = socket.accept();
            handleConnection(client);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses post rather than dispatchEvent to hand the accepted socket to listeners.
     */
    public void handleConnection(Socket client) throws IOException {
        post(new ConnectionListenerEvents.ClientAcceptEvent(client));
    }


    @Override
    public void addEventListener(Object eventHandler) {
        eventDispatcher.addEventListener(eventHandler);
    }

    @Override
    public void removeEventListener(Object eventHandler) {
        eventDispatcher.removeEventListener(eventHandler);
    }
    @Override
    public void dispatchEvent(Event event){
        eventDispatcher.dispatchEvent(event);
    }
    @Override
    public void post(Object event) {
        eventDispatcher.post(event);
    }


    public void setPort(int port) {
        this.port = port;
    }
}
