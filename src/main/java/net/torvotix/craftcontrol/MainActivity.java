/*
 * Loads every saved server from the app database into a FastAdapter list and starts one
 * HandshakeClient per server. Each ping result is written into that row's Server object before the
 * row is redrawn. On first run the intro is started for a result, and any result other than
 * RESULT_OK closes this screen. Adding and editing both go through AddServerDialogFragment, whose
 * onServerAdded callback stores the server and rebuilds the whole list, which starts fresh pings.
 */
package net.torvotix.craftcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.Objects.AdapterItems.ServerItem;
import net.torvotix.craftcontrol.Objects.HandshakeResponse;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.ConfigUtil;
import net.torvotix.craftcontrol.Util.DrawerUtil;
import net.torvotix.craftcontrol.Util.HandshakeClient;

/**
 * Server overview: the saved servers, each pinged for its status. Tapping one opens its console,
 * a long press edits it, and the button adds a new one.
 */
public class MainActivity extends AppCompatActivity implements AddServerDialogFragment.Listener {

    /**
     * Request code that lets onActivityResult tell the intro's result apart from others.
     */
    private static final int INTRO = 1;

    AppDatabase appDatabase;
    ConfigUtil configUtil;

    ItemAdapter<ServerItem> serverAdapter;
    FastAdapter<ServerItem> serverFastAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appDatabase = AppDatabase.getDatabase(this);
        configUtil = new ConfigUtil(this);

        // The conditions must be accepted once before anything else.
        if (!configUtil.getBoolean("intro_done", false)) {
            // The rest of onCreate still runs, so the list is built behind the intro while the
            // result is awaited.
            startActivityForResult(new Intent(this, MainIntroActivity.class), INTRO);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.server_overview);
        setSupportActionBar(toolbar);

        DrawerUtil.buildDrawer(this, toolbar, appDatabase, null);

        serverAdapter = new ItemAdapter<>();
        serverFastAdapter = FastAdapter.with(serverAdapter);
        serverFastAdapter.withOnClickListener((v, adapter, item, position) -> {
            Server server = item.getModel();
            // A port of -1 marks a server saved without an RCON port, so a toast is shown instead
            // of the console.
            if (server.getPort() == -1) {
                Toast.makeText(this, R.string.no_rcon_port, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, ConsoleActivity.class);
                // Only the database id is passed, under the same SERVER_ID key that MapActivity
                // and PlayersActivity read back with getInt.
                intent.putExtra("SERVER_ID", server.getId());
                startActivity(intent);
            }
            return true;
        });
        serverFastAdapter.withOnLongClickListener((v, adapter, item, position) -> {
            // The stored model is handed to the dialog for editing, while the add button below
            // passes null.
            AddServerDialogFragment.newInstance(item.getModel()).show(getSupportFragmentManager(), "server");
            return true;
        });

        RecyclerView servers = findViewById(R.id.servers);
        servers.setLayoutManager(new LinearLayoutManager(this));
        servers.setAdapter(serverFastAdapter);

        findViewById(R.id.add_server).setOnClickListener((View v) ->
                AddServerDialogFragment.newInstance(null).show(getSupportFragmentManager(), "server"));

        loadServers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTRO) {
            // Any other result, such as backing out of the intro, finishes this screen, so the
            // flag stays unset and the intro shows again next time.
            if (resultCode == RESULT_OK) configUtil.setBoolean("intro_done", true);
            else finish();
        }
    }

    /**
     * Lists the saved servers and pings each one; a row is refreshed when its answer comes.
     */
    private void loadServers() {
        // Clearing first keeps a reload from duplicating rows. Pings from an earlier load may
        // still answer, but refresh then finds no row for their old item.
        serverAdapter.clear();
        for (final Server server : appDatabase.serverDao().getAll()) {
            final ServerItem item = new ServerItem(server);
            serverAdapter.add(item);
            // Each client answers on its own. The listener closes over its own server and row, so
            // answers may arrive in any order.
            new HandshakeClient(new HandshakeClient.HandshakeListener() {
                @Override
                public void onHandshakeComplete(HandshakeResponse response) {
                    // The response is kept on the Server model that the row's item holds, and then
                    // only that row is redrawn.
                    server.setHandshakeResponse(response);
                    refresh(item);
                }

                @Override
                public void onStatusChange(HandshakeClient.ConnectionStatus status) {
                    server.setConnectionStatus(status);
                    refresh(item);
                }
            }, server.getAddress(), server.getGamePort()).connect();
        }
    }

    private void refresh(ServerItem item) {
        // The position is looked up when the answer arrives, not when the row was added, because
        // the list may have changed since. A negative position means the item is no longer listed,
        // so nothing is notified.
        int position = serverAdapter.getAdapterPosition(item);
        if (position >= 0) serverFastAdapter.notifyAdapterItemChanged(position);
    }

    @Override
    public void onServerAdded(Server server) {
        // A new server has id 0 until it is stored.
        if (server.getId() == 0) {
            appDatabase.serverDao().insertAll(server);
        } else {
            // An edited server keeps its nonzero id and is written over in place.
            appDatabase.serverDao().update(server);
        }
        // A full reload, so every server, not only the changed one, is pinged again.
        loadServers();
    }
}
