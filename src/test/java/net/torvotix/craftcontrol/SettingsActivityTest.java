/*
 * Sets preferences through SettingsActivity's preference objects and checks their effect on other
 * screens. The effects covered are the chat name prefix, the number of console lines preloaded,
 * keeping console input after sending, and routing RCON through a proxy.
 */
package net.torvotix.craftcontrol;

import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.EditText;

import org.junit.Test;

import java.net.ServerSocket;

import net.torvotix.craftcontrol.Objects.Server;

@SuppressWarnings("deprecation")
public class SettingsActivityTest extends AppTestBase {

    private SettingsActivity openSettings() {
        return open(SettingsActivity.class, new Intent(context(), SettingsActivity.class));
    }

    @Test
    public void valuesSetThereReachTheScreensThatReadThem() {
        SettingsActivity settings = openSettings();
        ((EditTextPreference) settings.findPreference("chat_username")).setText("admin");
        ((EditTextPreference) settings.findPreference("console_entries_preload")).setText("5");
        ((CheckBoxPreference) settings.findPreference("keep_console")).setChecked(true);
        // The preferences are set before the server is added and the screens opened, so those
        // screens start with them in place.
        Server server = addServer(null);

        ChatActivity chat = open(ChatActivity.class, server);
        waitFor("the connection", () -> chat.chatInput.isEnabled());
        chat.chatInput.setText("hi");
        chat.findViewById(R.id.send_message).performClick();
        // chat_username becomes the prefix of the say command: "admin" and the typed "hi" give
        // "say admin: hi".
        waitFor("the message", () -> stub.received.contains("say admin: hi"));

        ConsoleActivity console = open(ConsoleActivity.class, server);
        // A preload of 5 goes out as -5; the stub's consoleAfter reads a negative number as that
        // many of the last lines.
        waitFor("the console", () -> stub.received.contains("craftcontrolrcon console -5"));
        console.commandInput.setText("list");
        console.findViewById(R.id.send_command).performClick();
        // With keep_console checked, the command stays in the field after sending.
        assertEquals("list", ((EditText) console.findViewById(R.id.command)).getText().toString());
    }

    @Test
    public void rconGoesThroughTheProxySetThere() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            // Binding port 0 takes a free port; closing it at once leaves a port with nothing
            // listening, so a proxy there can't be reached.
            closed = socket.getLocalPort();
        }
        ((EditTextPreference) openSettings().findPreference("proxy_address")).setText("127.0.0.1:" + closed);
        open(ConsoleActivity.class, addServer(null));
        assertEquals("Connection failed", dialog().getTitleView().getText().toString());
        // Nothing reached the stub, so RCON did not bypass the proxy.
        assertTrue(stub.received.isEmpty());
    }
}
