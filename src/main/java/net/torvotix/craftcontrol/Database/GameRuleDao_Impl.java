/*
 * Persists SaveableGameRule rows in the gamerule table using insert, delete and update statements
 * compiled once per instance from the shared RoomDatabase. Each write runs in its own transaction,
 * which commits only if the statement finishes without throwing. Reads take a pooled
 * RoomSQLiteQuery and read each text column with an explicit NULL check. Every SaveableGameRule is
 * built through its six-argument constructor rather than through setters. Cursors and queries are
 * released in finally blocks, so a failed read still returns them.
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

import net.torvotix.craftcontrol.Objects.SaveableGameRule;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GameRuleDao_Impl implements GameRuleDao {
  private final RoomDatabase __db;

  // Insert statement with OR REPLACE; the id is bound exactly as given, with no nullif mapping of
  // 0.
  private final EntityInsertionAdapter<SaveableGameRule> __insertionAdapterOfSaveableGameRule;

  // Matches rows by id only.
  private final EntityDeletionOrUpdateAdapter<SaveableGameRule> __deletionAdapterOfSaveableGameRule;

  // Aborts and throws on a constraint violation, rolling back the surrounding transaction in
  // update().
  private final EntityDeletionOrUpdateAdapter<SaveableGameRule> __updateAdapterOfSaveableGameRule;

  public GameRuleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSaveableGameRule = new EntityInsertionAdapter<SaveableGameRule>(__db) {
      @Override
      public String createQuery() {
        // The id is written literally, so objects sharing an id target the same key. Where id is
        // unique, each later insert replaces the earlier row. Example: two rules that both have id
        // 3 in one insertAll leave a single row holding the second rule.
        return "INSERT OR REPLACE INTO `gamerule` (`id`,`name`,`humanName`,`type`,`minVersion`,`maxVersion`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SaveableGameRule value) {
        // Binding order follows the column list: id, name, humanName, type, minVersion,
        // maxVersion.
        stmt.bindLong(1, value.getId());
        // Each nullable String is bound as SQL NULL when it is null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getHumanName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHumanName());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getMinVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMinVersion());
        }
        if (value.getMaxVersion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMaxVersion());
        }
      }
    };
    this.__deletionAdapterOfSaveableGameRule = new EntityDeletionOrUpdateAdapter<SaveableGameRule>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `gamerule` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SaveableGameRule value) {
        // Only the id is bound; the name and other fields play no part in choosing the row.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSaveableGameRule = new EntityDeletionOrUpdateAdapter<SaveableGameRule>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `gamerule` SET `id` = ?,`name` = ?,`humanName` = ?,`type` = ?,`minVersion` = ?,`maxVersion` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SaveableGameRule value) {
        // Index 1 sets id to its current value and index 7 selects the row by that same id, so an
        // update never moves a row to a new key.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getHumanName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHumanName());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getMinVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMinVersion());
        }
        if (value.getMaxVersion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMaxVersion());
        }
        stmt.bindLong(7, value.getId());
      }
    };
  }

  @Override
  public void insertAll(final SaveableGameRule... gameRules) {
    // Throws when called from a coroutine context inherited from a suspending transaction that
    // this thread is not part of.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rules are written in one transaction; a failure on any element rolls back the elements
      // written before it.
      __insertionAdapterOfSaveableGameRule.insert(gameRules);
      __db.setTransactionSuccessful();
    } finally {
      // Commits only if setTransactionSuccessful ran; otherwise the transaction rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SaveableGameRule gameRule) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSaveableGameRule.handle(gameRule);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SaveableGameRule gameRule) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint failure throws out of handle and skips setTransactionSuccessful, so the
      // change is rolled back.
      __updateAdapterOfSaveableGameRule.handle(gameRule);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SaveableGameRule> getAll() {
    // There is no ORDER BY, so rows come back in whatever order SQLite scans them.
    final String _sql = "SELECT * FROM gamerule";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is read in place without a copy, and there is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once; a missing column throws instead of mapping the
      // wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHumanName = CursorUtil.getColumnIndexOrThrow(_cursor, "humanName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMinVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "minVersion");
      final int _cursorIndexOfMaxVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "maxVersion");
      // Pre-sized to the row count; an empty table gives an empty list.
      final List<SaveableGameRule> _result = new ArrayList<SaveableGameRule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SaveableGameRule _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpHumanName;
        if (_cursor.isNull(_cursorIndexOfHumanName)) {
          _tmpHumanName = null;
        } else {
          _tmpHumanName = _cursor.getString(_cursorIndexOfHumanName);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpMinVersion;
        if (_cursor.isNull(_cursorIndexOfMinVersion)) {
          _tmpMinVersion = null;
        } else {
          _tmpMinVersion = _cursor.getString(_cursorIndexOfMinVersion);
        }
        final String _tmpMaxVersion;
        if (_cursor.isNull(_cursorIndexOfMaxVersion)) {
          _tmpMaxVersion = null;
        } else {
          _tmpMaxVersion = _cursor.getString(_cursorIndexOfMaxVersion);
        }
        // All six values are read first and then passed to the constructor in column order.
        _item = new SaveableGameRule(_tmpId,_tmpName,_tmpHumanName,_tmpType,_tmpMinVersion,_tmpMaxVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to the pool even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SaveableGameRule getByName(final String name) {
    final String _sql = "SELECT * FROM gamerule WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL, which an equality test never matches, so the method then
    // returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHumanName = CursorUtil.getColumnIndexOrThrow(_cursor, "humanName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMinVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "minVersion");
      final int _cursorIndexOfMaxVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "maxVersion");
      SaveableGameRule _result;
      // Only the first row is used; no matching row yields null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpHumanName;
        if (_cursor.isNull(_cursorIndexOfHumanName)) {
          _tmpHumanName = null;
        } else {
          _tmpHumanName = _cursor.getString(_cursorIndexOfHumanName);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpMinVersion;
        if (_cursor.isNull(_cursorIndexOfMinVersion)) {
          _tmpMinVersion = null;
        } else {
          _tmpMinVersion = _cursor.getString(_cursorIndexOfMinVersion);
        }
        final String _tmpMaxVersion;
        if (_cursor.isNull(_cursorIndexOfMaxVersion)) {
          _tmpMaxVersion = null;
        } else {
          _tmpMaxVersion = _cursor.getString(_cursorIndexOfMaxVersion);
        }
        _result = new SaveableGameRule(_tmpId,_tmpName,_tmpHumanName,_tmpType,_tmpMinVersion,_tmpMaxVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty because every field is an int or a String, so no type converters are needed.
    return Collections.emptyList();
  }
}
