/*
 * Data holder for a named console command. The constructor leaves id at 0 until setId is called,
 * and needsParameters is only a flag kept here.
 */
package net.torvotix.craftcontrol.Objects;

/**
 * A console command saved under a name; when it needs parameters they are asked for on each run.
 */
public class SavedCommand {

    private int id;
    private String command;
    private String name;
    private boolean needsParameters;

    public SavedCommand(String command, String name, boolean needsParameters) {
        this.command = command;
        this.name = name;
        this.needsParameters = needsParameters;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The boolean getter is named after the field, without an "is" prefix.
     */
    public boolean needsParameters() {
        return needsParameters;
    }

    public void setNeedsParameters(boolean needsParameters) {
        this.needsParameters = needsParameters;
    }
}
