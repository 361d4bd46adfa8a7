/*
 * Integration tests that run MumbleVoice clients against a murmurd process, which is started once
 * per class on a free loopback port and given a channel named Table before any test runs. Clients
 * come from connect(), which puts each one in a list that disconnectAll empties after every test.
 * Events turns each callback into a string in a blocking queue, and tests poll it with a timeout,
 * where null means that nothing arrived. The trust-store file in the working directory is shared
 * between tests, so it is deleted where a test needs the first connection to store the server
 * certificate. The last two tests need no server: one checks PacketDataStream's varints and the
 * other AudioOutput's talk states.
 */
package com.game.mega333.desktop;

import com.game.mega333.GdxTestSupport;
import com.game.mega333.MumbleCallback;
import com.game.mega333.desktop.mumble.PlumbleTrustStore;
import com.game.mega333.desktop.mumble.audio.AudioOutput;
import com.game.mega333.desktop.mumble.model.TalkState;
import com.game.mega333.desktop.mumble.model.User;
import com.game.mega333.desktop.mumble.net.JumbleConnection;
import com.game.mega333.desktop.mumble.net.JumbleTCPMessageType;
import com.game.mega333.desktop.mumble.net.JumbleUDPMessageType;
import com.game.mega333.desktop.mumble.net.PacketDataStream;
import com.game.mega333.desktop.mumble.protobuf.Mumble;
import com.game.mega333.desktop.mumble.util.JumbleException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs against Debian's murmurd, started here on a free loopback port.
 */
public class MumbleVoiceTest {
    private static final String HOST = "127.0.0.1";
    private static Process murmurd;
    private static int port;
    private static int tableChannel;
    private final List<MumbleVoice> clients = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        GdxTestSupport.start();
        // With no store file, the first client below meets an unknown certificate and stores it,
        // and createChannelAsSuperUser depends on that file.
        new File(PlumbleTrustStore.STORE_FILE).delete();
        File folder = Files.createTempDirectory("murmur").toFile();
        folder.setWritable(true, false);
        folder.setReadable(true, false);
        folder.setExecutable(true, false);
        // Port 0 makes the OS choose a free port; the socket closes at once so that murmurd can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File ini = new File(folder, "murmur.ini");
        // autobanAttempts=0 keeps the many connects made by the tests from getting the loopback
        // address banned.
        Files.write(ini.toPath(), Arrays.asList("database=" + folder + "/murmur.sqlite", "host=" + HOST, "port=" + port,
                "logfile=", "pidfile=", "autobanAttempts=0"));
        // This first run only sets the SuperUser password and exits; waitFor ensures that it is
        // done before the real server opens the same database.
        new ProcessBuilder("murmurd", "-ini", ini.getPath(), "-supw", "secret").inheritIO().start().waitFor();
        murmurd = new ProcessBuilder("murmurd", "-fg", "-ini", ini.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(folder, "murmur.log")).start();
        // Probes by TCP every 100 ms and fails after about 100 refused attempts, which is roughly
        // ten seconds.
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket(HOST, port)) {
                break;
            } catch (Exception notYet) {
                assertTrue("murmurd did not start", i < 100);
                Thread.sleep(100);
            }
        }
        // The id is kept for joinChannelMovesTheUser.
        tableChannel = createChannelAsSuperUser("Table");
    }

    @AfterClass
    public static void stopServer() {
        murmurd.destroy();
    }

    @After
    public void disconnectAll() {
        // Only clients in the list are closed, so a test has to add any client it builds by hand.
        for (MumbleVoice client : clients) {
            client.connection.disconnect();
        }
    }

    /**
     * Callbacks become "connected", "disconnected" or the talker's name and state number, such as
     * "alice 1".
     */
    private static final class Events extends LinkedBlockingQueue<String> implements MumbleCallback {
        @Override
        public void didReceivedConnectServer() {
            add("connected");
        }

        @Override
        public void didReceivedDisconectServer() {
            add("disconnected");
        }

        @Override
        public void didReceivedVoicePacket(String name, int state) {
            add(name + " " + state);
        }

        /**
         * Returns null when nothing arrives within the timeout, and tests use that null to assert
         * silence.
         */
        String next(int seconds) throws InterruptedException {
            return poll(seconds, TimeUnit.SECONDS);
        }
    }

    /**
     * The client joins the list before it connects, so it is still closed if the assertion below
     * fails; the method waits up to 20 s for "connected".
     */
    private MumbleVoice connect(String name, Events events) throws Exception {
        MumbleVoice client = new MumbleVoice();
        client.mumbleCallback = events;
        clients.add(client);
        client.startConnect(HOST, port, "token", 0, name);
        assertEquals("connected", events.next(20));
        return client;
    }

    /**
     * SuperUser makes a channel, trusting the certificate that a first client stored.
     */
    private static int createChannelAsSuperUser(final String name) throws Exception {
        // This throwaway client stores the server certificate; without that file the SuperUser
        // connection below would refuse the server.
        new MumbleVoiceTest().connect("setup", new Events()).connection.disconnect();
        final BlockingQueue<Integer> created = new LinkedBlockingQueue<>();
        // The one-element array lets the listener, which is built before the connection exists,
        // reach it.
        final JumbleConnection[] connection = new JumbleConnection[1];
        connection[0] = new JumbleConnection(new JumbleConnection.JumbleConnectionListener() {
            public void onConnectionEstablished() {
                connection[0].sendTCPMessage(Mumble.Version.newBuilder().setVersion(66053).build(), JumbleTCPMessageType.Version);
                connection[0].sendTCPMessage(Mumble.Authenticate.newBuilder().setUsername("SuperUser").setPassword("secret").setOpus(true).build(),
                        JumbleTCPMessageType.Authenticate);
            }

            public void onConnectionSynchronized() {
                // Runs only after ServerSync, when the server accepts requests; parent 0 places
                // the channel under the root.
                connection[0].sendTCPMessage(Mumble.ChannelState.newBuilder().setParent(0).setName(name).build(), JumbleTCPMessageType.ChannelState);
            }

            public void onConnectionHandshakeFailed(X509Certificate[] chain) { }
            public void onConnectionDisconnected(JumbleException e) { }
            public void onConnectionWarning(String warning) { }
            public void onTLSCouldnotVerifyHostCertificate() { }
        });
        // The server answers with a ChannelState for the new channel, which is matched by name so
        // that its id can be queued.
        connection[0].addTCPMessageHandlers((type, payload) -> {
            if (type == JumbleTCPMessageType.ChannelState && Mumble.ChannelState.parseFrom(payload).getName().equals(name)) {
                created.add(Mumble.ChannelState.parseFrom(payload).getChannelId());
            }
        });
        connection[0].setTrustStore("./" + PlumbleTrustStore.STORE_FILE, PlumbleTrustStore.getTrustStorePassword(), PlumbleTrustStore.getTrustStoreFormat());
        connection[0].connect(HOST, port);
        // If no id arrives within 20 s this is null, and unboxing it for the int return throws a
        // NullPointerException.
        Integer id = created.poll(20, TimeUnit.SECONDS);
        connection[0].disconnect();
        return id;
    }

    @Test
    public void firstConnectStoresTheCertificateAndSynchronizes() throws Exception {
        // Deleted again so that this test does not depend on the order in which tests run.
        new File(PlumbleTrustStore.STORE_FILE).delete();
        MumbleVoice alice = connect("alice", new Events());
        assertTrue(new File(PlumbleTrustStore.STORE_FILE).exists());
        assertTrue(alice.connection.isConnected());

        Events refused = new Events();
        MumbleVoice superUser = new MumbleVoice();
        superUser.mumbleCallback = refused;
        // Connecting as SuperUser with no password has to end in "disconnected" and not
        // "connected".
        superUser.startConnect(HOST, port, "token", 0, "SuperUser");
        assertEquals("disconnected", refused.next(20));
    }

    @Test
    public void aTrustStoreThatRefusesTheServerIsKeptAndTheServerRefused() throws Exception {
        // The first JDK CA certificate serves as a certificate that has nothing to do with the
        // server.
        KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            cacerts.load(in, null);
        }
        KeyStore stale = PlumbleTrustStore.getTrustStore("./");
        // Once its entries are cleared, the store file exists but does not trust the server.
        for (String alias : Collections.list(stale.aliases())) {
            stale.deleteEntry(alias);
        }
        stale.setCertificateEntry(HOST, cacerts.getCertificate(cacerts.aliases().nextElement()));
        PlumbleTrustStore.saveTrustStore("./", stale);

        try {
            Events events = new Events();
            MumbleVoice alice = new MumbleVoice();
            alice.mumbleCallback = events;
            clients.add(alice);
            alice.startConnect(HOST, port, "token", 0, "alice");
            // Exactly one "disconnected" and nothing else within 2 s; the stored certificate under
            // HOST must still be unchanged.
            assertEquals("disconnected", events.next(20));
            assertEquals(null, events.next(2));
            assertFalse(alice.connection.isConnected());
            assertEquals(stale.getCertificate(HOST), PlumbleTrustStore.getTrustStore("./").getCertificate(HOST));
        } finally {
            // Removing the file lets later tests store the real certificate again.
            new File(PlumbleTrustStore.STORE_FILE).delete();
        }
    }

    @Test
    public void talkingReachesTheOtherClientInTheChannel() throws Exception {
        MumbleVoice alice = connect("alice", new Events());
        Events bobHears = new Events();
        connect("bob", bobHears);
        alice.inputmode.setTalkingOn(true);
        // Bob hears Alice's state change twice: 1 when she starts talking and 0 when she stops.
        assertEquals("alice 1", bobHears.next(10));
        alice.inputmode.setTalkingOn(false);
        assertEquals("alice 0", bobHears.next(10));
    }

    @Test
    public void joinChannelMovesTheUser() throws Exception {
        MumbleVoice alice = connect("alice", new Events());
        Events bobHears = new Events();
        MumbleVoice bob = connect("bob", bobHears);
        alice.join(tableChannel, "token");
        // The pause lets the move reach the server before Alice talks; Bob, still in the root
        // channel, must hear nothing.
        Thread.sleep(500);
        alice.inputmode.setTalkingOn(true);
        assertEquals(null, bobHears.next(2));
        bob.join(tableChannel, "token");
        assertEquals("alice 1", bobHears.next(10));
    }

    @Test
    public void muteSendsNoVoice() throws Exception {
        MumbleVoice alice = connect("alice", new Events());
        Events bobHears = new Events();
        connect("bob", bobHears);
        // Once isMute is set, sendUDPMessage drops every voice frame.
        alice.connection.isMute = true;
        alice.inputmode.setTalkingOn(true);
        assertEquals(null, bobHears.next(2));
    }

    @Test
    public void disconnectTellsTheCallback() throws Exception {
        Events events = new Events();
        MumbleVoice alice = connect("alice", events);
        // disconnect() makes the read loop end with a null reason, and the callback still reports
        // "disconnected".
        alice.connection.disconnect();
        assertEquals("disconnected", events.next(10));
        assertFalse(alice.connection.isConnected());
    }

    @Test
    public void varintsRoundTripInTheProtocolsEncoding() {
        // The values sit on each side of every varint length boundary and include the short forms
        // for small negatives.
        long[] values = {0, 0x7F, 0x80, 0x3FFF, 0x4000, 0x1FFFFF, 0x200000, 0xFFFFFFF, 0x10000000, 0xFFFFFFFFL, 0x100000000L, Long.MAX_VALUE, -1, -4, -5, -0x80000000L};
        byte[] buffer = new byte[16 * values.length];
        PacketDataStream out = new PacketDataStream(buffer, buffer.length);
        for (long value : values) {
            out.writeLong(value);
        }
        // The reader is limited to the bytes written, and left() of 0 shows that decoding used
        // exactly those bytes.
        PacketDataStream in = new PacketDataStream(buffer, out.size());
        for (long value : values) {
            assertEquals(value, in.readLong());
        }
        assertEquals(0, in.left());
        byte[] two = new byte[4];
        // 0x1234 is below 0x4000, so it takes the two-byte form: 0x80 | 0x12 gives 0x92, followed
        // by 0x34.
        new PacketDataStream(two, 4).writeLong(0x1234);
        assertArrayEquals(new byte[]{(byte) 0x92, 0x34, 0, 0}, two);
        // -2 takes the one-byte negative form: 0xFC | ~(-2) = 0xFC | 1 = 0xFD.
        new PacketDataStream(two, 4).writeLong(-2);
        assertEquals((byte) 0xFD, two[0]);
    }

    @Test
    public void theEndFlagMakesTheTalkerPassive() throws Exception {
        final User carol = new User(7, "carol");
        final List<TalkState> seen = new ArrayList<>();
        AudioOutput output = new AudioOutput(new AudioOutput.AudioOutputListener() {
            public void onUserTalkStateUpdated(User user) {
                seen.add(user.getTalkState());
            }

            public User getUser(int session) {
                // Only session 7 is known, and any other session yields null, so no update is
                // reported for it.
                return session == 7 ? carol : null;
            }
        });
        // next() skips the first byte, then come session 7, sequence 1 and Opus header 0: an empty
        // frame with no end flag, so the state is TALKING.
        output.queueVoiceData(new byte[]{(byte) 0x80, 7, 1, 0}, JumbleUDPMessageType.UDPVoiceOpus);
        // The state is still TALKING, so no second update is reported.
        output.queueVoiceData(new byte[]{(byte) 0x80, 7, 2, 0}, JumbleUDPMessageType.UDPVoiceOpus);
        // The header varint 0xA0 0x00 decodes to (0x20 << 8) | 0 = 0x2000, which is the terminator
        // with length 0, so the state becomes PASSIVE.
        output.queueVoiceData(new byte[]{(byte) 0x80, 7, 3, (byte) 0xA0, 0x00}, JumbleUDPMessageType.UDPVoiceOpus);
        assertEquals(Arrays.asList(TalkState.TALKING, TalkState.PASSIVE), seen);
    }
}
