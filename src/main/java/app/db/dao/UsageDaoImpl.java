package app.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.qualera.db.TallyEntry;
import m0.h_2;
import m0.i_2;
import m0.u_2;
import m0.x_2;
import o0.a_2;
import o0.b_2;
import q0.n_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UsageDaoImpl implements UsageDao {
  private final u_2 __db;

  private final i_2<TallyEntry> __insertAdapterOfTallyEntry;

  private final h_2<TallyEntry> __updateAdapterOfTallyEntry;

  public UsageDaoImpl(final u_2 __db) {
    this.__db = __db;
    this.__insertAdapterOfTallyEntry = new i_2<TallyEntry>(__db) {
      @Override
      public String e() {
        // The rowId field binds to id, with 0 meaning "let SQLite assign one". The name field
        // binds to the key column.
        return "INSERT OR IGNORE INTO `usage_table` (`id`,`key`,`count`,`last_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void i(final n_2 statement, final TallyEntry entity) {
        statement.p(1, entity.rowId);
        if (entity.name == null) {
          statement.z(2);
        } else {
          statement.g(2, entity.name);
        }
        statement.p(3, entity.count);
        statement.p(4, entity.timestamp);
      }
    };
    this.__updateAdapterOfTallyEntry = new h_2<TallyEntry>(__db) {
      @Override
      public String e() {
        return "UPDATE OR ABORT `usage_table` SET `id` = ?,`key` = ?,`count` = ?,`last_date` = ? WHERE `id` = ?";
      }

      @Override
      public void i(final n_2 statement, final TallyEntry entity) {
        statement.p(1, entity.rowId);
        if (entity.name == null) {
          statement.z(2);
        } else {
          statement.g(2, entity.name);
        }
        statement.p(3, entity.count);
        statement.p(4, entity.timestamp);
        // Parameter 5 is the WHERE id, taken from rowId.
        statement.p(5, entity.rowId);
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Long insert(final TallyEntry record) {
    __db.d();
    __db.e();
    try {
      final Long _result = __insertAdapterOfTallyEntry.j(record);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public void update(final TallyEntry record) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfTallyEntry.j(record);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public TallyEntry findByKey(final String key) {
    // There is no LIMIT, so with several matches only the first row is read. A null key never
    // matches.
    final String _sql = "SELECT * FROM usage_table WHERE `key`=?";
    final x_2 _statement = x_2.l(_sql, 1);
    if (key == null) {
      _statement.z(1);
    } else {
      _statement.g(1, key);
    }
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = a_2.e(_cursor, "id");
      final int _cursorIndexOfName = a_2.e(_cursor, "key");
      final int _cursorIndexOfCount = a_2.e(_cursor, "count");
      final int _cursorIndexOfTimestamp = a_2.e(_cursor, "last_date");
      final TallyEntry _result;
      if (_cursor.moveToFirst()) {
        _result = new TallyEntry();
        _result.rowId = _cursor.getLong(_cursorIndexOfRowId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.count = _cursor.getInt(_cursorIndexOfCount);
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.E();
    }
  }

  @Override
  public List<TallyEntry> getAll() {
    // This returns every counter in no fixed order; an empty table gives an empty list.
    final String _sql = "SELECT * FROM usage_table";
    final x_2 _statement = x_2.l(_sql, 0);
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = a_2.e(_cursor, "id");
      final int _cursorIndexOfName = a_2.e(_cursor, "key");
      final int _cursorIndexOfCount = a_2.e(_cursor, "count");
      final int _cursorIndexOfTimestamp = a_2.e(_cursor, "last_date");
      final List<TallyEntry> _result = new ArrayList<TallyEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TallyEntry _item;
        _item = new TallyEntry();
        _item.rowId = _cursor.getLong(_cursorIndexOfRowId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.E();
    }
  }
}
