/*
 * Stores the console's saved commands in a table with an AUTOINCREMENT integer id. A single bind
 * helper fills the first four parameters for both insert and update, and update adds the id again
 * for its WHERE clause. The needsParameters flag is stored as 1 or 0 and read back as true for any
 * nonzero value. Every write runs in its own transaction, and getAll returns all commands sorted
 * by name.
 */
package net.torvotix.craftcontrol.Database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.torvotix.craftcontrol.Objects.SavedCommand;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SavedCommandDao_Impl implements SavedCommandDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SavedCommand> __insertionAdapterOfSavedCommand;

  private final EntityDeletionOrUpdateAdapter<SavedCommand> __deletionAdapterOfSavedCommand;

  private final EntityDeletionOrUpdateAdapter<SavedCommand> __updateAdapterOfSavedCommand;

  public SavedCommandDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, a command with a nonzero id that already exists overwrites that row instead
    // of failing.
    this.__insertionAdapterOfSavedCommand = new EntityInsertionAdapter<SavedCommand>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) gives a new command (id 0) a fresh id.
        return "INSERT OR REPLACE INTO `savedcommand` (`id`,`command`,`name`,`needsParameters`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedCommand value) {
        bindSavedCommand(stmt, value);
      }
    };
    this.__deletionAdapterOfSavedCommand = new EntityDeletionOrUpdateAdapter<SavedCommand>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `savedcommand` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedCommand value) {
        // Deletion matches only the id. nullif keeps 0 out of the table, so a command that still
        // has id 0 deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSavedCommand = new EntityDeletionOrUpdateAdapter<SavedCommand>(__db) {
      @Override
      public String createQuery() {
        // The id is set to itself, since parameters 1 and 5 both receive the command's id; a row
        // cannot be moved to a new id.
        return "UPDATE OR ABORT `savedcommand` SET `id` = ?,`command` = ?,`name` = ?,`needsParameters` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedCommand value) {
        bindSavedCommand(stmt, value);
        stmt.bindLong(5, value.getId());
      }
    };
  }

  // Binds parameters 1 to 4 in table column order, which both the insert and the update statement
  // follow.
  private static void bindSavedCommand(SupportSQLiteStatement stmt, SavedCommand value) {
    stmt.bindLong(1, value.getId());
    RoomUtil.bindString(stmt, 2, value.getCommand());
    RoomUtil.bindString(stmt, 3, value.getName());
    // true is stored as 1 and false as 0, and getAll reads any nonzero value as true.
    stmt.bindLong(4, value.needsParameters() ? 1 : 0);
  }

  @Override
  public void insertAll(final SavedCommand... savedCommands) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The ids SQLite assigns are not written back into the objects, so a newly inserted command
      // keeps id 0 in memory. It must be reloaded through getAll before update or delete can find
      // its row.
      __insertionAdapterOfSavedCommand.insert(savedCommands);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SavedCommand savedCommand) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSavedCommand.handle(savedCommand);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SavedCommand savedCommand) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An id that matches no row updates nothing and raises no error.
      __updateAdapterOfSavedCommand.handle(savedCommand);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SavedCommand> getAll() {
    // Sorted by name; in SQLite's ascending order, commands with a null name come first.
    final String _sql = "SELECT * FROM savedcommand ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNeedsParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "needsParameters");
      final List<SavedCommand> _result = new ArrayList<SavedCommand>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SavedCommand _item = new SavedCommand(RoomUtil.getString(_cursor, _cursorIndexOfCommand),
            RoomUtil.getString(_cursor, _cursorIndexOfName), _cursor.getInt(_cursorIndexOfNeedsParameters) != 0);
        // The constructor takes no id, so the stored id is set afterwards. Without it, later
        // updates and deletes of this object would match nothing.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed; the flag is converted to and from 0 and 1 by hand.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
