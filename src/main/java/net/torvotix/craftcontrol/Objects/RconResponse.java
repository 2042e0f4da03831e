/*
 * Reads fields from a raw little-endian RCON reply: the length at offset 0, the id at 4, the type
 * at 8 and the body from 12. getMessage also walks further packets packed into the same byte array
 * and joins their trimmed bodies.
 */
package net.torvotix.craftcontrol.Objects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RconResponse {

    private byte[] message;

    public RconResponse(byte[] message) {
        this.message = message;
    }

    public int getId() {
        ByteBuffer b = ByteBuffer.wrap(message, 4, 4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        return b.getInt();
    }

    public RconPacketType getType() {
        ByteBuffer b = ByteBuffer.wrap(message, 8, 4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        return RconPacketType.getTypeById(b.getInt());
    }

    public int getLength() {
        ByteBuffer b = ByteBuffer.wrap(message, 0, 4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        return b.getInt();
    }

    /**
     * The extra 2 are the trailing zero bytes; a length under 10 makes this negative, and
     * getMessage clamps it to 0.
     */
    public int getMessageLength() {
        // 8 == id + type
        return getLength() - 8 - 2;
    }

    public String getMessage() {
        if (message == null || message.length < 12) {
            return "";
        }
        // Clamped so a length field larger than the bytes actually received cannot read past the
        // array.
        int messageLength = Math.max(0, Math.min(getMessageLength(), message.length - 12));
        ByteBuffer b = ByteBuffer.wrap(message, 12, messageLength);
        b.order(ByteOrder.LITTLE_ENDIAN);
        byte[] buffer = new byte[messageLength];
        b.get(buffer);

        // If we are at the end (length + header size >= msg length), return the body

        if (message.length <= messageLength + 14) {
            return new String(buffer, StandardCharsets.UTF_8).trim();
        }

        // Otherwise assume we have overflow and parse the rest of the string

        byte[] nextPacket = Arrays.copyOfRange(message, messageLength + 14, message.length);

        // The next packet starts at body length + 14 (length field, id, type, two zeros); for
        // example, a 40-byte array whose length field is 20 has a 10-byte body, and the method
        // recurses on the last 16 bytes.
        return new String(buffer, StandardCharsets.UTF_8).trim() + new RconResponse(nextPacket).getMessage();
    }
}
