package app.db.dao;

import android.database.Cursor;

import com.qualera.db.UserProfile;

import java.util.Collections;
import java.util.List;

import m0.h_2;
import m0.i_2;
import m0.u_2;
import m0.x_2;
import o0.a_2;
import o0.b_2;
import q0.n_2;

@SuppressWarnings("all")
public final class UserDaoImpl implements UserDao {
  private final u_2 __db;

  private final i_2<UserProfile> __insertAdapterOfUserProfile;

  private final h_2<UserProfile> __updateAdapterOfUserProfile;

  public UserDaoImpl(final u_2 __db) {
    this.__db = __db;
    this.__insertAdapterOfUserProfile = new i_2<UserProfile>(__db) {
      @Override
      public String e() {
        // nullif(?, 0) turns a rowId of 0 into NULL, so an unsaved profile gets a fresh id from
        // SQLite while a nonzero rowId is kept as given.
        return "INSERT OR IGNORE INTO `user_table` (`id`,`hash`,`username`,`name`,`phone`,`country`,`state`,`email`,`photo`,`regno`,`subject_combo`,`school`,`updated`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void i(final n_2 statement, final UserProfile entity) {
        // Bind indexes must follow the column order in the SQL string above; adding or reordering
        // a column means shifting every index after it.
        statement.p(1, entity.rowId);
        if (entity.hash == null) {
          statement.z(2);
        } else {
          statement.g(2, entity.hash);
        }
        if (entity.username == null) {
          statement.z(3);
        } else {
          statement.g(3, entity.username);
        }
        if (entity.name == null) {
          statement.z(4);
        } else {
          statement.g(4, entity.name);
        }
        if (entity.phone == null) {
          statement.z(5);
        } else {
          statement.g(5, entity.phone);
        }
        if (entity.country == null) {
          statement.z(6);
        } else {
          statement.g(6, entity.country);
        }
        if (entity.state == null) {
          statement.z(7);
        } else {
          statement.g(7, entity.state);
        }
        if (entity.email == null) {
          statement.z(8);
        } else {
          statement.g(8, entity.email);
        }
        if (entity.photo == null) {
          statement.z(9);
        } else {
          statement.g(9, entity.photo);
        }
        if (entity.regNo == null) {
          statement.z(10);
        } else {
          statement.g(10, entity.regNo);
        }
        if (entity.subjectCombo == null) {
          statement.z(11);
        } else {
          statement.g(11, entity.subjectCombo);
        }
        if (entity.school == null) {
          statement.z(12);
        } else {
          statement.g(12, entity.school);
        }
        // The boolean is stored as 1 or 0; getFirst reads any nonzero value back as true.
        final int _tmp = entity.updated ? 1 : 0;
        statement.p(13, _tmp);
        statement.p(14, entity.timestamp);
      }
    };
    this.__updateAdapterOfUserProfile = new h_2<UserProfile>(__db) {
      @Override
      public String e() {
        // The SET list rewrites id as well, so rowId must match the WHERE value or the row's key
        // changes.
        return "UPDATE OR ABORT `user_table` SET `id` = ?,`hash` = ?,`username` = ?,`name` = ?,`phone` = ?,`country` = ?,`state` = ?,`email` = ?,`photo` = ?,`regno` = ?,`subject_combo` = ?,`school` = ?,`updated` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void i(final n_2 statement, final UserProfile entity) {
        statement.p(1, entity.rowId);
        if (entity.hash == null) {
          statement.z(2);
        } else {
          statement.g(2, entity.hash);
        }
        if (entity.username == null) {
          statement.z(3);
        } else {
          statement.g(3, entity.username);
        }
        if (entity.name == null) {
          statement.z(4);
        } else {
          statement.g(4, entity.name);
        }
        if (entity.phone == null) {
          statement.z(5);
        } else {
          statement.g(5, entity.phone);
        }
        if (entity.country == null) {
          statement.z(6);
        } else {
          statement.g(6, entity.country);
        }
        if (entity.state == null) {
          statement.z(7);
        } else {
          statement.g(7, entity.state);
        }
        if (entity.email == null) {
          statement.z(8);
        } else {
          statement.g(8, entity.email);
        }
        if (entity.photo == null) {
          statement.z(9);
        } else {
          statement.g(9, entity.photo);
        }
        if (entity.regNo == null) {
          statement.z(10);
        } else {
          statement.g(10, entity.regNo);
        }
        if (entity.subjectCombo == null) {
          statement.z(11);
        } else {
          statement.g(11, entity.subjectCombo);
        }
        if (entity.school == null) {
          statement.z(12);
        } else {
          statement.g(12, entity.school);
        }
        final int _tmp = entity.updated ? 1 : 0;
        statement.p(13, _tmp);
        statement.p(14, entity.timestamp);
        // Parameter 15 is the WHERE id; binding rowId here matches the existing row by the same
        // key written in parameter 1.
        statement.p(15, entity.rowId);
      }
    };
  }

  @Override
  public Long insert(final UserProfile user) {
    // The two calls before try must both run first; the finally block ends the transaction whether
    // the insert succeeded or threw.
    __db.d();
    __db.e();
    try {
      final Long _result = __insertAdapterOfUserProfile.j(user);
      // Marking success only after the insert returns means an exception skips this line and the
      // finally block discards the work.
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public void updateAll(final List<UserProfile> user) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfUserProfile.k(user);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public UserProfile getFirst() {
    final String _sql = "SELECT * FROM user_table LIMIT 1";
    final x_2 _statement = x_2.l(_sql, 0);
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before reading, so the read does not depend on
      // the column order that SELECT * returns.
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfHash = a_2.e(_cursor, "hash");
      final int _cursorIndexOfUsername = a_2.e(_cursor, "username");
      final int _cursorIndexOfName = a_2.e(_cursor, "name");
      final int _cursorIndexOfPhone = a_2.e(_cursor, "phone");
      final int _cursorIndexOfCountry = a_2.e(_cursor, "country");
      final int _cursorIndexOfState = a_2.e(_cursor, "state");
      final int _cursorIndexOfEmail = a_2.e(_cursor, "email");
      final int _cursorIndexOfPhoto = a_2.e(_cursor, "photo");
      final int _cursorIndexOfRegNo = a_2.e(_cursor, "regno");
      final int _cursorIndexOfSubjectCombo = a_2.e(_cursor, "subject_combo");
      final int _cursorIndexOfSchool = a_2.e(_cursor, "school");
      final int _cursorIndexOfUpdated = a_2.e(_cursor, "updated");
      final int _cursorIndexOfEntryDate = a_2.e(_cursor, "entry_date");
      final UserProfile _result;
      if (_cursor.moveToFirst()) {
        _result = new UserProfile();
        // id and the other numeric columns are read without a null check; a NULL there comes back
        // as 0 from the cursor.
        _result.rowId = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _result.hash = null;
        } else {
          _result.hash = _cursor.getString(_cursorIndexOfHash);
        }
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _result.username = null;
        } else {
          _result.username = _cursor.getString(_cursorIndexOfUsername);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _result.phone = null;
        } else {
          _result.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _result.country = null;
        } else {
          _result.country = _cursor.getString(_cursorIndexOfCountry);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _result.state = null;
        } else {
          _result.state = _cursor.getString(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _result.email = null;
        } else {
          _result.email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _result.photo = null;
        } else {
          _result.photo = _cursor.getString(_cursorIndexOfPhoto);
        }
        if (_cursor.isNull(_cursorIndexOfRegNo)) {
          _result.regNo = null;
        } else {
          _result.regNo = _cursor.getString(_cursorIndexOfRegNo);
        }
        if (_cursor.isNull(_cursorIndexOfSubjectCombo)) {
          _result.subjectCombo = null;
        } else {
          _result.subjectCombo = _cursor.getString(_cursorIndexOfSubjectCombo);
        }
        if (_cursor.isNull(_cursorIndexOfSchool)) {
          _result.school = null;
        } else {
          _result.school = _cursor.getString(_cursorIndexOfSchool);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpdated);
        _result.updated = _tmp != 0;
        _result.timestamp = _cursor.getLong(_cursorIndexOfEntryDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if reading a column throws.
      _cursor.close();
      _statement.E();
    }
  }

  public static List<Class<?>> requiredConverters() {
    return Collections.emptyList();
  }
}
