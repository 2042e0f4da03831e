/*
 * Represents one chat line as a FastAdapter list item: the item holds the player, the message text
 * and a timestamp, and its nested ViewHolder renders them into the list_chat layout. Views are
 * recycled, so bindView fills the three TextViews and unbindView clears them. unbindView also
 * undoes the accent color that bindView gives to RCON lines. Player names and message text go
 * through FormatUtil.parseFormatting, and a stored preference switches coloring on or off.
 */
package net.torvotix.craftcontrol.Objects;

import android.view.View;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import net.torvotix.craftcontrol.R;
import net.torvotix.craftcontrol.Util.ConfigUtil;
import net.torvotix.craftcontrol.Util.DateUtil;
import net.torvotix.craftcontrol.Util.FormatUtil;

public class ChatMessage extends AbstractItem<ChatMessage, ChatMessage.ViewHolder> {

    private String message;
    private String player;
    /**
     * Converted for display with DateUtil.fromLong and then DateUtil.toTimeString when the row is
     * bound.
     */
    private long timestamp;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_chat;
    }

    @Override
    public int getType() {
        // A distinct id that lets the adapter tell this item type apart from others, such as
        // console entries.
        return R.id.chat_item_id;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<ChatMessage> {
        TextView message, timestamp, username;
        /**
         * Read once when the holder is created, so a change to the enable_coloring preference
         * affects only holders made afterwards.
         */
        boolean useColor;

        public ViewHolder(View view) {
            super(view);
            this.message = view.findViewById(R.id.message);
            this.timestamp = view.findViewById(R.id.timestamp);
            this.username = view.findViewById(R.id.username);
            ConfigUtil configUtil = new ConfigUtil(view.getContext());
            this.useColor  = configUtil.getBoolean("enable_coloring", false);
        }

        /**
         * equals is called on the player name, so a null player throws here; other names keep
         * whatever text color the layout or unbindView left.
         */
        @Override
        public void bindView(ChatMessage item, List<Object> payloads) {
            // Messages from "RCON" are shown plainly in the accent color
            if(item.getPlayer().equals("RCON")) {
                username.setTextColor(itemView.getResources().getColor(R.color.accent));
                username.setText(item.getPlayer());
            } else {
                username.setText(FormatUtil.parseFormatting(item.getPlayer(), useColor), TextView.BufferType.SPANNABLE);
            }
            timestamp.setText(DateUtil.toTimeString(DateUtil.fromLong(item.timestamp)));
            message.setText(FormatUtil.parseFormatting(item.getMessage(), useColor), TextView.BufferType.SPANNABLE);
        }

        @Override
        public void unbindView(ChatMessage item) {
            username.setText(null);
            // "RCON" handling sets text color to the accent color, set it back to primary
            username.setTextColor(itemView.getResources().getColor(R.color.primary));
            timestamp.setText(null);
            message.setText(null);
        }
    }

}
