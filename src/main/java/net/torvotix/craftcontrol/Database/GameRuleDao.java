/*
 * Declares the SaveableGameRule persistence operations: batch insert, delete, update, listing all
 * rules, and a single-rule lookup taking a name.
 */
package net.torvotix.craftcontrol.Database;

import java.util.List;

import net.torvotix.craftcontrol.Objects.SaveableGameRule;

public interface GameRuleDao {

    void insertAll(SaveableGameRule... gameRules);

    void delete(SaveableGameRule gameRule);

    void update(SaveableGameRule gameRule);

    List<SaveableGameRule> getAll();

    SaveableGameRule getByName(String name);

}
