/*
 * Describes a game rule definition with its type and the range of server versions it applies to;
 * inServerVersion checks a version against both bounds by comparing the dot-separated numbers.
 */
package net.torvotix.craftcontrol.Objects;

public class SaveableGameRule {

    int id;
    String name, humanName, type, minVersion, maxVersion;

    public SaveableGameRule(int id, String name, String humanName, String type, String minVersion, String maxVersion) {
        // Only "bool" and "int" are accepted; a null type throws NullPointerException before the
        // message is built.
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
     * Each bound is checked separately with compare: 1.20.1 fits 1.19.4 to 1.21 because 20 > 19
     * and 20 < 21.
     */
    public boolean inServerVersion(String version) {
        // Both bounds are required and inclusive: a version equal to the min or the max passes,
        // and a null bound throws on split.
        String[] minVersionParts = getMinVersion().split("\\.");
        String[] maxVersionParts = getMaxVersion().split("\\.");
        String[] versionParts = version.split("\\.");
        return compare(minVersionParts, versionParts) <= 0 && compare(maxVersionParts, versionParts) >= 0;
    }

    /**
     * Compares part by part from the left: the first part that differs decides, and a missing part
     * counts as 0. Non-numeric parts throw NumberFormatException.
     */
    private static int compare(String[] parts, String[] otherParts) {
        // Runs to the length of the longer array, so "1.20" against "1.20.4" compares 0 with 4 and
        // ranks lower, while "1.20" and "1.20.0" are equal.
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int difference = Integer.compare(part(parts, i), part(otherParts, i));
            if (difference != 0) return difference;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length ? Integer.parseInt(parts[i]) : 0;
    }

}
