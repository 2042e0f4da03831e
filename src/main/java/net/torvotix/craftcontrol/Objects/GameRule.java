package net.torvotix.craftcontrol.Objects;

import net.torvotix.craftcontrol.WorldActivity;

/**
 * A game rule shown on the World screen: its value is kept as the server's text, read as T by
 * the subclass, and changed through the subclass's prompt.
 */
public abstract class GameRule<T> {

    protected WorldActivity activity;
    protected int id;
    protected String name;
    protected String humanName;
    protected String value;

    public GameRule(WorldActivity activity, int id, String name, String humanName, String value) {
        this.activity = activity;
        this.id = id;
        this.name = name;
        this.humanName = humanName;
        this.value = value;
    }

    public abstract void prompt();

    protected abstract T getTypedValue();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHumanName() {
        return humanName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
