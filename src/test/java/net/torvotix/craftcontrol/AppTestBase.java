package net.torvotix.craftcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.ConfigUtil;
import net.torvotix.craftcontrol.stubs.MinecraftServerStub;
import net.torvotix.craftcontrol.stubs.WebApiStub;

/**
 * Shared steps of the screen tests: a fresh install that has passed the intro, the stand-ins,
 * screens opened as Android opens them and closed afterwards, waiting while the main looper runs,
 * and reading what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MinecraftServerStub stub;
    protected AppDatabase db;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshInstall() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        WebApiStub.start();
        new ConfigUtil(context()).setBoolean("intro_done", true);
        db = AppDatabase.getDatabase(context());
        stub = new MinecraftServerStub("secret", true, "Steve", "Alex");
    }

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        db.close();
        stub.close();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a server that points at the stand-in and returns it as stored. */
    protected Server addServer(String version) {
        Server server = new Server("Stand-in", "127.0.0.1", stub.rconPort(), stub.gamePort(), "secret");
        server.setVersion(version);
        db.serverDao().insertAll(server);
        List<Server> all = db.serverDao().getAll();
        return all.get(all.size() - 1);
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Opens a server screen with the SERVER_ID extra, as the drawer does. */
    protected <T extends Activity> T open(Class<T> screen, Server server) {
        return open(screen, new Intent(context(), screen).putExtra("SERVER_ID", server.getId()));
    }

    /** The activity that the app asked Android to start last. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A loopback port that nothing listens on. */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The texts of every visible TextView under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static boolean shows(View view, String text) {
        return texts(view).stream().anyMatch(t -> t.contains(text));
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The TextView showing exactly this text. */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a list that shows this text, once it shows. */
    static View row(View root, String text) {
        waitFor("a row showing " + text, () -> find(root, text) != null);
        View row = find(root, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Taps the row of a list that shows this text. */
    static void tapRow(View root, String text) {
        row(root, text).performClick();
    }

    /** The dialog shown last, once it shows; a wait with a progress bar is passed over. */
    static MaterialDialog dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getProgressBar() == null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of a list dialog. */
    static void choose(Dialog dialog, String entry) {
        tapRow(dialog.getWindow().getDecorView(), entry);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
