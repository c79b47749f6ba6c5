package app.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import m0.d0_2;
import m0.i_2;
import m0.u_2;
import m0.x_2;
import o0.a_2;
import o0.b_2;
import q0.n_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TutorChatDaoImpl implements TutorChatDao {
  private final u_2 __db;

  private final i_2<TutorChat> __insertAdapterOfTutorChat;

  private final d0_2 __preparedStmtOfDeleteAll;

  private final d0_2 __preparedStmtOfDeleteById;

  private final d0_2 __preparedStmtOfDeleteByThread;

  public TutorChatDaoImpl(final u_2 __db) {
    this.__db = __db;
    this.__insertAdapterOfTutorChat = new i_2<TutorChat>(__db) {
      @Override
      public String e() {
        // An id of 0 lets SQLite assign the rowid through nullif. Conflicting rows are skipped
        // with OR IGNORE.
        return "INSERT OR IGNORE INTO `tutor_chat_table` (`id`,`thread_code`,`material_code`,`message`,`is_tutor`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void i(final n_2 statement, final TutorChat entity) {
        statement.p(1, entity.id);
        if (entity.threadCode == null) {
          statement.z(2);
        } else {
          statement.g(2, entity.threadCode);
        }
        if (entity.materialCode == null) {
          statement.z(3);
        } else {
          statement.g(3, entity.materialCode);
        }
        if (entity.message == null) {
          statement.z(4);
        } else {
          statement.g(4, entity.message);
        }
        // isTutor is stored as 1 or 0.
        final int _tmp = entity.isTutor ? 1 : 0;
        statement.p(5, _tmp);
        statement.p(6, entity.entryDate);
      }
    };
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM tutor_chat_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM tutor_chat_table WHERE `id`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByThread = new d0_2(__db) {
      @Override
      public String e() {
        // This deletes every message in the thread; a null threadCode matches nothing, because
        // thread_code=NULL is never true.
        final String _query = "DELETE FROM tutor_chat_table WHERE thread_code=?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(final List<TutorChat> chat) {
    __db.d();
    __db.e();
    try {
      final List<Long> _result = __insertAdapterOfTutorChat.k(chat);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public void deleteByThread(final String threadCode) {
    __db.d();
    // The parameter is bound before the statement runs, and the statement is handed back in
    // finally even when the delete throws.
    final n_2 _stmt = __preparedStmtOfDeleteByThread.b();
    if (threadCode == null) {
      _stmt.z(1);
    } else {
      _stmt.g(1, threadCode);
    }
    __db.e();
    try {
      _stmt.h();
      __db.A();
    } finally {
      __db.i();
      __preparedStmtOfDeleteByThread.h(_stmt);
    }
  }

  @Override
  public List<TutorChat> findByThread(final String threadCode) {
    // There is no ORDER BY, so the row order is whatever SQLite returns. A null threadCode gives
    // an empty list.
    final String _sql = "SELECT * FROM tutor_chat_table WHERE thread_code=?";
    final x_2 _statement = x_2.l(_sql, 1);
    if (threadCode == null) {
      _statement.z(1);
    } else {
      _statement.g(1, threadCode);
    }
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfThreadCode = a_2.e(_cursor, "thread_code");
      final int _cursorIndexOfMaterialCode = a_2.e(_cursor, "material_code");
      final int _cursorIndexOfMessage = a_2.e(_cursor, "message");
      final int _cursorIndexOfIsTutor = a_2.e(_cursor, "is_tutor");
      final int _cursorIndexOfEntryDate = a_2.e(_cursor, "entry_date");
      final List<TutorChat> _result = new ArrayList<TutorChat>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TutorChat _item;
        _item = new TutorChat();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfThreadCode)) {
          _item.threadCode = null;
        } else {
          _item.threadCode = _cursor.getString(_cursorIndexOfThreadCode);
        }
        if (_cursor.isNull(_cursorIndexOfMaterialCode)) {
          _item.materialCode = null;
        } else {
          _item.materialCode = _cursor.getString(_cursorIndexOfMaterialCode);
        }
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTutor);
        _item.isTutor = _tmp != 0;
        _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.E();
    }
  }
}
