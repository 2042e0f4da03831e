/*
 * Checks the navigation drawer. From a server's console it starts the chat or settings screen,
 * passing the server's id, and finishes the console. In the overview, server entries start nothing
 * until a server is picked in the account header. The support dialog and the invite entry must
 * start the expected intents.
 */
package net.torvotix.craftcontrol;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.annotation.Config;

import net.torvotix.craftcontrol.Objects.Server;

public class DrawerUtilTest extends AppTestBase {

    @Test
    public void movesBetweenTheServersScreensAndToSettings() {
        Server server = addServer(null);
        ConsoleActivity console = open(ConsoleActivity.class, server);
        View drawer = console.getWindow().getDecorView();

        tapRow(drawer, "Chat");
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(server.getId(), chat.getIntExtra("SERVER_ID", 0));
        assertTrue(console.isFinishing());

        tapRow(drawer, "Settings");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fromTheOverviewTheHeaderSwitchesToAServersConsole() {
        Server server = addServer(null);
        MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class));
        View drawer = main.getWindow().getDecorView();
        tapRow(drawer, "World");
        // With no server chosen yet, tapping a server entry starts no screen.
        assertNull("server screens are off in the overview", nextStarted());

        drawer.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header).performClick();
        // The header's account list names each server by its address, so the row is found by
        // 127.0.0.1.
        tapRow(drawer, "127.0.0.1");
        Intent console = nextStarted();
        assertEquals(ConsoleActivity.class.getName(), console.getComponent().getClassName());
        assertEquals(server.getId(), console.getIntExtra("SERVER_ID", 0));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void supportDialogOffersDiscordAndEmail() {
        MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class));
        tapRow(main.getWindow().getDecorView(), "Support & feedback");
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        // The started intent is a chooser; the mail intent is wrapped inside it as EXTRA_INTENT.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@app.example", email.getDataString());
        // The mail body must carry the expected version text.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("2.5.2"));

        tapRow(main.getWindow().getDecorView(), "Discord");
        // The invite entry must open the invite string from resources as the intent's data.
        assertEquals(main.getString(R.string.discord_invite), nextStarted().getDataString());
    }
}
