/*
 * Stores one saved server's connection settings (RCON address, port and password, game port,
 * version and map URL) together with the latest status check result. That result is either a
 * HandshakeResponse or a HandshakeClient.ConnectionStatus, and each setter clears the other, so at
 * most one is non-null. Being Serializable, the whole object is written when serialized, including
 * both result fields, so their values must be serializable too.
 */
package net.torvotix.craftcontrol.Objects;

import java.io.Serializable;

import net.torvotix.craftcontrol.Util.HandshakeClient;

public class Server implements Serializable {

    /**
     * Left at 0 by both constructors until setId assigns it.
     */
    private int id;
    private String name;
    private String address;
    private int port;
    private String password;
    private int gamePort;
    private String version;
    private String mapUrl;

    private HandshakeResponse handshakeResponse;
    private HandshakeClient.ConnectionStatus connectionStatus;

    public Server() {
    }

    /**
     * version, mapUrl, id and both status fields stay null or 0 here.
     */
    public Server(String name, String address, int port, int gamePort, String password) {
        this.name = name;
        this.address = address;
        this.port = port;
        this.gamePort = gamePort;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGamePort() {
        return gamePort;
    }

    public void setGamePort(int gamePort) {
        this.gamePort = gamePort;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    /**
     * Joins the address and game port with a colon, so host and 25565 give host:25565; a null
     * address becomes the text "null".
     */
    public String getFullGameAddress() {
        return address + ":" + gamePort;
    }

    /**
     * Uses the RCON port rather than the game port.
     */
    public String getFullRconAddress() {
        return address + ":" + port;
    }



    public HandshakeResponse getHandshakeResponse() {
        return handshakeResponse;
    }

    public void setHandshakeResponse(HandshakeResponse handshakeResponse) {
        this.handshakeResponse = handshakeResponse;
        //We set the connectionStatus to null because the two will be mutually exclusive
        this.connectionStatus = null;
    }


    public HandshakeClient.ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(HandshakeClient.ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
        //We set the handshakeResponse to null because the two will be mutually exclusive
        this.handshakeResponse = null;
    }
}
