/*
 * Plays the server side of an RCON connection by hand on a loopback socket. It checks that
 * RconClient sends its next packet only after the whole reply to the previous one has arrived. The
 * listener adds replies and connection states to thread-safe lists, which the test thread polls
 * with waitFor. The client's first packet is the login and its second an end-detection packet, and
 * the test answers each in that order before sending a command.
 */
package net.torvotix.craftcontrol.Util;

import static net.torvotix.craftcontrol.AppTestBase.waitFor;
import static net.torvotix.craftcontrol.Objects.RconPacketTest.packet;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.torvotix.craftcontrol.Objects.Command;
import net.torvotix.craftcontrol.Objects.RconPacketType;
import net.torvotix.craftcontrol.Objects.RconResponse;

@RunWith(RobolectricTestRunner.class)
public class RconClientTest {

    private static final String LIST = "There are 2 of a max of 20 players online: Steve, Alex";

    @Test
    public void theNextPacketWaitsForTheWholeReply() throws Exception {
        List<String> replies = new CopyOnWriteArrayList<>();
        List<RconClient.ConnectionState> states = new CopyOnWriteArrayList<>();
        // Port 0 picks a free loopback port for the client to dial.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            RconClient client = new RconClient(new RconClient.RconListener() {
                @Override
                public void onNewMessage(RconResponse response) {
                    replies.add(response.getMessage());
                }

                @Override
                public void onStatusChange(RconClient.ConnectionStatus status) {
                    states.add(status.state);
                }

                @Override
                public Context getContext() {
                    return RuntimeEnvironment.getApplication();
                }
            }, "127.0.0.1", server.getLocalPort(), "secret");
            client.connect();
            // Accept and reads time out after 10 s, so a client that never connects or stops
            // sending fails the test instead of hanging it.
            server.setSoTimeout(10000);
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                // Answering the login with its own id and type 2 accepts it; an id of -1 would
                // mean a wrong password.
                out.write(packet(read(in), 2, ""));
                // The reply a server gives to the type 99 packet; only after it does the test wait
                // for CONNECTED.
                out.write(packet(read(in), 0, "Unknown request 63"));
                waitFor("the login", () -> states.contains(RconClient.ConnectionState.CONNECTED));

                client.sendCommand(new Command("list", RconPacketType.SERVER_COMMAND_REQUEST, 7));
                byte[] reply = packet(read(in), 0, LIST);
                // The body is 54 bytes, so the packet is 68. The first 20 bytes are the length,
                // id, type and 8 body bytes, which cuts the reply inside its body.
                out.write(reply, 0, 20);
                out.flush();
                Thread.sleep(300);
                // Had the client sent its end-detection packet before the rest of the reply, its
                // bytes would be waiting here after 300 ms.
                assertEquals("a packet sent before the whole reply came", 0, in.available());
                out.write(reply, 20, reply.length - 20);
                // Only now may the end-detection packet come; read blocks until it does, up to the
                // 10 s timeout.
                out.write(packet(read(in), 0, "Unknown request 63"));
                waitFor("the reply", () -> replies.contains(LIST));
            } finally {
                // Runs in finally, so the client is disconnected even when an assertion or timeout
                // fails first.
                client.disconnect();
            }
        }
    }

    /** Reads one packet and returns its id. */
    private static int read(DataInputStream in) throws IOException {
        // The length prefix is little-endian while readInt reads big-endian, so its bytes are
        // reversed.
        byte[] packet = new byte[Integer.reverseBytes(in.readInt())];
        in.readFully(packet);
        // The first four body bytes give the id, low byte first; only the top byte keeps its sign,
        // so -1 comes back as -1.
        return (packet[0] & 0xFF) | (packet[1] & 0xFF) << 8 | (packet[2] & 0xFF) << 16 | packet[3] << 24;
    }
}
