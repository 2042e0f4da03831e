/*
 * Plain data holder. Each of the five fields has a getter and a setter, and nothing is checked or
 * derived.
 */
package net.torvotix.craftcontrol.Objects;

/**
 * A command the console offers while typing, as the commands API lists it.
 */
public class CommandSuggestion {

    private int id;
    private String command;
    /**
     * Arguments stay as one string and are not split into parts.
     */
    private String arguments;
    private String description;
    private String plugin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }
}
