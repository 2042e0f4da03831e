/*
 * Represents one console line as a FastAdapter list item, tagged as either a sent command or a
 * server response. The nested ViewHolder renders the text through FormatUtil.parseFormatting into
 * the list_console layout. It shows commands in italics and hides the input marker for responses.
 * Because views are recycled, unbindView restores the normal style and a visible marker, so a row
 * bound earlier as one type does not carry its look into the next.
 */
package net.torvotix.craftcontrol.Objects;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import net.torvotix.craftcontrol.R;
import net.torvotix.craftcontrol.Util.ConfigUtil;
import net.torvotix.craftcontrol.Util.FormatUtil;

public class ConsoleEntry extends AbstractItem<ConsoleEntry, ConsoleEntry.ViewHolder> {

    public enum Type {
        RESPONSE,
        COMMAND
    }

    private Type entryType;
    private String content;

    public ConsoleEntry(Type type, String content) {
        this.entryType = type;
        this.content = content;
    }

    public Type getEntryType() {
        return entryType;
    }

    public void setEntryType(Type entryType) {
        this.entryType = entryType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_console;
    }

    @Override
    public int getType() {
        return R.id.console_item_id;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<ConsoleEntry> {
        TextView inputMarker, message;
        /**
         * Taken from the enable_coloring preference when the holder is constructed, not on each
         * bind.
         */
        boolean useColor;

        public ViewHolder(View view) {
            super(view);
            this.inputMarker = view.findViewById(R.id.input_marker);
            this.message = view.findViewById(R.id.message);
            ConfigUtil configUtil = new ConfigUtil(view.getContext());
            this.useColor = configUtil.getBoolean("enable_coloring", false);
        }

        @Override
        public void bindView(ConsoleEntry item, List<Object> payloads) {
            this.message.setText(FormatUtil.parseFormatting(item.content, useColor), TextView.BufferType.SPANNABLE);
            // Commands keep the input marker visible and derive an italic face from the current
            // one; responses hide the marker instead.
            if (item.getEntryType() == Type.COMMAND) {
                message.setTypeface(message.getTypeface(), Typeface.ITALIC);
            } else {
                this.inputMarker.setVisibility(View.GONE);
            }
        }

        @Override
        public void unbindView(ConsoleEntry item) {
            // Both resets are needed: without them a recycled row could show a response in italics
            // or a command without its marker.
            message.setTypeface(Typeface.create(message.getTypeface(), Typeface.NORMAL));
            this.message.setText(null);
            this.inputMarker.setVisibility(View.VISIBLE);
        }
    }

}
