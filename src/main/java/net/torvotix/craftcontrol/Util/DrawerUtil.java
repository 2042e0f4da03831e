/*
 * Builds the navigation drawer shared by the server screens. It has a header that lists saved
 * servers plus a server-overview entry, items that switch between the per-server activities, and
 * items for support, rating, settings and Discord. buildDrawer works out the current item from the
 * calling activity's class name and disables the per-server items when no server is selected. Its
 * click listeners start the next activity with a SERVER_ID extra and usually finish the caller.
 * The header it builds is kept in the static accountHeader field, and each call overwrites it.
 */
package net.torvotix.craftcontrol.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import io.sentry.Sentry;

import net.torvotix.craftcontrol.BuildConfig;
import net.torvotix.craftcontrol.ChatActivity;
import net.torvotix.craftcontrol.ConsoleActivity;
import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.MainActivity;
import net.torvotix.craftcontrol.MapActivity;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.PlayersActivity;
import net.torvotix.craftcontrol.R;
import net.torvotix.craftcontrol.SettingsActivity;
import net.torvotix.craftcontrol.WorldActivity;

public class DrawerUtil {

    /**
     * Indexed by drawer identifier. Identifiers below 100 are used directly, and those above 100
     * have 100 subtracted, so SETTINGS_IDENTIFIER 105 maps to index 5. The null slots 6 to 8 are
     * never read, because the click listener handles those identifiers in its own switch first.
     */
    private static Class[] activities = new Class[]{ConsoleActivity.class, ChatActivity.class, PlayersActivity.class, MapActivity.class, WorldActivity.class, SettingsActivity.class, null, null, null};
                                                 //Console(0)               Chat(1)              Players(2)           Map(3)              World(4)             Settings(5)                 Feedback(6)     Rate(7)     Discord(8)

    private static final int CONSOLE_IDENTIFIER = 0;
    private static final int CHAT_IDENTIFIER = 1;
    private static final int PLAYERS_IDENTIFIER = 2;
    private static final int MAP_IDENTIFIER = 3;
    private static final int WORLD_IDENTIFIER = 4;

    /**
     * Kept above 100 so the click listener can tell these actions apart from the per-server
     * screens, whose identifiers stay below 100.
     */
    private static final int SETTINGS_IDENTIFIER = 105;
    private static final int FEEDBACK_IDENTIFIER = 106;
    private static final int RATE_IDENTIFIER = 107;
    private static final int DISCORD_IDENTIFIER = 108;

    /**
     * Shared across activities and replaced on every buildDrawer call, so it always refers to the
     * header of the most recently built drawer.
     */
    public static AccountHeader accountHeader;
    /**
     * Identifier of the server-overview header entry. The profile listener checks for it before
     * treating a profile identifier as a server id.
     */
    private static int ACTION_MANAGE_SERVER = 1002;

    //Create and return the drawer. Every activity using this should call this method to guarantee consistency
    @SuppressWarnings("all")
    public static Drawer buildDrawer(final Activity context, Toolbar toolbar, AppDatabase appDatabase, Server selectedServer){
        //Find the index of the current activity, -1 if not found
        final int index;
        // Matches on the simple class name. Any other caller, such as the server list, gets -1,
        // which none of the identifiers set below equal.
        switch (context.getClass().getSimpleName()){
            case "ConsoleActivity":
                index = CONSOLE_IDENTIFIER; break;
            case "ChatActivity":
                index = CHAT_IDENTIFIER; break;
            case "PlayersActivity":
                index = PLAYERS_IDENTIFIER; break;
            case "MapActivity":
                index = MAP_IDENTIFIER; break;
            case "WorldActivity":
                index = WORLD_IDENTIFIER; break;
            default:
                index = -1; break;
        }

        // A null server means the caller is the server list, and in that case the five per-server
        // items are built disabled.
        boolean isInOverview = selectedServer == null;

        final PrimaryDrawerItem console = new PrimaryDrawerItem().withIdentifier(CONSOLE_IDENTIFIER).withName(context.getString(R.string.console)).withIcon(FontAwesome.Icon.faw_terminal).withEnabled(!isInOverview);
        final PrimaryDrawerItem chat = new PrimaryDrawerItem().withIdentifier(CHAT_IDENTIFIER).withName(context.getString(R.string.chat)).withIcon(GoogleMaterial.Icon.gmd_chat).withEnabled(!isInOverview);
        final PrimaryDrawerItem players = new PrimaryDrawerItem().withIdentifier(PLAYERS_IDENTIFIER).withName(context.getString(R.string.players)).withIcon(GoogleMaterial.Icon.gmd_people).withEnabled(!isInOverview);
        final PrimaryDrawerItem map = new PrimaryDrawerItem().withIdentifier(MAP_IDENTIFIER).withName(R.string.map).withIcon(GoogleMaterial.Icon.gmd_map).withEnabled(!isInOverview);
        final PrimaryDrawerItem world = new PrimaryDrawerItem().withIdentifier(WORLD_IDENTIFIER).withName(context.getString(R.string.world)).withIcon(FontAwesome.Icon.faw_globe_americas).withEnabled(!isInOverview);
        // The secondary items are not selectable, so tapping one leaves the current screen's item
        // highlighted.
        final SecondaryDrawerItem settings = new SecondaryDrawerItem().withIdentifier(SETTINGS_IDENTIFIER).withName(R.string.settings).withIcon(GoogleMaterial.Icon.gmd_settings).withSelectable(false);
        final SecondaryDrawerItem feedback = new SecondaryDrawerItem().withIdentifier(FEEDBACK_IDENTIFIER).withName(R.string.support_and_feedback).withIcon(GoogleMaterial.Icon.gmd_feedback).withSelectable(false);
        final SecondaryDrawerItem rate = new SecondaryDrawerItem().withIdentifier(RATE_IDENTIFIER).withName(R.string.rate_this_app).withIcon(GoogleMaterial.Icon.gmd_star).withSelectable(false);
        final SecondaryDrawerItem discord = new SecondaryDrawerItem().withIdentifier(DISCORD_IDENTIFIER).withName(R.string.discord).withIcon(FontAwesome.Icon.faw_discord).withSelectable(false);

        AccountHeaderBuilder accountHeaderBuilder = new AccountHeaderBuilder().withTextColor(Color.WHITE).withActivity(context).withHeaderBackground(R.drawable.menu_header);

        // The overview entry is added first. The loop below later inserts servers at positions 0,
        // 1, 2 and so on, which places them ahead of it.
        accountHeader = accountHeaderBuilder.addProfiles(new ProfileSettingDrawerItem().withName(R.string.server_overview).withIcon(GoogleMaterial.Icon.gmd_list).withIdentifier(ACTION_MANAGE_SERVER))
        .withProfileImagesVisible(false)
        .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
            @Override
            public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                if(profile instanceof IDrawerItem) {
                    // Choosing the overview entry does nothing when already on the overview.
                    // Otherwise it starts MainActivity and finishes this screen.
                    if(profile.getIdentifier() == ACTION_MANAGE_SERVER){
                        if(!isInOverview) {
                            view.getContext().startActivity(new Intent(context, MainActivity.class));
                            context.finish();
                        }
                    }else{
                        // Choosing a server from the overview opens its console. Choosing one from
                        // a server screen reopens the same activity class for the new server.
                        Intent intent;
                        if(isInOverview)
                            intent = new Intent(context, ConsoleActivity.class);
                        else
                            intent = new Intent(context, context.getClass());

                        // The profile identifier is the server id set in the loop below, narrowed
                        // from long to int.
                        intent.putExtra("SERVER_ID", (int)profile.getIdentifier());
                        view.getContext().startActivity(intent);
                        context.finish();
                    }

                }
                return false;
            }
        }).build();
        int profilePosition = 0;
        //Add a profile for every server with a valid port
        for(Server s: appDatabase.serverDao().getAll()){
            // Servers stored with port -1 are left out of the switcher.
            if(s.getPort() == -1) continue;
            accountHeader.addProfile(new ProfileDrawerItem().withName(s.getName()).withNameShown(true).withEmail(s.getAddress()).withIdentifier(s.getId()), profilePosition);
            profilePosition++;
        }

        // Highlights the current server, or the overview entry when no server is selected.
        if(selectedServer != null)
            accountHeader.setActiveProfile(selectedServer.getId());
        else
            accountHeader.setActiveProfile(ACTION_MANAGE_SERVER);

        return new DrawerBuilder()
            .withActivity(context)
            .withToolbar(toolbar)
            .withActionBarDrawerToggle(true)
            .withActionBarDrawerToggleAnimated(true)
            .withCloseOnClick(true)
                .addDrawerItems(
                    console, chat, players, map,
                    world,
                    new DividerDrawerItem(),
                    settings, feedback, rate, discord
                )
                .withSelectedItem(index).withAccountHeader(accountHeader)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Tapping the item for the screen already shown starts nothing.
                        if(drawerItem.getIdentifier() == index){
                            return false;
                        }
                        Intent intent;
                        // For the per-server screens the identifier indexes activities directly: 2
                        // opens PlayersActivity with the current server id. The caller then
                        // finishes, so pressing back does not return to it.
                        if(drawerItem.getIdentifier() < 100) {
                            intent = new Intent(context, activities[(int) drawerItem.getIdentifier()]);
                            intent.putExtra("SERVER_ID", selectedServer.getId());
                            view.getContext().startActivity(intent);
                            context.finish();
                        }else if(drawerItem.getIdentifier() > 100) {
                            // Feedback, rate and Discord are handled by their own cases. Among the
                            // items added here, only Settings reaches the default branch. It opens
                            // activities[5] without a SERVER_ID extra and without finishing, so
                            // pressing back returns to the current screen.
                            switch ((int)drawerItem.getIdentifier()){
                                case FEEDBACK_IDENTIFIER:
                                    supportDialog(context);break;
                                case RATE_IDENTIFIER:
                                    rateApp(context); break;
                                case DISCORD_IDENTIFIER:
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.discord_invite)))); break;
                                default:
                                    intent = new Intent(context, activities[(int) drawerItem.getIdentifier() - 100]);
                                    view.getContext().startActivity(intent);
                            }
                        }
                        return true;
                    }
                }).build();
    }

    /**
     * A three-button dialog. The positive button opens the Discord invite from resources, the
     * neutral button composes a support email, and the negative button has no callback.
     */
    public static void supportDialog(final Context context){
        new MaterialDialog.Builder(context)
            .title(R.string.support_and_feedback)
            .content(R.string.support_and_feedback_dialog)
            .positiveText(R.string.discord)
            .negativeText(R.string.cancel)
            .neutralText(R.string.email)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.discord_invite))));
                }
            }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:support@app.example"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject_prefill));
                    // The body resource is a format string that takes the app version name and
                    // then the last Sentry event id.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.support_email_body), BuildConfig.VERSION_NAME, Sentry.getLastEventId()));
                    // Wrapped in a chooser, so the user picks the mail app each time.
                    context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_us_an_email)));
                }
            }).show();
    }

    public static void rateApp(Activity context){
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/ExampleChannel/")));
    }
}
