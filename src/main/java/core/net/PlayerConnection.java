/*
 * Polled by a session loop, listenSocket reads whatever bytes arrived within a 1 ms socket timeout
 * into a growing buffer. Then it passes each complete frame that DataReader can build to
 * SocketDataEventRouter together with this connection. send writes a packet's bytes directly to
 * the socket, and any read or write failure, end of stream or idle timeout goes through
 * internalClose. internalClose runs its body once and then calls the receiver's onClose. The data
 * reader and event router must be set before the first data arrives.
 */
package core.net;

import core.external.ByteArray;
import core.net.events.SocketDataEventRouter;
import core.net.packet.BytePacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Соединение игрока: читает сокет без блокировки цикла сессии, собирает пакеты и передает их обработчикам.
 */
public class PlayerConnection {

    private static Logger log = Logger.getLogger(PlayerConnection.class.getName());
    /**
     * Shared across all connections; getAndDecrement hands out 0, -1, -2 and so on.
     */
    private static AtomicInteger lastConnectionId = new AtomicInteger();

    /** до входа уникальный номер <= 0, после входа uid игрока */
    public int connectionId = lastConnectionId.getAndDecrement();
    /**
     * Volatile because send checks it without holding this object's lock.
     */
    public volatile boolean closed = false;
    public String login;
    /**
     * Updated after each read that returns bytes; listenSocket closes the connection once more
     * than timeOut ms have passed since then.
     */
    public long lastDataTime = System.currentTimeMillis();
    public boolean justConnected = true;
    /**
     * bufferLength and bytesNeeded are refreshed at the end of each listenSocket call that read
     * data.
     */
    public int bufferLength;
    public int bytesNeeded;

    /**
     * 600000 ms is ten minutes without incoming data.
     */
    private long timeOut = 600000;
    private Server server;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private ByteArray buffer = new ByteArray();

    private DataReader dataReader;
    private SocketDataEventRouter eventRouter;
    private IReceiver receiver;

    public PlayerConnection(Server server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        if (socket != null) {
            // A 1 ms read timeout makes inputStream.read throw SocketTimeoutException almost at
            // once when nothing is waiting, so the polling loop never stalls.
            socket.setSoTimeout(1);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        }
    }

    public synchronized void listenSocket() {
        if (closed) {
            return;
        }
        // The idle check comes before the read, so a silent connection is closed even though no
        // bytes arrive.
        if (System.currentTimeMillis() - lastDataTime > timeOut) {
            log.debug("connection time out " + this);
            internalClose();
            return;
        }
        try {
            buffer.compact();
            // The read fills the unused tail of the backing array, from buffer.length to the
            // array's end.
            int count = inputStream.read(buffer.buffer, buffer.length, buffer.buffer.length - buffer.length);
            // -1 from read means the peer closed the stream.
            if (count < 0) {
                internalClose();
                return;
            }
            buffer.length += count;
        } catch (SocketTimeoutException e) {
            // No bytes came within 1 ms; lastDataTime is left as it was, so silence keeps counting
            // toward timeOut.
            return;
        } catch (IOException e) {
            internalClose();
            return;
        }
        lastDataTime = System.currentTimeMillis();
        justConnected = false;

        BytePacket packet;
        // Routing stops as soon as a handler closes the connection, even if more complete frames
        // are buffered.
        while (!closed && (packet = dataReader.read(buffer)) != null) {
            eventRouter.route(packet, this);
        }
        bufferLength = buffer.available();
        // With 3 bytes left, 5 more are needed to finish the header; with 12 bytes left and a
        // header size of 10, 8 + 10 - 12 = 6 are needed.
        bytesNeeded = bufferLength < 8 ? 8 - bufferLength : 8 + ByteBuffer.wrap(buffer.buffer, buffer.position + 4, 4).getInt() - bufferLength;
    }

    public void send(BytePacket packet) {
        if (closed) {
            return;
        }
        byte[] bytes = packet.toBytes();
        try {
            // Locking the stream keeps two threads that send at once from interleaving their
            // bytes.
            synchronized (outputStream) {
                outputStream.write(bytes);
                outputStream.flush();
            }
        } catch (IOException e) {
            log.debug("send failed " + this + ": " + e.getMessage());
            internalClose();
        }
    }

    public void internalClose() {
        // The check and set happen under one lock, so only the first caller closes the socket and
        // notifies the receiver; later calls return at once.
        synchronized (buffer) {
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The receiver is told only after the socket is closed; with no receiver set, nothing is
        // notified.
        if (receiver != null) {
            receiver.onClose(this);
        }
    }

    public String getConnectionInfo() {
        return "Connection " + connectionId + " " + getAddress();
    }

    public String getAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    public void setDataReader(DataReader dataReader) {
        this.dataReader = dataReader;
    }

    public void setEventRouter(SocketDataEventRouter eventRouter) {
        this.eventRouter = eventRouter;
    }

    public void setReceiver(IReceiver receiver) {
        this.receiver = receiver;
    }

    public IReceiver getReceiver() {
        return receiver;
    }

    @Override
    public String toString() {
        // The login is shown only once it has been set.
        return getConnectionInfo() + (login == null ? "" : " " + login);
    }
}
