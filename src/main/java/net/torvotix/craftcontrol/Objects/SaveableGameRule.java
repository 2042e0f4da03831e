package net.torvotix.craftcontrol.Objects;

/**
 * A game rule as stored, with its value type and the server version range it applies to.
 */
public class SaveableGameRule {

    int id;
    String name, humanName, type, minVersion, maxVersion;

    public SaveableGameRule(int id, String name, String humanName, String type, String minVersion, String maxVersion) {
        // A null type throws NullPointerException rather than this exception.
        if (!type.equals("bool") && !type.equals("int"))
            throw new IllegalArgumentException("type must be either bool or int, " + type + " given.");
        this.id = id;
        this.name = name;
        this.humanName = humanName;
        this.type = type;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHumanName() {
        return humanName;
    }

    public String getType() {
        return type;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    /**
     * Compares part by part, each bound checked separately, not lexicographically: 1.20 fits 1.9
     * to 1.21 because 20 >= 9 and 20 <= 21.
     */
    public boolean inServerVersion(String version) {
        String[] minVersionParts = getMinVersion().split("\\.");
        String[] maxVersionParts = getMaxVersion().split("\\.");

        int i = 0;
        // A version with more parts than the bounds throws ArrayIndexOutOfBoundsException, and
        // non-numeric parts throw NumberFormatException.
        for (String s : version.split("\\.")) {
            if (Integer.parseInt(minVersionParts[i]) > Integer.parseInt(s)) return false;
            i++;
        }
        i = 0;
        for (String s : version.split("\\.")) {
            if (Integer.parseInt(maxVersionParts[i]) < Integer.parseInt(s)) return false;
            i++;
        }
        return true;
    }

}
