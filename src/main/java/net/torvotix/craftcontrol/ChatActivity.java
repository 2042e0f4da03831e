/*
 * Shows a live chat for one stored server over RCON. Typed messages are sent as "say" commands,
 * and a timer polls the server every 250 ms with plugin chat commands and appends the new messages
 * it returns. onCreate loads the server by its SERVER_ID extra and connects. A CONNECTED status
 * enables input, resends a pending message and starts polling, while DISCONNECTED stops polling
 * and reconnects. Responses come back through onNewMessage, routed by command id, and the probe
 * flags there decide which fetch command the timer keeps sending. lastTimestamp is shared by the
 * timer thread and the response path, so each poll passes the newest timestamp shown.
 */
package net.torvotix.craftcontrol;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import io.sentry.Sentry;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.Objects.ChatMessage;
import net.torvotix.craftcontrol.Objects.Command;
import net.torvotix.craftcontrol.Objects.RconPacketType;
import net.torvotix.craftcontrol.Objects.RconResponse;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.ConfigUtil;
import net.torvotix.craftcontrol.Util.DrawerUtil;
import net.torvotix.craftcontrol.Util.RconClient;

public class ChatActivity extends AppCompatActivity implements RconClient.RconListener {

    private static final String TAG = "ChatActivity";

    Toolbar toolbar;
    EditText chatInput;
    Button sendChatMessage;
    RecyclerView chatEntries;
    Button tryAgain;
    ConstraintLayout pluginNotInstalledLayout;
    ProgressBar progressBar;

    AppDatabase appDatabase;

    ItemAdapter<ChatMessage> chatAdapter;
    FastAdapter<ChatMessage> chatFastAdapter;

    ConfigUtil configUtil;
    RconClient client;

    /**
     * Probe state for the two fetch commands. "Tried" means a response arrived, and "works" means
     * it parsed as a chat array. Volatile, as the polling timer thread reads them.
     */
    volatile boolean hasTriedStandard = false;
    volatile boolean standardWorks = false;
    volatile boolean hasTriedDeprecatedCommand = false;
    volatile boolean deprecatedCommandWorks = false;
    /**
     * A new Timer replaces this one each time polling starts; cancelling it in the DISCONNECTED
     * case and in onDestroy stops the polling task.
     */
    Timer chatTimer = new Timer();
    /**
     * The timestamp of the newest message shown. Zero means nothing has arrived yet, which
     * onNewMessage uses to tell a failed first probe from a later glitch.
     */
    volatile long lastTimestamp = 0;

    /**
     * True while the list sits at its bottom. New messages then scroll into view; otherwise they
     * are counted in unreadMessages and shown as the toolbar subtitle.
     */
    boolean updatePosition = true;
    int unreadMessages = 0;

    /**
     * The message last sent, kept until the server answers its SEND_CHAT command so it can be
     * resent after a reconnect; resendCount caps those resends at two.
     */
    String lastMessage = null;
    int resendCount = 0;

    /**
     * Ids attached to each command so onNewMessage can tell which request a response answers.
     */
    public static final int FETCH_CHAT_DEPRECATED = 100;
    public static final int FETCH_CHAT = 101;
    public static final int SEND_CHAT = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        //Init variables
        configUtil = new ConfigUtil(this);
        appDatabase = AppDatabase.getDatabase(this);
        Bundle extras = getIntent().getExtras();

        //If extras were null, bail out :(
        if (extras == null) {
            // Without extras there is no server id, so the activity leaves; onBackPressed also
            // opens MainActivity.
            onBackPressed();
            return;
        }

        //Setup rcon client
        int serverId = extras.getInt("SERVER_ID");
        Server server = appDatabase.serverDao().getById(serverId);
        client = new RconClient(this, server.getAddress(), server.getPort(), server.getPassword());
        // Polling does not begin here; it starts only when onStatusChange reports CONNECTED.
        client.connect();

        //Setup UI properly
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.chat));
        toolbar.setLayoutTransition(new LayoutTransition());
        setSupportActionBar(toolbar);

        DrawerUtil.buildDrawer(this, toolbar, appDatabase, server);

        //Assign required views
        pluginNotInstalledLayout = findViewById(R.id.plugin_not_installed);
        progressBar = findViewById(R.id.loading);
        chatInput = findViewById(R.id.message);
        sendChatMessage = findViewById(R.id.send_message);
        chatEntries = findViewById(R.id.chat_entries);
        tryAgain = findViewById(R.id.try_again);

        //Chat adapters/recyclers
        chatAdapter = new ItemAdapter<>();
        chatFastAdapter = FastAdapter.with(chatAdapter);
        chatEntries.setItemAnimator(new DefaultItemAnimator());
        chatEntries.setLayoutManager(new LinearLayoutManager(this));
        chatEntries.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //If we're not scrolling, scroll to bottom while following new messages
                if (dy == 0 && updatePosition) {
                    chatEntries.smoothScrollToPosition(chatEntries.getAdapter().getItemCount() - 1);
                }

                //Determine if we scroll to bottom automatically
                if (chatEntries.computeVerticalScrollOffset() + chatEntries.computeVerticalScrollExtent() >= chatEntries.computeVerticalScrollRange()) {
                    updatePosition = true;
                    if (unreadMessages > 0) {
                        toolbar.setSubtitle(null);
                        toolbar.setLayoutTransition(new LayoutTransition());
                    }
                    unreadMessages = 0;
                } else {
                    updatePosition = false;
                }
            }
        });
        chatEntries.setAdapter(chatFastAdapter);

        //Setup interactivity
        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the keyboard send action and the button trim the text and ignore blank
                // input; the field is cleared only when something was sent.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String message = chatInput.getText().toString().trim();
                    if (message.length() > 0) {
                        sendMessage(message);
                        chatInput.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
        sendChatMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = chatInput.getText().toString().trim();
                if (message.length() > 0) {
                    sendMessage(message);
                    chatInput.setText("");
                }
            }
        });
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both tried flags lets the timer probe both commands again, while any
                // works flag already set stays set.
                hasTriedStandard = false;
                hasTriedDeprecatedCommand = false;
                startChatFetch();
            }
        });
    }

    private void sendMessage(String message) {
        // Recording lastMessage lets the CONNECTED handler resend it if the link drops before the
        // SEND_CHAT answer arrives. Resetting resendCount gives each new message its own two
        // retries.
        lastMessage = message;
        resendCount = 0;

        //Grab username and append it
        String username = configUtil.getString("chat_username", "");
        // A configured username becomes a "name: " prefix; an empty one sends the bare text. For
        // example, the username "Admin" and the message "hi" give the command "say Admin: hi".
        if (!username.equals("")) {
            username = username + ": ";
        }

        Command command = new Command(String.format("say %s%s", username, message), RconPacketType.SERVER_COMMAND_REQUEST, SEND_CHAT);
        client.sendCommand(command);
    }

    private void startChatFetch() {
        //Setup chat auto-refresher
        //This is essentially a loop to keep asking the server for new chat messages
        //Also, as there are two commands that we can use for this, we must check both of them

        //Force hide 'plugin not installed' element
        pluginNotInstalledLayout.setVisibility(View.GONE);

        chatTimer = new Timer();
        // The task runs on the timer's own thread, first with no delay and then every 250 ms, each
        // time passing the current lastTimestamp to the server.
        chatTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                //Try to fetch with standard command if compatible plugin is installed
                //We only try this if we haven't tried before, or we know it works
                if (!hasTriedStandard || standardWorks) {
                    client.sendCommand(new Command("craftcontrolrcon chat " + lastTimestamp, RconPacketType.SERVER_COMMAND_REQUEST, FETCH_CHAT), false);
                }

                //Same code as above, but with deprecated commands
                if (!(hasTriedDeprecatedCommand && !deprecatedCommandWorks) && !standardWorks) {
                    client.sendCommand(new Command("craftcontrolchat " + lastTimestamp, RconPacketType.SERVER_COMMAND_REQUEST, FETCH_CHAT_DEPRECATED), false);
                }

                //If neither command works, show the 'plugin not installed' screen and stop fetching
                if (hasTriedStandard && !standardWorks
                        && hasTriedDeprecatedCommand && !deprecatedCommandWorks) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pluginNotInstalledLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    // This cancels only the TimerTask, which ends the polling started by
                    // startChatFetch.
                    cancel();
                }
            }
        }, 0, 250);
    }

    /**
     * Messages whose timestamp is not newer than lastTimestamp are skipped, so overlapping poll
     * results are not shown twice. For example, with lastTimestamp at 1000, a batch of 990, 1005
     * and 1010 adds the last two and leaves lastTimestamp at 1010.
     */
    private void updateChatEntries(ChatMessage... messages) {
        if (messages == null) {
            return;
        }

        //Only add messages newer than the last one seen
        for (ChatMessage message : messages) {
            if (message.getTimestamp() > lastTimestamp) {
                //Update the last timestamp once we've found it
                lastTimestamp = message.getTimestamp();
                chatAdapter.add(message);

                //Scroll to bottom if applicable, otherwise inform user of new messages
                if (updatePosition) {
                    chatEntries.scrollToPosition(chatEntries.getAdapter().getItemCount() - 1);
                } else {
                    unreadMessages++;
                    toolbar.setSubtitle(getString(R.string.unread_placeholder, unreadMessages));
                }
            }
        }
    }

    private void showColourTool() {
        new MaterialDialog.Builder(this)
                .title(R.string.colouring)
                .items(R.array.colour_list)
                .itemsCallback((dialog, itemView, position, text) -> {
                    // Each colour list entry ends with a two-character code in parentheses; that
                    // captured code is appended to the input.
                    Pattern pattern = Pattern.compile("[A-z ]* \\((..)\\)");
                    Matcher matcher = pattern.matcher(text.toString());
                    matcher.find();
                    chatInput.append(matcher.group(1));
                    chatInput.requestFocus();
                })
                .negativeText(R.string.cancel)
                .show();
    }

    @Override
    public void onNewMessage(RconResponse response) {
        //Find out which command the message relates to
        if (response.getId() == FETCH_CHAT) {
            // A valid answer marks the standard command as working for good. A failure after
            // messages have arrived (lastTimestamp not 0) clears the tried flag, so the timer
            // sends the command again instead of giving up.
            boolean success = handleChatCommandResponse(response);
            hasTriedStandard = true;
            if (success) {
                standardWorks = true;
            } else {
                //If we've already received some updates and received this error, something's broken
                //Try again just incase it was a glitch
                if (lastTimestamp != 0) {
                    hasTriedStandard = false;
                }
            }
        } else if(response.getId() == FETCH_CHAT_DEPRECATED) {
            // The deprecated command follows the same rule as the standard one above.
            boolean success = handleChatCommandResponse(response);
            hasTriedDeprecatedCommand = true;
            if (success) {
                deprecatedCommandWorks = true;
            } else {
                //If we've already received some updates and received this error, something's broken
                //Try again just incase it was a glitch
                if (lastTimestamp != 0) {
                    hasTriedDeprecatedCommand = false;
                }
            }
        } else if(response.getId() == SEND_CHAT) {
            //Clear our pre-send message
            lastMessage = null;
        }
    }

    private boolean handleChatCommandResponse(RconResponse response) {
        //Only a JSON array of chat messages counts as a valid response
        if (response.getMessage().equals("[]") || (response.getMessage().startsWith("[{") && response.getMessage().endsWith("}]"))) {
            try {
                ChatMessage[] messages = new Gson().fromJson(response.getMessage(), ChatMessage[].class);
                if (messages.length > 0) {
                    updateChatEntries(messages);
                }
                return true;
            } catch (JsonSyntaxException e) {
                Sentry.captureException(e);
            }
        }
        return false;
    }

    @Override
    public void onStatusChange(RconClient.ConnectionStatus status) {
        // Status callbacks that arrive while the activity is finishing or destroyed are ignored,
        // so no dialog is shown on a closing window.
        if (!isFinishing() && !isDestroyed()) {
            switch (status.state) {
                case FAILED:
                    //Connection failed, let the user retry or leave
                    new MaterialDialog.Builder(this)
                            .title(getString(R.string.connection_failed))
                            .content(status.message)
                            .positiveText(getString(R.string.try_again))
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Try again reconnects with the same client; the CONNECTED
                                    // status that follows restarts polling.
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

                case PASSWORD_FAILED:
                    //Password incorrect :(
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

                case DISCONNECTED:
                    //Temporary loss of connection, keep trying silently
                    sendChatMessage.setEnabled(false);
                    chatInput.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    // Polling stops for the outage, and input stays disabled until CONNECTED
                    // starts a new timer.
                    chatTimer.cancel();
                    client.connect();
                    break;

                case CONNECTED:
                    //Remove loading bar (if present)
                    progressBar.setVisibility(View.GONE);
                    sendChatMessage.setEnabled(true);
                    chatInput.setEnabled(true);
                    chatInput.requestFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    //Rcon connection restored, try to resend message (2 times)
                    if (lastMessage != null && resendCount < 2) {
                        // sendMessage starts the count again for a new message, so it is kept here
                        int resent = resendCount + 1;
                        // Over repeated reconnects before any answer arrives, resendCount goes 0
                        // to 1, then 1 to 2. On the third reconnect it is already 2, so the
                        // pending message is dropped instead of being resent.
                        sendMessage(lastMessage);
                        resendCount = resent;
                    } else if (resendCount >= 2) {
                        lastMessage = null;
                    }

                    //start chat fetching
                    startChatFetch();
                    break;
            }
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity itself.
        return getApplicationContext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        menu.findItem(R.id.action_colour_tool).setIcon(
                new IconicsDrawable(this)
                        .icon(GoogleMaterial.Icon.gmd_palette)
                        .color(Color.WHITE)
                        .sizeDp(24)
        );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_colour_tool) {
            showColourTool();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity before finishing. The failure dialogs and the
        // missing-extras case leave the same way.
        Intent returnIntent = new Intent(this, MainActivity.class);
        startActivity(returnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Disconnecting and cancelling the timer here stops the polling task from sending commands
        // after the activity is gone.
        if (client != null) {
            client.disconnect();
        }

        if (chatTimer != null) {
            chatTimer.cancel();
        }

        super.onDestroy();
    }
}
