/*
 * Connects over RCON to a server loaded from the database by the SERVER_ID extra, shows a
 * scrolling console log, and sends commands typed, picked from saved commands, or completed from
 * cached suggestions. Connection state arrives in onStatusChange, and only CONNECTED starts a
 * timer that polls the server every 500 ms for new console lines. Replies come back through
 * onNewMessage, which uses the request id to decide between appending console lines and showing a
 * command response. The probe flags and lastLineNumber are shared between the timer thread, which
 * reads them to build each poll, and the reply handler, which updates them.
 */
package net.torvotix.craftcontrol;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.Objects.AutoCompletePresenters.CommandPresenter;
import net.torvotix.craftcontrol.Objects.Command;
import net.torvotix.craftcontrol.Objects.CommandSuggestion;
import net.torvotix.craftcontrol.Objects.ConsoleEntry;
import net.torvotix.craftcontrol.Objects.ConsoleResponse;
import net.torvotix.craftcontrol.Objects.RconPacketType;
import net.torvotix.craftcontrol.Objects.RconResponse;
import net.torvotix.craftcontrol.Objects.SavedCommand;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.ConfigUtil;
import net.torvotix.craftcontrol.Util.DateUtil;
import net.torvotix.craftcontrol.Util.DrawerUtil;
import net.torvotix.craftcontrol.Util.HttpUtil;
import net.torvotix.craftcontrol.Util.RconClient;

public class ConsoleActivity extends AppCompatActivity implements RconClient.RconListener {
    // region Class Variables
    public static final int FETCH_CONSOLE = 10;
    /**
     * Request ids for the two console polls: 10 tags the older craftcontrolconsole command and 11
     * tags craftcontrolrcon console. onNewMessage matches on these ids. User commands are built
     * without an explicit id, so their replies fall through to the plain response branch.
     */
    public static final int FETCH_CONSOLE_NEW = 11;
    /**
     * Created in onCreate and used from both the UI and the polling timer thread. It stays null if
     * the activity exits early for lack of extras.
     */
    RconClient client;

    Toolbar toolbar;

    ProgressBar progressBar;
    RecyclerView consoleEntries;
    FastAdapter<ConsoleEntry> consoleFastAdapter;
    ItemAdapter<ConsoleEntry> consoleAdapter;
    EditText commandInput;
    Button sendCommand;

    /**
     * startConsoleFetch replaces this with a new Timer. It is cancelled on DISCONNECTED and in
     * onDestroy.
     */
    Timer consoleTimer;

    AppDatabase appDatabase;
    /**
     * Keys read here are keep_console, last_command_fetch, console_entries_preload and
     * console_plugin_notice_shown.
     */
    ConfigUtil configUtil;
    // endregion

    // region Console Specific
    // Tracks which console fetch command the server plugin supports
    // Volatile: the polling timer thread reads what the UI thread's replies write.
    volatile boolean hasTriedStandard = false;
    /**
     * hasTried* turns true when a reply with that id arrives, and *Works turns true once Gson
     * parses it without a syntax error. Together they tell the timer which commands to keep
     * sending.
     */
    volatile boolean standardWorks = false;
    volatile boolean hasTriedDeprecated = false;
    volatile boolean deprecatedWorks = false;

    /**
     * Last command sent in this activity. It prefills the dialog for a new saved command.
     */
    String lastCommand = null;
    /**
     * Sent as the argument of every poll and raised to the line number of each accepted reply.
     * Replies at or below it are dropped as repeats. It starts negative, at minus
     * console_entries_preload.
     */
    volatile int lastLineNumber = -1;
    /**
     * True while the list is scrolled to its bottom. New console lines then pull the view down;
     * scrolling up stops that.
     */
    Boolean updatePosition = true;
    // endregion

    // region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_console);

        // Load config
        configUtil = new ConfigUtil(this);

        // Setup database
        appDatabase = AppDatabase.getDatabase(this);

        // Without extras the activity returns to MainActivity before client or the timer exist.
        // This is why onDestroy checks both for null.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // No ID passed, kill activity
            onBackPressed();
            return;
        }

        // getInt yields 0 when the key is absent.
        int serverId = extras.getInt("SERVER_ID");
        Server s = appDatabase.serverDao().getById(serverId);

        client = new RconClient(this, s.getAddress(), s.getPort(), s.getPassword());
        // The outcome arrives through onStatusChange. Polling and input enabling wait for
        // CONNECTED there.
        client.connect();

        // Setup toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.console));
        toolbar.setLayoutTransition(new LayoutTransition());
        // Setup activity
        setSupportActionBar(toolbar);

        DrawerUtil.buildDrawer(this, toolbar, appDatabase, s);

        progressBar = findViewById(R.id.loading);

        commandInput = findViewById(R.id.command);

        sendCommand = findViewById(R.id.send_command);

        consoleEntries = findViewById(R.id.console_entries);
        consoleAdapter = new ItemAdapter<>();
        // consoleFastAdapter wraps consoleAdapter. Items added to consoleAdapter are what the list
        // shows, and its item count is used by every scroll-to-end call.
        consoleFastAdapter = FastAdapter.with(consoleAdapter);
        consoleEntries.setItemAnimator(new DefaultItemAnimator());
        // Setup layoutmanager
        consoleEntries.setLayoutManager(new LinearLayoutManager(this));
        // Setup scroll listeners
        consoleEntries.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A scroll event with dy of 0 also comes after a layout pass, such as when items
                // are added. In that case the list is pushed to the last entry while it follows the
                // tail.
                if (dy == 0 && updatePosition)
                    consoleEntries.smoothScrollToPosition(consoleEntries.getAdapter().getItemCount() - 1);
                // Offset plus visible extent reaching the total range means the bottom is in view.
                // For example, offset 900 + extent 600 >= range 1500 turns following on. Scrolling
                // up to offset 500 gives 1100 < 1500 and turns it off.
                if (consoleEntries.computeVerticalScrollOffset() + consoleEntries.computeVerticalScrollExtent() >= consoleEntries.computeVerticalScrollRange())
                    updatePosition = true;
                else updatePosition = false;
            }
        });
        // Bind adapter
        consoleEntries.setAdapter(consoleFastAdapter);

        commandInput = findViewById(R.id.command);
        commandInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's send action is consumed, and other actions return false for
                // default handling. Blank or whitespace-only input sends nothing but still
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String command = commandInput.getText().toString().trim();
                    if (command.length() > 0) {
                        sendCommand(command);
                        // keep_console, default false, leaves the sent text in the field for
                        // reuse.
                        if (!configUtil.getBoolean("keep_console", false)) {
                            commandInput.setText("");
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        sendCommand = findViewById(R.id.send_command);
        // Same path as the keyboard send action: trim, ignore blank input, send, then clear unless
        // keep_console is set.
        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String command = commandInput.getText().toString().trim();
                if (command.length() > 0) {
                    sendCommand(command);
                    if (!configUtil.getBoolean("keep_console", false)) {
                        commandInput.setText("");
                    }
                }
            }
        });

        // Suggestions are refetched when the table is empty or the stored fetch time is older than
        // 86400 * 2 = 172800 (two days counted in seconds). For example, a fetch stored at
        // 1,000,000 is reused until nowInt passes 1,172,800. A missing key defaults to 0, which
        // forces a fetch. Both branches end in setupCommandAutocomplete.
        if (appDatabase.commandSuggestionDao().getAll().size() == 0 ||
                configUtil.getInteger("last_command_fetch", 0) < DateUtil.nowInt() - 86400 * 2) {
            fetchCommandSuggestions();
        } else {
            setupCommandAutocomplete();
        }

        // With the default preload of 100 the first polls carry -100. Accepted replies then
        // replace it with real line numbers.
        lastLineNumber = -configUtil.getInteger("console_entries_preload", 100);
    }

    /**
     * Runs on the Timer's own thread, first immediately and then every 500 ms. Each tick builds
     * its commands from the current lastLineNumber and probe flags, so a reply that updates them
     * changes the next poll.
     */
    private void startConsoleFetch() {
        consoleTimer = new Timer();
        consoleTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // With all flags false, both commands go out. Once standardWorks is true, only the
                // standard poll is sent. If the standard command answered but failed to parse, it
                // stops while the deprecated one continues.
                if (!hasTriedStandard || standardWorks)
                    client.sendCommand(new Command("craftcontrolrcon console " + lastLineNumber, RconPacketType.SERVER_COMMAND_REQUEST, FETCH_CONSOLE_NEW), false);
                if ((!hasTriedDeprecated || deprecatedWorks) && !standardWorks)
                    client.sendCommand(new Command("craftcontrolconsole " + lastLineNumber, RconPacketType.SERVER_COMMAND_REQUEST, FETCH_CONSOLE), false);

                // Both commands have answered and neither parsed. The plugin notice is posted to
                // the UI thread, since this runs on the timer thread.
                if (hasTriedStandard && !standardWorks && hasTriedDeprecated && !deprecatedWorks) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            maybeShowPluginNotice();
                        }
                    });
                    // This is TimerTask.cancel, so only this task stops. Polling resumes only when
                    // a later CONNECTED schedules a fresh timer.
                    cancel();
                }
            }
        }, 0, 500);
    }

    /**
     * Echoes the command locally as a COMMAND entry before any reply exists. The server's answer
     * arrives later through onNewMessage as a RESPONSE entry. The list scrolls to the end
     * regardless of updatePosition.
     */
    private void sendCommand(@NonNull String command) {
        lastCommand = command;
        Command c = new Command(command, RconPacketType.SERVER_COMMAND_REQUEST);
        client.sendCommand(c);
        // Add locally
        ConsoleEntry consoleEntry = new ConsoleEntry(ConsoleEntry.Type.COMMAND, command.trim());
        consoleAdapter.add(consoleEntry);
        consoleEntries.scrollToPosition(consoleFastAdapter.getItemCount() - 1);
    }

    /**
     * Dialog positions map straight back into savedCommands, as names are added in the same order.
     * A tap sends the command, a long press opens it for editing, and the neutral button opens an
     * empty save dialog.
     */
    private void showSavedCommands() {
        final List<SavedCommand> savedCommands = appDatabase.savedCommandDao().getAll();
        List<String> commandNames = new ArrayList<>();
        if (savedCommands != null)
            for (SavedCommand sc : savedCommands)
                commandNames.add(sc.getName());
        new MaterialDialog.Builder(this)
                .title(R.string.saved_commands)
                .negativeText(R.string.cancel)
                .neutralText(getString(R.string.new_s))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        saveCommand(null);
                    }
                })
                .items(commandNames)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        final SavedCommand sc = savedCommands.get(position);
                        if (sc.needsParameters())
                            new MaterialDialog.Builder(ConsoleActivity.this)
                                    .title(R.string.provide_parameters)
                                    .content(sc.getCommand() + " ...")
                                    .input(getString(R.string.optional_parameters), null, new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                            // For example, command give with input " steve diamond
                                            // " sends "give steve diamond". Empty input sends
                                            // "give " to the server, while the echoed entry shows
                                            // "give".
                                            sendCommand(sc.getCommand() + " " + input.toString().trim());
                                        }
                                    })
                                    .negativeText(R.string.cancel)
                                    .show();
                        else
                            sendCommand(sc.getCommand());
                    }
                })
                .itemsLongCallback(new MaterialDialog.ListLongCallback() {
                    @Override
                    public boolean onLongSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        saveCommand(savedCommands.get(position));
                        return false;
                    }
                })
                .show();
    }

    /**
     * Displays a dialog that can be used to save and edit commands
     *
     * @param command Existing command that should be edited
     */
    private void saveCommand(final SavedCommand command) {
        // A null command means create, and anything else is edited in place and updated.
        // autoDismiss(false) keeps the dialog open so validation errors can show. Each button
        // therefore dismisses it itself.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.save_command)
                .customView(R.layout.dialog_command, true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        View dialogView = dialog.getView();
                        TextInputLayout nameInputLayout = dialogView.findViewById(R.id.name);
                        final TextInputLayout commandInputLayout = dialogView.findViewById(R.id.command);
                        final CheckBox needsParametersCheckBox = dialogView.findViewById(R.id.needs_parameters);
                        // Errors are cleared on every press, so a field fixed since the last
                        // attempt loses its old message.
                        nameInputLayout.setErrorEnabled(false);
                        commandInputLayout.setErrorEnabled(false);
                        String name = nameInputLayout.getEditText().getText().toString();
                        String commandString = commandInputLayout.getEditText().getText().toString();
                        boolean needsParameters = needsParametersCheckBox.isChecked();
                        boolean hasErrors = false;
                        if (name.length() == 0) {
                            nameInputLayout.setError(getString(R.string.required_field));
                            nameInputLayout.setErrorEnabled(true);
                            hasErrors = true;
                        }
                        if (commandString.length() == 0) {
                            commandInputLayout.setErrorEnabled(true);
                            commandInputLayout.setError(getString(R.string.required_field));
                            hasErrors = true;
                        }
                        // Returning here leaves the dialog open with the errors shown, and nothing
                        // is written.
                        if (hasErrors) return;
                        // Create new command
                        if (command == null) {
                            SavedCommand newCommand = new SavedCommand(commandString, name, needsParameters);
                            appDatabase.savedCommandDao().insertAll(newCommand);
                        } else {
                            command.setCommand(commandString);
                            command.setName(name);
                            command.setNeedsParameters(needsParameters);
                            appDatabase.savedCommandDao().update(command);
                        }
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Delete does nothing for a command that was never saved.
                        if (command == null) return;
                        appDatabase.savedCommandDao().delete(command);
                        dialog.dismiss();
                    }
                })
                .neutralText(R.string.delete)
                .neutralColor(getResources().getColor(R.color.md_red_500))
                .canceledOnTouchOutside(true)
                .cancelable(true)
                .build();
        View dialogView = dialog.getView();
        TextInputLayout nameInputLayout = dialogView.findViewById(R.id.name);
        TextInputLayout commandInputLayout = dialogView.findViewById(R.id.command);
        final CheckBox needsParametersCheckBox = dialogView.findViewById(R.id.needs_parameters);
        // A new entry starts from the last command sent here, letting a just-typed command be
        // saved.
        if (command == null) {
            commandInputLayout.getEditText().setText(lastCommand);
        } else {
            commandInputLayout.getEditText().setText(command.getCommand());
            nameInputLayout.getEditText().setText(command.getName());
            needsParametersCheckBox.setChecked(command.needsParameters());
        }
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Used as the exit path from the early return in onCreate and from the password and
        // failure dialogs. It opens MainActivity before finishing this one.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }
    // endregion

    @Override
    public void onNewMessage(RconResponse response) {
        // Replies are routed by request id. Both poll branches mark their command as tried first,
        // so the timer's decision uses this reply even if parsing fails.
        if (response.getId() == FETCH_CONSOLE) {
            hasTriedDeprecated = true;
            try {
                ConsoleResponse consoleResponse = new Gson().fromJson(response.getMessage(), ConsoleResponse.class);

                // Set only after fromJson returns without throwing. A null result still counts as
                // a working command.
                deprecatedWorks = true;

                if (consoleResponse == null || consoleResponse.getConsoleEntries() == null)
                    return;

                // Drops repeats. For example, with lastLineNumber 250 a reply at 250 is ignored,
                // while one at 260 adds its entries and raises lastLineNumber to 260.
                if (consoleResponse.getLineNumber() <= lastLineNumber) return;
                consoleAdapter.add(consoleResponse.getConsoleEntries());

                lastLineNumber = consoleResponse.getLineNumber();
                // This branch scrolls only when the reply carried messages and the user is
                // following the tail.
                if (updatePosition && consoleResponse.getMessages().length > 0)
                    consoleEntries.scrollToPosition(consoleEntries.getAdapter().getItemCount() - 1);
            } catch (JsonSyntaxException e) {
                // Before any line has been accepted, a parse failure leaves tried true and works
                // false, so the timer stops sending this command. After lines have arrived, tried
                // is reset, so the command keeps being retried.
                if (lastLineNumber < 0) return;
                hasTriedDeprecated = false;
            }
        } else if (response.getId() == FETCH_CONSOLE_NEW) {
            hasTriedStandard = true;
            try {
                ConsoleResponse consoleResponse = new Gson().fromJson(response.getMessage(), ConsoleResponse.class);

                standardWorks = true;

                // An empty entry list means nothing new, which also leaves lastLineNumber
                // unchanged.
                if (consoleResponse == null || consoleResponse.getConsoleEntries().size() == 0)
                    return;

                if (consoleResponse.getLineNumber() <= lastLineNumber) return;
                consoleAdapter.add(consoleResponse.getConsoleEntries());

                lastLineNumber = consoleResponse.getLineNumber();
                if (updatePosition)
                    consoleEntries.scrollToPosition(consoleEntries.getAdapter().getItemCount() - 1);
            } catch (JsonSyntaxException e) {
                if (lastLineNumber < 0) return;
                hasTriedStandard = false;
            }
        } else if (response.getMessage().trim().length() > 0) {
            ConsoleEntry e = new ConsoleEntry(ConsoleEntry.Type.RESPONSE, response.getMessage().trim());
            consoleAdapter.add(e);
            consoleEntries.scrollToPosition(consoleFastAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onStatusChange(RconClient.ConnectionStatus status) {
        // Skips dialogs and view changes once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) return;
        switch (status.state) {
            case PASSWORD_FAILED:
                // A rejected password shows a dialog whose OK leaves the console.
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.password_rejected))
                        .content(getString(R.string.password_rejected_please_update))
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                onBackPressed();
                            }
                        })
                        .show();
                break;
            // Input stays disabled until here, so commands are only sent while connected.
            case CONNECTED:
                progressBar.setVisibility(View.GONE);
                sendCommand.setEnabled(true);
                commandInput.setEnabled(true);
                startConsoleFetch();
                break;
            // Try again calls connect on the same client, and its result comes back through this
            // method.
            case FAILED:
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.connection_failed))
                        .content(status.message)
                        .positiveText(getString(R.string.try_again))
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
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
            // The probe flags and lastLineNumber are kept, so polling after the reconnect resumes
            // from the last accepted line.
            case DISCONNECTED:
                // Disable buttons
                sendCommand.setEnabled(false);
                commandInput.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // Kill console update
                if (consoleTimer != null) consoleTimer.cancel();
                // Attempt to reconnect
                client.connect();
                break;
        }
    }

    @Override
    public Context getContext() {
        // Supplies the application context to the RconClient listener interface.
        return getApplicationContext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_console, menu);

        MenuItem m = menu.findItem(R.id.action_saved_commands);
        // The save icon is drawn at runtime in white, 24 dp.
        m.setIcon(new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_save)
                .color(Color.WHITE)
                .sizeDp(24));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Saved commands are handled here. Every item still goes on to the superclass.
        if (item.getItemId() == R.id.action_saved_commands) {
            showSavedCommands();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the command autocomplete overlay
     */
    private void setupCommandAutocomplete() {
        ColorDrawable backgroundDrawable = new ColorDrawable(getColor(R.color.material_drawer_background));

        // The presenter gets the suggestions present at this moment. Rows fetched later appear
        // only when this is built again.
        CommandPresenter presenter = new CommandPresenter(this, appDatabase.commandSuggestionDao().getAll());

        AutocompleteCallback<CommandSuggestion> callback = new AutocompleteCallback<CommandSuggestion>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, CommandSuggestion item) {
                // Choosing a suggestion replaces the whole field with its command.
                editable.clear();
                editable.append(item.getCommand());
                return false;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) { }
        };

        Autocomplete.<CommandSuggestion>on(commandInput)
                .with(4)
                .with(backgroundDrawable)
                .with(presenter)
                .with(callback)
                .build();
    }

    /**
     * Fetches all commands from the API
     *
     * Fetches them as a JSON array.
     * Then, if all succeeds, stores them in the database.
     */
    private void fetchCommandSuggestions() {
        // Network fetch and database insert run on a plain thread, off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = HttpUtil.get("https://commands-api.example/mc/commands/all");
                    Gson gson = new Gson();
                    CommandSuggestion[] commands = gson.fromJson(json, CommandSuggestion[].class);
                    appDatabase.commandSuggestionDao().insertAll(commands);
                    // The fetch time is stored only after the insert succeeds, so a failed fetch
                    // is retried on the next onCreate.
                    configUtil.setInteger("last_command_fetch", DateUtil.nowInt());
                } catch (IOException | JsonSyntaxException e) {
                    // This runs on a plain thread, so the toast is shown from the UI thread.
                    runOnUiThread(() -> Toast.makeText(ConsoleActivity.this, R.string.error_while_fetchin_commands, Toast.LENGTH_LONG).show());
                } finally {
                    // Runs on success and failure alike, so autocomplete is built from whatever
                    // suggestions the database holds; the popup is attached on the UI thread.
                    runOnUiThread(() -> setupCommandAutocomplete());
                }
            }
        }).start();
    }

    /**
     * Asks the user to install our plugin
     */
    private void maybeShowPluginNotice() {
        // Shown at most once across launches. The flag is saved before the dialog appears.
        if (configUtil.getBoolean("console_plugin_notice_shown", false))
            return;
        configUtil.setBoolean("console_plugin_notice_shown", true);
        new MaterialDialog.Builder(this)
                .title(R.string.plugin_functionality)
                .content(R.string.plugin_functionality_console)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.ok)
                .show();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover an activity that exited early in onCreate without a client or
        // timer.
        if (client != null)
            client.disconnect();
        if (consoleTimer != null)
            consoleTimer.cancel();
        super.onDestroy();
    }
}
