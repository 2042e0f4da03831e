/*
 * Stand-in for RecyclerViewPresenter of com.otaliastudios:autocomplete, which no registry here
 * serves: a presenter that shows its adapter in a RecyclerView, is queried with the text typed so
 * far, and hands a chosen item on to the Autocomplete that shows it.
 */
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewPresenter<T> {

    private final Context context;
    private RecyclerView recyclerView;
    private ClickListener<T> clickListener;

    public RecyclerViewPresenter(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    protected PopupDimensions getPopupDimensions() {
        return new PopupDimensions();
    }

    protected abstract RecyclerView.Adapter instantiateAdapter();

    /**
     * Called with the text typed so far each time it changes while the popup shows.
     */
    protected abstract void onQuery(CharSequence query);

    /**
     * To be called by the adapter when an item is tapped.
     */
    protected final void dispatchClick(T item) {
        if (clickListener != null) clickListener.click(item);
    }

    void setClickListener(ClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    RecyclerView getView() {
        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(instantiateAdapter());
        }
        return recyclerView;
    }

    interface ClickListener<T> {
        void click(T item);
    }

    /**
     * Size of the popup, in pixels or ViewGroup.LayoutParams constants; maxHeight caps the height.
     */
    public static class PopupDimensions {
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int maxHeight = Integer.MAX_VALUE;
    }
}
