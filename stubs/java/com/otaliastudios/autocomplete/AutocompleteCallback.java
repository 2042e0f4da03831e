/*
 * Stand-in for the callback of com.otaliastudios:autocomplete, which no registry here serves.
 */
package com.otaliastudios.autocomplete;

import android.text.Editable;

public interface AutocompleteCallback<T> {

    /**
     * A popup item was tapped; the callback may edit the text. Returns true when it handled it.
     */
    boolean onPopupItemClicked(Editable editable, T item);

    void onPopupVisibilityChanged(boolean shown);
}
