/*
 * Drives the chat screen against the stub server. Lines the stub has said must appear exactly
 * once, however often the screen polls. Typed text must go out as a say command, a server without
 * the plugin must show a retry panel, and the colour tool must append its code to the input.
 */
package net.torvotix.craftcontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import net.torvotix.craftcontrol.stubs.MinecraftServerStub;

public class ChatActivityTest extends AppTestBase {

    @Test
    public void showsTheChatAndSendsWithSay() {
        stub.say("Steve", "hello there");
        ChatActivity chat = open(ChatActivity.class, addServer(null));
        waitFor("the chat", () -> shows(chat, "hello there"));
        assertTrue(shows(chat, "Steve"));
        // Waiting for more than ten received commands lets the screen poll repeatedly, so the next
        // check shows that polling does not add a line twice.
        waitFor("more polls", () -> stub.received.size() > 10);
        assertEquals("a message shown twice", 1, texts(chat.getWindow().getDecorView()).stream().filter("hello there"::equals).count());

        chat.chatInput.setText("hi all");
        chat.findViewById(R.id.send_message).performClick();
        waitFor("the message in the chat", () -> shows(chat, "hi all"));
        assertTrue(stub.received.contains("say hi all"));
        assertTrue(shows(chat, "RCON"));
        assertEquals(View.GONE, chat.findViewById(R.id.plugin_not_installed).getVisibility());
    }

    @Test
    public void withoutThePluginThePanelOffersToTryAgain() throws Exception {
        stub.close();
        // The false argument builds a stub without the plugin; the screen must still send
        // craftcontrolchat 0 and then show the panel.
        stub = new MinecraftServerStub("secret", false);
        ChatActivity chat = open(ChatActivity.class, addServer(null));
        View panel = chat.findViewById(R.id.plugin_not_installed);
        waitFor("the plugin panel", () -> panel.getVisibility() == View.VISIBLE);
        assertTrue(stub.received.contains("craftcontrolchat 0"));

        // The plugin is switched on before the tap, so the retry can succeed and load the new
        // line.
        stub.plugin = true;
        stub.say("Alex", "plugin is in");
        chat.findViewById(R.id.try_again).performClick();
        waitFor("the chat after trying again", () -> shows(chat, "plugin is in"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void colourToolInsertsTheColourCode() {
        ChatActivity chat = open(ChatActivity.class, addServer(null));
        EditText input = chat.chatInput;
        input.setText("warning ");
        shadowOf(chat).clickMenuItem(R.id.action_colour_tool);
        choose(dialog(), "Dark blue (§1)");
        assertEquals("warning §1", input.getText().toString());
    }
}
