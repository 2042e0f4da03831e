/*
 * Stand-in for material-intro's IntroActivity (com.heinrichreimersoftware:material-intro), which
 * no registry here serves: shows the slides that a subclass adds, one at a time, with a button
 * that moves to the next slide only when the current one's canGoForward() allows it, and finishes
 * with RESULT_OK after the last.
 */
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private int position = 0;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        layout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(v -> nextSlide());
        layout.addView(next);
        setContentView(layout);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!slides.isEmpty()) showSlide();
    }

    /**
     * Adds a slide; call it from onCreate.
     */
    public void addSlide(Fragment slide) {
        slides.add(slide);
    }

    /**
     * Moves past the current slide when it allows, finishing after the last; returns whether it
     * moved.
     */
    public boolean nextSlide() {
        Fragment current = slides.get(position);
        if (current instanceof SlideFragment && !((SlideFragment) current).canGoForward()) return false;
        if (++position < slides.size()) {
            showSlide();
        } else {
            setResult(RESULT_OK);
            finish();
        }
        return true;
    }

    private void showSlide() {
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(position)).commitNow();
    }
}
