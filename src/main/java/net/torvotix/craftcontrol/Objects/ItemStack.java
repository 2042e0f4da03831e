package net.torvotix.craftcontrol.Objects;

/**
 * An item of a server version, as the items API lists it, with the amount chosen to give.
 */
public class ItemStack {

    private String name;
    private String displayName;
    private int stackSize;
    private int amount;
    private String version;

    public ItemStack(String name, String displayName, int stackSize, int amount, String version) {
        this.name = name;
        this.displayName = displayName;
        this.stackSize = stackSize;
        this.amount = amount;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStackSize() {
        return stackSize;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getVersion() {
        return version;
    }
}
