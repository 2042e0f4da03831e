/*
 * Exercises the item screen, which is opened with a player and a server as JSON extras and returns
 * the chosen stacks as JSON in its result. The tests search and pick items, check and change
 * amounts, and give the list back. They also cover choosing a game version when the server has
 * none, error toasts when fetching fails, and saving, loading and deleting kits. Item lists are
 * cached per version in the item stack table, so tests wait on that table's size before picking.
 */
package net.torvotix.craftcontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.torvotix.craftcontrol.Objects.ItemStack;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.HttpUtil;

public class ItemActivityTest extends AppTestBase {

    /**
     * Builds the launch intent with the player and the server as JSON strings under the keys
     * player and server.
     */
    private ItemActivity openItems(Server server) {
        Intent intent = new Intent(context(), ItemActivity.class)
                .putExtra("player", "{\"name\":\"Steve\"}")
                .putExtra("server", new Gson().toJson(server));
        return open(ItemActivity.class, intent);
    }

    /**
     * Opens the picker, types the search text and taps the item's row; the amount dialog that
     * follows is left to the caller.
     */
    private static void pick(ItemActivity items, String search, String item) {
        items.findViewById(R.id.add_item).performClick();
        MaterialDialog picker = dialog();
        ((EditText) picker.getCustomView().findViewById(R.id.search)).setText(search);
        choose(picker, item);
    }

    @Test
    public void searchesTheItemListChecksAmountsAndReturnsTheChoice() {
        ItemActivity items = openItems(addServer("1.16.5"));
        waitFor("the item list", () -> db.itemStackDao().getByVersion("1.16.5").size() == 4);

        items.findViewById(R.id.add_item).performClick();
        MaterialDialog picker = dialog();
        ((EditText) picker.getCustomView().findViewById(R.id.search)).setText("PEARL");
        // The test waits until a non-matching item is gone before choosing, so the pick happens on
        // the filtered list.
        waitFor("the search", () -> !shows(picker.getCustomView(), "Stone"));
        choose(picker, "Ender Pearl");

        MaterialDialog amount = dialog();
        TextInputLayout field = amount.getView().findViewById(R.id.amount);
        field.getEditText().setText("0");
        amount.getActionButton(DialogAction.POSITIVE).performClick();
        // An amount below 1 is refused with a field error and the dialog stays open for a new
        // value.
        assertEquals("Please enter an amount of at least 1", field.getError().toString());
        field.getEditText().setText("5");
        amount.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the chosen item", () -> shows(items, "Ender Pearl") && shows(items, "5"));

        tapRow(items.getWindow().getDecorView(), "Ender Pearl");
        dialog().getView().findViewById(R.id.amount3).performClick();
        // Tapping the row reopens the amount dialog, whose third preset sets the stack to 80.
        waitFor("the new amount", () -> shows(items, "80"));
        tapRow(items.getWindow().getDecorView(), "Ender Pearl");
        MaterialDialog refused = dialog();
        ((TextInputLayout) refused.getView().findViewById(R.id.amount)).getEditText().setText("0");
        // An amount of 0 is refused again; the negative button then closes the dialog, so the
        // stack keeps 80.
        refused.getActionButton(DialogAction.POSITIVE).performClick();
        refused.getActionButton(DialogAction.NEGATIVE).performClick();

        pick(items, "", "Stone");
        dialog().getView().findViewById(R.id.amount1).performClick();
        tapRow(items.getWindow().getDecorView(), "Stone");
        // The neutral button in a row's dialog removes the stack, so Stone is not among the given
        // items.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        pick(items, "", "Diamond");
        dialog().getView().findViewById(R.id.amount1).performClick();
        // Picking Diamond a second time adds a separate stack rather than raising the first one.
        // That gives three stacks: pearls at 80, diamonds at 64 and diamonds at 5.
        pick(items, "", "Diamond");
        ((TextInputLayout) dialog().getView().findViewById(R.id.amount)).getEditText().setText("5");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        items.findViewById(R.id.give_items).performClick();
        ItemStack[] given = new Gson().fromJson(shadowOf(items).getResultIntent().getStringExtra("items"), ItemStack[].class);
        assertEquals(3, given.length);
        assertEquals("minecraft:ender_pearl", given[0].getName());
        assertEquals(80, given[0].getAmount());
        assertEquals("minecraft:diamond", given[1].getName());
        assertEquals(64, given[1].getAmount());
        assertEquals(5, given[2].getAmount());
    }

    @Test
    public void withoutAVersionOneIsChosenAndItsItemsLoaded() {
        Server server = addServer(null);
        openItems(server);
        MaterialDialog versions = dialog();
        // A server without a version makes the screen ask for one first; the choice is saved on
        // the server, and that version's two items are then fetched.
        choose(versions, "1.14.4");
        versions.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("1.14.4", db.serverDao().getById(server.getId()).getVersion());
        waitFor("the item list", () -> db.itemStackDao().getByVersion("1.14.4").size() == 2);
    }

    @Test
    public void aFailedFetchClosesTheWaitAndSaysSo() throws Exception {
        String api = System.getProperty(HttpUtil.API_PROPERTY);
        // Pointing the API at a free port makes the fetches fail; the old value is restored in
        // finally, so later tests reach the usual API.
        System.setProperty(HttpUtil.API_PROPERTY, "http://127.0.0.1:" + freePort());
        try {
            openItems(addServer(null));
            // The latest dialog is the wait shown during the fetch; a failure must close it and
            // show a toast.
            Dialog versions = ShadowDialog.getLatestDialog();
            waitFor("the versions' wait to close", () -> !versions.isShowing());
            assertEquals("Error while fetching data", ShadowToast.getTextOfLatestToast());

            // With a version already set, the fetch is for the item list and fails with its own
            // message.
            openItems(addServer("1.16.5"));
            Dialog items = ShadowDialog.getLatestDialog();
            waitFor("the items' wait to close", () -> !items.isShowing());
            assertEquals("Error while fetching the item list", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty(HttpUtil.API_PROPERTY, api);
        }
    }

    @Test
    public void kitsAreSavedLoadedAndDeleted() {
        ItemActivity items = openItems(addServer("1.16.5"));
        waitFor("the item list", () -> db.itemStackDao().getByVersion("1.16.5").size() == 4);
        pick(items, "", "Stone");
        // The second preset gives the stone stack 128, the amount the kit must store.
        dialog().getView().findViewById(R.id.amount2).performClick();

        shadowOf(items).clickMenuItem(R.id.action_item_kits);
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        MaterialDialog name = dialog();
        name.getInputEditText().setText("Builder");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(128, db.itemKitDao().getByName("Builder").getItems()[0].getAmount());

        // A second item screen on the same server loads the kit from the database.
        ItemActivity other = openItems(db.serverDao().getAll().get(0));
        shadowOf(other).clickMenuItem(R.id.action_item_kits);
        choose(dialog(), "Builder");
        waitFor("the kit's items", () -> shows(other, "Stone") && shows(other, "128"));

        shadowOf(other).clickMenuItem(R.id.action_item_kits);
        row(dialog().getWindow().getDecorView(), "Builder").performLongClick();
        // In the kit's long-press dialog the positive button deletes the kit.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(db.itemKitDao().getAll().isEmpty());
    }

    @Test
    public void redownloadFetchesTheListAgain() {
        ItemActivity items = openItems(addServer("1.16.5"));
        waitFor("the item list", () -> db.itemStackDao().getByVersion("1.16.5").size() == 4);
        db.itemStackDao().insertAll(new ItemStack("minecraft:old", "Old", 1, 0, "1.14.4"));
        shadowOf(items).clickMenuItem(R.id.action_redownload);
        waitFor("the new list", () -> db.itemStackDao().getByVersion("1.16.5").size() == 4);
        // The redownload also clears cached items of other versions, so the 1.14.4 row inserted
        // above must be gone.
        assertTrue("other versions' cache kept", db.itemStackDao().getByVersion("1.14.4").isEmpty());
    }
}
