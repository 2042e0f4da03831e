package net.torvotix.craftcontrol.Database;

import java.util.List;

import net.torvotix.craftcontrol.Objects.SavedCommand;

/**
 * Data access for the console's saved commands; calls run synchronously on the calling thread.
 */
public interface SavedCommandDao {

    void insertAll(SavedCommand... savedCommands);

    void delete(SavedCommand savedCommand);

    void update(SavedCommand savedCommand);

    List<SavedCommand> getAll();

}
