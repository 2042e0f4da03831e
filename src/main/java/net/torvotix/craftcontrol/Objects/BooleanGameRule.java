/*
 * Edits an on/off game rule: prompt shows a single-choice dialog preselected from the stored
 * string value and, when a choice is made, hands a gamerule command and the rule's id to the
 * activity's sendCommand.
 */
package net.torvotix.craftcontrol.Objects;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import net.torvotix.craftcontrol.R;
import net.torvotix.craftcontrol.WorldActivity;

public class BooleanGameRule extends GameRule<Boolean> {

    public BooleanGameRule(WorldActivity activity, int id, String name, String humanName, String value) {
        super(activity, id, name, humanName, value);
    }

    @Override
    public void prompt() {
        // Preselects the first choice when the stored value parses as true, otherwise the second.
        int index = getTypedValue() ? 0 : 1;
        new MaterialDialog.Builder(activity)
                .title(String.format(activity.getString(R.string.new_value_for_formatted), name))
                .items(R.array.boolean_choice)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The chosen item's label is lowercased before sending, so a label such as
                        // True goes out as true; returning true lets the dialog keep the
                        // selection.
                        String command = String.format("gamerule %s %s", name, text.toString().toLowerCase());
                        activity.sendCommand(command, id);
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();
    }

    @Override
    protected Boolean getTypedValue() {
        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // gives false.
        return Boolean.valueOf(value);
    }


}
