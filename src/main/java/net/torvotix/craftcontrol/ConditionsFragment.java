/*
 * An intro slide that blocks progress until the user ticks the conditions checkbox. Two buttons
 * open the terms and privacy pages in a browser, and canGoForward reports the checkbox state to
 * the intro flow.
 */
package net.torvotix.craftcontrol;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

public class ConditionsFragment extends SlideFragment {

    /**
     * Mirrors the checkbox through its change listener; it starts false, so the slide cannot be
     * passed until the box is ticked.
     */
    private boolean conditions_check = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_conditions, container, false);

        //Setup buttons
        v.findViewById(R.id.terms).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appvendor.example/app/terms.html"));
            startActivity(intent);
        });
        v.findViewById(R.id.privacy).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appvendor.example/app/privacypolicy.html"));
            startActivity(intent);
        });

        //Setup checktick
        ((CheckBox) v.findViewById(R.id.conditions_checkbox)).setOnCheckedChangeListener((compoundButton, b) -> conditions_check = b);

        return v;
    }

    @Override
    public boolean canGoForward() {
        // The intro flow asks this before moving on; unticking the box blocks it again.
        return conditions_check;
    }
}
