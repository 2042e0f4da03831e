/*
 * Declares the ItemKit persistence operations: batch insert, delete, update, listing all kits, and
 * lookup by name.
 */
package net.torvotix.craftcontrol.Database;

import java.util.List;

import net.torvotix.craftcontrol.Objects.ItemKit;

public interface ItemKitDao {

    void insertAll(ItemKit... itemKits);

    void delete(ItemKit itemKit);

    void update(ItemKit itemKit);

    List<ItemKit> getAll();

    ItemKit getByName(String name);

}
