/*
 * Implements the credentials DAO over the stored_credentials table. Each suspend-style method
 * hands a Callable to CoroutinesRoom.execute, which runs it and resumes the given continuation
 * with its result. The constructor builds the write adapters and statements once and keeps them in
 * public fields. The sibling callables in this package use those fields and __db directly, so
 * these fields are the shared state for the credential writes. Each write opens its own
 * transaction and commits only after setTransactionSuccessful, and both reads return at most one
 * row, mapped into StoredCredentials.
 */
package com.jallevan.offcollect.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jallevan.offcollect.data.model.StoredCredentials;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CredentialsDao_Impl implements CredentialsDao {
  /**
   * This is the database every statement and query here runs against. It is public so the
   * package's helper callables can open transactions on it.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<StoredCredentials> __insertionAdapterOfStoredCredentials;

  public final EntityDeletionOrUpdateAdapter<StoredCredentials> __updateAdapterOfStoredCredentials;

  /**
   * Shared statements are handed out by acquire and must be given back by release, so every use
   * below releases in a finally block to keep the statement usable after a failure.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeactivateAllCredentials;

  public final SharedSQLiteStatement __preparedStmtOfUpdateLastOnlineLogin;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAllCredentials;

  public final SharedSQLiteStatement __preparedStmtOfDeleteCredentialsByUsername;

  public CredentialsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Each adapter and statement is created once per DAO instance and reused by every later call.
    this.__insertionAdapterOfStoredCredentials = new EntityInsertionAdapter<StoredCredentials>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a row that clashes with an existing one on a unique or primary key
        // replaces that row instead of making the insert fail.
        return "INSERT OR REPLACE INTO `stored_credentials` (`username`,`encrypted_password`,`agent_id`,`agent_name`,`org_id`,`org_name`,`org_code`,`last_online_login`,`is_active`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StoredCredentials entity) {
        // Positions 1 to 9 follow the column list in the INSERT above. Each nullable text field is
        // bound as SQL NULL when absent, so all nine placeholders get a value on every insert.
        if (entity.getUsername() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUsername());
        }
        if (entity.getEncryptedPassword() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEncryptedPassword());
        }
        if (entity.getAgentId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAgentId());
        }
        if (entity.getAgentName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAgentName());
        }
        if (entity.getOrgId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getOrgId());
        }
        if (entity.getOrgName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getOrgName());
        }
        if (entity.getOrgCode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOrgCode());
        }
        statement.bindLong(8, entity.getLastOnlineLogin());
        // The boolean is stored as an integer, true as 1 and false as 0, and the is_active = 1
        // filters in the reads below depend on this.
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(9, _tmp);
      }
    };
    this.__updateAdapterOfStoredCredentials = new EntityDeletionOrUpdateAdapter<StoredCredentials>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is found by username, and the same username is also written back into the
        // username column, so this update never renames a row. A username that matches no row
        // changes nothing. With OR ABORT, a constraint failure undoes this statement and raises an
        // error.
        return "UPDATE OR ABORT `stored_credentials` SET `username` = ?,`encrypted_password` = ?,`agent_id` = ?,`agent_name` = ?,`org_id` = ?,`org_name` = ?,`org_code` = ?,`last_online_login` = ?,`is_active` = ? WHERE `username` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StoredCredentials entity) {
        if (entity.getUsername() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUsername());
        }
        if (entity.getEncryptedPassword() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEncryptedPassword());
        }
        if (entity.getAgentId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAgentId());
        }
        if (entity.getAgentName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAgentName());
        }
        if (entity.getOrgId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getOrgId());
        }
        if (entity.getOrgName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getOrgName());
        }
        if (entity.getOrgCode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOrgCode());
        }
        statement.bindLong(8, entity.getLastOnlineLogin());
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(9, _tmp);
        // Parameter 10 is the WHERE key. A null username is bound as NULL, and username = NULL is
        // never true in SQL, so such an update touches no row.
        if (entity.getUsername() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getUsername());
        }
      }
    };
    this.__preparedStmtOfDeactivateAllCredentials = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears the active flag on every row, whatever its username; nothing here marks another
        // row active afterwards.
        final String _query = "UPDATE stored_credentials SET is_active = 0";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastOnlineLogin = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 1 takes the timestamp and placeholder 2 takes the username to match.
        final String _query = "UPDATE stored_credentials SET last_online_login = ? WHERE username = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllCredentials = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM stored_credentials";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCredentialsByUsername = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM stored_credentials WHERE username = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertCredentials(final StoredCredentials credentials,
      final Continuation<? super Unit> $completion) {
    // The true argument is Room's inTransaction flag for writes. Inside, the insert runs in an
    // explicit transaction that commits only if insert returns normally; otherwise endTransaction
    // rolls it back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfStoredCredentials.insert(credentials);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateCredentials(final StoredCredentials credentials,
      final Continuation<? super Unit> $completion) {
    // Delegates to UpdateCredentialsCallable, which runs the update adapter inside its own
    // transaction.
    return CoroutinesRoom.execute(__db, true, new UpdateCredentialsCallable(this, credentials), $completion);
  }

  @Override
  public Object deactivateAllCredentials(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally, so
        // it is returned even when the update or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeactivateAllCredentials.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeactivateAllCredentials.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateLastOnlineLogin(final String username, final long timestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Binding happens before the transaction opens. The count of changed rows is dropped, so
        // an unknown username completes normally with no effect.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastOnlineLogin.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (username == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, username);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateLastOnlineLogin.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllCredentials(final Continuation<? super Unit> $completion) {
    // Removes every stored credential row through DeleteAllCredentialsCallable.
    return CoroutinesRoom.execute(__db, true, new DeleteAllCredentialsCallable(this), $completion);
  }

  @Override
  public Object deleteCredentialsByUsername(final String username,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new DeleteCredentialsByUsernameCallable(this, username), $completion);
  }

  @Override
  public Object getActiveCredentials(
      final Continuation<? super StoredCredentials> $completion) {
    // LIMIT 1 caps the result at one row. There is no ORDER BY, so when several rows are active,
    // which one comes back is left to SQLite.
    final String _sql = "SELECT * FROM stored_credentials WHERE is_active = 1 LIMIT 1";
    // The query has no placeholders, so it is taken from Room's query pool with an argument count
    // of 0 and handed back by release in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The cancellation signal lets a cancelled coroutine stop the running query, and false marks
    // this read as not needing a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StoredCredentials>() {
      @Override
      @Nullable
      public StoredCredentials call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfEncryptedPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_password");
          final int _cursorIndexOfAgentId = CursorUtil.getColumnIndexOrThrow(_cursor, "agent_id");
          final int _cursorIndexOfAgentName = CursorUtil.getColumnIndexOrThrow(_cursor, "agent_name");
          final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "org_id");
          final int _cursorIndexOfOrgName = CursorUtil.getColumnIndexOrThrow(_cursor, "org_name");
          final int _cursorIndexOfOrgCode = CursorUtil.getColumnIndexOrThrow(_cursor, "org_code");
          final int _cursorIndexOfLastOnlineLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "last_online_login");
          // Columns are found by name, so the mapping below does not depend on the column order
          // that SELECT * returns.
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final StoredCredentials _result;
          // When no row is active, the result is null rather than an exception.
          if (_cursor.moveToFirst()) {
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpEncryptedPassword;
            if (_cursor.isNull(_cursorIndexOfEncryptedPassword)) {
              _tmpEncryptedPassword = null;
            } else {
              _tmpEncryptedPassword = _cursor.getString(_cursorIndexOfEncryptedPassword);
            }
            final String _tmpAgentId;
            if (_cursor.isNull(_cursorIndexOfAgentId)) {
              _tmpAgentId = null;
            } else {
              _tmpAgentId = _cursor.getString(_cursorIndexOfAgentId);
            }
            final String _tmpAgentName;
            if (_cursor.isNull(_cursorIndexOfAgentName)) {
              _tmpAgentName = null;
            } else {
              _tmpAgentName = _cursor.getString(_cursorIndexOfAgentName);
            }
            final String _tmpOrgId;
            if (_cursor.isNull(_cursorIndexOfOrgId)) {
              _tmpOrgId = null;
            } else {
              _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            }
            final String _tmpOrgName;
            if (_cursor.isNull(_cursorIndexOfOrgName)) {
              _tmpOrgName = null;
            } else {
              _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
            }
            final String _tmpOrgCode;
            if (_cursor.isNull(_cursorIndexOfOrgCode)) {
              _tmpOrgCode = null;
            } else {
              _tmpOrgCode = _cursor.getString(_cursorIndexOfOrgCode);
            }
            final long _tmpLastOnlineLogin;
            // last_online_login and is_active are read without a null check, unlike the seven text
            // columns above.
            _tmpLastOnlineLogin = _cursor.getLong(_cursorIndexOfLastOnlineLogin);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            _result = new StoredCredentials(_tmpUsername,_tmpEncryptedPassword,_tmpAgentId,_tmpAgentName,_tmpOrgId,_tmpOrgName,_tmpOrgCode,_tmpLastOnlineLogin,_tmpIsActive);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released after the cursor closes, so each call of this method
          // acquires its own query in the method body rather than reusing one.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getCredentialsByUsername(final String username,
      final Continuation<? super StoredCredentials> $completion) {
    // Both conditions must hold, so a username that exists only with is_active = 0 gives null,
    // just like an unknown one.
    final String _sql = "SELECT * FROM stored_credentials WHERE username = ? AND is_active = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The username is bound before the query is scheduled. A null username binds NULL, which
    // username = ? never matches, so the result is null.
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StoredCredentials>() {
      @Override
      @Nullable
      public StoredCredentials call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfEncryptedPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_password");
          final int _cursorIndexOfAgentId = CursorUtil.getColumnIndexOrThrow(_cursor, "agent_id");
          final int _cursorIndexOfAgentName = CursorUtil.getColumnIndexOrThrow(_cursor, "agent_name");
          final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "org_id");
          final int _cursorIndexOfOrgName = CursorUtil.getColumnIndexOrThrow(_cursor, "org_name");
          final int _cursorIndexOfOrgCode = CursorUtil.getColumnIndexOrThrow(_cursor, "org_code");
          final int _cursorIndexOfLastOnlineLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "last_online_login");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final StoredCredentials _result;
          if (_cursor.moveToFirst()) {
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpEncryptedPassword;
            if (_cursor.isNull(_cursorIndexOfEncryptedPassword)) {
              _tmpEncryptedPassword = null;
            } else {
              _tmpEncryptedPassword = _cursor.getString(_cursorIndexOfEncryptedPassword);
            }
            final String _tmpAgentId;
            if (_cursor.isNull(_cursorIndexOfAgentId)) {
              _tmpAgentId = null;
            } else {
              _tmpAgentId = _cursor.getString(_cursorIndexOfAgentId);
            }
            final String _tmpAgentName;
            if (_cursor.isNull(_cursorIndexOfAgentName)) {
              _tmpAgentName = null;
            } else {
              _tmpAgentName = _cursor.getString(_cursorIndexOfAgentName);
            }
            final String _tmpOrgId;
            if (_cursor.isNull(_cursorIndexOfOrgId)) {
              _tmpOrgId = null;
            } else {
              _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            }
            final String _tmpOrgName;
            if (_cursor.isNull(_cursorIndexOfOrgName)) {
              _tmpOrgName = null;
            } else {
              _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
            }
            final String _tmpOrgCode;
            if (_cursor.isNull(_cursorIndexOfOrgCode)) {
              _tmpOrgCode = null;
            } else {
              _tmpOrgCode = _cursor.getString(_cursorIndexOfOrgCode);
            }
            final long _tmpLastOnlineLogin;
            _tmpLastOnlineLogin = _cursor.getLong(_cursorIndexOfLastOnlineLogin);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            _result = new StoredCredentials(_tmpUsername,_tmpEncryptedPassword,_tmpAgentId,_tmpAgentName,_tmpOrgId,_tmpOrgName,_tmpOrgCode,_tmpLastOnlineLogin,_tmpIsActive);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * No type converters are needed for stored_credentials.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
