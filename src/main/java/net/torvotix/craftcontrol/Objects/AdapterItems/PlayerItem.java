/*
 * Adapts a Player model into a FastAdapter row built from the list_player layout. The nested
 * ViewHolder looks up its views once, then bindView fills them from the item's model. It loads the
 * avatar through Glide with full disk caching and a gray placeholder, shows the op marker only for
 * operators, and scales the health bar. Offline players are greyed out and their name is wrapped
 * in the offline_placeholder template. unbindView resets the image, filters, text and health bar,
 * so a recycled row starts clean for the next player.
 */
package net.torvotix.craftcontrol.Objects.AdapterItems;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.ModelAbstractItem;

import java.util.List;

import net.torvotix.craftcontrol.Objects.Player;
import net.torvotix.craftcontrol.R;

public class PlayerItem extends ModelAbstractItem<Player, PlayerItem, PlayerItem.ViewHolder>
{
    private Player player;

    public PlayerItem(Player player)
    {
        // Handing the player to the superclass is what makes getModel() return it in bindView.
        super(player);

        this.player = player;
    }

    @Override
    public ViewHolder getViewHolder(View v)
    {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.list_player;
    }

    @Override
    public int getType()
    {
        // FastAdapter uses this resource id as the view type, so these rows reuse only holders
        // created for PlayerItem.
        return R.id.player_item_id;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<PlayerItem>
    {
        View view;
        ImageView avatar;
        ImageView healthBar;
        TextView name;
        TextView op;

        public ViewHolder(View view)
        {
            super(view);

            this.view = view;

            avatar = view.findViewById(R.id.player_avatar);
            name = view.findViewById(R.id.player_name);
            op = view.findViewById(R.id.player_op);
            healthBar = view.findViewById(R.id.health_bar);

            // requestOptions is set by its field initializer before this part of the constructor
            // runs, so it already exists here even though it is declared below.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestOptions.placeholder(R.drawable.ic_square_gray_96dp);
        }

        RequestOptions requestOptions = new RequestOptions();

        @Override
        public void bindView(PlayerItem item, List<Object> payloads)
        {
            Player player = item.getModel();

            // The holder's caching and placeholder options become the defaults for this load, so
            // the gray placeholder shows until the avatar URL resolves.
            Glide.with(view.getContext()).setDefaultRequestOptions(requestOptions).load(player.getAvatarUrl()).into(avatar);

            if (player.isOp())
                op.setVisibility(View.VISIBLE);
            else op.setVisibility(View.GONE);

            if (player.getHealth() > 0)
            {
                healthBar.setVisibility(View.VISIBLE);
                // 20 health points fill the bar (image level 10000)
                healthBar.setImageLevel(Math.min(10000, (int)(player.getHealth() * 500)));
            } else healthBar.setVisibility(View.GONE);

            if (player.isOnline())
            {
                // Clears any grayscale filter left on this recycled holder by an earlier offline
                // player.
                avatar.setColorFilter(null);
                name.setText(player.getName());
            } else
            {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 removes all colour, so the avatar and health bar render in
                // grayscale.
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                avatar.setColorFilter(filter);

                healthBar.setColorFilter(filter);

                // The player name is passed through String.format, so it appears only where the
                // localized template has a matching placeholder.
                String format = view.getContext().getString(R.string.offline_placeholder);
                name.setText(String.format(format, player.getName()));
            }
        }

        @Override
        public void unbindView(PlayerItem item)
        {
            avatar.setImageDrawable(null);
            avatar.setColorFilter(null);

            name.setText(null);

            // The online branch of bindView leaves the health bar's filter untouched, so dropping
            // it here is what stops a grey bar carrying over to the next row.
            healthBar.setVisibility(View.GONE);
            healthBar.setColorFilter(null);
        }
    }
}
