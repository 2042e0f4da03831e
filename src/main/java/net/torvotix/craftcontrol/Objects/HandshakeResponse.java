/*
 * Public fields mirror the parts of the status ping answer. The getters flatten them and tolerate
 * a missing part, giving null for text and -1 for player counts. DescriptionElement keeps its
 * styled text in private fields with getters only.
 */
package net.torvotix.craftcontrol.Objects;

import java.io.Serializable;

/**
 * What a server answers to the status ping. Travels inside Server, so every part is Serializable.
 */
public class HandshakeResponse implements Serializable {

    public Players players;
    public Version version;
    public String favicon;
    public Description description;

    public String getFavicon() {
        return favicon;
    }

    public String getMotd() {
        // Only the plain text is read, never any extra elements, and a missing description gives
        // null rather than empty text.
        return description == null ? null : description.text;
    }

    public String getVersionName() {
        return version == null ? null : version.name;
    }

    public int getPlayersOnline() {
        // -1 separates an answer without a players part from a real count of 0 online.
        return players == null ? -1 : players.online;
    }

    public int getMaxPlayers() {
        return players == null ? -1 : players.max;
    }

    public static class Players implements Serializable {
        public int online;
        public int max;

        public Players(int online, int max) {
            this.online = online;
            this.max = max;
        }
    }

    public static class Version implements Serializable {
        public String name;
        public int protocol;

        public Version(String name, int protocol) {
            this.name = name;
            this.protocol = protocol;
        }
    }

    public static class Description implements Serializable {
        public String text;

        public Description(String text) {
            this.text = text;
        }
    }

    /**
     * One text component of a description's "extra" list.
     */
    public static class DescriptionElement implements Serializable {
        private String text;
        private String color;
        private boolean bold;
        private boolean italic;
        private boolean underlined;
        private boolean strikethrough;

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }

        public boolean isBold() {
            return bold;
        }

        public boolean isItalic() {
            return italic;
        }

        public boolean isUnderlined() {
            return underlined;
        }

        public boolean isStrikethrough() {
            return strikethrough;
        }
    }
}
