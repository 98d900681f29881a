/*
 * Stores and reads Token rows through Room. The constructor prepares an INSERT OR REPLACE adapter
 * that binds id, accessToken and refreshToken, and insertInstance runs it inside a transaction on
 * the shared database. getToken returns LiveData that reruns its query whenever the Token table
 * changes and maps only the first row. getTokenNoLive queries once on the calling thread and
 * returns every row.
 */
package mx.talrilix.app.Database.DAO;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import mx.talrilix.app.Database.POJO.Token;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TokenDao_Impl implements TokenDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Token> __insertionAdapterOfToken;

  public TokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfToken = new EntityInsertionAdapter<Token>(__db) {
      @Override
      public String createQuery() {
        // Unlike the ModemInfo inserts, id is bound as given with no nullif, so id 0 is stored as
        // key 0. Inserting again with the same id replaces that row rather than adding another.
        return "INSERT OR REPLACE INTO `Token` (`id`,`accessToken`,`refreshToken`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Token value) {
        // id is read from a public field, while the two token strings come from getters and bind
        // NULL when absent.
        stmt.bindLong(1, value.id);
        if (value.getAccessToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccessToken());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRefreshToken());
        }
      }
    };
  }

  // The insert result is discarded, so callers get no row id. If the insert throws,
  // setTransactionSuccessful is skipped and endTransaction rolls back.
  @Override
  public void insertInstance(final Token model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfToken.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Token> getToken() {
    final String _sql = "SELECT * FROM Token";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches only the Token table, so writes to other tables never rerun this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Token"}, false, new Callable<Token>() {
      @Override
      public Token call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
          final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
          final Token _result;
          // An empty table yields null. With several rows only the first one is returned, in
          // whatever order SQLite gives them, since there is no ORDER BY.
          if(_cursor.moveToFirst()) {
            _result = new Token();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.setAccessToken(_cursor.isNull(_cursorIndexOfAccessToken) ? null : _cursor.getString(_cursorIndexOfAccessToken));
            _result.setRefreshToken(_cursor.isNull(_cursorIndexOfRefreshToken) ? null : _cursor.getString(_cursorIndexOfRefreshToken));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared statement is released only when the callable is finalized, because every table
      // change reruns the query with it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking read that maps all rows into a list sized to the cursor count; an empty table gives
  // an empty list.
  @Override
  public List<Token> getTokenNoLive() {
    final String _sql = "SELECT * FROM Token";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final List<Token> _result = new ArrayList<Token>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Token _item;
        _item = new Token();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.setAccessToken(_cursor.isNull(_cursorIndexOfAccessToken) ? null : _cursor.getString(_cursorIndexOfAccessToken));
        _item.setRefreshToken(_cursor.isNull(_cursorIndexOfRefreshToken) ? null : _cursor.getString(_cursorIndexOfRefreshToken));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement is used once, so it is released right after the cursor closes, unlike the
      // one held by getToken.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
