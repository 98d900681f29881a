/*
 * Implements the UserInfo data access on top of Room. The constructor builds one insert and one
 * update statement adapter, both tied to the same database. The write methods run those adapters
 * inside a transaction, and getUserInfo returns LiveData that re-runs a SELECT whenever the
 * UserInfo table changes. The three nullable Boolean flags are stored as integers: true becomes 1,
 * false becomes 0, and null becomes SQL NULL. On reading, NULL stays null and any nonzero value is
 * true.
 */
package mx.talrilix.app.Database.DAO;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import mx.talrilix.app.Database.POJO.UserInfo;

@SuppressWarnings("unchecked")
public final class UserInfoDao_Impl implements UserInfoDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<UserInfo> insertionAdapterOfUserInfo;

    private final EntityDeletionOrUpdateAdapter<UserInfo> updateAdapterOfUserInfo;

    public UserInfoDao_Impl(RoomDatabase db) {
        this.db = db;
        // Insert adapter; because of INSERT OR REPLACE, writing a row whose id already exists
        // replaces that row instead of failing with a conflict.
        this.insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `UserInfo` (`id`,`isMobile`,`hasTvInventory`,`showPreventaTvSeccion`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserInfo value) {
                // Bind indexes are 1-based and must follow the column order in the query above:
                // id, isMobile, hasTvInventory, showPreventaTvSeccion.
                stmt.bindLong(1, value.getId());
                final Integer _tmp;
                // Maps the nullable Boolean to 1, 0 or SQL NULL, so a flag that was never set is
                // stored as NULL and not as false.
                _tmp = value.isMobile() == null ? null : (value.isMobile() ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                final Integer _tmp_1;
                _tmp_1 = value.getHasTvInventory() == null ? null : (value.getHasTvInventory() ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }
                final Integer _tmp_2;
                _tmp_2 = value.getShowPreventaTvSeccion() == null ? null : (value.getShowPreventaTvSeccion() ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp_2);
                }
            }
        };
        // Update adapter; it matches the target row by id, and OR ABORT makes a constraint
        // violation cancel the statement.
        this.updateAdapterOfUserInfo = new EntityDeletionOrUpdateAdapter<UserInfo>(db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `UserInfo` SET `id` = ?,`isMobile` = ?,`hasTvInventory` = ?,`showPreventaTvSeccion` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserInfo value) {
                stmt.bindLong(1, value.getId());
                final Integer _tmp;
                _tmp = value.isMobile() == null ? null : (value.isMobile() ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                final Integer _tmp_1;
                _tmp_1 = value.getHasTvInventory() == null ? null : (value.getHasTvInventory() ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }
                final Integer _tmp_2;
                _tmp_2 = value.getShowPreventaTvSeccion() == null ? null : (value.getShowPreventaTvSeccion() ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp_2);
                }
                // The fifth parameter feeds the WHERE clause; it uses the same id as the SET id,
                // so the row keeps its key.
                stmt.bindLong(5, value.getId());
            }
        };
    }

    @Override
    public long insertUserInfo(final UserInfo userInfo) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Returns the SQLite row id of the written row. setTransactionSuccessful is reached
            // only if the insert did not throw, so endTransaction in the finally block commits on
            // success and rolls back otherwise.
            long _result = insertionAdapterOfUserInfo.insertAndReturnId(userInfo);
            db.setTransactionSuccessful();
            return _result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateUserInfo(final UserInfo userInfo) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // If no row has this id, nothing is updated and no exception is raised; the
            // affected-row count from handle is discarded.
            updateAdapterOfUserInfo.handle(userInfo);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public LiveData<UserInfo> getUserInfo() {
        final String _sql = "SELECT * FROM UserInfo";
        // Takes zero bind arguments because the query has none. The statement comes from a pool
        // and is released in finalize below, so it lives as long as the Callable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The Callable re-runs each time Room invalidates the UserInfo table, and each run pushes
        // a fresh object to the observers; false means the query does not run in a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"UserInfo"}, false, new Callable<UserInfo>() {
            @Override
            public UserInfo call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Each column index is looked up by name, and the lookup throws if the table
                    // lacks that column, so a schema mismatch fails at read time.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIsMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "isMobile");
                    final int _cursorIndexOfHasTvInventory = CursorUtil.getColumnIndexOrThrow(_cursor, "hasTvInventory");
                    final int _cursorIndexOfShowPreventaTvSeccion = CursorUtil.getColumnIndexOrThrow(_cursor, "showPreventaTvSeccion");
                    final UserInfo _result;
                    // Only the first row is mapped and any later rows are ignored; an empty table
                    // emits null to observers.
                    if(_cursor.moveToFirst()) {
                        _result = new UserInfo();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final Boolean _tmpIsMobile;
                        final Integer _tmp;
                        // Checking isNull before getInt keeps NULL as a null Boolean instead of
                        // reading it as 0 (false); for example, a stored 2 reads back as true.
                        if (_cursor.isNull(_cursorIndexOfIsMobile)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfIsMobile);
                        }
                        _tmpIsMobile = _tmp == null ? null : _tmp != 0;
                        _result.setMobile(_tmpIsMobile);
                        final Boolean _tmpHasTvInventory;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfHasTvInventory)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfHasTvInventory);
                        }
                        _tmpHasTvInventory = _tmp_1 == null ? null : _tmp_1 != 0;
                        _result.setHasTvInventory(_tmpHasTvInventory);
                        final Boolean _tmpShowPreventaTvSeccion;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfShowPreventaTvSeccion)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfShowPreventaTvSeccion);
                        }
                        _tmpShowPreventaTvSeccion = _tmp_2 == null ? null : _tmp_2 != 0;
                        _result.setShowPreventaTvSeccion(_tmpShowPreventaTvSeccion);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed in finally, so it is released even when the mapping
                    // throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled statement once the Callable is garbage-collected.
                _statement.release();
            }
        });
    }

    /**
     * The entity needs no type converters, so Room receives an empty list.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
