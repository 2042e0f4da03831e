package net.torvotix.craftcontrol.Objects;

/**
 * A named set of item stacks that can be loaded to give again.
 */
public class ItemKit {

    private String name;
    private ItemStack[] items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ItemStack[] getItems() {
        return items;
    }

    public void setItems(ItemStack[] items) {
        this.items = items;
    }
}
