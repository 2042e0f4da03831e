/*
 * Caches item lists per server version in a table keyed by version and name. insertAll writes a
 * batch in one transaction and replaces rows with the same key. deleteAll clears every version at
 * once through a statement prepared once and reused. getByVersion reads the rows of one version,
 * sorted by display name, into new ItemStack objects.
 */
package net.torvotix.craftcontrol.Database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.torvotix.craftcontrol.Objects.ItemStack;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemStackDao_Impl implements ItemStackDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ItemStack> __insertionAdapterOfItemStack;

  // Room hands out this shared statement one caller at a time; every acquire must be matched by a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ItemStackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemStack = new EntityInsertionAdapter<ItemStack>(__db) {
      @Override
      public String createQuery() {
        // An item is keyed by version and name, so fetching a version again replaces its rows.
        return "INSERT OR REPLACE INTO `itemstack` (`name`,`displayName`,`stackSize`,`amount`,`version`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemStack value) {
        RoomUtil.bindString(stmt, 1, value.getName());
        RoomUtil.bindString(stmt, 2, value.getDisplayName());
        // The ints are bound as SQLite integers and read back with getInt.
        stmt.bindLong(3, value.getStackSize());
        stmt.bindLong(4, value.getAmount());
        // name and version are NOT NULL in the table. A null in either makes the insert throw, so
        // the transaction rolls back and no part of the batch is kept.
        RoomUtil.bindString(stmt, 5, value.getVersion());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: this removes the cached items of every version, not only one.
        return "DELETE FROM itemstack";
      }
    };
  }

  @Override
  public void insertAll(final ItemStack... itemStacks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfItemStack.insert(itemStacks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, so it goes back to
    // Room even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ItemStack> getByVersion(final String version) {
    // The version must match exactly. A null version binds NULL and matches no row, which gives an
    // empty list.
    final String _sql = "SELECT * FROM itemstack WHERE version = ? ORDER BY displayName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    RoomUtil.bindString(_statement, 1, version);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfStackSize = CursorUtil.getColumnIndexOrThrow(_cursor, "stackSize");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      // The list is sized from the row count, and an unknown version yields an empty list, never
      // null.
      final List<ItemStack> _result = new ArrayList<ItemStack>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The constructor takes name, display name, stack size, amount and version in that order.
        // Reordering the arguments would put values in the wrong fields.
        _result.add(new ItemStack(RoomUtil.getString(_cursor, _cursorIndexOfName), RoomUtil.getString(_cursor, _cursorIndexOfDisplayName),
            _cursor.getInt(_cursorIndexOfStackSize), _cursor.getInt(_cursorIndexOfAmount), RoomUtil.getString(_cursor, _cursorIndexOfVersion)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are used; every column maps to a string or an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
