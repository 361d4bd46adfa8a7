// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.net;

import com.game.mega333.desktop.mumble.exception.NotSynchronizedException;
import com.game.mega333.desktop.mumble.protobuf.Mumble;
import com.game.mega333.desktop.mumble.protocol.JumbleTCPMessageListener;
import com.game.mega333.desktop.mumble.protocol.JumbleUDPMessageListener;
import com.game.mega333.desktop.mumble.util.JumbleException;
import com.google.protobuf.Message;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * One TLS connection to a voice server: framed protobuf messages (2 bytes type, 4 bytes length),
 * a Ping every few seconds, voice tunnelled over TCP. connect() returns at once; a thread of the
 * connection does the handshake, reads the messages and tells the listener.
 */
public class JumbleConnection {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int PING_SECONDS = 5;

    public interface JumbleConnectionListener {
        void onConnectionEstablished();

        void onConnectionSynchronized();

        /**
         * No trust store was set and the server's certificate chain is not trusted.
         */
        void onConnectionHandshakeFailed(X509Certificate[] chain);

        void onConnectionDisconnected(JumbleException e);

        void onConnectionWarning(String warning);

        /**
         * The trust store that was set refused the server's certificate.
         */
        void onTLSCouldnotVerifyHostCertificate();
    }

    public volatile boolean isMute = false;

    private final JumbleConnectionListener listener;
    private final List<JumbleTCPMessageListener> tcpHandlers = new CopyOnWriteArrayList<>();
    private final List<JumbleUDPMessageListener> udpHandlers = new CopyOnWriteArrayList<>();
    private String trustStorePath;
    private String trustStorePassword;
    private String trustStoreFormat;
    private volatile SSLSocket socket;
    private DataOutputStream output;
    private volatile boolean connected = false;
    private volatile boolean synced = false;
    private volatile boolean disconnecting = false;
    private int session;
    private int maxBandwidth;
    private JumbleUDPMessageType codec = JumbleUDPMessageType.UDPVoiceCELTAlpha;

    public JumbleConnection(JumbleConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Voice always goes over TCP in this stand-in.
     */
    public void setForceTCP(boolean forceTCP) {
    }

    /**
     * This stand-in always connects directly.
     */
    public void setUseTor(boolean useTor) {
    }

    public void addTCPMessageHandlers(JumbleTCPMessageListener... handlers) {
        tcpHandlers.addAll(Arrays.asList(handlers));
    }

    public void addUDPMessageHandlers(JumbleUDPMessageListener... handlers) {
        udpHandlers.addAll(Arrays.asList(handlers));
    }

    public void removeTCPMessageHandler(JumbleTCPMessageListener handler) {
        tcpHandlers.remove(handler);
    }

    public void removeUDPMessageHandler(JumbleUDPMessageListener handler) {
        udpHandlers.remove(handler);
    }

    /**
     * The store is read at each connect; while path is null or names no file, every server
     * certificate is refused.
     */
    public void setTrustStore(String path, String password, String format) {
        trustStorePath = path;
        trustStorePassword = password;
        trustStoreFormat = format;
    }

    public void connect(final String host, final int port) throws JumbleException {
        final ChainTrustManager trust;
        final SSLContext context;
        try {
            KeyStore trustStore = null;
            if (trustStorePath != null && new File(trustStorePath).exists()) {
                trustStore = KeyStore.getInstance(trustStoreFormat);
                try (InputStream in = new FileInputStream(trustStorePath)) {
                    trustStore.load(in, trustStorePassword.toCharArray());
                }
            }
            trust = new ChainTrustManager(trustStore);
            context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trust}, null);
        } catch (GeneralSecurityException | IOException e) {
            throw new JumbleException(e);
        }
        disconnecting = false;
        Thread thread = new Thread(() -> run(context, trust, host, port), "JumbleConnection");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(SSLContext context, ChainTrustManager trust, String host, int port) {
        SSLSocket sslSocket;
        try {
            sslSocket = (SSLSocket) context.getSocketFactory().createSocket();
            sslSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            sslSocket.startHandshake();
            output = new DataOutputStream(sslSocket.getOutputStream());
        } catch (IOException | RuntimeException e) {
            if (!trust.refused) {
                listener.onConnectionDisconnected(new JumbleException(e));
            } else if (trust.stored == null) {
                listener.onConnectionHandshakeFailed(trust.chain);
            } else {
                listener.onTLSCouldnotVerifyHostCertificate();
            }
            return;
        }
        socket = sslSocket;
        connected = true;
        ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "JumblePing");
            thread.setDaemon(true);
            return thread;
        });
        pinger.scheduleAtFixedRate(() -> sendTCPMessage(Mumble.Ping.newBuilder().setTimestamp(System.currentTimeMillis()).build(),
                JumbleTCPMessageType.Ping), PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
        listener.onConnectionEstablished();

        JumbleException reason = null;
        try {
            DataInputStream input = new DataInputStream(new BufferedInputStream(sslSocket.getInputStream()));
            while (true) {
                int type = input.readUnsignedShort();
                byte[] payload = new byte[input.readInt()];
                input.readFully(payload);
                handleMessage(type, payload);
            }
        } catch (JumbleException e) {
            reason = e;
        } catch (IOException | RuntimeException e) {
            if (!disconnecting) {
                reason = new JumbleException(e);
            }
        }
        pinger.shutdownNow();
        connected = false;
        synced = false;
        try {
            sslSocket.close();
        } catch (IOException ignored) {
        }
        listener.onConnectionDisconnected(reason);
    }

    private void handleMessage(int typeNumber, byte[] payload) throws IOException, JumbleException {
        if (typeNumber >= JumbleTCPMessageType.values().length) {
            return;
        }
        JumbleTCPMessageType type = JumbleTCPMessageType.values()[typeNumber];
        switch (type) {
            case UDPTunnel:
                int udpType = (payload[0] & 0xFF) >> 5;
                if (udpType < JumbleUDPMessageType.values().length) {
                    for (JumbleUDPMessageListener handler : udpHandlers) {
                        if (udpType == JumbleUDPMessageType.UDPPing.ordinal()) {
                            handler.messageUDPPing(payload);
                        } else {
                            handler.messageVoiceData(payload, JumbleUDPMessageType.values()[udpType]);
                        }
                    }
                }
                return;
            case Reject:
                throw new JumbleException("Rejected: " + Mumble.Reject.parseFrom(payload).getReason());
            case CodecVersion:
                codec = Mumble.CodecVersion.parseFrom(payload).getOpus() ? JumbleUDPMessageType.UDPVoiceOpus : JumbleUDPMessageType.UDPVoiceCELTAlpha;
                break;
            case ServerSync:
                Mumble.ServerSync sync = Mumble.ServerSync.parseFrom(payload);
                session = sync.getSession();
                maxBandwidth = sync.getMaxBandwidth();
                break;
            default:
                break;
        }
        for (JumbleTCPMessageListener handler : tcpHandlers) {
            handler.messageReceived(type, payload);
        }
        if (type == JumbleTCPMessageType.ServerSync) {
            synced = true;
            listener.onConnectionSynchronized();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSynchronized() {
        return synced;
    }

    public int getSession() throws NotSynchronizedException {
        if (!synced) {
            throw new NotSynchronizedException();
        }
        return session;
    }

    public int getMaxBandwidth() throws NotSynchronizedException {
        if (!synced) {
            throw new NotSynchronizedException();
        }
        return maxBandwidth;
    }

    public JumbleUDPMessageType getCodec() throws NotSynchronizedException {
        if (!synced) {
            throw new NotSynchronizedException();
        }
        return codec;
    }

    public void sendTCPMessage(Message message, JumbleTCPMessageType type) {
        sendFrame(type, message.toByteArray());
    }

    /**
     * Voice goes through the TCP tunnel; nothing leaves while isMute is set.
     */
    public void sendUDPMessage(byte[] data, int length, boolean force) {
        if (isMute) {
            return;
        }
        sendFrame(JumbleTCPMessageType.UDPTunnel, Arrays.copyOf(data, length));
    }

    public void sendAccessTokens(List<String> tokens) {
        sendTCPMessage(Mumble.Authenticate.newBuilder().addAllTokens(tokens).build(), JumbleTCPMessageType.Authenticate);
    }

    private synchronized void sendFrame(JumbleTCPMessageType type, byte[] payload) {
        if (output == null) {
            return;
        }
        try {
            output.writeShort(type.ordinal());
            output.writeInt(payload.length);
            output.write(payload);
            output.flush();
        } catch (IOException e) {
            listener.onConnectionWarning(e.getMessage());
        }
    }

    /**
     * Closes the connection; the listener hears onConnectionDisconnected(null).
     */
    public void disconnect() {
        disconnecting = true;
        connected = false;
        SSLSocket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Keeps the server's chain and checks it against the trust store, refusing it when none is set.
     */
    private static class ChainTrustManager implements X509TrustManager {
        private final X509TrustManager stored;
        volatile X509Certificate[] chain;
        volatile boolean refused = false;

        ChainTrustManager(KeyStore store) throws GeneralSecurityException {
            if (store == null) {
                stored = null;
                return;
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(store);
            stored = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("Not a server");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            this.chain = chain;
            try {
                if (stored == null) {
                    throw new CertificateException("No trust store set");
                }
                stored.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                refused = true;
                throw e;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
