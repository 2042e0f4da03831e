package net.torvotix.craftcontrol.Database;

import java.util.List;

import net.torvotix.craftcontrol.Objects.Server;

/**
 * Data access for saved servers; calls run synchronously on the calling thread.
 */
public interface ServerDao {

    void insertAll(Server... servers);

    void update(Server server);

    List<Server> getAll();

    Server getById(int id);

}
