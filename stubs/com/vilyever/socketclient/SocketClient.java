// Stand-in for AndroidSocketClient's SocketClient (vilyever): a TCP client on java.net.Socket.
package com.vilyever.socketclient;

import android.os.Handler;
import android.os.Looper;

import com.vilyever.socketclient.helper.SocketClientDelegate;
import com.vilyever.socketclient.helper.SocketResponsePacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A TCP client with trailer framing: each sent String gets the send trailer appended, and the
 * received bytes are cut into messages at the receive trailer. Connecting and reading run on a
 * thread of their own per connection, sending on one sender thread; the delegates hear about
 * connect, disconnect, each message and a failed connect on the main looper.
 */
public class SocketClient {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final SocketClientAddress address = new SocketClientAddress();
    private final SocketPacketHelper packetHelper = new SocketPacketHelper();
    private final List<SocketClientDelegate> delegates = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "socket-client-send");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile String charsetName = "UTF-8";
    private volatile int state = DISCONNECTED;
    private Connection connection;

    /** the remote address settings */
    public SocketClientAddress getAddress() {
        return address;
    }

    /** the framing settings */
    public SocketPacketHelper getSocketPacketHelper() {
        return packetHelper;
    }

    /** charset of sent and received text */
    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    /** register a delegate (once) */
    public void registerSocketClientDelegate(SocketClientDelegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    /** remove a delegate */
    public void removeSocketClientDelegate(SocketClientDelegate delegate) {
        delegates.remove(delegate);
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    public boolean isDisconnected() {
        return state == DISCONNECTED;
    }

    /**
     * Connects unless already connected or connecting.
     */
    public synchronized void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        connection = new Connection(address.ip, address.port, address.timeout);
        connection.start();
    }

    /**
     * Closes the connection; an established one is reported as disconnected.
     */
    public synchronized void disconnect() {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Sends text followed by the send trailer; dropped unless connected.
     */
    public void sendString(final String message) {
        final Connection current;
        synchronized (this) {
            current = state == CONNECTED ? connection : null;
        }
        if (current == null || message == null) {
            return;
        }
        final String trailer = packetHelper.sendTrailer;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                current.write(trailer == null ? message : message + trailer);
            }
        });
    }

    private synchronized boolean ended(Connection ended) {
        if (connection != ended) {
            return false;
        }
        connection = null;
        state = DISCONNECTED;
        return true;
    }

    private void post(final int what, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientDelegate delegate : delegates) {
                    if (what == 0) {
                        delegate.onConnected(SocketClient.this);
                    } else if (what == 1) {
                        delegate.onDisconnected(SocketClient.this);
                    } else if (what == 2) {
                        delegate.onResponse(SocketClient.this, new SocketResponsePacket(message));
                    } else {
                        delegate.onConnectFailed(SocketClient.this);
                    }
                }
            }
        });
    }

    private class Connection extends Thread {

        private final String ip;
        private final int port;
        private final int timeout;
        private final Socket socket = new Socket();
        private volatile boolean closed;

        Connection(String ip, int port, int timeout) {
            super("socket-client");
            setDaemon(true);
            this.ip = ip;
            this.port = port;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            InputStream in;
            try {
                socket.connect(new InetSocketAddress(ip, port), timeout);
                in = socket.getInputStream();
            } catch (Exception e) {
                closeQuietly();
                if (ended(this)) {
                    post(3, null);
                }
                return;
            }
            synchronized (SocketClient.this) {
                if (closed || connection != this) {
                    closeQuietly();
                    if (ended(this)) {
                        post(1, null);
                    }
                    return;
                }
                state = CONNECTED;
            }
            post(0, null);
            try {
                read(in);
            } catch (IOException ignored) {
                // closed by either side
            }
            closeQuietly();
            if (ended(this)) {
                post(1, null);
            }
        }

        private void read(InputStream in) throws IOException {
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                String trailer = packetHelper.receiveTrailer;
                Charset charset = Charset.forName(charsetName);
                if (trailer == null || trailer.isEmpty()) {
                    post(2, new String(buffer, 0, len, charset));
                    continue;
                }
                pending.write(buffer, 0, len);
                byte[] bytes = pending.toByteArray();
                byte[] end = trailer.getBytes(charset);
                int start = 0;
                for (int i = 0; i + end.length <= bytes.length; i++) {
                    if (matches(bytes, i, end)) {
                        post(2, new String(bytes, start, i - start, charset));
                        i += end.length - 1;
                        start = i + 1;
                    }
                }
                pending.reset();
                pending.write(bytes, start, bytes.length - start);
            }
        }

        private boolean matches(byte[] bytes, int offset, byte[] end) {
            for (int k = 0; k < end.length; k++) {
                if (bytes[offset + k] != end[k]) {
                    return false;
                }
            }
            return true;
        }

        void write(String text) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(text.getBytes(Charset.forName(charsetName)));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            closed = true;
            closeQuietly();
        }

        private void closeQuietly() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /**
     * Remote address: ip, port and connect timeout in milliseconds.
     */
    public static class SocketClientAddress {

        private volatile String ip;
        private volatile int port;
        private volatile int timeout = 15000;

        /** the remote ip or host name */
        public String getRemoteIP() {
            return ip;
        }

        public void setRemoteIP(String ip) {
            this.ip = ip;
        }

        public void setRemotePortWithInteger(int port) {
            this.port = port;
        }

        /** connect timeout in milliseconds */
        public void setConnectionTimeout(int timeout) {
            this.timeout = timeout;
        }
    }

    /**
     * Framing: the trailer appended to each sent String and the one that ends each received message.
     */
    public static class SocketPacketHelper {

        private volatile String sendTrailer;
        private volatile String receiveTrailer;

        public void setSendTrailerData(String sendTrailer) {
            this.sendTrailer = sendTrailer;
        }

        public void setReceiveTrailerData(String receiveTrailer) {
            this.receiveTrailer = receiveTrailer;
        }
    }
}
