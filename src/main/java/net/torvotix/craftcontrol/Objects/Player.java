/*
 * Holds what is known about one player: name, health, address, level, uuid, game mode and op
 * status, plus an online flag that starts true. Players sort by name, and getAvatarUrl fills the
 * name into a fixed image URL template.
 */
package net.torvotix.craftcontrol.Objects;

public class Player implements Comparable<Player> {

    String name, address, uuid, gameMode;
    float health;
    int level;
    boolean isOnline = true, isOp;

    /**
     * Only the name is set; the numbers default to 0, op to false and the other strings to null.
     */
    public Player(String name) {
        this.name = name;
        isOnline = true;
    }

    public Player(String name, float health, String address, int level, String uuid, String gameMode, boolean isOp) {
        this.name = name;
        this.health = health;
        this.address = address;
        this.level = level;
        this.uuid = uuid;
        this.gameMode = gameMode;
        this.isOp = isOp;
        this.isOnline = true;
    }

    public String getName() {
        return name;
    }

    public float getHealth() {
        return health;
    }

    public String getAddress() {
        return address;
    }

    public int getLevel() {
        return level;
    }

    public String getUuid() {
        return uuid;
    }

    public String getGameMode() {
        return gameMode;
    }

    public boolean isOp() {
        return isOp;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public void setOp(boolean op) {
        isOp = op;
    }

    public String getAvatarUrl(){
        return String.format("https://api.avatars.example/mc/head/%s", name);
    }

    @Override
    public int compareTo(Player o) {
        if (o == null) return 1;
        // Uses case-sensitive String order, so "Zed" sorts before "alex"; a null other player
        // sorts before this one.
        return this.getName().compareTo(o.getName());
    }

}
