/*
 * Declares the CommandSuggestion persistence operations: batch insert, single delete and update,
 * clearing all rows, listing all rows, lookup by id, and listing by a set of plugin names.
 */
package net.torvotix.craftcontrol.Database;

import java.util.List;

import net.torvotix.craftcontrol.Objects.CommandSuggestion;

public interface CommandSuggestionDao {

    void insertAll(CommandSuggestion... commandSuggestions);

    void delete(CommandSuggestion commandSuggestion);

    void update(CommandSuggestion commandSuggestion);

    void deleteAll();

    List<CommandSuggestion> getAll();

    CommandSuggestion getById(int id);

    List<CommandSuggestion> loadAllByPlugins(String... plugins);

}
