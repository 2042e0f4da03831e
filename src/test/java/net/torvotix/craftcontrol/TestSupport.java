package net.torvotix.craftcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.ConfigUtil;
import net.torvotix.craftcontrol.stubs.MinecraftServerStub;
import net.torvotix.craftcontrol.stubs.WebApiStub;

/**
 * Shared steps of the screen tests: a fresh database, the stand-ins, waiting while the main
 * looper runs, and reading what a screen shows.
 */
final class TestSupport {

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh install that has passed the intro, with the web API stand-in running. */
    static AppDatabase freshInstall() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        WebApiStub.start();
        new ConfigUtil(context()).setBoolean("intro_done", true);
        return AppDatabase.getDatabase(context());
    }

    /** Stores a server that points at the stand-in and returns it as stored. */
    static Server addServer(MinecraftServerStub stub, String version) {
        Server server = new Server("Stand-in", "127.0.0.1", stub.rconPort(), stub.gamePort(), "secret");
        server.setVersion(version);
        AppDatabase db = AppDatabase.getDatabase(context());
        db.serverDao().insertAll(server);
        List<Server> all = db.serverDao().getAll();
        return all.get(all.size() - 1);
    }

    static Intent forServer(Class<? extends Activity> screen, Server server) {
        return new Intent(context(), screen).putExtra("SERVER_ID", server.getId());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) {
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

    /** The texts of every TextView under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }
}
