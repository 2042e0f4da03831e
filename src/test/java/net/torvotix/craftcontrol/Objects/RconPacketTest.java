/*
 * Checks the byte layout of RCON packets built by Command, read by RconResponse and matched by
 * RconClient's end marker. It also checks the status handshake built by Handshake. The packet
 * helper builds the expected bytes, and RconClientTest reuses it to play the server side.
 */
package net.torvotix.craftcontrol.Objects;

import static org.junit.Assert.*;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import net.torvotix.craftcontrol.Util.RconClient;

public class RconPacketTest {

    /**
     * Builds the expected packet: a little-endian length, then id, type, the UTF-8 body and two
     * zero bytes. The length counts everything after itself, so for "list" it is 4 + 10 = 14 and
     * the array is 18 bytes.
     */
    public static byte[] packet(int id, int type, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(bytes.length + 14).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(bytes.length + 10).putInt(id).putInt(type).put(bytes).put((byte) 0).put((byte) 0);
        return b.array();
    }

    @Test
    public void commandPacketHasLittleEndianLengthIdTypeAndTwoTerminators() {
        assertArrayEquals(packet(7, 2, "list"), new Command("list", RconPacketType.SERVER_COMMAND_REQUEST, 7).toRconPacket());
        assertArrayEquals(packet(5, 99, ""), new Command().endDetectionPacket(5));
    }

    @Test
    public void theEndMarkerIsTheServersReplyToTheType99Packet() {
        byte[] reply = packet(5, 0, "Unknown request 63");
        byte[] marker = RconClient.END_DETECTION_PACKET;
        assertEquals(marker.length, reply.length);
        for (int i = 0; i < marker.length; i++) {
            // Bytes 4 to 7 hold the request id, which differs per request, so only they are
            // skipped. 99 is hex 63, which is why the reply reads "Unknown request 63".
            if (i < 4 || i > 7) assertEquals("byte " + i, marker[i], reply[i]);
        }
    }

    @Test
    public void responseReadsIdTypeAndJoinsSplitReplies() {
        byte[] first = packet(3, 0, "There are 2 of a max of 20 players online: ");
        byte[] second = packet(3, 0, "Steve, Alex");
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);

        RconResponse response = new RconResponse(both);
        assertEquals(3, response.getId());
        assertEquals(RconPacketType.SERVER_DATA_RESPONSE, response.getType());
        // Two packets with the same id are joined into one message, and the first part's trailing
        // space does not survive the join.
        assertEquals("There are 2 of a max of 20 players online:Steve, Alex", response.getMessage());
        // An id of -1 reads back as -1, so the id is taken as a signed int.
        assertEquals(-1, new RconResponse(packet(-1, 2, "")).getId());
        // Eight zero bytes carry no body, and give an empty message rather than an exception.
        assertEquals("", new RconResponse(new byte[8]).getMessage());
    }

    @Test
    public void handshakeWritesVarIntsAndTheAddress() throws Exception {
        // The length 12 counts 1 id byte, 5 protocol bytes, 1 string-length byte, 2 address bytes,
        // 2 port bytes and 1 state byte. Port 300 is 1 × 256 + 44.
        byte[] packet = new Handshake("mc", 300).toPacket();
        // length 12, id 0, protocol -1 in five bytes, "mc", port 300 as a short, next state 1
        assertArrayEquals(new byte[]{12, 0, -1, -1, -1, -1, 15, 2, 'm', 'c', 1, 44, 1}, packet);
        assertArrayEquals(new byte[]{1, 0}, Handshake.statusPacket());
        try {
            // Port 0 is refused with IllegalStateException when the packet is built, not when the
            // Handshake is made.
            new Handshake("mc", 0).toPacket();
            fail("a handshake without a port");
        } catch (IllegalStateException expected) {
        }
    }
}
