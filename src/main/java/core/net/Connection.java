/*
 * Wraps one client socket and is polled rather than run on its own thread. Each listen call closes
 * the connection when the socket is already closed or when no data has arrived within timeOut
 * milliseconds; otherwise it reads whatever bytes are available into a shared InputBufferData.
 * Closing goes through internalClose, which dispatches a CloseEvent carrying the reason, and a
 * DataReceivedEvent is dispatched only once the buffer holds at least its threshold of bytes.
 */
package core.net;

import core.event.EventDispatcher;
import core.net.data.InputBufferData;
import core.net.events.ConnectionEvents;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Logger;

public class Connection extends EventDispatcher {

    private static final Logger log = Logger.getLogger(Connection.class.getName());
    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;
    private Socket socket;
    private Boolean closed = false;
    private InputBufferData inputBuffer = new InputBufferData();
    /**
     * Idle limit in milliseconds, compared in listen against the time since construction or the
     * last read.
     */
    private long timeOut = 60000;
    private Integer connectionId;
    private long lastDataTime = 0L;

    public Connection(Socket socket) {

        this.socket = socket;
        try {
            outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateLastData();
    }

    private void updateLastData() {
        lastDataTime = System.currentTimeMillis();
    }

    public void close() {
        internalClose(CloseState.CLOSE_BY_PROGRAM);
    }

    private void internalClose(CloseState code) {

        // The flag is set only after socket.close succeeds, so if closing throws, the connection
        // stays marked open, no CloseEvent is sent, and a later call tries again.
        if (closed) return;//если соединение уже закрыто

        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        closed = true;
        dispatchEvent(new ConnectionEvents.CloseEvent(code));

    }

    public void listen() {
        if (closed) {
            return;
        }

        // Example: with timeOut 60000 and the last data at 1000 ms, a call at 62000 ms gives
        // deltaTime 61000, which exceeds the limit and closes with TIMEOUT.
        long deltaTime = System.currentTimeMillis() - lastDataTime;

        if (socket.isClosed()) {
            internalClose(CloseState.CLOSE_BY_INTERNAL_CALL);
        } else if (deltaTime > timeOut) {
            internalClose(CloseState.TIMEOUT);
        } else {
            int currentBytesAvailable = 0;
            try {
                currentBytesAvailable = inputStream.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (currentBytesAvailable > 0) {
                read();
            }
        }

    }

    private void read() {
        // The idle clock is reset before reading, so any available byte counts as activity even
        // when the buffer does not reach its threshold.
        updateLastData();

        try {
            inputBuffer.read(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            close();
            return;
        }

        if (inputBuffer.buffer.length >= inputBuffer.dataThreshold) {
            dispatchEvent(new ConnectionEvents.DataReceivedEvent(inputBuffer));
        }
    }


    public InputBufferData getInputBuffer() {
        return inputBuffer;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }


    public Integer getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(Integer connectionId) {
        this.connectionId = connectionId;
    }


    public enum CloseState {
        CLOSE_BY_PROGRAM,
        TIMEOUT,
        CLOSE_BY_INTERNAL_CALL
    }
}
