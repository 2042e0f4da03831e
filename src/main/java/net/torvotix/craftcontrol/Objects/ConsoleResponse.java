/*
 * Holds a server's reply lines and turns them into RESPONSE console entries for display.
 */
package net.torvotix.craftcontrol.Objects;

import java.util.ArrayList;
import java.util.List;

public class ConsoleResponse {


    private int lineNumber;
    private String[] messages;

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    /**
     * Returns a new list on each call. It is empty when messages is null; otherwise it has one
     * entry per line with surrounding whitespace trimmed, so "  ok " becomes "ok". A null line
     * inside the array would throw.
     */
    public List<ConsoleEntry> getConsoleEntries() {
        List<ConsoleEntry> consoleEntries = new ArrayList<>();
        if (messages == null) return consoleEntries;
        for (String m : messages) {
            consoleEntries.add(new ConsoleEntry(ConsoleEntry.Type.RESPONSE, m.trim()));
        }
        return consoleEntries;
    }

}
