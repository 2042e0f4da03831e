/*
 * Stores item kits keyed by name. Each kit's item array is written to one text column as Gson JSON
 * and parsed back into an ItemStack array on read. Inserting, deleting and updating each go
 * through a prebuilt Room adapter inside a transaction of their own, so a batch is kept whole or
 * not at all. Both reads bind their arguments and go through the shared query helper, which maps
 * every row to a new ItemKit.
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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.torvotix.craftcontrol.Objects.ItemKit;
import net.torvotix.craftcontrol.Objects.ItemStack;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemKitDao_Impl implements ItemKitDao {
  private final RoomDatabase __db;

  /**
   * A kit's items are kept in one column as a JSON array.
   */
  private final Gson __gson = new Gson();

  // The three adapters are built once in the constructor and reused for every call.
  private final EntityInsertionAdapter<ItemKit> __insertionAdapterOfItemKit;

  private final EntityDeletionOrUpdateAdapter<ItemKit> __deletionAdapterOfItemKit;

  private final EntityDeletionOrUpdateAdapter<ItemKit> __updateAdapterOfItemKit;

  public ItemKitDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemKit = new EntityInsertionAdapter<ItemKit>(__db) {
      @Override
      public String createQuery() {
        // The name is the key, so saving a kit under an existing name replaces it.
        return "INSERT OR REPLACE INTO `itemkit` (`name`,`items`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemKit value) {
        RoomUtil.bindString(stmt, 1, value.getName());
        // Gson writes a null item array as the text null, and the read path parses that back to
        // null.
        RoomUtil.bindString(stmt, 2, __gson.toJson(value.getItems()));
      }
    };
    this.__deletionAdapterOfItemKit = new EntityDeletionOrUpdateAdapter<ItemKit>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `itemkit` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemKit value) {
        RoomUtil.bindString(stmt, 1, value.getName());
      }
    };
    this.__updateAdapterOfItemKit = new EntityDeletionOrUpdateAdapter<ItemKit>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE both take the kit's current name. An update therefore rewrites only the
        // items of the row with that name, cannot rename a kit, and changes nothing when no row
        // has the name.
        return "UPDATE OR ABORT `itemkit` SET `name` = ?,`items` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemKit value) {
        RoomUtil.bindString(stmt, 1, value.getName());
        RoomUtil.bindString(stmt, 2, __gson.toJson(value.getItems()));
        RoomUtil.bindString(stmt, 3, value.getName());
      }
    };
  }

  @Override
  public void insertAll(final ItemKit... itemKits) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every kit in the array is written inside this one transaction. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
      __insertionAdapterOfItemKit.insert(itemKits);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ItemKit itemKit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only the name is bound, so the kit's items play no part in the match, and an unknown name
      // deletes nothing.
      __deletionAdapterOfItemKit.handle(itemKit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ItemKit itemKit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfItemKit.handle(itemKit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ItemKit> getAll() {
    final String _sql = "SELECT * FROM itemkit ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return query(_statement);
  }

  @Override
  public ItemKit getByName(final String name) {
    final String _sql = "SELECT * FROM itemkit WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null name binds SQL NULL. Because "name = NULL" is never true, getByName(null) returns
    // null.
    RoomUtil.bindString(_statement, 1, name);
    final List<ItemKit> _result = query(_statement);
    // name is the primary key, so at most one row comes back.
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<ItemKit> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once per query and not once per row. A missing column throws
      // at this point.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final List<ItemKit> _result = new ArrayList<ItemKit>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemKit _item = new ItemKit();
        _item.setName(RoomUtil.getString(_cursor, _cursorIndexOfName));
        // The JSON text is parsed straight into an ItemStack array, matching what the insert and
        // update adapters wrote.
        _item.setItems(__gson.fromJson(RoomUtil.getString(_cursor, _cursorIndexOfItems), ItemStack[].class));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to Room's pool even if parsing a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No Room type converters are needed, because this class converts the item array itself with its
  // own Gson.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
