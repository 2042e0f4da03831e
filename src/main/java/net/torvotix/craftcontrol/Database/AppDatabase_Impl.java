/*
 * Implements the Room database for the app at schema version 1. The open helper creates the six
 * tables on first use, records the opened database and starts Room's invalidation tracker. Its
 * schema check accepts any existing schema. The TABLES list is shared by drop, invalidation
 * tracking and clearAllTables, and must name the same tables as the CREATE statements. Each DAO
 * getter builds its implementation once per database instance with double-checked locking and
 * returns that same instance afterwards.
 */
package net.torvotix.craftcontrol.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // These names must match the tables created below, because dropping, clearing and change
  // tracking all walk this list.
  private static final String[] TABLES = {"server", "savedcommand", "CommandSuggestion", "gamerule", "itemkit", "itemstack"};

  private volatile ServerDao _serverDao;

  private volatile SavedCommandDao _savedCommandDao;

  private volatile CommandSuggestionDao _commandSuggestionDao;

  private volatile GameRuleDao _gameRuleDao;

  private volatile ItemKitDao _itemKitDao;

  private volatile ItemStackDao _itemStackDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The two strings are the identity and legacy hashes that Room
    // stores in the database and compares on open, so a schema change needs a higher version and
    // new hashes together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is AUTOINCREMENT, so SQLite never reuses the id of a deleted server. The DAO's
        // nullif(?, 0) relies on this to assign new ids.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `server` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `address` TEXT, `port` INTEGER NOT NULL, `password` TEXT, `gamePort` INTEGER NOT NULL, `version` TEXT, `mapUrl` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `savedcommand` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `command` TEXT, `name` TEXT, `needsParameters` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CommandSuggestion` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `command` TEXT, `arguments` TEXT, `description` TEXT, `plugin` TEXT)");
        // gamerule's id is a plain primary key, so whoever inserts a rule must supply the id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gamerule` (`id` INTEGER NOT NULL, `name` TEXT, `humanName` TEXT, `type` TEXT, `minVersion` TEXT, `maxVersion` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `itemkit` (`name` TEXT NOT NULL, `items` TEXT, PRIMARY KEY(`name`))");
        // The key is the pair (version, name), so one item name can have a row for each server
        // version.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `itemstack` (`name` TEXT NOT NULL, `displayName` TEXT, `stackSize` INTEGER NOT NULL, `amount` INTEGER NOT NULL, `version` TEXT NOT NULL, PRIMARY KEY(`version`, `name`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds any callbacks set on the builder and is null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is initialised on it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Validation always reports success with no message, so an existing database whose tables
        // differ from these statements opens without complaint.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "craftcontrol-1", "craftcontrol-1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      for (String _table : TABLES) {
        // All tables are emptied inside one transaction, so a failure part way leaves every table
        // untouched.
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL is checkpointed. VACUUM runs only when no outer
      // transaction is still open on this connection, since SQLite refuses VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ServerDao serverDao() {
    // Double-checked locking: the volatile field lets a thread that sees a non-null DAO also see
    // it fully built, and the lock stops two threads from creating two DAOs.
    if (_serverDao == null) {
      synchronized (this) {
        if (_serverDao == null) _serverDao = new ServerDao_Impl(this);
      }
    }
    return _serverDao;
  }

  @Override
  public SavedCommandDao savedCommandDao() {
    if (_savedCommandDao == null) {
      synchronized (this) {
        if (_savedCommandDao == null) _savedCommandDao = new SavedCommandDao_Impl(this);
      }
    }
    return _savedCommandDao;
  }

  @Override
  public CommandSuggestionDao commandSuggestionDao() {
    if (_commandSuggestionDao == null) {
      synchronized (this) {
        if (_commandSuggestionDao == null) _commandSuggestionDao = new CommandSuggestionDao_Impl(this);
      }
    }
    return _commandSuggestionDao;
  }

  @Override
  public GameRuleDao gameRuleDao() {
    if (_gameRuleDao == null) {
      synchronized (this) {
        if (_gameRuleDao == null) _gameRuleDao = new GameRuleDao_Impl(this);
      }
    }
    return _gameRuleDao;
  }

  @Override
  public ItemKitDao itemKitDao() {
    if (_itemKitDao == null) {
      synchronized (this) {
        if (_itemKitDao == null) _itemKitDao = new ItemKitDao_Impl(this);
      }
    }
    return _itemKitDao;
  }

  @Override
  public ItemStackDao itemStackDao() {
    if (_itemStackDao == null) {
      synchronized (this) {
        if (_itemStackDao == null) _itemStackDao = new ItemStackDao_Impl(this);
      }
    }
    return _itemStackDao;
  }
}
