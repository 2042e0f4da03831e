/*
 * Pairs each named packet type with the integer written on the wire, and getTypeById finds a
 * constant from a code that was read.
 */
package net.torvotix.craftcontrol.Objects;

/***
 * RCON packet types and their codes.
 */

public enum  RconPacketType {

    SERVER_DATA_RESPONSE(0),
    SERVER_COMMAND_REQUEST(2),
    SEREVER_AUTH_REQUEST(3);

    private int code;

    RconPacketType(int code) {
        this.code = code;
    }

    /**
     * Searches the three constants one by one; any other code, such as 99, returns null.
     */
    public static RconPacketType getTypeById(int id) {
        for(RconPacketType type : RconPacketType.values()) {
            if(type.getCode() == id) return type;
        }
        return null;
    }

    public int getCode() {
        return code;
    }


}
