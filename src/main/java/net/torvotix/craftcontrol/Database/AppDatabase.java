package net.torvotix.craftcontrol.Database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's one database. Room finds AppDatabase_Impl by name; the screens query on the main
 * thread, so that is allowed.
 */
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase INSTANCE;

    public abstract ServerDao serverDao();

    public abstract SavedCommandDao savedCommandDao();

    public abstract CommandSuggestionDao commandSuggestionDao();

    public abstract GameRuleDao gameRuleDao();

    public abstract ItemKitDao itemKitDao();

    public abstract ItemStackDao itemStackDao();

    public static synchronized AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "craftcontrol")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }
}
