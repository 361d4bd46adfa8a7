/*
 * Runs a framed TCP client: connectServer opens the socket and starts one receive thread and one
 * send thread. The receive thread reads a 12-byte header and the body it announces, turns the body
 * into text and queues it; fetchPacketBody later takes the oldest queued text and splits off its
 * leading command number. serializerSend turns an object into JSON with Gson, passes it through
 * VAJSONConverter, frames it with generateHeader and queues it for the send thread, which writes
 * at most one framed packet per pass. Each queue has its own lock, and the connection state is a
 * static field guarded by connectObject, so callers poll checkIsConnnectedFlag after calling
 * connectServer.
 */
package com.game.mega333.BaseModel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.game.mega333.network.CommandInfo;
import com.game.mega333.util.VACryptoHelper;
import com.game.mega333.util.VAJSONConverter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

public class Communicator {
    public boolean isConnected = false;
    public SocketHints socketHintsClient;
    public Socket socketClient;
    public InputStream inputstream;
    public InputStreamReader inputstreamreader, testReader;
    public BufferedReader bufferedreader;
    /**
     * Set to 1 once the socket is opened and back to 0 by either thread on an I/O error; the state
     * that checkIsConnnectedFlag reports is isConnectedState instead.
     */
    public byte isConnect = 0;
    /**
     * Guards packetArrayList, which the receive thread appends to and fetchPacketBody removes
     * from.
     */
    public final Object receiveQueueLock = new Object();
    /**
     * Guards outputByteArrayToSend and the two output arrays; the send thread holds it during the
     * socket write, so serializerSend waits while a packet is being written.
     */
    public final Object sendQueueLock = new Object();
    public final Object connectObject = new Object();
    public StringBuffer packetHeader;
    public byte[] packetBody;
    /**
     * Queue of decoded incoming bodies, oldest first.
     */
    public ArrayList<VALIBNetPacket> packetArrayList;
    public VALIBNetPacket tempPacketStore;
    public String stringTextToSend;
    public String authResponseInfoReq;
    /**
     * Set from byte 7 of each received header and also read by serializerSend, so outgoing bodies
     * are encrypted exactly when the last received packet was.
     */
    public boolean isEncrypted;

    /**
     * Complete header-plus-body packets waiting for the send thread, oldest first.
     */
    public ArrayList<byte[]> outputByteArrayToSend;

    public byte[] outputHeaderByteArray;
    public byte[] outputBodyByteArray;
    public boolean isNewGameResponseResultOK = false, isDealGameResponseResultOK = false;
    public boolean isOutcomeResponseResultOK = false, isBalanceResponseResultOK = false;

    public static int STATE_IS_CONNECTING = 0, STATE_IS_SUCCESS = 1, STATE_IS_FAILED = 2;

    /**
     * Static, so every Communicator instance shares this one state value.
     */
    public static int isConnectedState = 0;

    /**
     * Loop flag of the send thread only; the receive thread keeps its own local flag.
     */
    public volatile boolean running = false;

    /**
     * Resets the shared state to STATE_IS_CONNECTING, so a new instance reads as connecting until
     * connectServer finishes.
     */
    public Communicator() {
        packetHeader = new StringBuffer();
        stringTextToSend = "";
        running = true;
        isConnect = 0;
        isEncrypted = false;

        packetArrayList = new ArrayList<VALIBNetPacket>();

        isConnectedState = STATE_IS_CONNECTING;
        outputByteArrayToSend = new ArrayList<byte[]>();
    }

    /**
     * Blocks for up to 3000 ms while connecting. Both threads start only after the socket is
     * created; any exception, including a connect timeout, leaves them unstarted and records
     * STATE_IS_FAILED.
     */
    public void connectServer(String ip, int port) {
        int _tempState = 0;
        try {
            socketHintsClient = new SocketHints();
            socketHintsClient.connectTimeout = 3000;
            socketClient = Gdx.net.newClientSocket(Net.Protocol.TCP, ip, port, socketHintsClient);
            isConnected = socketClient.isConnected();

            _tempState = STATE_IS_SUCCESS;
            isConnect = 1;
            running = true;

            threadReceivePacket();
            threadSendPacket();
        } catch (Exception e) {
            _tempState = STATE_IS_FAILED;
        }

        synchronized (connectObject) {
            isConnectedState = _tempState;
        }
    }

    public boolean getConnected() {
        return isConnected;
    }

    public void setAuthResponseInfoReq(String _authResponseInfoReq) {
        authResponseInfoReq = _authResponseInfoReq;
    }

    /**
     * Returns STATE_IS_CONNECTING (0), STATE_IS_SUCCESS (1) or STATE_IS_FAILED (2); reading under
     * connectObject pairs with the write at the end of connectServer.
     */
    public int checkIsConnnectedFlag() {
        synchronized (connectObject) {
            return isConnectedState;
        }
    }

    /**
     * Stops the send loop at its next pass and disposes the socket; the receive loop ends once its
     * next read returns nothing or throws.
     */
    public void disconnectServer() {
        running = false;
        if (socketClient != null) {
            socketClient.dispose();
        }
    }

    /**
     * Turns the body just read into text and queues it. If decryption throws, the queued body is
     * empty; if only formatting throws, the decoded text is queued unformatted. Must run on the
     * receive thread right after packetBody and isEncrypted are set for the same packet.
     */
    private void packFullPacket() {
        tempPacketStore = new VALIBNetPacket();

        tempPacketStore.body = new StringBuffer();

        String output = "";

        try {
            if (isEncrypted) {
                output = VACryptoHelper.decrypt(packetBody);
            } else {
                output = new String(packetBody, Charset.forName("UTF-8"));
            }
            output = VAJSONConverter.formatToString(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tempPacketStore.body.append(output);

        packetBody = null;

        synchronized (receiveQueueLock) {
            packetArrayList.add(tempPacketStore);
        }
    }

    /**
     * Polls every 10 ms and sends at most one queued packet per pass; an empty entry is taken off
     * the queue but not written.
     */
    private void threadSendPacket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        byte[] output = new byte[0];

                        synchronized (sendQueueLock) {
                            if (outputByteArrayToSend != null && outputByteArrayToSend.size() > 0) {
                                output = outputByteArrayToSend.get(0);
                                outputByteArrayToSend.remove(0);
                            }

                            if (output.length > 0) {
                                // A write error stops this loop until connectServer sets running
                                // back to true.
                                socketClient.getOutputStream().write(output);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Gdx.app.log("Packet Send Exception", e.getMessage());
                        running = false;
                        isConnect = 0;
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Reads packets back to back: a 12-byte header (7 signature bytes, one encryption flag byte, a
     * 4-byte big-endian body length), then that many body bytes. The signature bytes are not
     * checked.
     */
    private void threadReceivePacket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean _running = true;

                inputstream = socketClient.getInputStream();
                inputstreamreader = new InputStreamReader(inputstream, Charset.forName("UTF-8"));
                bufferedreader = new BufferedReader(inputstreamreader);

                int HEADER_SIZE = 12;

                while (_running) {
                    try {

                        ByteBuffer byteBuffer = ByteBuffer.allocate(HEADER_SIZE);
                        boolean foundHeader = true;
                        int totalLengthRead = 0;

                        // A read may return fewer bytes than asked. Each pass asks only for the
                        // remainder and writes it at offset totalLengthRead: if the first read
                        // returns 5 bytes, the 12-byte array goes in at 0 and the next 7-byte
                        // array at 5, overwriting the unused tail.
                        while (totalLengthRead < HEADER_SIZE) {
                            byte[] byteArrayHeader = new byte[HEADER_SIZE - totalLengthRead];

                            int lengthRead = 0;

                            if (socketClient.isConnected()) {

                                lengthRead = inputstream.read(byteArrayHeader);
                            }

                            // A result of 0 (socket no longer connected) or -1 (end of stream)
                            // ends the receive loop.
                            if (lengthRead > 0) {
                                byteBuffer.position(HEADER_SIZE - byteArrayHeader.length);
                                byteBuffer.put(byteArrayHeader);
                                totalLengthRead += lengthRead;
                            } else {
                                foundHeader = false;
                                break;
                            }
                        }

                        if (foundHeader) {
                            byte[] byteArrayHeader = byteBuffer.array();

                            isEncrypted = byteArrayHeader[7] != 0;

                            final int INPUT_READ_SIZE = 1024;

                            // Bytes 8 to 11, matching the big-endian putInt in generateHeader; a
                            // length of 300 arrives as 00 00 01 2C.
                            int bodySize = ByteBuffer.wrap(byteArrayHeader, 8, 4).order(ByteOrder.BIG_ENDIAN).getInt();

                            if (bodySize < 0) {
                                throw new IOException("Invalid body length: " + bodySize);
                            }

                            // Initial capacity is capped at 1024 so a large announced length
                            // allocates nothing up front; the stream grows as bytes arrive.
                            ByteArrayOutputStream bodyStream = new ByteArrayOutputStream(Math.min(bodySize, INPUT_READ_SIZE));
                            byte[] readData = new byte[INPUT_READ_SIZE];
                            totalLengthRead = 0;
                            int readLength, readSize = INPUT_READ_SIZE;

                            Gdx.app.log("body length", String.valueOf(bodySize));

                            if (INPUT_READ_SIZE > bodySize) {
                                readSize = bodySize;
                            }

                            // readSize shrinks so no read runs past this body into the next
                            // header: a 2500-byte body is read as 1024, 1024, then 452 bytes. A
                            // zero-length body reads nothing. The loop also stops if a read
                            // returns 0 or -1, and whatever was collected is still queued.
                            while ((readLength = inputstream.read(readData, 0, readSize)) > 0) {

                                Gdx.app.log("read length", String.valueOf(readLength));

                                bodyStream.write(readData, 0, readLength);
                                totalLengthRead += readLength;

                                if (readSize - (bodySize - totalLengthRead) > 0) {
                                    readSize = (bodySize - totalLengthRead);
                                }

                                Gdx.app.log("read size", String.valueOf(readSize));

                                if (bodySize == totalLengthRead) {
                                    break;
                                }
                            }

                            packetBody = bodyStream.toByteArray();

                            packFullPacket();
                        } else {
                            _running = false;
                        }
                    } catch (Exception e) {

                        e.printStackTrace();

                        // Any error ends this receive thread for good; only another connectServer
                        // call starts a new one.
                        _running = false;
                        isConnect = 0;

                        Gdx.app.log("Received Packet Exception", String.valueOf(isConnect));
                    }
                }
            }
        }).start();
    }

    /**
     * The byte array is sized to the UTF-8 length of the Gson JSON; serializeToJson_Send fills it
     * and returns how many bytes it used, and only that many are framed. The header is built from
     * the final, possibly encrypted, length.
     */
    public void serializerSend(Object _obj) {
        Gson gson = new Gson();

        String objectString = gson.toJson(_obj);

        byte[] byteBody = new byte[objectString.getBytes(Charset.forName("UTF-8")).length];
        int bodySize = VAJSONConverter.serializeToJson_Send(objectString, byteBody);

        try {
            byte[] encryptedText = new byte[bodySize];
            System.arraycopy(byteBody, 0, encryptedText, 0, bodySize);

            if (isEncrypted) {
                encryptedText = VACryptoHelper.encrypt(encryptedText);
            }

            synchronized (sendQueueLock) {
                outputHeaderByteArray = generateHeader(encryptedText.length, isEncrypted);
                outputBodyByteArray = encryptedText;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is queued for a body that could not be encrypted.
            return;
        }


        synchronized (sendQueueLock) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // An empty body queues an empty array, which the send thread drops without writing.
            if (outputBodyByteArray.length > 0) {
                outputStream.write(outputHeaderByteArray, 0, outputHeaderByteArray.length);
                outputStream.write(outputBodyByteArray, 0, outputBodyByteArray.length);
            }

            outputByteArrayToSend.add(outputStream.toByteArray());
        }
    }

    public static synchronized byte[] generateHeader(int bodySize) {
        return generateHeader(bodySize, false);
    }

    /**
     * Produces the 12-byte header threadReceivePacket expects: the 7 signature characters, a flag
     * byte (1 encrypted, 0 plain) and the body length in ByteBuffer's default big-endian order.
     */
    public static synchronized byte[] generateHeader(int bodySize, boolean isEncrypted) {
        String signature = "VA1.00 ";
        byte[] signatureByteArray = signature.getBytes();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(signatureByteArray, 0, signatureByteArray.length);

        // flag telling the receiver whether the body is encrypted
        if (isEncrypted) {
            outputStream.write(1);
        } else {
            outputStream.write(0);
        }


        byte[] bodySizeByteArray = ByteBuffer.allocate(4).putInt(bodySize).array();
        outputStream.write(bodySizeByteArray, 0, bodySizeByteArray.length);

        return outputStream.toByteArray();
    }

    /**
     * Only the class of _obj is used, as the target type for Gson, so _obj must not be null; date
     * fields are read in the pattern set here.
     */
    public static Object parsePacketBody(Object _obj, String jsonString) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        try {
            return gson.fromJson(jsonString, _obj.getClass());
        } catch (Exception e) {
            e.printStackTrace();
            return gson.fromJson(jsonString, _obj.getClass());
        }
    }

    /**
     * Drops trailing zero bytes: {5, 0, 0} becomes {5}, and an all-zero or empty array becomes
     * empty because i ends at -1.
     */
    public byte[] trim(byte[] bytes) {
        int i;

        for (i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] != 0)
                break;
        }

        return Arrays.copyOf(bytes, i + 1);
    }

    /**
     * Returns null when nothing is queued. The body text is split on spaces: the first token is
     * the command number and the rest are rejoined, each followed by one space, so 12 {"a":1}
     * gives command 12 and packetBody {"a":1} with a trailing space.
     */
    public CommandInfo fetchPacketBody() {
        CommandInfo commandInfo = null;

        com.badlogic.gdx.utils.StringBuilder CommandBodyToAppend = new com.badlogic.gdx.utils.StringBuilder("");
        int _size = 0;

        synchronized (receiveQueueLock) {
            _size = packetArrayList.size();
        }

        if (_size > 0) {
            commandInfo = new CommandInfo();

            // The oldest packet leaves the queue here, so a body that fails below is not read again.
            String[] splitedBodyContent;
            synchronized (receiveQueueLock) {
                splitedBodyContent = packetArrayList.remove(0).body.toString().split(" ");
            }

            if (splitedBodyContent.length > 1) {
                for (int i = 0; i < splitedBodyContent.length - 1; i++) {
                    CommandBodyToAppend.append(splitedBodyContent[i + 1]).append(" ");
                }

                CommandBodyToAppend.substring(CommandBodyToAppend.length - 1, CommandBodyToAppend.length);
            }

            // A non-numeric first token, as in an empty body, throws NumberFormatException; the
            // packet has already left the queue.
            commandInfo.command = Integer.parseInt(splitedBodyContent[0]);
            commandInfo.packetBody = CommandBodyToAppend.toString();

            Gdx.app.log("RECV_JSON", commandInfo.command + commandInfo.packetBody);

            Gdx.app.log("PACKET_RECV", "");
        }
        return commandInfo;
    }
}
