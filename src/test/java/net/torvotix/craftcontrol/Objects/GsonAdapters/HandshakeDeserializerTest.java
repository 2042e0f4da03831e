/*
 * Feeds server status JSON through a Gson built with HandshakeDeserializer registered for
 * HandshakeResponse, and checks the fields it fills. One test turns a chat-component description
 * into § formatting codes and reads the version, player counts and favicon. The other covers a
 * plain string description and the values left when parts are missing.
 */
package net.torvotix.craftcontrol.Objects.GsonAdapters;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import net.torvotix.craftcontrol.Objects.HandshakeResponse;

public class HandshakeDeserializerTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(HandshakeResponse.class, new HandshakeDeserializer()).create();

    @Test
    public void textComponentsBecomeFormattingCodes() {
        HandshakeResponse response = gson.fromJson("{\"version\":{\"name\":\"1.16.5\",\"protocol\":754},"
                + "\"players\":{\"max\":20,\"online\":3},\"favicon\":\"data:image/png;base64,AA==\","
                + "\"description\":{\"text\":\"\",\"extra\":[{\"text\":\"Hi \",\"color\":\"red\",\"bold\":true,\"italic\":true},"
                + "{\"text\":\"\"},{\"text\":\"there\",\"color\":\"no_such\",\"underlined\":true,\"strikethrough\":true}]}}", HandshakeResponse.class);
        // Each non-empty part starts with §r, then its colour (red gives §c) and its style codes
        // in a fixed order. "there" gets §m before §n although the JSON lists underlined first.
        // The empty part adds nothing, and the unknown colour no_such adds no code.
        assertEquals("§r§c§l§oHi §r§m§nthere", response.getMotd());
        assertEquals("1.16.5", response.getVersionName());
        assertEquals(3, response.getPlayersOnline());
        assertEquals(20, response.getMaxPlayers());
        assertEquals("data:image/png;base64,AA==", response.getFavicon());
    }

    @Test
    public void plainAndMissingPartsGetDefaults() {
        HandshakeResponse plain = gson.fromJson("{\"description\":\"A Minecraft Server\"}", HandshakeResponse.class);
        assertEquals("A Minecraft Server", plain.getMotd());
        // With no players object, players online is -1; with no version or favicon, both are null.
        assertEquals(-1, plain.getPlayersOnline());
        assertNull(plain.getVersionName());
        assertNull(plain.getFavicon());
        assertEquals("Old style", gson.fromJson("{\"description\":{\"text\":\"Old style\"}}", HandshakeResponse.class).getMotd());
        // No description at all gives a null MOTD, not an empty string.
        assertNull(gson.fromJson("{}", HandshakeResponse.class).getMotd());
    }
}
