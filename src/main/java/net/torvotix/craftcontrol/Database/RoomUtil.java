package net.torvotix.craftcontrol.Database;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * Null-aware binding and reading of text columns, shared by the hand-written DAO implementations.
 */
final class RoomUtil {

  private RoomUtil() {
  }

  static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  static String getString(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }
}
