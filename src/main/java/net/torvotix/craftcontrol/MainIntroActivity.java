package net.torvotix.craftcontrol;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;

/**
 * First-run intro: the conditions slide, which lets the user on only once they are accepted.
 */
public class MainIntroActivity extends IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(new ConditionsFragment());
    }
}
