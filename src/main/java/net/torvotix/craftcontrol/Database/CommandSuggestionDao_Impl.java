/*
 * Stores and reads CommandSuggestion rows in a SQLite table through statements built once in the
 * constructor and reused by every call on the shared RoomDatabase. Each write (insertAll, delete,
 * update, deleteAll) runs inside its own transaction, which commits only when the statement
 * completes, so an exception rolls the whole call back. Each read takes a pooled RoomSQLiteQuery,
 * binds its arguments, and maps every cursor row into a new CommandSuggestion through its setters.
 * Cursors, queries and shared statements are released in finally blocks so they come back even
 * when a call throws. Every method is blocking and first calls assertNotSuspendingTransaction
 * before touching the database.
 */
package net.torvotix.craftcontrol.Database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.torvotix.craftcontrol.Objects.CommandSuggestion;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CommandSuggestionDao_Impl implements CommandSuggestionDao {
  // Owns the connection and the transactions; every adapter and statement below is bound to it.
  private final RoomDatabase __db;

  // Reusable INSERT OR REPLACE statement; the binding order in its bind method must match the
  // column list in its query.
  private final EntityInsertionAdapter<CommandSuggestion> __insertionAdapterOfCommandSuggestion;

  // Deletes by id alone; the other fields of the object passed in are ignored.
  private final EntityDeletionOrUpdateAdapter<CommandSuggestion> __deletionAdapterOfCommandSuggestion;

  // UPDATE OR ABORT: a constraint violation throws, and the transaction in update() is then rolled
  // back.
  private final EntityDeletionOrUpdateAdapter<CommandSuggestion> __updateAdapterOfCommandSuggestion;

  // Shared compiled statement for deleteAll; it must be released after each use so that later
  // calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CommandSuggestionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommandSuggestion = new EntityInsertionAdapter<CommandSuggestion>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an object whose id is 0 is inserted without
        // an explicit id value, while any other id is written as given. With OR REPLACE, a row
        // that conflicts on a unique key is overwritten. Example: id 0 inserts NULL for id; id 7
        // replaces an existing row with id 7 if id is unique.
        return "INSERT OR REPLACE INTO `CommandSuggestion` (`id`,`command`,`arguments`,`description`,`plugin`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommandSuggestion value) {
        // Placeholders are 1-based, and index 1 is the id, following the column order in the query
        // above.
        stmt.bindLong(1, value.getId());
        // Each nullable String is bound as SQL NULL when it is null rather than being passed to
        // bindString.
        if (value.getCommand() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCommand());
        }
        if (value.getArguments() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getArguments());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getPlugin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPlugin());
        }
      }
    };
    this.__deletionAdapterOfCommandSuggestion = new EntityDeletionOrUpdateAdapter<CommandSuggestion>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CommandSuggestion` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommandSuggestion value) {
        // Only the key is bound; an id that matches no row deletes nothing and does not throw.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCommandSuggestion = new EntityDeletionOrUpdateAdapter<CommandSuggestion>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CommandSuggestion` SET `id` = ?,`command` = ?,`arguments` = ?,`description` = ?,`plugin` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommandSuggestion value) {
        // Index 1 rewrites id with its current value and index 6 selects the row by that same id,
        // so the row keeps its key, and an id that matches no row changes nothing.
        stmt.bindLong(1, value.getId());
        if (value.getCommand() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCommand());
        }
        if (value.getArguments() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getArguments());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getPlugin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPlugin());
        }
        stmt.bindLong(6, value.getId());
      }
    };
    // The statement has no placeholders, so one compiled statement can serve every deleteAll call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM commandsuggestion";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final CommandSuggestion... commandSuggestions) {
    // Room guard that throws when this blocking call is made from a coroutine context inherited
    // from a suspending transaction that the current thread is not part of.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go through a single transaction. If any bind or insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back every row already
      // written. An empty array commits an empty transaction.
      __insertionAdapterOfCommandSuggestion.insert(commandSuggestions);
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing only if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CommandSuggestion commandSuggestion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCommandSuggestion.handle(commandSuggestion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CommandSuggestion commandSuggestion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An abort from UPDATE OR ABORT propagates as an exception, which leaves the transaction
      // unmarked so that endTransaction rolls it back.
      __updateAdapterOfCommandSuggestion.handle(commandSuggestion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and handed back in finally after the
    // transaction ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the affected-row count this returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<CommandSuggestion> getAll() {
    // Rows are sorted by command in ascending order; SQLite places NULL commands before all
    // others.
    final String _sql = "SELECT * FROM commandsuggestion ORDER BY command";
    // Pooled query object with zero bound arguments; it must be released, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false reads the cursor in place instead of copying it into memory first, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfArguments = CursorUtil.getColumnIndexOrThrow(_cursor, "arguments");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfPlugin = CursorUtil.getColumnIndexOrThrow(_cursor, "plugin");
      // Pre-sized to the row count so the list never grows; an empty table yields an empty list,
      // never null.
      final List<CommandSuggestion> _result = new ArrayList<CommandSuggestion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommandSuggestion _item;
        _item = new CommandSuggestion();
        final int _tmpId;
        // id is read with getInt, so the object holds it as a 32-bit int.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpCommand;
        // Each text column is checked for NULL first, so SQL NULL maps to a null field.
        if (_cursor.isNull(_cursorIndexOfCommand)) {
          _tmpCommand = null;
        } else {
          _tmpCommand = _cursor.getString(_cursorIndexOfCommand);
        }
        _item.setCommand(_tmpCommand);
        final String _tmpArguments;
        if (_cursor.isNull(_cursorIndexOfArguments)) {
          _tmpArguments = null;
        } else {
          _tmpArguments = _cursor.getString(_cursorIndexOfArguments);
        }
        _item.setArguments(_tmpArguments);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpPlugin;
        if (_cursor.isNull(_cursorIndexOfPlugin)) {
          _tmpPlugin = null;
        } else {
          _tmpPlugin = _cursor.getString(_cursorIndexOfPlugin);
        }
        _item.setPlugin(_tmpPlugin);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are both released on success or on exception, and the query goes
      // back to Room's pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CommandSuggestion getById(final int id) {
    final String _sql = "SELECT * FROM commandsuggestion WHERE id = ?";
    // One argument slot, filled with the id below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
      final int _cursorIndexOfArguments = CursorUtil.getColumnIndexOrThrow(_cursor, "arguments");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfPlugin = CursorUtil.getColumnIndexOrThrow(_cursor, "plugin");
      CommandSuggestion _result;
      // Only the first matching row is mapped; when nothing matches, the method returns null
      // instead of throwing.
      if(_cursor.moveToFirst()) {
        _result = new CommandSuggestion();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpCommand;
        if (_cursor.isNull(_cursorIndexOfCommand)) {
          _tmpCommand = null;
        } else {
          _tmpCommand = _cursor.getString(_cursorIndexOfCommand);
        }
        _result.setCommand(_tmpCommand);
        final String _tmpArguments;
        if (_cursor.isNull(_cursorIndexOfArguments)) {
          _tmpArguments = null;
        } else {
          _tmpArguments = _cursor.getString(_cursorIndexOfArguments);
        }
        _result.setArguments(_tmpArguments);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final String _tmpPlugin;
        if (_cursor.isNull(_cursorIndexOfPlugin)) {
          _tmpPlugin = null;
        } else {
          _tmpPlugin = _cursor.getString(_cursorIndexOfPlugin);
        }
        _result.setPlugin(_tmpPlugin);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CommandSuggestion> loadAllByPlugins(final String... plugins) {
    // Builds the IN list with one placeholder per plugin name. Example: plugins {"a","b"} gives
    // "... WHERE plugin IN (?,?) ORDER BY command", bound as 1=a and 2=b. An empty array gives "IN
    // ()", which SQLite accepts and which matches no rows.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM commandsuggestion WHERE plugin IN (");
    // A null plugins array throws NullPointerException here, before any query is built.
    final int _inputSize0 = plugins.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize0);
    _stringBuilder.append(") ORDER BY command");
    final String _sql0 = _stringBuilder.toString();
    // The argument count equals the number of plugin names, because the query has no other
    // placeholders.
    final int _argCount0 = 0 + _inputSize0;
    final RoomSQLiteQuery _statement0 = RoomSQLiteQuery.acquire(_sql0, _argCount0);
    int _argIndex0 = 1;
    for (String _item0 : plugins) {
      // A null name is bound as NULL; in SQL, plugin IN (NULL) is never true, so that entry
      // matches no row.
      if (_item0 == null) {
        _statement0.bindNull(_argIndex0);
      } else {
        _statement0.bindString(_argIndex0, _item0);
      }
      // Moves to the next 1-based placeholder so that names bind in array order.
      _argIndex0++;
    }
    __db.assertNotSuspendingTransaction();
    // Duplicate plugin names do not produce duplicate rows, because IN tests each row for
    // membership only once.
    final Cursor _cursor0 = DBUtil.query(__db, _statement0, false, null);
    try {
      final int _cursorIndexOfId0 = CursorUtil.getColumnIndexOrThrow(_cursor0, "id");
      final int _cursorIndexOfCommand0 = CursorUtil.getColumnIndexOrThrow(_cursor0, "command");
      final int _cursorIndexOfArguments0 = CursorUtil.getColumnIndexOrThrow(_cursor0, "arguments");
      final int _cursorIndexOfDescription0 = CursorUtil.getColumnIndexOrThrow(_cursor0, "description");
      final int _cursorIndexOfPlugin0 = CursorUtil.getColumnIndexOrThrow(_cursor0, "plugin");
      final List<CommandSuggestion> _result0 = new ArrayList<CommandSuggestion>(_cursor0.getCount());
      while(_cursor0.moveToNext()) {
        final CommandSuggestion _item1;
        _item1 = new CommandSuggestion();
        final int _tmpId0;
        _tmpId0 = _cursor0.getInt(_cursorIndexOfId0);
        _item1.setId(_tmpId0);
        final String _tmpCommand0;
        if (_cursor0.isNull(_cursorIndexOfCommand0)) {
          _tmpCommand0 = null;
        } else {
          _tmpCommand0 = _cursor0.getString(_cursorIndexOfCommand0);
        }
        _item1.setCommand(_tmpCommand0);
        final String _tmpArguments0;
        if (_cursor0.isNull(_cursorIndexOfArguments0)) {
          _tmpArguments0 = null;
        } else {
          _tmpArguments0 = _cursor0.getString(_cursorIndexOfArguments0);
        }
        _item1.setArguments(_tmpArguments0);
        final String _tmpDescription0;
        if (_cursor0.isNull(_cursorIndexOfDescription0)) {
          _tmpDescription0 = null;
        } else {
          _tmpDescription0 = _cursor0.getString(_cursorIndexOfDescription0);
        }
        _item1.setDescription(_tmpDescription0);
        final String _tmpPlugin0;
        if (_cursor0.isNull(_cursorIndexOfPlugin0)) {
          _tmpPlugin0 = null;
        } else {
          _tmpPlugin0 = _cursor0.getString(_cursorIndexOfPlugin0);
        }
        _item1.setPlugin(_tmpPlugin0);
        _result0.add(_item1);
      }
      // Sorted by command like getAll, and empty rather than null when nothing matches.
      return _result0;
    } finally {
      _cursor0.close();
      _statement0.release();
    }
  }

  // No type converters are needed because every column maps to an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
