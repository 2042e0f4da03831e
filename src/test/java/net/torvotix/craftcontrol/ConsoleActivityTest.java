/*
 * Exercises the console screen against the stub server through the shared test base. It covers the
 * plugin's log, replies to typed commands, the one-time notice when the plugin is absent, and
 * saved commands from creation through parameter prompts to editing and deletion. It also covers
 * fetched command suggestions in a popup. Dialogs are taken one after another with dialog(), so
 * each step acts on the dialog the previous click opened.
 */
package net.torvotix.craftcontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import net.torvotix.craftcontrol.Objects.SavedCommand;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.ConfigUtil;
import net.torvotix.craftcontrol.Util.DateUtil;
import net.torvotix.craftcontrol.stubs.MinecraftServerStub;

public class ConsoleActivityTest extends AppTestBase {

    /**
     * Returns only after the command field is enabled, which the tests take as the console being
     * ready for input.
     */
    private ConsoleActivity openConsole(Server server) {
        ConsoleActivity console = open(ConsoleActivity.class, server);
        waitFor("the connection", () -> console.findViewById(R.id.command).isEnabled());
        return console;
    }

    private static void send(ConsoleActivity console, String command) {
        ((EditText) console.findViewById(R.id.command)).setText(command);
        console.findViewById(R.id.send_command).performClick();
    }

    @Test
    public void showsThePluginsLogAndATypedCommandsReply() {
        stub.log("Steve joined the game");
        ConsoleActivity console = openConsole(addServer(null));
        waitFor("the server's log", () -> shows(console, "Steve joined the game"));

        send(console, "time query daytime");
        waitFor("the reply", () -> shows(console, "The time is 1000"));
        assertTrue(stub.received.contains("time query daytime"));
        assertEquals("the input is cleared", "", ((EditText) console.findViewById(R.id.command)).getText().toString());
    }

    @Test
    public void withoutThePluginANoticeIsShownOnce() throws Exception {
        stub.close();
        // The false argument builds a stub without the plugin; the console must still send
        // craftcontrolconsole -100, and the notice must then be the latest dialog.
        stub = new MinecraftServerStub("secret", false);
        openConsole(addServer(null));
        MaterialDialog notice = dialog();
        assertEquals("Plugin functionality", notice.getTitleView().getText().toString());
        assertTrue(stub.received.contains("craftcontrolconsole -100"));
    }

    @Test
    public void savedCommandsAreMadeRunWithParametersEditedAndDeleted() {
        ConsoleActivity console = openConsole(addServer(null));
        shadowOf(console).clickMenuItem(R.id.action_saved_commands);
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        MaterialDialog editor = dialog();
        setField(editor, R.id.name, "Set time");
        setField(editor, R.id.command, "time set");
        ((CheckBox) editor.getView().findViewById(R.id.needs_parameters)).setChecked(true);
        // Saving with the needs-parameters box ticked makes running the command later open a
        // prompt for its parameters.
        editor.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("time set", db.savedCommandDao().getAll().get(0).getCommand());

        // A fresh console on the stored server reads the saved command back from the database, not
        // from the first screen.
        console = openConsole(db.serverDao().getAll().get(0));
        shadowOf(console).clickMenuItem(R.id.action_saved_commands);
        choose(dialog(), "Set time");
        MaterialDialog parameters = dialog();
        // The parameter is appended after a space, so time set with 13000 goes out as time set
        // 13000.
        parameters.getInputEditText().setText("13000");
        parameters.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the command", () -> stub.received.contains("time set 13000"));

        shadowOf(console).clickMenuItem(R.id.action_saved_commands);
        row(dialog().getWindow().getDecorView(), "Set time").performLongClick();
        MaterialDialog edit = dialog();
        assertEquals("time set", ((TextInputLayout) edit.getView().findViewById(R.id.command)).getEditText().getText().toString());
        // An empty name is refused with a field error and the dialog stays open, so the same
        // dialog takes the valid name next.
        setField(edit, R.id.name, "");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("This field is required", ((TextInputLayout) edit.getView().findViewById(R.id.name)).getError().toString());
        setField(edit, R.id.name, "Night");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        SavedCommand saved = db.savedCommandDao().getAll().get(0);
        assertEquals("Night", saved.getName());
        assertTrue(saved.needsParameters());

        shadowOf(console).clickMenuItem(R.id.action_saved_commands);
        row(dialog().getWindow().getDecorView(), "Night").performLongClick();
        // In the long-press dialog the neutral button deletes the command.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(db.savedCommandDao().getAll().isEmpty());
    }

    @Test
    public void fetchedSuggestionsArePoppedUpWhileTypingAndFillTheInput() {
        openConsole(addServer(null));
        // The first open fetches seven suggestions; the later refresh must replace them rather
        // than add a second copy.
        waitFor("the suggestions", () -> db.commandSuggestionDao().getAll().size() == 7);
        ConfigUtil config = new ConfigUtil(context());
        // Backdating the last fetch by three days' worth of seconds makes the next open refresh;
        // the refresh is seen when the stored time moves to within the last minute.
        config.setInteger("last_command_fetch", DateUtil.nowInt() - 86400 * 3);
        ConsoleActivity console = openConsole(db.serverDao().getAll().get(0));
        waitFor("the refresh", () -> config.getInteger("last_command_fetch", 0) > DateUtil.nowInt() - 60);
        assertEquals("a suggestion stored twice", 7, db.commandSuggestionDao().getAll().size());
        EditText input = console.findViewById(R.id.command);
        // Typing is repeated inside the wait so the popup gets another chance to appear once the
        // suggestions are loaded.
        waitFor("the suggestion popup", () -> {
            input.setText("gi");
            PopupWindow popup = shadowOf(console.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        View list = shadowOf(console.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's list is measured and laid out at 600 pixels wide by hand, so its rows exist
        // and their texts can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        assertTrue(shows(list, "Gives an item to a player"));
        assertFalse("not filtered by the typed text", shows(list, "gamerule"));
        assertEquals("a suggestion shown twice", 1, texts(list).stream().filter("give"::equals).count());

        tapRow(list, "give");
        assertEquals("give", input.getText().toString());
        assertFalse(shadowOf(console.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Idles the main looper after setting the text, so work posted by the change runs before the
     * test clicks a button.
     */
    private static void setField(MaterialDialog dialog, int id, String text) {
        ((TextInputLayout) dialog.getView().findViewById(id)).getEditText().setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
