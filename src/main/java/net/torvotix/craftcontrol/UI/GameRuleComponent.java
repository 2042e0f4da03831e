/*
 * Shows one GameRule as a row view. The constructor rejects a null rule, then init inflates
 * gamerule_view into this layout and fills its human name, name and value text views from the
 * rule. The update method writes a new value to the rule and to the value view together, so the
 * two stay in step. The prompt method and the getters only pass through to the rule.
 */
package net.torvotix.craftcontrol.UI;

import android.content.Context;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.torvotix.craftcontrol.Objects.GameRule;
import net.torvotix.craftcontrol.R;

public class GameRuleComponent extends ConstraintLayout {
    private TextView name, humanName, value;
    private GameRule gameRule;

    public GameRuleComponent(Context context, GameRule gameRule){
        super(context);

        // Checked before init runs, because init reads the rule's fields straight away.
        if(gameRule == null)
            throw new IllegalArgumentException("gameRule cannot be null!");

        this.gameRule = gameRule;

        init();
    }

    private void init(){
        inflate(getContext(), R.layout.gamerule_view, this);

        humanName = findViewById(R.id.human_name);
        humanName.setText(String.format("%s:", gameRule.getHumanName()));

        name = findViewById(R.id.name);
        name.setText(gameRule.getName());

        value = findViewById(R.id.value);

        // A rule whose value has not arrived yet shows the loading string until update is called.
        if(gameRule.getValue() == null) value.setText(R.string.loading);
            else value.setText(gameRule.getValue());
    }

    public String getGameRuleName(){
        return this.gameRule.getName();
    }
    public int getGameRuleId(){
        return gameRule.getId();
    }

    public void prompt(){
        gameRule.prompt();
    }

    public void update(String value){
        gameRule.setValue(value);
        this.value.setText(value);
    }
}
