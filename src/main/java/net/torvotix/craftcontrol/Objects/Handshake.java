/*
 * Builds handshake bytes for a game server. toPacket writes a packet id, a protocol version, the
 * address, the port and a next-state value, then prefixes the result with its own length as a
 * VarInt. statusPacket returns a fixed two-byte packet.
 */
package net.torvotix.craftcontrol.Objects;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Handshake {

    private String address;
    private int port;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Handshake(String address, int port) {
        this.address = address;
        this.port = port;
    }

    /**
     * Writes 7 bits per byte, lowest first, with the high bit set while more bytes follow; 300
     * becomes 0xAC 0x02, and -1 takes five bytes before the unsigned shift empties it.
     */
    private void writeVarInt(DataOutputStream out, int paramInt) throws IOException {
        while (true) {
            if ((paramInt & 0xFFFFFF80) == 0) {
                out.writeByte(paramInt);
                return;
            }

            out.writeByte(paramInt & 0x7F | 0x80);
            paramInt >>>= 7;
        }
    }

    public byte[] toPacket() throws IOException {
        if (address == null || port < 1)
            throw new IllegalStateException("Address and port must be set before initiating a handshake");

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream handshake = new DataOutputStream(b);

        handshake.writeByte(0x00);
        writeVarInt(handshake, -1);
        writeVarInt(handshake, address.length());
        // The length prefix counts chars and writeBytes emits one byte per char, so the two agree.
        handshake.writeBytes(address);
        // writeShort emits the low 16 bits big-endian, so ports up to 65535 fit in two bytes.
        handshake.writeShort(port);
        writeVarInt(handshake, 1);
        handshake.flush();

        byte[] packet = b.toByteArray();
        // Resetting the shared buffer lets the same DataOutputStream write the length prefix and
        // then the saved body.
        b.reset();
        writeVarInt(handshake, packet.length);
        handshake.write(packet);

        return b.toByteArray();
    }

    public static byte[] statusPacket() {
        ByteBuffer payload = ByteBuffer.allocate(2);
        payload.put((byte) 0x01);
        payload.put((byte) 0x00);
        return payload.array();
    }

}
