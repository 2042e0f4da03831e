/*
 * Stores the saved servers in a table with an AUTOINCREMENT integer id. A single bind helper fills
 * parameters 1 to 8 for both insert and update, and update appends the id for its WHERE clause.
 * getAll and getById bind their queries and share one helper that maps each row to a new Server
 * through its setters. Each write runs in its own transaction. This DAO offers no delete.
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

import net.torvotix.craftcontrol.Objects.Server;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServerDao_Impl implements ServerDao {
  private final RoomDatabase __db;

  // Both adapters are built once in the constructor and reused for every call.
  private final EntityInsertionAdapter<Server> __insertionAdapterOfServer;

  private final EntityDeletionOrUpdateAdapter<Server> __updateAdapterOfServer;

  public ServerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServer = new EntityInsertionAdapter<Server>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) gives a new server (id 0) a fresh id.
        return "INSERT OR REPLACE INTO `server` (`id`,`name`,`address`,`port`,`password`,`gamePort`,`version`,`mapUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Server value) {
        // With OR REPLACE, a server with a nonzero id that already exists overwrites that row; id
        // 0 goes through nullif and gets a fresh id.
        bindServer(stmt, value);
      }
    };
    this.__updateAdapterOfServer = new EntityDeletionOrUpdateAdapter<Server>(__db) {
      @Override
      public String createQuery() {
        // The id is set to itself; parameters 1 and 9 carry the same value, so an update can never
        // move a server to another id.
        return "UPDATE OR ABORT `server` SET `id` = ?,`name` = ?,`address` = ?,`port` = ?,`password` = ?,`gamePort` = ?,`version` = ?,`mapUrl` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Server value) {
        bindServer(stmt, value);
        // The WHERE id is bound last, after the eight column values, as parameter 9.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  // Binds parameters 1 to 8 in table column order, which both the insert and the update statement
  // follow. The string columns may be null; port and gamePort are always bound as numbers.
  private static void bindServer(SupportSQLiteStatement stmt, Server value) {
    stmt.bindLong(1, value.getId());
    RoomUtil.bindString(stmt, 2, value.getName());
    RoomUtil.bindString(stmt, 3, value.getAddress());
    stmt.bindLong(4, value.getPort());
    RoomUtil.bindString(stmt, 5, value.getPassword());
    stmt.bindLong(6, value.getGamePort());
    RoomUtil.bindString(stmt, 7, value.getVersion());
    RoomUtil.bindString(stmt, 8, value.getMapUrl());
  }

  @Override
  public void insertAll(final Server... servers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids assigned by SQLite are not copied back into the Server objects, so a newly inserted
      // server still has id 0 in memory until it is read again.
      __insertionAdapterOfServer.insert(servers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Server server) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An id that matches no row updates nothing and raises no error.
      __updateAdapterOfServer.handle(server);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Server> getAll() {
    // AUTOINCREMENT ids only grow, so ordering by id lists servers in the order they were added.
    final String _sql = "SELECT * FROM server ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return query(_statement);
  }

  @Override
  public Server getById(final int id) {
    final String _sql = "SELECT * FROM server WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // No row ever has id 0, so getById(0) and any unknown id return null.
    _statement.bindLong(1, id);
    final List<Server> _result = query(_statement);
    // id is the primary key, so at most one row comes back.
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<Server> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // Shared by both reads. It closes the cursor and releases the statement in finally, even when
    // mapping a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfGamePort = CursorUtil.getColumnIndexOrThrow(_cursor, "gamePort");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfMapUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mapUrl");
      final List<Server> _result = new ArrayList<Server>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Server _item = new Server();
        // Every column is copied through a setter. The id must be kept, because update finds the
        // row by it.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(RoomUtil.getString(_cursor, _cursorIndexOfName));
        _item.setAddress(RoomUtil.getString(_cursor, _cursorIndexOfAddress));
        _item.setPort(_cursor.getInt(_cursorIndexOfPort));
        _item.setPassword(RoomUtil.getString(_cursor, _cursorIndexOfPassword));
        _item.setGamePort(_cursor.getInt(_cursorIndexOfGamePort));
        _item.setVersion(RoomUtil.getString(_cursor, _cursorIndexOfVersion));
        _item.setMapUrl(RoomUtil.getString(_cursor, _cursorIndexOfMapUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed; every column maps to a string or an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
