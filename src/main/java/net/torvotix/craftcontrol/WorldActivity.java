/*
 * Shows and edits the state of one stored game server over an RCON connection: time of day,
 * weather, difficulty and a list of game rules. onCreate loads the server record by the id in the
 * intent extras, opens an RconClient, and either asks for a server version first or goes straight
 * to building the game rule list. Every query or change is sent through sendCommand with a numeric
 * request id, and onNewMessage routes each reply back by that id. Ids 1 to 5 cover the world
 * settings, and game rule ids are reused as request ids. Connection status drives a five-second
 * polling timer for difficulty and time.
 */
package net.torvotix.craftcontrol;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.LayoutInflaterCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.Objects.BooleanGameRule;
import net.torvotix.craftcontrol.Objects.Command;
import net.torvotix.craftcontrol.Objects.GameRule;
import net.torvotix.craftcontrol.Objects.IntegerGameRule;
import net.torvotix.craftcontrol.Objects.RconPacketType;
import net.torvotix.craftcontrol.Objects.RconResponse;
import net.torvotix.craftcontrol.Objects.SaveableGameRule;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.UI.GameRuleComponent;
import net.torvotix.craftcontrol.Util.ArrayUtil;
import net.torvotix.craftcontrol.Util.ConfigUtil;
import net.torvotix.craftcontrol.Util.DateUtil;
import net.torvotix.craftcontrol.Util.DrawerUtil;
import net.torvotix.craftcontrol.Util.HttpUtil;
import net.torvotix.craftcontrol.Util.RconClient;

/**
 * Allows control of a Minecraft world via RCON (Time, Weather etc.)
 */
public class WorldActivity extends AppCompatActivity implements RconClient.RconListener {
    private static final String TAG = "WorldActivity";

    /**
     * Loaded from the database in onCreate. Its version decides which game rules are shown, and
     * its address, port and password open the RCON client.
     */
    Server server;

    Toolbar toolbar;
    AppDatabase appDatabase;
    ConfigUtil configUtil;
    /**
     * Created only after the intent extras are checked, so it stays null when onCreate returns
     * early. onDestroy guards for that case.
     */
    RconClient client;

    /**
     * Request ids for the world controls. Replies carrying these ids are handled by the fixed
     * cases in onNewMessage, and they stay below the 1000 to 1100 range used for game rules.
     */
    private static final int GET_DIFFICULTY = 1;
    private static final int SET_DIFFICULTY = 2;
    private static final int SET_WEATHER    = 3;
    private static final int GET_TIME       = 4;
    private static final int SET_TIME       = 5;

    ImageView timeImage;
    TextView timeValue;
    TextView difficultyValue;
    LinearLayout gameruleListLayout;

    /**
     * Initialised here so that stopWorldQuerying in onDestroy always has a timer to cancel, even
     * if the connection never reached CONNECTED. startWorldQuerying replaces it with a new Timer.
     */
    Timer worldTimer = new Timer();

    /**
     * Filled on a worker thread while the UI thread may read it, hence concurrent.
     */
    ConcurrentHashMap<Integer, GameRuleComponent> gameRuleComponents = new ConcurrentHashMap<>();

    /**
     * On create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView so that every view inflated
        // afterwards goes through the Iconics factory. A LayoutInflater accepts a factory only
        // once. Wrapping getDelegate() keeps AppCompat's own widget substitution working.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world);

        // Init stuff
        configUtil  = new ConfigUtil(this);
        appDatabase = AppDatabase.getDatabase(this);

        // Set up toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.world));

        // Animate toolbar
        LayoutTransition transition = new LayoutTransition();
        toolbar.setLayoutTransition(transition);

        // Apply toolbar
        setSupportActionBar(toolbar);

        // Get intent
        final Bundle intentExtras = getIntent().getExtras();
        // Without extras there is no server id to load, so the screen leaves at once through
        // onBackPressed, which also starts MainActivity.
        if (intentExtras == null) {
            onBackPressed();
            return;
        }

        // Get server
        int serverId = intentExtras.getInt("SERVER_ID");
        server = appDatabase.serverDao().getById(serverId);

        // Init RCON
        client = new RconClient(this, server.getAddress(), server.getPort(), server.getPassword());
        // Connection results arrive later through onStatusChange. Polling starts only on
        // CONNECTED, not here.
        client.connect();

        // Build drawer
        DrawerUtil.buildDrawer(this, toolbar, appDatabase, server);

        // Get references
        timeImage = findViewById(R.id.environment_header);
        timeValue = findViewById(R.id.time_value);
        difficultyValue = findViewById(R.id.difficulty_value);
        gameruleListLayout = findViewById(R.id.gamerule_list_layout);

        // Game rules are filtered by server version, so a server with a null or empty version must
        // pick one first. Passing true makes the choice trigger loadGameRules.
        if (server.getVersion() == null || server.getVersion().isEmpty()) {
            chooseServerVersion(true);
        } else {
            loadGameRules();
        }
    }

    /**
     * Choose server version
     */
    private void chooseServerVersion(boolean refreshGameRules) {

        // Held open while the worker thread downloads the version list. It is dismissed on both
        // the success path and the IOException path.
        MaterialDialog loadingDialog = new MaterialDialog.Builder(this)
                .title(R.string.please_wait)
                .content(R.string.fetching_server_versions)
                .progress(true, 100)
                .show();

        // The HTTP call blocks, so it runs off the UI thread. Only the dialog that shows the
        // results is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = HttpUtil.get("https://api.gamehost.example/mc/versions");
                    Gson jsonParser = new Gson();
                    final String[] versions = jsonParser.fromJson(response, String[].class);
                    int serverVersionIndex = ArrayUtil.indexOf(versions, server.getVersion());
                    // A negative index means the stored version is absent from the downloaded list
                    // (for example, a null version), so the first entry is preselected instead.
                    if (serverVersionIndex < 0) serverVersionIndex = 0;

                    loadingDialog.dismiss();
                    final int selectedIndex = serverVersionIndex;
                    runOnUiThread(() -> new MaterialDialog.Builder(WorldActivity.this)
                            .title(getString(R.string.choose_mc_version))
                            .items(versions)
                            .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // Persisted right away so the choice survives leaving the
                                    // screen. With cancelable(false), the dialog has to be closed
                                    // with OK.
                                    server.setVersion(text.toString());
                                    appDatabase.serverDao().update(server);
                                    // Only the first-time call from onCreate rebuilds the list.
                                    // The menu action passes false, so changing the version later
                                    // leaves the components already built unchanged.
                                    if (refreshGameRules)
                                        loadGameRules();
                                    return false;
                                }
                            })
                            .cancelable(false)
                            .positiveText(R.string.ok)
                            .show());
                } catch (IOException e) {
                    // This worker thread has no running Looper, so the dialog is closed and the
                    // Toast shown on the UI thread.
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(WorldActivity.this, R.string.error_fetching_versions, Toast.LENGTH_SHORT).show();
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Load game rules from db
     */
    private void loadGameRules() {
        // Get saveable game rules from db
        List<SaveableGameRule> gameRules = appDatabase.gameRuleDao().getAll();
        // Remembers whether cached rules were turned into components here, so a background refresh
        // does not add a second set of views for the same rules.
        final boolean builtFromCache = gameRules.size() > 0;
        if (gameRules.size() > 0) {
            initGameRuleComponents(gameRules.toArray(new SaveableGameRule[0]));

            long lastGameRuleFetchDate = configUtil.getInteger("last_gamerule_fetch", 0);
            long twoDaysAgo = DateUtil.nowInt() - 172800; // 2 days
            // The cache counts as fresh for 172800 (two days). If the last fetch is stored as now
            // minus 100000, then 100000 is less than 172800 and the method returns without any
            // network call. An older or missing date (default 0) falls through to a fetch.
            if (lastGameRuleFetchDate > twoDaysAgo)
                return;
        }

        // Runs when the database is empty or the cache is stale. The rules are downloaded, stored
        // with insertAll, and the fetch date is stamped. The date is set only if the download and
        // insert do not throw.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetch potential game rules
                    String response = HttpUtil.get("https://api.gamehost.example/mc/gamerules/all");
                    Gson jsonParser = new Gson();
                    final SaveableGameRule[] gameRules = jsonParser.fromJson(response, SaveableGameRule[].class);

                    // Put these in the database
                    appDatabase.gameRuleDao().insertAll(gameRules);

                    // Set last fetch date
                    configUtil.setInteger("last_gamerule_fetch", DateUtil.nowInt());

                    // Shown now unless the cached rules were already built above.
                    if (!builtFromCache) {
                        // With an empty cache, this is the only place the list gets built. When
                        // cached rules were shown already, the fresh data only updates the
                        // database, and the screen picks it up on a later visit.
                        initGameRuleComponents(gameRules);
                    }
                } catch (IOException e) {
                    runOnUiThread(() -> Toast.makeText(WorldActivity.this, R.string.error_fetching_versions, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds components from game rule objects
     * @param saveableGameRules the game rules to build these from
     */
    private void initGameRuleComponents(final SaveableGameRule... saveableGameRules) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds each component on a worker thread. Only the addView step is posted to the
                // UI thread, because the view hierarchy may only be changed there.
                for (SaveableGameRule gr : saveableGameRules) {
                    // Rules that do not exist in the chosen server version are skipped. They get
                    // no component and are never queried.
                    if (!gr.inServerVersion(server.getVersion()))
                        continue;
                    GameRule gameRule;
                    // Only the exact type "bool" gives a BooleanGameRule. Any other type string is
                    // treated as an integer rule.
                    if (gr.getType().equals("bool")) {
                        gameRule = new BooleanGameRule(WorldActivity.this,
                                gr.getId(), gr.getName(), gr.getHumanName(), null);
                    } else {
                        gameRule = new IntegerGameRule(WorldActivity.this,
                                gr.getId(), gr.getName(), gr.getHumanName(), null);
                    }
                    final GameRuleComponent gameRuleComponent = new GameRuleComponent(WorldActivity.this, gameRule);
                    // Keyed by rule id so that an RCON reply, whose request id is this same id,
                    // can find its component in updateGameRule. A repeated id replaces the earlier
                    // map entry.
                    gameRuleComponents.put(gr.getId(), gameRuleComponent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gameruleListLayout.addView(gameRuleComponent);
                        }
                    });
                }
                // Called once the loop has put every component in the map, so a query goes out for
                // each rule just built.
                refreshGameRules();
            }
        }).start();
    }

    /**
     * Starts polling for world info (difficulty and time)
     */
    private void startWorldQuerying() {
        // A fresh Timer is needed each time, because a cancelled Timer cannot schedule again, and
        // DISCONNECTED cancels it.
        worldTimer = new Timer();
        // First run with no delay, then every 5000 ms. Each run sends two requests, whose replies
        // update the difficulty and time labels in onNewMessage.
        worldTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendCommand("difficulty", GET_DIFFICULTY);
                sendCommand("time query daytime", GET_TIME);
            }
        }, 0, 5000);
    }

    /**
     * Stops polling for world info
     */
    private void stopWorldQuerying() {
        // Stops future runs. It is called both on disconnect and in onDestroy.
        worldTimer.cancel();
    }

    /**
     * Sends commands to the server to get all game rule values
     */
    private void refreshGameRules() {
        // Sends "gamerule <name>" with the rule id as request id. Each reply is matched back to
        // its component in onNewMessage. With an empty map, nothing is sent.
        for (GameRuleComponent gameRuleComponent : gameRuleComponents.values()) {
            sendCommand(String.format("gamerule %s", gameRuleComponent.getGameRuleName()), gameRuleComponent.getGameRuleId());
        }
    }

    /**
     * Fires a prompt for the supplied game rule
     */
    public void editGameRule(View v) {
        // The clicked view must be a direct child of a GameRuleComponent, or this cast fails.
        GameRuleComponent gameRuleComponent = (GameRuleComponent) v.getParent();
        gameRuleComponent.prompt();
    }

    /**
     * Updates a game rule component with a new value
     * @param gameRuleId the id of the game rule component
     * @param rconValue  the RCON value
     */
    private void updateGameRule(final int gameRuleId, final String rconValue) {
        GameRuleComponent gameRuleComponent = gameRuleComponents.get(gameRuleId);
        if (gameRuleComponent == null) return;
        // Takes the value that follows ": ", either digits or true/false. For a reply ending in ":
        // 3", the component receives "3". A reply with no such match leaves the component
        // unchanged.
        Matcher m = Pattern.compile(": (\\d+|true|false)").matcher(rconValue);

        if (m.find() && m.groupCount() == 1) {
            gameRuleComponent.update(m.group(1));
        }
    }

    /**
     * Opens the prompt for choosing the time
     */
    public void changeTime(View v) {
        // The two arrays are parallel: the label at index i is sent as the tick value at the same
        // index.
        String[] timeOfDay       = getResources().getStringArray(R.array.time_of_day);
        String[] timeOfDayTicks  = getResources().getStringArray(R.array.time_of_day_ticks);
        // Preselects the label currently shown, which ticksToTime drew from this same array.
        int currentTimeOfDayIndex = ArrayUtil.indexOf(timeOfDay, timeValue.getText().toString());
        new MaterialDialog.Builder(this)
                .title(R.string.time_settings)
                .items(timeOfDay)
                .itemsCallbackSingleChoice(currentTimeOfDayIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Returning true lets the selection stand. The reply comes back under
                        // SET_TIME and refreshes the label and image like a regular time poll.
                        String timeTicks = timeOfDayTicks[which];
                        sendCommand(String.format("time set %s", timeTicks), SET_TIME);
                        return true;
                    }
                })
                .positiveText(R.string.apply)
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Changes the ImageView to reflect the time in the game
     * @param time how the time of day is represented
     *             Night, Midnight, Sunrise, Sunset or Day
     */
    private void changeTimeImage(String time) {
        // Compares against fixed English labels. Any other text, including the unknown string,
        // falls back to the day image.
        if (time.equals("Night") || time.equals("Midnight")) {
            timeImage.setImageResource(R.drawable.environment_night);
        } else if (time.equals("Sunrise")) {
            timeImage.setImageResource(R.drawable.environment_sunrise);
        } else if (time.equals("Sunset")) {
            timeImage.setImageResource(R.drawable.environment_sunset);
        } else {
            timeImage.setImageResource(R.drawable.environment_day);
        }
    }

    /**
     * Opens the prompt for choosing the weather
     */
    public void changeWeather(View v) {
        // Radio buttons in the dialog layout are mapped to this array by child position, so their
        // order must match the array's order.
        final String[] weatherOptions = getResources().getStringArray(R.array.weather);

        MaterialDialog weatherSettingsDialog = new MaterialDialog.Builder(this)
                .title(R.string.weather_settings)
                .customView(R.layout.dialog_weather, true)
                .positiveText(R.string.apply)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        View dialogContent = dialog.getView(); // Get our content
                        RadioGroup weatherSettings    = dialogContent.findViewById(R.id.weather_settings);
                        TextInputLayout weatherDuration = dialogContent.findViewById(R.id.weather_duration);

                        // Get the weather selection
                        RadioButton checkedRadioButton = weatherSettings.findViewById(weatherSettings.getCheckedRadioButtonId());
                        // The position of the checked button inside the RadioGroup selects the
                        // weather name, so the second child picks weatherOptions[1].
                        int checkedIndex = weatherSettings.indexOfChild(checkedRadioButton);
                        String weather = weatherOptions[checkedIndex];

                        // Get the duration
                        String duration = weatherDuration.getEditText().getText().toString();
                        // Ensure the duration isn't invalid; read as a double so that any number of
                        // digits is capped
                        if (!duration.equals("") && Double.parseDouble(duration) > 1000000)
                            duration =  "1000000"; // max value
                        // An empty duration leaves a trailing space, which sendCommand's trim
                        // removes, so the command becomes just "weather <name>". A value such as
                        // 2500000 has already been capped to 1000000.
                        sendCommand(String.format("weather %s %s", weather.toLowerCase(), duration), SET_WEATHER);
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Opens the prompt for choosing the difficulty
     */
    public void changeDifficulty(View v) {
        String[] difficulties = getResources().getStringArray(R.array.difficulties);
        int currentDifficultyIndex = ArrayUtil.indexOf(difficulties, difficultyValue.getText().toString());

        new MaterialDialog.Builder(this)
                .title(R.string.difficulty_settings)
                .items(R.array.difficulties)
                .itemsCallbackSingleChoice(currentDifficultyIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The lowercased label becomes the argument, so a label "Hard" sends
                        // "difficulty hard". The reply updates the label through the
                        // SET_DIFFICULTY case.
                        sendCommand("difficulty "+text.toString().toLowerCase(), SET_DIFFICULTY);
                        return true;
                    }
                })
                .positiveText(R.string.apply)
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Converts the time in Minecraft ticks
     * to a more human readable string
     * @param ticks the number of ticks
     * @return      the human readable string
     */
    public String ticksToTime(int ticks) {
        // The array needs at least six entries. Tick bands map to indexes: below 6000 gives 0,
        // 6000 to 11999 gives 1, 12000 to 12999 gives 2, 13000 to 17999 gives 3, 18000 to 22999
        // gives 4, and 23000 or more gives 5. For example, 14000 gives timeOfDay[3].
        String[] timeOfDay = getResources().getStringArray(R.array.time_of_day);
        String time = timeOfDay[0];
        if (ticks >= 6000 && ticks < 12000) {
            time = timeOfDay[1];
        } else if (ticks >= 12000 && ticks < 13000) {
            time = timeOfDay[2];
        } else if (ticks >= 13000 && ticks < 18000) {
            time = timeOfDay[3];
        } else if (ticks >= 18000 && ticks < 23000) {
            time = timeOfDay[4];
        } else if (ticks >= 23000) {
            time = timeOfDay[5];
        }
        return time;
    }

    /**
     * Sends a RCON command to the RCON client
     * @param command the command to execute
     * @param id      the ID of the request (this allows processing of data)
     */
    public void sendCommand(String command, int id) {
        // Trimming drops the trailing space left by empty arguments. The id travels with the
        // request and comes back on the response, which is how onNewMessage tells replies apart.
        Command rconCommand = new Command(command.trim(), RconPacketType.SERVER_COMMAND_REQUEST, id);
        client.sendCommand(rconCommand, true);
    }

    /**
     * Go back to the main activity on back pressed
     */
    @Override
    public void onBackPressed() {
        // Starts MainActivity before the normal back handling finishes this activity. It is also
        // used as the exit path from the connection dialogs and when extras are missing.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    /**
     * On RCON response
     * @param response the response
     */
    @Override
    public void onNewMessage(RconResponse response) {
        // Routes by request id, not by message content, so a reply is read according to the
        // command that produced it.
        switch (response.getId()) {
            case GET_DIFFICULTY: case SET_DIFFICULTY:
                // Difficulty of the world updated
                String difficulty = ArrayUtil.lastWord(response.getMessage());
                // The difficulty is the last word of the reply, so polling and setting use the
                // same parsing.
                difficultyValue.setText(difficulty);
                break;
            case SET_WEATHER:
                // Weather updated / set
                Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            case GET_TIME: case SET_TIME: // time results
                // Takes the first run of digits in the reply. If a reply carried 14000,
                // ticksToTime would map it to timeOfDay[3], and that label also chooses the image.
                Matcher m = Pattern.compile("(\\d+)").matcher(response.getMessage());
                String currentTime;
                if (m.find() && m.groupCount() == 1) {
                    currentTime = ticksToTime(Integer.parseInt(m.group(1)));
                    timeValue.setText(currentTime);
                    changeTimeImage(currentTime);
                } else {
                    timeValue.setText(R.string.unknown);
                }
                break;
            default:
                // Ids from 1000 to 1100 are treated as game rule ids. Replies with other unknown
                // ids are ignored.
                if (response.getId() >= 1000 && response.getId() <= 1100)
                    updateGameRule(response.getId(), response.getMessage());
        }
    }

    /**
     * On RCON status change
     * @param status the status
     */
    @Override
    public void onStatusChange(RconClient.ConnectionStatus status) {
        // Connection events can arrive after the activity is closing, and showing a dialog on a
        // finishing activity's window would fail.
        if (isFinishing() || isDestroyed())
            return;
        switch (status.state) {
            case FAILED:
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.connection_failed))
                        .content(status.message)
                        .positiveText(getString(R.string.try_again))
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Retrying reuses the same client and credentials. A new status
                                // arrives through this method again.
                                client.connect();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                onBackPressed();
                            }
                        })
                        .show();
                break;
            case CONNECTED:
                // Polling starts only once the connection is up, so no request is sent on a closed
                // client.
                startWorldQuerying();
                break;
            case DISCONNECTED:
                // The timer is stopped before reconnecting, so no polls are sent while
                // disconnected. A successful reconnect reports CONNECTED again, which starts a new
                // timer.
                stopWorldQuerying();
                client.connect();
                break;
            case PASSWORD_FAILED:
                new MaterialDialog.Builder(this)
                        .title(R.string.password_rejected)
                        .content(R.string.password_rejected_please_update)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                onBackPressed();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Get the application context
     * @return application context
     */
    @Override
    public Context getContext() {
        // Required by RconClient.RconListener. The application context is returned, not the
        // activity.
        return getApplicationContext();
    }

    /**
     * On create options menu
     * @param menu to populate options from
     * @return true/false
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_world, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle menu item selection
     * @param item the item
     * @return true/false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Passing false only updates the stored version and does not rebuild the rule list.
        if (id == R.id.action_change_version) {
            chooseServerVersion(false);
        } else if (id == R.id.action_refresh_gamerules) {
            refreshGameRules();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Disconnect the client on destroy
     */
    @Override
    protected void onDestroy() {
        // Null when onCreate returned early because extras were missing.
        if (client != null) {
            client.disconnect();
        }
        // Without this, the timer thread would keep sending commands after the activity is gone.
        stopWorldQuerying();
        super.onDestroy();
    }

}
