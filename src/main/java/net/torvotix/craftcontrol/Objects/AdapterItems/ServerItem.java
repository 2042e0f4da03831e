/*
 * Adapts a Server model into a FastAdapter row built from the list_server layout. bindView reads
 * the server's handshake response and connection status. With a response, it shows the favicon or
 * a greyed fallback image, the formatted MOTD, the version name and the online/max player count.
 * With only a status, it shows a red error icon and the status message; with neither, only the
 * name is filled. The version, player and MOTD text is cleared at the start of each bind, and
 * unbindView clears images, filters and text, so recycled rows don't keep another server's values.
 */
package net.torvotix.craftcontrol.Objects.AdapterItems;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.ModelAbstractItem;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

import net.torvotix.craftcontrol.Objects.HandshakeResponse;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.R;
import net.torvotix.craftcontrol.Util.FormatUtil;
import net.torvotix.craftcontrol.Util.HandshakeClient;

public class ServerItem extends ModelAbstractItem<Server, ServerItem, ServerItem.ViewHolder>
{
    private Server server;

    public ServerItem(Server server)
    {
        // Passing the server to the superclass makes it the model that bindView retrieves with
        // getModel().
        super(server);

        this.server = server;
    }

    @Override
    public ViewHolder getViewHolder(View v)
    {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.list_server;
    }

    @Override
    public int getType()
    {
        // FastAdapter uses this resource id as the view type, so only ServerItem holders are
        // reused for these rows.
        return R.id.server_item_id;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<ServerItem>
    {
        TextView address;
        TextView motd;
        TextView name;
        TextView players;
        TextView version;
        View view;
        ImageView favicon;

        public ViewHolder(View view)
        {
            super(view);

            this.view = view;

            favicon = view.findViewById(R.id.server_favicon);
            name = view.findViewById(R.id.server_name);
            motd = view.findViewById(R.id.server_motd);
            version = view.findViewById(R.id.server_version);
            players = view.findViewById(R.id.server_players);

            // Lets the MOTD run past the view's width on a single line instead of wrapping onto
            // further lines.
            motd.setHorizontallyScrolling(true);
        }

        @Override
        public void bindView(ServerItem item, List<Object> payloads)
        {
            Server server = item.getModel();
            HandshakeResponse response = server.getHandshakeResponse();
            HandshakeClient.ConnectionStatus status = server.getConnectionStatus();

            name.setText(server.getName());

            // These are cleared first because the status-only and no-data branches set at most the
            // MOTD, and a reused holder would otherwise keep an earlier server's version and
            // player count.
            version.setText(null);
            players.setText(null);
            motd.setText(null);

            if (response != null)
            {
                final String favicon = response.getFavicon();

                if (favicon != null)
                {
                    // The favicon comes as a PNG data URI, and stripping the prefix leaves the
                    // Base64 payload; a value without that prefix is decoded as is, and
                    // Base64.decode throws IllegalArgumentException on malformed input.
                    byte[] bytes = Base64.decode(favicon.replace("data:image/png;base64,", ""), Base64.DEFAULT);

                    // decodeByteArray returns null for bytes it cannot decode, which leaves the
                    // image view empty.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    this.favicon.setImageBitmap(bitmap);
                } else
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 decodes at half width and half height, a quarter of the
                    // pixels; a 512x256 resource becomes 256x128.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.menu_header, options);
                    this.favicon.setImageBitmap(bitmap);

                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 renders the fallback image in grayscale.
                    matrix.setSaturation(0);

                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    this.favicon.setColorFilter(filter);
                }

                // The MOTD may carry § formatting codes, such as those HandshakeDeserializer
                // builds, and FormatUtil.parseFormatting turns them into text that is stored as a
                // spannable buffer.
                motd.setText(FormatUtil.parseFormatting(response.getMotd(), true), TextView.BufferType.SPANNABLE);
                version.setText(response.getVersionName());

                // With 12 players online out of 20 this reads "12 / 20".
                String playersText = String.format("%d / %d", response.getPlayersOnline(), response.getMaxPlayers());

                players.setText(playersText);
            } else if (status != null)
            {
                // Builds a red Material error glyph 60dp in size with 15dp padding, then
                // rasterizes it because the favicon view is given bitmaps.
                IconicsDrawable drawable = new IconicsDrawable(view.getContext())
                        .icon(GoogleMaterial.Icon.gmd_error)
                        .sizeDp(60)
                        .paddingDp(15)
                        .color(view.getResources().getColor(R.color.md_red_500));

                Bitmap bitmap = drawable.toBitmap();
                this.favicon.setImageBitmap(bitmap);

                motd.setText(status.message);
            }
        }

        @Override
        public void unbindView(ServerItem item)
        {
            favicon.setImageBitmap(null);
            // The fallback branch applies a grayscale filter that the favicon branch never
            // removes, so it is cleared here before the holder is reused.
            favicon.setColorFilter(null);

            name.setText(null);
            motd.setText(null);
            version.setText(null);
            players.setText(null);
        }
    }
}
