/*
 * Stand-in for a Minecraft server with the server plugin, which can't be had here: RCON
 * (Source RCON packets) on one loopback port and the status ping on another, answering the
 * commands the app sends from a small world state and the console and chat logs it keeps.
 * Used by the tests and by StartApp; not part of the app.
 */
package net.torvotix.craftcontrol.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MinecraftServerStub implements Closeable {

    private static final int AUTH = 3, COMMAND = 2, RESPONSE = 0;

    private final String password;
    /** Whether the plugin's commands answer; may be switched while the server runs. */
    public volatile boolean plugin;
    private final ServerSocket rcon;
    private final ServerSocket game;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    /** Every command received over RCON, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** The server's console log. */
    public final List<String> console = new ArrayList<>();
    /** Chat messages: player, message and timestamp (ms). */
    public final List<Map<String, Object>> chat = new ArrayList<>();
    /** Names of the players online. */
    public final List<String> online = new CopyOnWriteArrayList<>();
    public final Map<String, String> gameRules = new LinkedHashMap<>();
    public String difficulty = "Normal";
    public String weather = "clear";
    public int time = 1000;
    public String version = "1.16.5";

    /**
     * @param plugin whether the server plugin's commands answer
     */
    public MinecraftServerStub(String password, boolean plugin, String... players) throws IOException {
        this.password = password;
        this.plugin = plugin;
        online.addAll(List.of(players));
        for (JsonElement rule : JsonParser.parseString(Files.readString(Paths.get("stubs/data/gamerules.json"))).getAsJsonArray()) {
            gameRules.put(rule.getAsJsonObject().get("name").getAsString(), rule.getAsJsonObject().get("default").getAsString());
        }
        log("Starting minecraft server version " + version);
        log("Done! For help, type \"help\"");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        rcon = new ServerSocket(0, 50, loopback);
        game = new ServerSocket(0, 50, loopback);
        accept(rcon, this::serveRcon);
        accept(game, this::serveStatus);
    }

    public int rconPort() {
        return rcon.getLocalPort();
    }

    public int gamePort() {
        return game.getLocalPort();
    }

    public synchronized void log(String line) {
        console.add(line);
    }

    /** A player writes in the chat. */
    public synchronized void say(String player, String message) {
        long last = chat.isEmpty() ? 0 : (long) chat.get(chat.size() - 1).get("timestamp");
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("player", player);
        entry.put("message", message);
        entry.put("timestamp", Math.max(System.currentTimeMillis(), last + 1));
        chat.add(entry);
        log("<" + player + "> " + message);
    }

    private interface Session {
        void serve(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Session session) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    clients.add(socket);
                    Thread client = new Thread(() -> {
                        try (Socket s = socket) {
                            session.serve(s);
                        } catch (IOException ignored) {
                            // the client went away
                        }
                    });
                    client.setDaemon(true);
                    client.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void serveRcon(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            int length;
            try {
                length = Integer.reverseBytes(in.readInt());
            } catch (EOFException e) {
                return;
            }
            byte[] packet = new byte[length];
            in.readFully(packet);
            ByteBuffer buffer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
            int id = buffer.getInt();
            int type = buffer.getInt();
            String body = new String(packet, 8, Math.max(0, length - 10), StandardCharsets.UTF_8);
            if (type == AUTH) {
                write(out, body.equals(password) ? id : -1, COMMAND, "");
            } else if (type == COMMAND) {
                received.add(body);
                // A reply always goes in one packet, however long; a real Minecraft server splits
                // a reply longer than 4096 bytes over several packets.
                write(out, id, RESPONSE, execute(body));
            } else {
                // As the real server answers a type it doesn't know.
                write(out, id, RESPONSE, "Unknown request " + Integer.toHexString(type));
            }
        }
    }

    private static void write(OutputStream out, int id, int type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(bytes.length + 14).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(bytes.length + 10).putInt(id).putInt(type).put(bytes).put((byte) 0).put((byte) 0);
        out.write(packet.array());
        out.flush();
    }

    synchronized String execute(String command) {
        String[] args = command.trim().split(" +");
        String reply;
        switch (args[0]) {
            case "list":
                reply = String.format("There are %d of a max of 20 players online: %s", online.size(), String.join(", ", online));
                break;
            case "say":
                say("RCON", command.trim().substring(3).trim());
                return "";
            case "difficulty":
                if (args.length > 1) {
                    // Any word is accepted and capitalised; a real server rejects a name that is
                    // not a difficulty.
                    difficulty = args[1].substring(0, 1).toUpperCase() + args[1].substring(1).toLowerCase();
                    reply = "The difficulty has been set to " + difficulty;
                } else reply = "The difficulty is " + difficulty;
                break;
            case "time":
                if (args.length > 2 && args[1].equals("set")) {
                    time = Integer.parseInt(args[2]) % 24000;
                    reply = "Set the time to " + time;
                } else reply = "The time is " + time;
                break;
            case "weather":
                // Only the type is kept and a duration after it is ignored, while a real server
                // applies the duration.
                weather = args[1];
                reply = "Set the weather to " + (weather.equals("thunder") ? "rain & thunder" : weather);
                break;
            case "gamerule":
                if (args.length < 2 || !gameRules.containsKey(args[1])) {
                    reply = "Incorrect argument for command";
                } else if (args.length > 2) {
                    // The value is stored as given; a real server rejects a value that doesn't fit
                    // the rule's type, such as a word for a number rule.
                    gameRules.put(args[1], args[2]);
                    reply = "Gamerule " + args[1] + " is now set to: " + args[2];
                } else reply = "Gamerule " + args[1] + " is currently set to: " + gameRules.get(args[1]);
                break;
            case "give":
                // Only a reply is made and no item goes anywhere; a real server puts the items in
                // the player's inventory.
                reply = args.length < 4 ? "Unknown or incomplete command" : online.contains(args[1])
                        ? "Gave " + args[3] + " [" + args[2] + "] to " + args[1] : "No player was found";
                break;
            case "craftcontrolrcon":
                if (plugin && args.length > 2 && args[1].equals("console")) return consoleAfter(Integer.parseInt(args[2]));
                if (plugin && args.length > 2 && args[1].equals("chat")) return chatAfter(Long.parseLong(args[2]));
                return "Unknown or incomplete command, see below for error";
            default:
                reply = "Unknown or incomplete command, see below for error";
        }
        log("[Rcon] /" + command.trim());
        log(reply);
        return reply;
    }

    /** The log after the given line; a negative line asks for that many of the last lines. */
    private String consoleAfter(int line) {
        int from = line < 0 ? Math.max(0, console.size() + line) : Math.min(line, console.size());
        JsonObject reply = new JsonObject();
        reply.addProperty("lineNumber", console.size());
        reply.add("messages", new Gson().toJsonTree(console.subList(from, console.size())));
        return reply.toString();
    }

    private String chatAfter(long timestamp) {
        JsonArray reply = new JsonArray();
        for (Map<String, Object> message : chat) {
            if ((long) message.get("timestamp") > timestamp) reply.add(new Gson().toJsonTree(message));
        }
        return reply.toString();
    }

    /** Handshake, then status request, answered with the status JSON. */
    private void serveStatus(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        in.readFully(new byte[readVarInt(in)]);
        in.readFully(new byte[readVarInt(in)]);
        JsonObject status = new JsonObject();
        JsonObject versionJson = new JsonObject();
        versionJson.addProperty("name", version);
        // The protocol stays 754 and the max players stays 20 whatever the stub holds; a real
        // server reports its own protocol and configured limit.
        versionJson.addProperty("protocol", 754);
        status.add("version", versionJson);
        JsonObject players = new JsonObject();
        players.addProperty("max", 20);
        players.addProperty("online", online.size());
        status.add("players", players);
        status.add("description", JsonParser.parseString(
                "{\"text\":\"\",\"extra\":[{\"text\":\"Stand-in \",\"color\":\"green\"},{\"text\":\"server\",\"bold\":true}]}"));
        byte[] json = status.toString().getBytes(StandardCharsets.UTF_8);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(body);
        writeVarInt(data, 0);
        writeVarInt(data, json.length);
        data.write(json);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        writeVarInt(new DataOutputStream(packet), body.size());
        body.writeTo(packet);
        socket.getOutputStream().write(packet.toByteArray());
        socket.getOutputStream().flush();
        // After the status reply, the stub waits for one byte and closes. A real server answers
        // the ping that a client may send next with a pong carrying the same number.
        in.read();
    }

    private static int readVarInt(InputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) throw new EOFException();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    private static void writeVarInt(DataOutputStream out, int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            out.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.writeByte(value);
    }

    @Override
    public void close() throws IOException {
        rcon.close();
        game.close();
        for (Socket socket : clients) socket.close();
    }
}
