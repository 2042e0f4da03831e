/*
 * Drives WorldActivity against the stub server. It covers the difficulty, time of day and
 * version-specific game rules shown on first and later visits, and choosing a version when the
 * server has none. It also covers changing time, difficulty, weather and game rules through their
 * dialogs. Rows are found by their visible label text. Each change is checked in what the stub
 * received or holds, in what the screen shows, or in both.
 */
package net.torvotix.craftcontrol;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import net.torvotix.craftcontrol.Objects.Server;

public class WorldActivityTest extends AppTestBase {

    private static View valueOf(WorldActivity world, String humanName) {
        // Finds the view showing "name:" and takes R.id.value from the same parent, so label and
        // value must share a row.
        return ((View) find(world.getWindow().getDecorView(), humanName + ":").getParent()).findViewById(R.id.value);
    }

    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    private static boolean showsRules(WorldActivity world) {
        // The two values must match too, so this passes only once the values have been fetched,
        // not just when the labels appear.
        return shows(world, "Keep inventory:") && shows(world, "Daylight cycle:") && shows(world, "Random tick speed:")
                && "3".equals(text(valueOf(world, "Random tick speed")))
                && "false".equals(text(valueOf(world, "Keep inventory")));
    }

    @Test
    public void firstVisitShowsDifficultyTimeAndTheVersionsGameRules() {
        Server server = addServer("1.14.4");
        WorldActivity world = open(WorldActivity.class, server);
        waitFor("difficulty and time", () -> shows(world, "Normal") && shows(world, "Day"));
        waitFor("the game rules with their values", () -> showsRules(world));
        // This rule shows for 1.16.5 in a later test but not for 1.14.4.
        assertFalse("a rule of a later version", shows(world, "Phantoms spawn"));
        assertEquals(3, ((LinearLayout) world.findViewById(R.id.gamerule_list_layout)).getChildCount());
        // Three rows are shown while four rules are stored, so the rules are stored whole and
        // filtered by version for display.
        assertEquals(4, db.gameRuleDao().getAll().size());
        String[] expected = {"Day", "Noon", "Noon", "Sunset", "Night", "Midnight", "Midnight", "Sunrise"};
        int[] ticks = {5999, 6000, 11999, 12999, 13000, 18000, 22999, 23000};
        // Each pair sits on one side of a boundary: 5999 is Day and 6000 is Noon, through 11999.
        // 12999 is Sunset and 13000 is Night. 18000 through 22999 is Midnight, and 23000 is
        // Sunrise.
        for (int i = 0; i < ticks.length; i++) assertEquals(ticks[i] + " ticks", expected[i], world.ticksToTime(ticks[i]));

        WorldActivity again = open(WorldActivity.class, server);
        // A second visit to the same server must show the rules and their values again.
        waitFor("the cached game rules", () -> showsRules(again));
    }

    @Test
    public void withoutAVersionOneIsChosenFirst() {
        Server server = addServer(null);
        WorldActivity world = open(WorldActivity.class, server);
        // With no version stored, the screen first asks for one.
        MaterialDialog versions = dialog();
        choose(versions, "1.16.5");
        versions.getActionButton(DialogAction.POSITIVE).performClick();
        // The chosen version is saved to the server row.
        assertEquals("1.16.5", db.serverDao().getById(server.getId()).getVersion());
        // This rule was absent for 1.14.4 above and shows once 1.16.5 is chosen.
        waitFor("the game rules", () -> shows(world, "Phantoms spawn:"));
    }

    @Test
    public void timeWeatherAndDifficultyAreChanged() {
        WorldActivity world = open(WorldActivity.class, addServer("1.16.5"));
        waitFor("the time", () -> shows(world, "Day"));

        world.findViewById(R.id.time_value).performClick();
        MaterialDialog time = dialog();
        choose(time, "Midnight");
        time.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the new time", () -> shows(world, "Midnight"));
        // Midnight goes out as "time set 18000", the tick count that ticksToTime maps back to
        // Midnight.
        assertTrue(stub.received.contains("time set 18000"));

        world.findViewById(R.id.difficulty_value).performClick();
        MaterialDialog difficulty = dialog();
        choose(difficulty, "Hard");
        difficulty.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the new difficulty", () -> shows(world, "Hard"));
        // The stub capitalises what it receives, so "Hard" shows that a difficulty command reached
        // it.
        assertEquals("Hard", stub.difficulty);

        world.findViewById(R.id.weather_button).performClick();
        MaterialDialog weather = dialog();
        ((RadioGroup) weather.getView().findViewById(R.id.weather_settings)).check(R.id.weather_thunder);
        ((TextInputLayout) weather.getView().findViewById(R.id.weather_duration)).getEditText().setText("5000000");
        weather.getActionButton(DialogAction.POSITIVE).performClick();
        // The typed 5000000 goes out as 1000000, so the duration sent is limited to that value.
        waitFor("the weather", () -> stub.received.contains("weather thunder 1000000"));
    }

    @Test
    public void gameRulesAreEditedThroughTheirPrompts() {
        WorldActivity world = open(WorldActivity.class, addServer("1.16.5"));
        waitFor("the game rules", () -> showsRules(world));

        valueOf(world, "Keep inventory").performClick();
        MaterialDialog choice = dialog();
        choose(choice, "True");
        choice.getActionButton(DialogAction.POSITIVE).performClick();
        // Choosing True sends a gamerule command, after which the stub's map holds "true" for
        // keepInventory.
        waitFor("the new value", () -> "true".equals(stub.gameRules.get("keepInventory")));
        waitFor("the value shown", () -> "true".equals(text(valueOf(world, "Keep inventory"))));

        valueOf(world, "Random tick speed").performClick();
        MaterialDialog input = dialog();
        // The input dialog opens with the value currently shown, 3.
        assertEquals("3", input.getInputEditText().getText().toString());
        input.getInputEditText().setText("10");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the value shown", () -> "10".equals(text(valueOf(world, "Random tick speed"))));

        // The stub's value is changed without the screen knowing, so only a fresh read from the
        // server can show "false" after the refresh.
        stub.gameRules.put("keepInventory", "false");
        org.robolectric.Shadows.shadowOf(world).clickMenuItem(R.id.action_refresh_gamerules);
        waitFor("the refreshed value", () -> "false".equals(text(valueOf(world, "Keep inventory"))));
    }
}
