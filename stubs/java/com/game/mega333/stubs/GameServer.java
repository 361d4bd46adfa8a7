// Stand-in for the game server, which is not part of this project: a small TCP server on 127.0.0.1
// that answers each framed request with a framed reply {"cmd":N,"sts":0} of the same command.
package com.game.mega333.stubs;

import com.game.mega333.BaseModel.Communicator;
import com.game.mega333.util.VACryptoHelper;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Usage: GameServer PORT [encrypt]. With "encrypt" its replies are encrypted; a request flagged as
 * encrypted is decrypted either way.
 */
public class GameServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        boolean encrypt = args.length > 1 && args[1].equals("encrypt");
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("GameServer listening on 127.0.0.1:" + port + (encrypt ? " (encrypted)" : ""));
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client, encrypt)).start();
            }
        }
    }

    private static void serve(Socket client, boolean encrypt) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[12];
            while (true) {
                in.readFully(header);
                byte[] body = new byte[ByteBuffer.wrap(header, 8, 4).getInt()];
                in.readFully(body);
                String request = header[7] != 0 ? VACryptoHelper.decrypt(body) : new String(body, StandardCharsets.UTF_8);
                System.out.println("GameServer got " + request);
                String reply = "{\"cmd\":" + new JSONObject(request).getInt("cmd") + ",\"sts\":0}";
                byte[] replyBody = reply.getBytes(StandardCharsets.UTF_8);
                if (encrypt) {
                    replyBody = VACryptoHelper.encrypt(replyBody);
                }
                out.write(Communicator.generateHeader(replyBody.length, encrypt));
                out.write(replyBody);
                out.flush();
            }
        } catch (Exception e) {
            System.out.println("GameServer client gone: " + e);
        }
    }
}
