/*
 * Persists modem and wireless records in SQLite through Room. The constructor prepares one insert
 * adapter per entity, plus delete and update adapters for WirelessInfo; each adapter pairs an SQL
 * statement with a bind method that maps object fields onto numbered parameters. Write methods
 * wrap their adapter call in a transaction on the shared RoomDatabase and commit only if the
 * adapter returns without throwing. Read methods either build a LiveData that reruns its query
 * when the invalidation tracker sees the named table change, or query once on the calling thread.
 * Nullable Boolean fields are stored as 1, 0 or NULL and read back the same way.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import mx.talrilix.app.Database.POJO.ModemInfo;
import mx.talrilix.app.Database.POJO.WirelessInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ModemInfoDao_Impl implements ModemInfoDao {
  // Shared database handle that every adapter, transaction and query in this class runs against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ModemInfo> __insertionAdapterOfModemInfo;

  private final EntityInsertionAdapter<WirelessInfo> __insertionAdapterOfWirelessInfo;

  private final EntityDeletionOrUpdateAdapter<WirelessInfo> __deletionAdapterOfWirelessInfo;

  private final EntityDeletionOrUpdateAdapter<WirelessInfo> __updateAdapterOfWirelessInfo;

  public ModemInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter for ModemInfo. INSERT OR REPLACE means a row whose key already exists is
    // replaced instead of raising a conflict.
    this.__insertionAdapterOfModemInfo = new EntityInsertionAdapter<ModemInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL when the id is 0, which lets SQLite pick a new key for an
        // integer primary key. For example, id 0 inserts a fresh row, while id 5 overwrites row 5
        // if it exists.
        return "INSERT OR REPLACE INTO `ModemInfo` (`id`,`model`,`mac`,`dualBand`,`bandSteeringEnabled`,`wifiStatus`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModemInfo value) {
        // Parameter indexes are 1-based and must follow the column list order in createQuery.
        // Reordering one without the other puts values in the wrong columns.
        stmt.bindLong(1, value.getId());
        if (value.getModel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getModel());
        }
        if (value.getMac() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMac());
        }
        // The nullable Boolean becomes an Integer first: true gives 1, false gives 0, and null
        // stays null and binds SQL NULL, so all three states survive storage.
        final Integer _tmp;
        if (value.getDualBand() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDualBand() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1;
        if (value.getBandSteeringEnabled() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getBandSteeringEnabled() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        // wifiStatus is bound without a null branch, so it is always stored as 1 or 0, never NULL.
        stmt.bindLong(6, value.getWifiStatus() ? 1 : 0);
      }
    };
    // WirelessInfo insert adapter with the same replace-on-conflict rule and the same nullif key
    // handling as the ModemInfo adapter.
    this.__insertionAdapterOfWirelessInfo = new EntityInsertionAdapter<WirelessInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `WirelessInfo` (`id`,`idModemInfo`,`kindWireless`,`wifiName`,`wifiPass`,`wifiPeers`,`wirelessStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WirelessInfo value) {
        stmt.bindLong(1, value.getId());
        // idModemInfo and wifiPeers are boxed numbers, so null binds SQL NULL rather than 0.
        if (value.getIdModemInfo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getIdModemInfo());
        }
        if (value.getKindWireless() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKindWireless());
        }
        if (value.getWifiName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getWifiName());
        }
        if (value.getWifiPass() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWifiPass());
        }
        if (value.getWifiPeers() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getWifiPeers());
        }
        if (value.getWirelessStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getWirelessStatus());
        }
      }
    };
    // Deletes match on id alone, so the object's other fields are ignored. An id with no matching
    // row deletes nothing and raises no error.
    this.__deletionAdapterOfWirelessInfo = new EntityDeletionOrUpdateAdapter<WirelessInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `WirelessInfo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WirelessInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // UPDATE OR ABORT makes a constraint violation abort the statement and throw. The surrounding
    // transaction is then never marked successful and rolls back.
    this.__updateAdapterOfWirelessInfo = new EntityDeletionOrUpdateAdapter<WirelessInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `WirelessInfo` SET `id` = ?,`idModemInfo` = ?,`kindWireless` = ?,`wifiName` = ?,`wifiPass` = ?,`wifiPeers` = ?,`wirelessStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WirelessInfo value) {
        // id is bound twice: parameter 1 writes the column and parameter 8 selects the row in
        // WHERE. Because both carry the same value, the key itself never changes, and an id that
        // matches no row updates nothing.
        stmt.bindLong(1, value.getId());
        if (value.getIdModemInfo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getIdModemInfo());
        }
        if (value.getKindWireless() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKindWireless());
        }
        if (value.getWifiName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getWifiName());
        }
        if (value.getWifiPass() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWifiPass());
        }
        if (value.getWifiPeers() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getWifiPeers());
        }
        if (value.getWirelessStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getWirelessStatus());
        }
        stmt.bindLong(8, value.getId());
      }
    };
  }

  // Returns the rowid of the inserted or replaced row; for example, inserting with id 0 returns
  // the newly assigned key. endTransaction in the finally block rolls back if the insert throws,
  // because setTransactionSuccessful is then skipped.
  @Override
  public long insertModemInfo(final ModemInfo modemInfo) {
    // Rejects being called from inside a suspending transaction, since this method blocks while it
    // begins its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfModemInfo.insertAndReturnId(modemInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction pattern as insertModemInfo. The returned rowid is the key of the WirelessInfo
  // row just written.
  @Override
  public long insertWifiInfo(final WirelessInfo wifiInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfWirelessInfo.insertAndReturnId(wifiInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // All given rows are deleted in one transaction: either every delete commits or, if one throws,
  // none do. An empty array commits an empty transaction.
  @Override
  public void deleteWirelessInfo(final WirelessInfo... detalleVenta) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfWirelessInfo.handleMultiple(detalleVenta);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates a single row inside its own transaction and rolls back if the update throws.
  @Override
  public void updateWirelessInfo(final WirelessInfo usuario) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWirelessInfo.handle(usuario);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The LiveData runs the query on each active observation and after each change to ModemInfo.
  // Only the first row is mapped, and an empty table yields null. The false argument means the
  // query runs without a wrapping transaction.
  @Override
  public LiveData<ModemInfo> getModemInfo() {
    final String _sql = "SELECT * FROM ModemInfo";
    // The statement is acquired once and reused on every rerun. For that reason it is released in
    // finalize, when the callable is collected, rather than after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"ModemInfo"}, false, new Callable<ModemInfo>() {
      @Override
      public ModemInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfDualBand = CursorUtil.getColumnIndexOrThrow(_cursor, "dualBand");
          final int _cursorIndexOfBandSteeringEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "bandSteeringEnabled");
          final int _cursorIndexOfWifiStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiStatus");
          final ModemInfo _result;
          // With several ModemInfo rows, SELECT * has no ORDER BY, so SQLite decides which row
          // comes first.
          if(_cursor.moveToFirst()) {
            _result = new ModemInfo();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setModel(_cursor.isNull(_cursorIndexOfModel) ? null : _cursor.getString(_cursorIndexOfModel));
            _result.setMac(_cursor.isNull(_cursorIndexOfMac) ? null : _cursor.getString(_cursorIndexOfMac));
            // Reverse of the bind mapping: NULL stays null, 0 becomes false and any other value
            // becomes true.
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfDualBand)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfDualBand);
            }
            final Boolean _tmp_1;
            if (_tmp == null) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _tmp != 0;
            }
            _result.setDualBand(_tmp_1);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfBandSteeringEnabled)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfBandSteeringEnabled);
            }
            final Boolean _tmp_3;
            if (_tmp_2 == null) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _tmp_2 != 0;
            }
            _result.setBandSteeringEnabled(_tmp_3);
            // wifiStatus is read without an isNull check, so a NULL column would read as 0 through
            // getInt and become false.
            _result.setWifiStatus(_cursor.getInt(_cursorIndexOfWifiStatus) != 0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed in finally even if a missing column makes getColumnIndexOrThrow
          // throw.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same mapping as getModemInfo, but it returns every row. An empty table gives an empty list
  // rather than null.
  @Override
  public LiveData<List<ModemInfo>> getModemInfoArray() {
    final String _sql = "SELECT * FROM ModemInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"ModemInfo"}, false, new Callable<List<ModemInfo>>() {
      @Override
      public List<ModemInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfDualBand = CursorUtil.getColumnIndexOrThrow(_cursor, "dualBand");
          final int _cursorIndexOfBandSteeringEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "bandSteeringEnabled");
          final int _cursorIndexOfWifiStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiStatus");
          // Capacity is preset to the row count, so the list never grows while it is being filled.
          final List<ModemInfo> _result = new ArrayList<ModemInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ModemInfo _item;
            _item = new ModemInfo();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setModel(_cursor.isNull(_cursorIndexOfModel) ? null : _cursor.getString(_cursorIndexOfModel));
            _item.setMac(_cursor.isNull(_cursorIndexOfMac) ? null : _cursor.getString(_cursorIndexOfMac));
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfDualBand)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfDualBand);
            }
            final Boolean _tmp_1;
            if (_tmp == null) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _tmp != 0;
            }
            _item.setDualBand(_tmp_1);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfBandSteeringEnabled)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfBandSteeringEnabled);
            }
            final Boolean _tmp_3;
            if (_tmp_2 == null) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _tmp_2 != 0;
            }
            _item.setBandSteeringEnabled(_tmp_3);
            _item.setWifiStatus(_cursor.getInt(_cursorIndexOfWifiStatus) != 0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs the query immediately on the calling thread and blocks until all rows are mapped. The
  // statement is used only once, so it is released in the finally block right after the cursor
  // closes.
  @Override
  public List<WirelessInfo> getWirelessInfoNoLive() {
    final String _sql = "SELECT * FROM WirelessInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdModemInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "idModemInfo");
      final int _cursorIndexOfKindWireless = CursorUtil.getColumnIndexOrThrow(_cursor, "kindWireless");
      final int _cursorIndexOfWifiName = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiName");
      final int _cursorIndexOfWifiPass = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiPass");
      final int _cursorIndexOfWifiPeers = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiPeers");
      final int _cursorIndexOfWirelessStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wirelessStatus");
      // An empty table returns an empty list, never null.
      final List<WirelessInfo> _result = new ArrayList<WirelessInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WirelessInfo _item;
        _item = new WirelessInfo();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        // A NULL idModemInfo stays null instead of reading as 0, which keeps "no link" distinct
        // from a key of 0.
        final Long _tmpIdModemInfo;
        if (_cursor.isNull(_cursorIndexOfIdModemInfo)) {
          _tmpIdModemInfo = null;
        } else {
          _tmpIdModemInfo = _cursor.getLong(_cursorIndexOfIdModemInfo);
        }
        _item.setIdModemInfo(_tmpIdModemInfo);
        _item.setKindWireless(_cursor.isNull(_cursorIndexOfKindWireless) ? null : _cursor.getString(_cursorIndexOfKindWireless));
        _item.setWifiName(_cursor.isNull(_cursorIndexOfWifiName) ? null : _cursor.getString(_cursorIndexOfWifiName));
        _item.setWifiPass(_cursor.isNull(_cursorIndexOfWifiPass) ? null : _cursor.getString(_cursorIndexOfWifiPass));
        // wifiPeers is also boxed, so a NULL count is kept as null rather than becoming 0.
        final Integer _tmpWifiPeers;
        if (_cursor.isNull(_cursorIndexOfWifiPeers)) {
          _tmpWifiPeers = null;
        } else {
          _tmpWifiPeers = _cursor.getInt(_cursorIndexOfWifiPeers);
        }
        _item.setWifiPeers(_tmpWifiPeers);
        _item.setWirelessStatus(_cursor.isNull(_cursorIndexOfWirelessStatus) ? null : _cursor.getString(_cursorIndexOfWirelessStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData version of getWirelessInfoNoLive that reruns whenever WirelessInfo changes. Its
  // statement lives as long as the callable and is released in finalize.
  @Override
  public LiveData<List<WirelessInfo>> getWirelessInfo() {
    final String _sql = "SELECT * FROM WirelessInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"WirelessInfo"}, false, new Callable<List<WirelessInfo>>() {
      @Override
      public List<WirelessInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdModemInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "idModemInfo");
          final int _cursorIndexOfKindWireless = CursorUtil.getColumnIndexOrThrow(_cursor, "kindWireless");
          final int _cursorIndexOfWifiName = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiName");
          final int _cursorIndexOfWifiPass = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiPass");
          final int _cursorIndexOfWifiPeers = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiPeers");
          final int _cursorIndexOfWirelessStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "wirelessStatus");
          final List<WirelessInfo> _result = new ArrayList<WirelessInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WirelessInfo _item;
            _item = new WirelessInfo();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            final Long _tmpIdModemInfo;
            if (_cursor.isNull(_cursorIndexOfIdModemInfo)) {
              _tmpIdModemInfo = null;
            } else {
              _tmpIdModemInfo = _cursor.getLong(_cursorIndexOfIdModemInfo);
            }
            _item.setIdModemInfo(_tmpIdModemInfo);
            _item.setKindWireless(_cursor.isNull(_cursorIndexOfKindWireless) ? null : _cursor.getString(_cursorIndexOfKindWireless));
            _item.setWifiName(_cursor.isNull(_cursorIndexOfWifiName) ? null : _cursor.getString(_cursorIndexOfWifiName));
            _item.setWifiPass(_cursor.isNull(_cursorIndexOfWifiPass) ? null : _cursor.getString(_cursorIndexOfWifiPass));
            final Integer _tmpWifiPeers;
            if (_cursor.isNull(_cursorIndexOfWifiPeers)) {
              _tmpWifiPeers = null;
            } else {
              _tmpWifiPeers = _cursor.getInt(_cursorIndexOfWifiPeers);
            }
            _item.setWifiPeers(_tmpWifiPeers);
            _item.setWirelessStatus(_cursor.isNull(_cursorIndexOfWirelessStatus) ? null : _cursor.getString(_cursorIndexOfWirelessStatus));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list because no column here needs a type converter; Boolean mapping is done
  // inline as 1 and 0.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
