/*
 * Models one outgoing RCON request and serializes it into a little-endian wire format: a length
 * field, the identifier, the type code, the UTF-8 body and two zero bytes. The type and a
 * non-empty command must be set before toRconPacket is called. The identifier stays 0 if it is
 * never set. endDetectionPacket builds a packet with an empty body and an id chosen by the caller.
 */
package net.torvotix.craftcontrol.Objects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class Command {

    private String command;
    private RconPacketType type;
    /**
     * Written at offset 4, the same place RconResponse.getId reads from.
     */
    private int identifier;

    public Command(String command, RconPacketType type) {
        this.command = command;
        this.type = type;
    }

    public Command(String command, RconPacketType type, int identifier) {
        this.command = command;
        this.type = type;
        this.identifier = identifier;
    }

    public Command() {
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public RconPacketType getType() {
        return type;
    }

    public void setType(RconPacketType type) {
        this.type = type;
    }

    /**
     * Format command into byte[]
     *
     * @return The formatted bytes
     */

    public byte[] toRconPacket() {
        if (type == null) throw new IllegalStateException("Type must be set before you can create a RCON packet");
        if (command == null || command.isEmpty())
            throw new IllegalStateException("Command must be set to a non-empty string before you can create a packet.");

        // The length field counts id and type (8 bytes), the body and two terminating zeros, but
        // not itself; for example "list" gives 4 + 8 + 2 = 14 and an 18-byte buffer.
        int length = command.getBytes(StandardCharsets.UTF_8).length + 8 + 2;
        int size = length + 4;

        ByteBuffer payload = ByteBuffer.allocate(size);
        payload.order(ByteOrder.LITTLE_ENDIAN);

        payload.putInt(length);
        payload.putInt(identifier);
        payload.putInt(type.getCode());

        payload.put(command.getBytes(StandardCharsets.UTF_8));
        payload.put((byte) 0x00);
        payload.put((byte) 0x00);

        return payload.array();
    }

    /***
     * Builds a packet with type 99 and an empty body, carrying the given identifier,
     * used to detect the end of a response.
     *
     * @param endingId The ending ID.
     * @return The bytes to send
     */

    public byte[] endDetectionPacket(int endingId) {
        // Same layout with an empty body: 8 bytes of id and type plus two zeros, 14 bytes in all.
        int length = 10;
        int size = length + 4;

        ByteBuffer payload = ByteBuffer.allocate(size);
        payload.order(ByteOrder.LITTLE_ENDIAN);

        payload.putInt(length);
        payload.putInt(endingId);
        payload.putInt(99);

        payload.put((byte) 0x00);
        payload.put((byte) 0x00);

        return payload.array();
    }

}
