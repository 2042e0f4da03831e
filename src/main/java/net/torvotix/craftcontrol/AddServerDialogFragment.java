/*
 * A bottom-sheet form that collects a server's name, address, RCON port, game port and password,
 * and reports the server to its host only after live checks pass. Tapping the button runs
 * validateInput, which writes the fields into server. It then starts an RconClient login, if an
 * RCON port was given, and a HandshakeClient on the game port, both at once. The rconAuthComplete
 * and handshakeComplete flags let whichever success callback arrives second call
 * Listener.onServerAdded and dismiss. Failure callbacks re-enable the button and put the error on
 * the matching field. The host, either the parent fragment or the activity, must implement
 * Listener, and it is resolved in onAttach.
 */
package net.torvotix.craftcontrol;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;

import net.torvotix.craftcontrol.Objects.HandshakeResponse;
import net.torvotix.craftcontrol.Objects.RconResponse;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.HandshakeClient;
import net.torvotix.craftcontrol.Util.RconClient;

public class AddServerDialogFragment extends BottomSheetDialogFragment implements RconClient.RconListener, HandshakeClient.HandshakeListener {

    /**
     * The server being added or edited. It comes from the arguments (null for a new server), and
     * onCreateView replaces null with a fresh Server, so validateInput can always write into it.
     */
    private Server server;

    private TextInputLayout serverName;
    private TextInputLayout serverAddress;
    private TextInputLayout serverRconPort;
    private TextInputLayout serverGamePort;
    private TextInputLayout serverPassword;
    private Button addButton;
    private ProgressBar progressBar;

    private Listener mListener;

    private RconClient client;
    private HandshakeClient handshaker;

    /**
     * Completion flags for the two parallel checks. Both are reset on every submit. When no RCON
     * port is given, rconAuthComplete is set up front, so the handshake alone decides.
     */
    private boolean handshakeComplete = false;
    private boolean rconAuthComplete = false;

    //Entry point code
    public static AddServerDialogFragment newInstance(final Server server) {
        // Pass null to open a blank add form; a non-null server switches the form to edit mode.
        // The server travels as a Serializable argument, so it is available again when the
        // fragment is recreated.
        final AddServerDialogFragment fragment = new AddServerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("server", server);
        fragment.setArguments(args);
        return fragment;
    }

    //Standard onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetStyle);
        // getArguments is expected to be non-null here, which holds when the fragment is built
        // through newInstance.
        server = (Server) getArguments().getSerializable("server");
    }

    //Standard onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sheet resizes when the keyboard opens, so the lower fields and the button stay
        // reachable. Touches outside the sheet do not dismiss it.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().setCanceledOnTouchOutside(false);

        //Inflate UI
        View v = inflater.inflate(R.layout.fragment_addserver_dialog, container, false);

        //Assign required views
        serverName = v.findViewById(R.id.name);
        serverAddress = v.findViewById(R.id.address);
        serverRconPort = v.findViewById(R.id.rconPort);
        serverGamePort = v.findViewById(R.id.gamePort);
        serverPassword = v.findViewById(R.id.password);
        addButton = v.findViewById(R.id.add_server);
        progressBar = v.findViewById(R.id.loading);

        //Setup interactivity
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });

        //If we're editing a server then autofill fields with old data
        if (server != null) {
            ((TextView) v.findViewById(R.id.title)).setText(R.string.edit_server);
            addButton.setText(R.string.edit_server);
            serverName.getEditText().setText(server.getName());
            serverAddress.getEditText().setText(server.getAddress());
            // A stored port of -1 means not set and is shown as an empty field, matching how
            // validateInput turns an empty field back into -1.
            serverRconPort.getEditText().setText(server.getPort() == -1 ? "" : String.valueOf(server.getPort()));
            serverGamePort.getEditText().setText(server.getGamePort() == -1 ? "" : String.valueOf(server.getGamePort()));
            serverPassword.getEditText().setText(server.getPassword());
        } else {
            server = new Server();
        }

        //Return the inflated view
        return v;
    }

    //Input validator (to avoid UX catastrophes)
    private void validateInput() {
        // Clearing both flags and the old errors first means a repeated tap starts a fresh check
        // rather than finishing on an earlier success.
        rconAuthComplete = false;
        handshakeComplete = false;
        serverName.setErrorEnabled(false);
        serverAddress.setErrorEnabled(false);
        serverRconPort.setErrorEnabled(false);
        serverGamePort.setErrorEnabled(false);
        serverPassword.setErrorEnabled(false);

        String name = serverName.getEditText().getText().toString();
        String address = serverAddress.getEditText().getText().toString();
        String password = serverPassword.getEditText().getText().toString();
        String rconPortS = serverRconPort.getEditText().getText().toString();
        String gamePortS = serverGamePort.getEditText().getText().toString();
        boolean fail = false;

        int port = 0;
        int gamePort = 0;

        // A non-numeric or empty port leaves the value at 0, which the range checks below reject;
        // the raw text then decides whether it was blank or bad. For example, "" becomes 0 and
        // then -1 (unused), while "abc" and "70000" both show the invalid port error.
        try {
            port = Integer.parseInt(rconPortS);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            gamePort = Integer.parseInt(gamePortS);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (name.isEmpty()) {
            serverName.setError(getString(R.string.required_field));
            fail = true;
        }

        if (address.isEmpty()) {
            serverAddress.setError(getString(R.string.required_field));
            fail = true;
        }

        //An empty rcon port means rcon is not used
        if (port < 1 || port > 65535) {
            if (rconPortS == null || rconPortS.isEmpty()) {
                port = -1;
            } else {
                serverRconPort.setError(getString(R.string.please_enter_valid_port));
                fail = true;
            }
        }

        // The game port follows the same rule, so an empty field is stored as -1.
        if (gamePort < 1 || gamePort > 65535) {
            if (gamePortS == null || gamePortS.isEmpty()) {
                gamePort = -1;
            } else {
                serverGamePort.setError(getString(R.string.please_enter_valid_port));
                fail = true;
            }
        }

        // A password is required only when RCON is in use; with a port of -1 an empty password
        // passes.
        if (password.isEmpty() && port != -1) {
            serverPassword.setError(getString(R.string.required_field));
            fail = true;
        }

        // The form values are written into server before any network check; the host only receives
        // the server through onServerAdded.
        if (!fail) {
            //Prepare UI
            server.setName(name);
            server.setAddress(address);
            server.setPort(port);
            server.setGamePort(gamePort);
            server.setPassword(password);
            progressBar.setVisibility(View.VISIBLE);
            addButton.setEnabled(false);

            // An RCON client left from an earlier tap is disconnected before a new one replaces
            // it.
            if (client != null) {
                client.disconnect();
            }

            if (port != -1) {
                client = new RconClient(AddServerDialogFragment.this, address, port, password);
                client.connect();
            } else {
                rconAuthComplete = true;
            }

            //Attempt a handshake so we can get server info
            handshaker = new HandshakeClient(AddServerDialogFragment.this, address, gamePort);
            handshaker.connect();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment takes precedence over the activity. A host that does not implement
        // Listener throws ClassCastException on this cast.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            //The dialog is displayed by a parent fragment, so
            //we'll connect to the parent using childFragment api
            mListener = (Listener) parentFragment;
        } else {
            //The dialog is displayed by an activity, so we'll connect to host through
            //context
            mListener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        //Disconnect from anything we may be connected to
        mListener = null;
        // Clearing the listener and disconnecting both clients stops work started by the dialog
        // once it leaves its host.
        if (client != null) client.disconnect();
        if (handshaker != null) handshaker.disconnect();
        super.onDetach();
    }

    @Override
    public void onStatusChange(RconClient.ConnectionStatus status) {
        // While the handshake is still running after a successful login, the check goes on.
        if (status.state != RconClient.ConnectionState.CONNECTED) {
            // Any state other than CONNECTED ends this check and re-enables the button, so the
            // user can correct the form and submit again.
            progressBar.setVisibility(View.INVISIBLE);
            addButton.setEnabled(true);
        }

        // getString throws IllegalStateException once the fragment is detached; the catch treats
        // that as a finished dialog and dismisses it.
        try {
            if (status.state == RconClient.ConnectionState.CONNECTED) {
                //Rcon connection successful! We need to wait for handshake then we can give the callback
                if (handshakeComplete) {
                    // The handshake has already succeeded, so the RCON login is the second success
                    // and completes the add.
                    mListener.onServerAdded(server);
                    dismiss();
                } else {
                    //Update flags
                    rconAuthComplete = true;
                }
            } else if (status.state == RconClient.ConnectionState.PASSWORD_FAILED) {
                serverPassword.setError(getString(R.string.incorrect_password));
            } else if (status.state == RconClient.ConnectionState.FAILED) {
                // The message carried by the FAILED status is inserted into the error text on the
                // RCON port field.
                serverRconPort.setError(String.format(getString(R.string.cloud_not_connect_please_check), status.message));
            } else if (status.state == RconClient.ConnectionState.DISCONNECTED) {
                // A DISCONNECTED status is shown as an invalid-response error on the RCON port,
                // not on the password.
                serverRconPort.setError(getString(R.string.invalid_response_please_validate_port));
            }
        } catch (IllegalStateException e) {
            //Fragment no longer attached
            dismiss();
        }
    }

    @Override
    public void onHandshakeComplete(HandshakeResponse response) {
        // A late answer after the dialog was closed has nobody to report to.
        if (!isAdded()) return;
        // If RCON has already logged in, or is unused, the handshake is the second success;
        // otherwise its flag is left for the RCON callback to act on.
        if (rconAuthComplete) {
            //Rcon auth fine and we have handshake!
            mListener.onServerAdded(server);
            dismiss();
        } else {
            //Handshook fine, wait for rcon auth success before calling back
            handshakeComplete = true;
        }
    }

    @Override
    public void onStatusChange(HandshakeClient.ConnectionStatus status) {
        // Only the failure states are handled. Success is reported through onHandshakeComplete.
        // Closing the dialog stops the handshake, and what that reports is not shown.
        if (!isAdded()) return;
        // Both failure states re-enable the form and put the error on the game port field rather
        // than on the RCON fields.
        if (status.state == HandshakeClient.ConnectionState.DISCONNECTED) {
            progressBar.setVisibility(View.INVISIBLE);
            addButton.setEnabled(true);
            serverGamePort.setError(getString(R.string.invalid_response_please_validate_port));
        } else if (status.state == HandshakeClient.ConnectionState.FAILED) {
            progressBar.setVisibility(View.INVISIBLE);
            addButton.setEnabled(true);
            serverGamePort.setError(String.format(getString(R.string.cloud_not_connect_please_check), status.message));
        }
    }

    @Override
    public void onNewMessage(RconResponse response) {
        //Interface requirement
    }

    /**
     * The contract for the host: onServerAdded receives the filled-in server only after every
     * required check succeeded, and the dialog then dismisses itself.
     */
    public interface Listener {

        void onServerAdded(Server server);
    }
}
