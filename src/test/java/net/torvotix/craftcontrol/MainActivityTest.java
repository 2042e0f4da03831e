/*
 * Exercises the overview screen. It covers the first-run intro that must be accepted before it
 * stops appearing, and the status or error shown for each listed server. It also covers adding and
 * editing servers through the server form, with field checks and a login test, and opening a
 * server's console with a tap. Two tests run their own loopback sockets to control what a status
 * ping sees: splitStatusServer sends its reply in two writes, and a silent socket accepts the
 * form's ping without answering.
 */
package net.torvotix.craftcontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.ConfigUtil;

public class MainActivityTest extends AppTestBase {

    private MainActivity openOverview() {
        return open(MainActivity.class, new Intent(context(), MainActivity.class));
    }

    @Test
    public void firstRunShowsTheIntroUntilTheConditionsAreAccepted() {
        // Clearing intro_done makes the overview start the intro as on a first run.
        new ConfigUtil(context()).setBoolean("intro_done", false);
        MainActivity main = openOverview();
        Intent intro = shadowOf(main).getNextStartedActivityForResult().intent;
        // Resolving the intent through the package manager checks that the manifest declares an
        // activity for it, which opening the class directly would not.
        ResolveInfo declared = context().getPackageManager().resolveActivity(intro, 0);
        assertNotNull("no declared activity answers the intro intent", declared);
        assertEquals(MainIntroActivity.class.getName(), declared.activityInfo.name);

        MainIntroActivity introScreen = open(MainIntroActivity.class, intro);
        View slide = introScreen.getWindow().getDecorView();
        find(slide, "Terms of use").performClick();
        assertEquals("https://www.appvendor.example/app/terms.html", nextStarted().getDataString());
        find(slide, "Next").performClick();
        // Without the conditions checkbox ticked, Next must not finish the intro.
        assertFalse("moved on without the conditions", introScreen.isFinishing());

        ((CheckBox) introScreen.findViewById(R.id.conditions_checkbox)).setChecked(true);
        find(slide, "Next").performClick();
        assertTrue(introScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(introScreen).getResultCode());

        // After the OK result is handed back, the queue of started intents is drained, so the
        // check below sees only what the reopened overview starts.
        shadowOf(main).receiveResult(intro, Activity.RESULT_OK, null);
        while (nextStarted() != null) ;
        openOverview();
        assertNull("intro shown again", nextStarted());
    }

    @Test
    public void overviewShowsEachServersStatusOrError() throws Exception {
        addServer(null);
        // The port comes from freePort, where the test expects nothing to answer, so this server's
        // row must show a refused connection.
        Server down = new Server("Down", "127.0.0.1", -1, freePort(), "");
        db.serverDao().insertAll(down);
        db.serverDao().insertAll(new Server("Split", "127.0.0.1", -1, splitStatusServer(), ""));
        MainActivity main = openOverview();
        waitFor("the status ping", () -> shows(main, "2 / 20") && shows(main, "refused"));
        // The split reply must be put together across both reads: its description and 1 / 8 appear
        // only if the short second read is taken in.
        waitFor("the reply that came in two reads", () -> shows(main, "Split reply") && shows(main, "1 / 8"));
        assertTrue(shows(main, "Stand-in server"));
        assertTrue(shows(main, "1.16.5"));
    }

    @Test
    public void addServerChecksTheFieldsLogsInAndListsIt() {
        MainActivity main = openOverview();
        main.findViewById(R.id.add_server).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = main.getSupportFragmentManager().findFragmentByTag("server").getView();
        form.findViewById(R.id.add_server).performClick();
        assertEquals("This field is required", field(form, R.id.name).getError().toString());

        type(form, R.id.name, "Survival");
        type(form, R.id.address, "127.0.0.1");
        // 70000 is above the highest port, 65535, so the form must reject it.
        type(form, R.id.rconPort, "70000");
        form.findViewById(R.id.add_server).performClick();
        assertEquals("Please enter a port between 1 and 65535", field(form, R.id.rconPort).getError().toString());

        type(form, R.id.rconPort, String.valueOf(stub.rconPort()));
        type(form, R.id.gamePort, String.valueOf(stub.gamePort()));
        type(form, R.id.password, "wrong");
        form.findViewById(R.id.add_server).performClick();
        // The login is tried against the stub, so the password error arrives later and is waited
        // for; a failed login must store nothing.
        waitFor("the password error", () -> field(form, R.id.password).getError() != null);
        assertEquals("Incorrect password", field(form, R.id.password).getError().toString());
        assertTrue(db.serverDao().getAll().isEmpty());

        type(form, R.id.password, "secret");
        form.findViewById(R.id.add_server).performClick();
        waitFor("the new server in the list", () -> shows(main, "Survival"));
        Server stored = db.serverDao().getAll().get(0);
        assertEquals(stub.rconPort(), stored.getPort());
        assertEquals("secret", stored.getPassword());
        MainActivity reopened = openOverview();
        waitFor("the server after reopening", () -> shows(reopened, "Survival") && shows(reopened, "2 / 20"));
    }

    @Test
    public void closingTheFormStopsItsStatusPing() throws Exception {
        // A loopback socket with a backlog of one that accepts the form's ping but never answers,
        // so the ping stays pending.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MainActivity main = openOverview();
            main.findViewById(R.id.add_server).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("server");
            View form = dialog.getView();
            type(form, R.id.name, "Silent");
            type(form, R.id.address, "127.0.0.1");
            type(form, R.id.gamePort, String.valueOf(silent.getLocalPort()));
            form.findViewById(R.id.add_server).performClick();
            silent.setSoTimeout(10000);
            try (Socket ping = silent.accept()) {
                // Cancelling the form while its ping waits must close the ping's socket.
                dialog.getDialog().cancel();
                shadowOf(Looper.getMainLooper()).idle();
                ping.setSoTimeout(10000);
                // Reading until end of stream ends only when the form's side closes the
                // connection; if it stays open, the read times out after ten seconds and the test
                // fails.
                InputStream in = ping.getInputStream();
                while (in.read() >= 0) ;
            }
            // The short wait and idle let any late result of the ping reach the main thread; the
            // server must still not be stored.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(db.serverDao().getAll().isEmpty());
        }
    }

    @Test
    public void editingAServerSavesTheChange() {
        Server server = addServer(null);
        MainActivity main = openOverview();
        row(main.getWindow().getDecorView(), "Stand-in").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = main.getSupportFragmentManager().findFragmentByTag("server").getView();
        assertEquals("Stand-in", field(form, R.id.name).getEditText().getText().toString());

        type(form, R.id.name, "Renamed");
        form.findViewById(R.id.add_server).performClick();
        // Saving from the edit form updates the existing row, so the count stays at one.
        waitFor("the change", () -> "Renamed".equals(db.serverDao().getById(server.getId()).getName()));
        assertEquals(1, db.serverDao().getAll().size());
    }

    @Test
    public void tappingAServerOpensItsConsole() {
        Server server = addServer(null);
        MainActivity main = openOverview();
        waitFor("the row", () -> shows(main, "Stand-in"));
        tapRow(main.getWindow().getDecorView(), "Stand-in");
        Intent console = nextStarted();
        assertEquals(ConsoleActivity.class.getName(), console.getComponent().getClassName());
        assertEquals(server.getId(), console.getIntExtra("SERVER_ID", 0));
    }

    /** A status server whose reply comes in two reads, the second of them two bytes long. */
    private static int splitStatusServer() throws Exception {
        // Port 0 lets the system pick a free port; the port is returned before any client
        // connects.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket s = server; Socket socket = s.accept()) {
                byte[] json = "{\"description\":\"Split reply\",\"players\":{\"max\":8,\"online\":1},\"version\":{\"name\":\"1.15.2\",\"protocol\":578}}"
                        .getBytes(StandardCharsets.UTF_8);
                // reply[0] counts every byte after it: the zero byte at reply[1], the length byte
                // at reply[2] and the JSON. The JSON is 103 bytes, so reply is 106 long, reply[0]
                // is 105 and reply[2] is 103, and each length fits in one byte.
                byte[] reply = new byte[json.length + 3];
                reply[0] = (byte) (json.length + 2);
                reply[2] = (byte) json.length;
                System.arraycopy(json, 0, reply, 3, json.length);
                OutputStream out = socket.getOutputStream();
                // The first write stops two bytes short, 104 of 106, and the last two follow after
                // a 300 ms pause, so the client must read again to finish the JSON.
                out.write(reply, 0, reply.length - 2);
                out.flush();
                Thread.sleep(300);
                out.write(reply, reply.length - 2, 2);
                out.flush();
                socket.setSoTimeout(10000);
                while (socket.getInputStream().read() >= 0) ;
            } catch (Exception ignored) {
                // the test fails on what the overview shows
            }
        });
        // A daemon thread does not keep the test JVM alive if no client ever connects.
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    /**
     * Looks up a TextInputLayout in the form by id; type sets the text of its inner EditText.
     */
    private static TextInputLayout field(View form, int id) {
        return form.findViewById(id);
    }

    private static void type(View form, int id, String text) {
        field(form, id).getEditText().setText(text);
    }
}
