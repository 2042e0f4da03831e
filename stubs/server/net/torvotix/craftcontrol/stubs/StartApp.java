/*
 * The README's start command, not part of the app: starts the stand-ins on loopback, stores a
 * server that points at them, and launches the manifest's launcher activity under Robolectric as
 * Android starts it, printing what each screen shows: the first-run intro, whose conditions box it
 * ticks, then the server overview once the server has answered the status ping.
 */
package net.torvotix.craftcontrol.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.R;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebApiStub.start();
        try (MinecraftServerStub minecraft = new MinecraftServerStub("secret", true, "Steve", "Alex")) {
            Context context = RuntimeEnvironment.getApplication();
            AppDatabase.getDatabase(context).serverDao().insertAll(new Server("Survival", "127.0.0.1",
                    minecraft.rconPort(), minecraft.gamePort(), "secret"));

            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

            Intent introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
            String introName = context.getPackageManager().resolveActivity(introIntent, 0).activityInfo.name;
            Activity intro = Robolectric.buildActivity(Class.forName(introName).asSubclass(Activity.class), introIntent).setup().get();
            print("First run", intro);
            ((CheckBox) intro.findViewById(R.id.conditions_checkbox)).setChecked(true);
            for (View next : texts(intro.getWindow().getDecorView(), null)) {
                if (((TextView) next).getText().toString().equals("Next")) next.performClick();
            }
            shadowOf(main).receiveResult(introIntent, shadowOf(intro).getResultCode(), null);

            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && !shows(main, " / 20")) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print("Server overview", main);
        }
    }

    private static boolean shows(Activity activity, String text) {
        List<String> found = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), found);
        return found.stream().anyMatch(t -> t.contains(text));
    }

    private static void print(String title, Activity activity) {
        List<String> found = new ArrayList<>();
        texts(activity.findViewById(android.R.id.content), found);
        System.out.println("=== " + title + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : found) if (!text.isEmpty()) System.out.println("  " + text);
    }

    /** The visible TextViews under the view; their texts go into the list when one is given. */
    private static List<View> texts(View view, List<String> into) {
        List<View> views = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return views;
        if (view instanceof TextView) {
            views.add(view);
            if (into != null) into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.addAll(texts(((ViewGroup) view).getChildAt(i), into));
        }
        return views;
    }
}
