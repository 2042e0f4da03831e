package net.torvotix.craftcontrol.Database;

import java.util.List;

import net.torvotix.craftcontrol.Objects.ItemStack;

/**
 * Data access for the cached item lists, one per server version; calls run synchronously on the
 * calling thread.
 */
public interface ItemStackDao {

    void insertAll(ItemStack... itemStacks);

    void deleteAll();

    List<ItemStack> getByVersion(String version);

}
