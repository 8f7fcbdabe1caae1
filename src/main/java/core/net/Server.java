/*
 * Binds the listening port in the constructor and registers a holding session with id -1 in the
 * SessionManager. It then runs its own accept loop on a static single-thread executor rather than
 * through Thread.start. Each accepted socket becomes a PlayerConnection placed in that holding
 * session.
 */
package core.net;

import core.threading.SessionManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import main.GlobalSettings;

import org.apache.log4j.Logger;

public class Server extends Thread {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    final Lock lock = new ReentrantLock();
    private static Logger log = Logger.getLogger(Server.class.getName());
    private ServerSocket socket;
    private Session awaitSession;
    private SessionManager sessionManager;

    public Server(SessionManager sessionManager) {
        super("ServerMain");
        this.sessionManager = sessionManager;
        initialize();
        log.debug("Server start");
    }

    private void initialize(){
        try {
            socket = new ServerSocket(GlobalSettings.port);
        } catch (IOException e) {
            throw new IllegalStateException("can not listen on " + GlobalSettings.port, e);
        }

        awaitSession = new Session("AwaitSession",-1);
        sessionManager.addSession(awaitSession);

        // Submitting this object to the executor runs run() on the executor's thread. initialize
        // must finish first so that socket and awaitSession are set.
        executor.execute(this);
    }

    @Override
    public void run() {

        Socket client = null;


        while(true){
            try {
                client = socket.accept();
                // Holds the lock around handing the client over; handleConnection itself takes no
                // lock.
                lock.lock();
                handleConnection(client);
                lock.unlock();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Pauses 100 ms after every accept attempt, whether it succeeded or failed.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
    public void handleConnection(Socket client) throws IOException {
        PlayerConnection newPlayer = new PlayerConnection(this,client);
        awaitSession.add(newPlayer);

    }

}
