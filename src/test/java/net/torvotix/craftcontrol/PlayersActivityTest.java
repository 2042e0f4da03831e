/*
 * Drives PlayersActivity against the stub server. It covers the player list, players who leave
 * staying listed as offline, and picking a player, which opens ItemActivity; its result becomes a
 * give command sent over RCON.
 */
package net.torvotix.craftcontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import net.torvotix.craftcontrol.Objects.Server;

public class PlayersActivityTest extends AppTestBase {

    @Test
    public void listsThePlayersAndKeepsThoseWhoLeftAsOffline() {
        PlayersActivity players = open(PlayersActivity.class, addServer(null));
        waitFor("the players", () -> shows(players, "Alex") && shows(players, "Steve"));
        // No refresh is triggered here, so the test depends on the activity re-reading the online
        // list by itself.
        stub.online.remove("Alex");
        waitFor("Alex offline", () -> shows(players, "Alex (offline)"));
        assertFalse(shows(players, "Steve (offline)"));
    }

    @Test
    public void pickingAPlayerGivesTheItemsChosenForThem() {
        Server server = addServer("1.16.5");
        PlayersActivity players = open(PlayersActivity.class, server);
        waitFor("the players", () -> shows(players, "Steve"));
        tapRow(players.getWindow().getDecorView(), "Steve");
        // The started intent is reused both to open ItemActivity and to hand its result back.
        Intent pick = shadowOf(players).getNextStartedActivityForResult().intent;
        assertEquals(ItemActivity.class.getName(), pick.getComponent().getClassName());

        ItemActivity items = open(ItemActivity.class, pick);
        // Items can be chosen only once the DAO holds the 4 entries for 1.16.5.
        waitFor("the item list", () -> db.itemStackDao().getByVersion("1.16.5").size() == 4);
        items.findViewById(R.id.add_item).performClick();
        choose(dialog(), "Diamond");
        // The amount1 button leads to the count of 64 in the command checked at the end.
        dialog().getView().findViewById(R.id.amount1).performClick();
        items.findViewById(R.id.give_items).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(items).getResultCode());

        // Robolectric doesn't pass results between activities by itself, so the result is
        // delivered to PlayersActivity here.
        shadowOf(players).receiveResult(pick, Activity.RESULT_OK, shadowOf(items).getResultIntent());
        waitFor("the give command", () -> stub.received.contains("give Steve minecraft:diamond 64"));
    }
}
