/*
 * Edits a numeric game rule: prompt opens a number-input dialog prefilled with the current value
 * and sends whatever is entered as a gamerule command tagged with the rule's id.
 */
package net.torvotix.craftcontrol.Objects;

import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;

import net.torvotix.craftcontrol.R;
import net.torvotix.craftcontrol.WorldActivity;

public class IntegerGameRule extends GameRule<Integer> {

    public IntegerGameRule(final WorldActivity activity, final int id, final String name, final String humanName, final String value) {
        super(activity, id, name, humanName, value);
    }

    @Override
    public void prompt() {
        int value = getTypedValue();
        // The false argument to input rejects empty text, so the callback runs only with some
        // input; the number keyboard limits typing, and the text is sent as entered.
        new MaterialDialog.Builder(activity)
                .title(String.format(activity.getString(R.string.new_value_for_formatted), name))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(null, String.valueOf(value), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String command = String.format("gamerule %s %s", name, input.toString());
                        activity.sendCommand(command, id);
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();
    }

    @Override
    protected Integer getTypedValue() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
        }
        // Unparsable or null values fall back to -1, which then appears as the dialog's prefill.
        return -1;
    }

}
