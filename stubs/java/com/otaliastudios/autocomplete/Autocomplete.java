/*
 * Stand-in for Autocomplete of com.otaliastudios:autocomplete, which no registry here serves:
 * as the text of an EditText changes, the presenter is queried with it and its list shown in a
 * popup under the field; a tapped item goes to the callback and the popup closes. Empty text
 * closes the popup.
 */
package com.otaliastudios.autocomplete;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

public final class Autocomplete<T> implements TextWatcher {

    private final EditText source;
    private final RecyclerViewPresenter<T> presenter;
    private final AutocompleteCallback<T> callback;
    private final float elevation;
    private final Drawable background;
    private PopupWindow popup;
    private boolean clicking = false;

    private Autocomplete(Builder<T> builder) {
        source = builder.source;
        presenter = builder.presenter;
        callback = builder.callback;
        elevation = builder.elevation;
        background = builder.background;
        presenter.setClickListener(this::onItemClicked);
        source.addTextChangedListener(this);
    }

    public static <T> Builder<T> on(EditText source) {
        return new Builder<>(source);
    }

    private boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    private void dismissPopup() {
        if (isPopupShowing()) {
            popup.dismiss();
            if (callback != null) callback.onPopupVisibilityChanged(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (clicking) return;
        if (s.length() == 0) {
            dismissPopup();
            return;
        }
        showPopup();
        presenter.onQuery(s);
        fitHeight();
    }

    private void showPopup() {
        if (popup == null) {
            // Built on first use, on the thread that edits the text, not the one that built this.
            popup = new PopupWindow(source.getContext());
            popup.setContentView(presenter.getView());
            popup.setElevation(elevation);
            if (background != null) popup.setBackgroundDrawable(background);
            popup.setOutsideTouchable(true);
            RecyclerViewPresenter.PopupDimensions dims = presenter.getPopupDimensions();
            popup.setWidth(dims.width == ViewGroup.LayoutParams.MATCH_PARENT ? source.getWidth() : dims.width);
        }
        if (!popup.isShowing()) {
            popup.showAsDropDown(source);
            if (callback != null) callback.onPopupVisibilityChanged(true);
        }
    }

    private void fitHeight() {
        RecyclerViewPresenter.PopupDimensions dims = presenter.getPopupDimensions();
        RecyclerView view = presenter.getView();
        int width = popup.getWidth() > 0 ? popup.getWidth() : source.getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dims.maxHeight, View.MeasureSpec.AT_MOST));
        int height = dims.height >= 0 ? dims.height : view.getMeasuredHeight();
        popup.update(source, popup.getWidth(), Math.min(height, dims.maxHeight));
    }

    private void onItemClicked(T item) {
        clicking = true;
        try {
            if (callback != null) callback.onPopupItemClicked(source.getText(), item);
        } finally {
            clicking = false;
        }
        // The popup closes after every click, whatever the callback returns; in the library, it is
        // dismissed only when onPopupItemClicked returns true.
        dismissPopup();
    }

    public static final class Builder<T> {
        private final EditText source;
        private RecyclerViewPresenter<T> presenter;
        private AutocompleteCallback<T> callback;
        private float elevation;
        private Drawable background;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder<T> with(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder<T> with(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder<T> with(RecyclerViewPresenter<T> presenter) {
            this.presenter = presenter;
            return this;
        }

        public Builder<T> with(AutocompleteCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Autocomplete<T> build() {
            if (presenter == null) throw new IllegalStateException("A presenter is needed");
            return new Autocomplete<>(this);
        }
    }
}
