/*
 * Stand-in for material-intro's SlideFragment (com.heinrichreimersoftware:material-intro), which
 * no registry here serves: a slide of an IntroActivity that decides whether the user may move on.
 */
package com.heinrichreimersoftware.materialintro.app;

import androidx.fragment.app.Fragment;

public class SlideFragment extends Fragment {

    /**
     * Whether the intro may move past this slide; the slide may override it.
     */
    public boolean canGoForward() {
        return true;
    }
}
