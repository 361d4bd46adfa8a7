/*
 * Drives Communicator against a real loopback socket while the test plays the server by hand. A
 * frame is a 12-byte header, made of a 7-byte signature, an encryption flag byte and a big-endian
 * 4-byte body length, followed by the body. Tests connect, read or write raw frames and poll
 * fetchPacketBody() for what the communicator has queued. The file also checks the header builder,
 * VAJSONConverter.formatToString and the currency model helper.
 */
package com.game.mega333.BaseModel;

import com.game.mega333.GdxTestSupport;
import com.game.mega333.ShellRequestModel.KeepAliveRequest;
import com.game.mega333.ShellResponseModel.BaseResponse;
import com.game.mega333.network.CommandInfo;
import com.game.mega333.util.CurrencyObjectHelper;
import com.game.mega333.util.Protocols;
import com.game.mega333.util.VACryptoHelper;
import com.game.mega333.util.VAJSONConverter;

import org.junit.Before;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CommunicatorTest {
    private ServerSocket server;
    private Communicator communicator;

    @Before
    public void setUp() throws Exception {
        GdxTestSupport.start();
        // Port 0 lets the system pick a free port; a backlog of 1 is enough for the single client,
        // and loopback keeps it local.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        communicator = new Communicator();
    }

    private Socket connect() throws Exception {
        communicator.connectServer("127.0.0.1", server.getLocalPort());
        // The flag is checked right after connectServer returns, so connecting is expected to be
        // settled by then; accept() then takes the queued connection.
        assertEquals(Communicator.STATE_IS_SUCCESS, communicator.checkIsConnnectedFlag());
        return server.accept();
    }

    private static byte[] readFrame(DataInputStream in, byte[] header) throws Exception {
        in.readFully(header);
        // Bytes 8 to 11 hold the body length, read big-endian, which is ByteBuffer's default
        // order.
        byte[] body = new byte[ByteBuffer.wrap(header, 8, 4).getInt()];
        in.readFully(body);
        return body;
    }

    private CommandInfo awaitReply() throws Exception {
        // 500 polls at 10 ms each allow about 5 seconds for the reader to queue a packet.
        for (int i = 0; i < 500; i++) {
            CommandInfo reply = communicator.fetchPacketBody();
            if (reply != null) {
                return reply;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply");
    }

    private static KeepAliveRequest keepAlive(String title) {
        KeepAliveRequest request = new KeepAliveRequest();
        request.cmd = Protocols.COMMAND_KEEPALIVE;
        request.msg = new BaseMessage();
        request.msg.title = title;
        return request;
    }

    @Test
    public void keepAliveRoundTripPlainThenEncrypted() throws Exception {
        Socket peer = connect();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        OutputStream out = peer.getOutputStream();
        byte[] header = new byte[12];

        // The non-ASCII title checks that bodies travel as UTF-8; this first frame goes out plain,
        // with flag byte 0.
        communicator.serializerSend(keepAlive("Zoë"));
        String request = new String(readFrame(in, header), StandardCharsets.UTF_8);
        assertArrayEquals("VA1.00 ".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(header, 7));
        assertEquals(0, header[7]);
        assertEquals("{\"cmd\":90,\"msg\":{\"mtype\":0,\"title\":\"Zoë\"}}", request);

        byte[] encrypted = VACryptoHelper.encrypt("{\"cmd\":90,\"sts\":0}".getBytes(StandardCharsets.UTF_8));
        // The reply is marked encrypted (flag true) and carries the IV followed by the cipher text
        // from VACryptoHelper.
        out.write(Communicator.generateHeader(encrypted.length, true));
        out.write(encrypted);
        CommandInfo reply = awaitReply();
        assertEquals(90, reply.command);
        assertEquals(0, ((BaseResponse) Communicator.parsePacketBody(new BaseResponse(), reply.packetBody)).sts);

        // Once an encrypted reply has arrived, the communicator's next frame is expected to be
        // encrypted too: flag 1, and its decrypted body is the same JSON shape.
        communicator.serializerSend(keepAlive("again"));
        byte[] body = readFrame(in, header);
        assertEquals(1, header[7]);
        assertEquals("{\"cmd\":90,\"msg\":{\"mtype\":0,\"title\":\"again\"}}", VACryptoHelper.decrypt(body));
        peer.close();
    }

    @Test
    public void aBodyWithoutCommandLeavesTheQueue() throws Exception {
        Socket peer = connect();
        byte[] body = "{\"sts\":0}".getBytes(StandardCharsets.UTF_8);
        peer.getOutputStream().write(Communicator.generateHeader(body.length, false));
        peer.getOutputStream().write(body);
        // Waits until the reader has queued the packet, so the fetch below fails on parsing and
        // not on an empty queue.
        for (int i = 0; i < 500 && communicator.packetArrayList.isEmpty(); i++) {
            Thread.sleep(10);
        }
        try {
            communicator.fetchPacketBody();
            fail("a body without a command must throw");
        } catch (NumberFormatException expected) {
        }
        // The packet that failed is gone, so the next fetch returns null instead of throwing
        // again.
        assertNull(communicator.fetchPacketBody());
        peer.close();
    }

    @Test
    public void unreachablePortFails() throws Exception {
        int port = server.getLocalPort();
        // Closing the listener frees the port, so the connect attempt below is refused.
        server.close();
        communicator.connectServer("127.0.0.1", port);
        assertEquals(Communicator.STATE_IS_FAILED, communicator.checkIsConnnectedFlag());
    }

    @Test
    public void headerIsSignatureFlagAndBigEndianLength() {
        byte[] header = Communicator.generateHeader(300, true);
        // 300 is 0x0000012C, so after the signature and flag 1 the length bytes are 0, 0, 1, 0x2C
        // (256 + 44 = 300).
        assertArrayEquals(new byte[]{'V', 'A', '1', '.', '0', '0', ' ', 1, 0, 0, 1, 0x2C}, header);
    }

    @Test
    public void longBodyIsReadInParts() throws Exception {
        Socket peer = connect();
        char[] padding = new char[2500];
        Arrays.fill(padding, 'x');
        // 16 characters of prefix, 2500 'x' and 2 closing characters make 2518 bytes, sent below
        // as chunks of 1000, 1000 and 518 with pauses, so the reader has to join several reads
        // into one body.
        byte[] body = ("{\"cmd\":5,\"pad\":\"" + new String(padding) + "\"}").getBytes(StandardCharsets.UTF_8);
        OutputStream out = peer.getOutputStream();
        out.write(Communicator.generateHeader(body.length, false));
        for (int offset = 0; offset < body.length; offset += 1000) {
            out.write(body, offset, Math.min(1000, body.length - offset));
            out.flush();
            Thread.sleep(50);
        }
        CommandInfo reply = awaitReply();
        assertEquals(5, reply.command);
        // The delivered body is expected to carry one trailing space after the original JSON.
        assertEquals(new String(body, StandardCharsets.UTF_8) + " ", reply.packetBody);
        peer.close();
    }

    @Test
    public void formatToStringPrefixesTheCommand() {
        // formatToString puts the cmd value and a space in front of the body; a body without cmd
        // must throw.
        assertEquals("5 {\"cmd\":5}", VAJSONConverter.formatToString("{\"cmd\":5}"));
        try {
            VAJSONConverter.formatToString("{\"sts\":0}");
            fail("a body without cmd must throw");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void currencyModelFromGoodAndEmptyInput() {
        CurrencyObjectHelper.setGameCurrencyModel("{\"currcode\":\"MYR\",\"currid\":3}");
        BaseCurrencyModel model = CurrencyObjectHelper.getGameCurrencyModel(BaseCurrencyModel.class);
        assertNotNull(model);
        assertEquals("MYR", model.currcode);
        assertEquals(3, model.currid);
        // An empty string leaves no model, so the getter returns null.
        CurrencyObjectHelper.setGameCurrencyModel("");
        assertNull(CurrencyObjectHelper.getGameCurrencyModel(BaseCurrencyModel.class));
    }
}
