/*
 * Connects an RconClient in onCreate. Once it reports CONNECTED, "list" is sent every five seconds
 * tagged LIST_PLAYERS, and onNewMessage passes only replies with that id to updatePlayers. On
 * DISCONNECTED the timer stops and a new connection is tried, which restarts polling when it
 * connects. Player and server go to ItemActivity as Gson JSON, and the returned items come back
 * the same way, each becoming one give command.
 */
package net.torvotix.craftcontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ModelAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.Objects.AdapterItems.PlayerItem;
import net.torvotix.craftcontrol.Objects.Command;
import net.torvotix.craftcontrol.Objects.ItemStack;
import net.torvotix.craftcontrol.Objects.Player;
import net.torvotix.craftcontrol.Objects.RconPacketType;
import net.torvotix.craftcontrol.Objects.RconResponse;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.DrawerUtil;
import net.torvotix.craftcontrol.Util.RconClient;

/**
 * The players of one server, from the "list" command, polled while the screen is open. Players
 * who left stay in the list as offline. Picking a player opens ItemActivity, and the items it
 * returns are given to that player.
 */
public class PlayersActivity extends AppCompatActivity implements RconClient.RconListener {

    /**
     * Both constants are RCON packet ids. GIVE_ITEMS is also the request code for ItemActivity,
     * and replies tagged with it are ignored by onNewMessage.
     */
    private static final int LIST_PLAYERS = 20;
    private static final int GIVE_ITEMS = 21;

    Server server;
    RconClient client;
    AppDatabase appDatabase;

    ModelAdapter<Player, PlayerItem> playerAdapter;
    /**
     * Every player seen so far, online or not, kept across polls. The adapter receives a sorted
     * copy.
     */
    List<Player> players = new ArrayList<>();

    /**
     * Initialised here so onDestroy and DISCONNECTED can cancel it even when polling never
     * started.
     */
    Timer playerTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players);

        appDatabase = AppDatabase.getDatabase(this);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            onBackPressed();
            return;
        }
        server = appDatabase.serverDao().getById(extras.getInt("SERVER_ID"));

        client = new RconClient(this, server.getAddress(), server.getPort(), server.getPassword());
        client.connect();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.players));
        setSupportActionBar(toolbar);

        DrawerUtil.buildDrawer(this, toolbar, appDatabase, server);

        playerAdapter = new ModelAdapter<>(PlayerItem::new);
        FastAdapter<PlayerItem> playerFastAdapter = FastAdapter.with(playerAdapter);
        playerFastAdapter.withOnClickListener((v, adapter, item, position) -> {
            Gson gson = new Gson();
            Intent intent = new Intent(this, ItemActivity.class);
            intent.putExtra("player", gson.toJson(item.getModel()));
            intent.putExtra("server", gson.toJson(server));
            startActivityForResult(intent, GIVE_ITEMS);
            return true;
        });

        RecyclerView playerList = findViewById(R.id.players);
        playerList.setLayoutManager(new LinearLayoutManager(this));
        playerList.setAdapter(playerFastAdapter);
    }

    private void startPlayerQuerying() {
        // A cancelled java.util.Timer cannot take new tasks, so each connect gets a new one.
        playerTimer = new Timer();
        playerTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread, first with no delay and then every 5000 ms.
                client.sendCommand(new Command("list", RconPacketType.SERVER_COMMAND_REQUEST, LIST_PLAYERS), false);
            }
        }, 0, 5000);
    }

    /**
     * Reads the names after the colon of a "list" reply, such as "There are 2 of a max of 20
     * players online: Steve, Alex".
     */
    private void updatePlayers(String listReply) {
        int colon = listReply.indexOf(':');
        // A reply without a colon carries no name list, and the known players are left as they
        // are.
        if (colon < 0) return;
        List<String> online = new ArrayList<>();
        // For example, "…online: Steve, Alex" gives " Steve" and " Alex", which are trimmed. With
        // no one online, the single empty piece is dropped, and every known player turns offline.
        for (String name : listReply.substring(colon + 1).split(",")) {
            if (!name.trim().isEmpty()) online.add(name.trim());
        }
        // A known player is online when the reply still names them; the names left are new.
        for (Player player : players) {
            // remove returns true only when the name was in the reply and takes it out. For known
            // [Steve] and reply [Steve, Alex], Steve is online and only Alex is left to be added.
            player.setOnline(online.remove(player.getName()));
        }
        for (String name : online) {
            players.add(new Player(name));
        }
        // Ordered by Player's own natural ordering.
        Collections.sort(players);
        // A copy is handed over so later changes to players do not reach the adapter's list
        // directly.
        playerAdapter.setNewList(new ArrayList<>(players));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful give request carrying data goes on. Cancelling or any other request
        // code stops here.
        if (requestCode != GIVE_ITEMS || resultCode != RESULT_OK || data == null) return;
        Gson gson = new Gson();
        Player player = gson.fromJson(data.getStringExtra("player"), Player.class);
        ItemStack[] items = gson.fromJson(data.getStringExtra("items"), ItemStack[].class);
        for (ItemStack item : items) {
            // For example, player Steve with an item named stone and amount 5 sends "give Steve
            // stone 5". The item's name is used, not its display name.
            client.sendCommand(new Command(String.format("give %s %s %d", player.getName(), item.getName(), item.getAmount()),
                    RconPacketType.SERVER_COMMAND_REQUEST, GIVE_ITEMS));
        }
    }

    @Override
    public void onNewMessage(RconResponse response) {
        if (response.getId() == LIST_PLAYERS) updatePlayers(response.getMessage());
    }

    @Override
    public void onStatusChange(RconClient.ConnectionStatus status) {
        // Status callbacks that arrive after the screen starts closing are dropped, so a late
        // DISCONNECTED does not reconnect.
        if (isFinishing() || isDestroyed()) return;
        switch (status.state) {
            case CONNECTED:
                startPlayerQuerying();
                break;
            case DISCONNECTED:
                // Polling stops before reconnecting, and the next CONNECTED starts a new timer.
                playerTimer.cancel();
                client.connect();
                break;
            default:
                break;
        }
    }

    @Override
    public Context getContext() {
        // The client is given the application context, which outlives this activity.
        return getApplicationContext();
    }

    @Override
    public void onBackPressed() {
        // The overview is started on every back press, as in MapActivity.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The client is null when onCreate left early for missing extras. The timer never is,
        // because the field is initialised.
        if (client != null) client.disconnect();
        playerTimer.cancel();
        super.onDestroy();
    }
}
