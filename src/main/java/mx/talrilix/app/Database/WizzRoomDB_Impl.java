/*
 * Implements the Room database over four tables, UserInfo, ModemInfo, WirelessInfo and Token, at
 * schema version 4. createOpenHelper sets up a RoomOpenHelper whose delegate creates, drops and
 * validates those tables. On open, the delegate hands the database to the invalidation tracker
 * from createInvalidationTracker, which lets observable queries on these tables refresh after
 * writes. Each DAO getter builds its implementation on the first call and returns that same
 * instance afterwards. clearAllTables empties every table in one transaction.
 */
package mx.talrilix.app.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mx.talrilix.app.Database.DAO.ModemInfoDao;
import mx.talrilix.app.Database.DAO.ModemInfoDao_Impl;
import mx.talrilix.app.Database.DAO.TokenDao;
import mx.talrilix.app.Database.DAO.TokenDao_Impl;
import mx.talrilix.app.Database.DAO.UserInfoDao;
import mx.talrilix.app.Database.DAO.UserInfoDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WizzRoomDB_Impl extends WizzRoomDB {
  // Volatile so that a DAO written inside the getter's synchronized block is seen by threads that
  // take the unlocked fast path.
  private volatile UserInfoDao _userInfoDao;

  private volatile TokenDao _tokenDao;

  private volatile ModemInfoDao _modemInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 4 is the schema version. A file at another version is migrated, or dropped and recreated
    // through dropAllTables, depending on how the database was built.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column names, types, nullability and keys in each CREATE must match what
        // onValidateSchema expects, or opening the database fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isMobile` INTEGER, `hasTvInventory` INTEGER, `showPreventaTvSeccion` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ModemInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `model` TEXT, `mac` TEXT, `dualBand` INTEGER, `bandSteeringEnabled` INTEGER, `wifiStatus` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WirelessInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idModemInfo` INTEGER, `kindWireless` TEXT, `wifiName` TEXT, `wifiPass` TEXT, `wifiPeers` INTEGER, `wirelessStatus` TEXT)");
        // Token has no AUTOINCREMENT, so its rows are keyed by the id the entity carries rather
        // than by a counter.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Token` (`id` INTEGER NOT NULL, `accessToken` TEXT, `refreshToken` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash. On later opens, RoomOpenHelper compares the stored hash
        // with the one passed to its constructor to detect a schema change made without a version
        // bump.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '50bdb057c47b2cd57280d3f3d701b3d1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // No foreign keys are declared, so the drop order does not matter.
        _db.execSQL("DROP TABLE IF EXISTS `UserInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `ModemInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `WirelessInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `Token`");
        // Builder callbacks learn of the destructive migration only after the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so builder callbacks see the fresh, empty
      // tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker is initialized, because the tracker and later queries use this
        // database.
        mDatabase = _db;
        // Installs change tracking for the four tables; without it, observers of queries would not
        // be notified of writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with the actual one read by
        // TableInfo.read. The first mismatch returns a failure that describes both shapes, and the
        // remaining tables are not checked.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(4);
        // The arguments are the column name, its type, the NOT NULL flag, the position in the
        // primary key (1 for id, 0 for other columns) and the default value.
        _columnsUserInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("isMobile", new TableInfo.Column("isMobile", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("hasTvInventory", new TableInfo.Column("hasTvInventory", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("showPreventaTvSeccion", new TableInfo.Column("showPreventaTvSeccion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("UserInfo", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "UserInfo");
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          // A failed result makes Room throw on open, with this message showing the expected and
          // found shapes.
          return new RoomOpenHelper.ValidationResult(false, "UserInfo(mx.talrilix.app.Database.POJO.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsModemInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsModemInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModemInfo.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModemInfo.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModemInfo.put("dualBand", new TableInfo.Column("dualBand", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModemInfo.put("bandSteeringEnabled", new TableInfo.Column("bandSteeringEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // wifiStatus is the only non-key NOT NULL column across the four tables, so a ModemInfo
        // row cannot be stored without it.
        _columnsModemInfo.put("wifiStatus", new TableInfo.Column("wifiStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModemInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModemInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModemInfo = new TableInfo("ModemInfo", _columnsModemInfo, _foreignKeysModemInfo, _indicesModemInfo);
        final TableInfo _existingModemInfo = TableInfo.read(_db, "ModemInfo");
        if (! _infoModemInfo.equals(_existingModemInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ModemInfo(mx.talrilix.app.Database.POJO.ModemInfo).\n"
                  + " Expected:\n" + _infoModemInfo + "\n"
                  + " Found:\n" + _existingModemInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsWirelessInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsWirelessInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // idModemInfo links a network to its modem by value only. No foreign key or index is
        // declared, so deleting a modem leaves its WirelessInfo rows in place.
        _columnsWirelessInfo.put("idModemInfo", new TableInfo.Column("idModemInfo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWirelessInfo.put("kindWireless", new TableInfo.Column("kindWireless", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWirelessInfo.put("wifiName", new TableInfo.Column("wifiName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWirelessInfo.put("wifiPass", new TableInfo.Column("wifiPass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWirelessInfo.put("wifiPeers", new TableInfo.Column("wifiPeers", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWirelessInfo.put("wirelessStatus", new TableInfo.Column("wirelessStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWirelessInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWirelessInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWirelessInfo = new TableInfo("WirelessInfo", _columnsWirelessInfo, _foreignKeysWirelessInfo, _indicesWirelessInfo);
        final TableInfo _existingWirelessInfo = TableInfo.read(_db, "WirelessInfo");
        if (! _infoWirelessInfo.equals(_existingWirelessInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "WirelessInfo(mx.talrilix.app.Database.POJO.WirelessInfo).\n"
                  + " Expected:\n" + _infoWirelessInfo + "\n"
                  + " Found:\n" + _existingWirelessInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsToken = new HashMap<String, TableInfo.Column>(3);
        _columnsToken.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToken.put("accessToken", new TableInfo.Column("accessToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToken.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysToken = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesToken = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoToken = new TableInfo("Token", _columnsToken, _foreignKeysToken, _indicesToken);
        final TableInfo _existingToken = TableInfo.read(_db, "Token");
        if (! _infoToken.equals(_existingToken)) {
          return new RoomOpenHelper.ValidationResult(false, "Token(mx.talrilix.app.Database.POJO.Token).\n"
                  + " Expected:\n" + _infoToken + "\n"
                  + " Found:\n" + _existingToken);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "50bdb057c47b2cd57280d3f3d701b3d1", "3f10f20e370ce660e89367f4619f16d8");
    // The factory from the configuration opens the named file, and the callback above runs on
    // create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps, because there are no FTS shadow tables and no database views to track.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to the listed tables notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserInfo","ModemInfo","WirelessInfo","Token");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes commit together, or none of them do if one fails.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UserInfo`");
      _db.execSQL("DELETE FROM `ModemInfo`");
      _db.execSQL("DELETE FROM `WirelessInfo`");
      _db.execSQL("DELETE FROM `Token`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it also runs when a delete fails. The full WAL checkpoint moves the
      // log into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call is nested in a
      // transaction the caller still holds.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the type converter classes it requires, which Room checks against the
    // converters supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserInfoDao.class, UserInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TokenDao.class, TokenDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ModemInfoDao.class, ModemInfoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public UserInfoDao userInfoDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock, and the check
    // inside the lock stops two threads from each creating one.
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      synchronized(this) {
        if(_userInfoDao == null) {
          _userInfoDao = new UserInfoDao_Impl(this);
        }
        return _userInfoDao;
      }
    }
  }

  @Override
  public TokenDao tokenDao() {
    if (_tokenDao != null) {
      return _tokenDao;
    } else {
      synchronized(this) {
        if(_tokenDao == null) {
          _tokenDao = new TokenDao_Impl(this);
        }
        return _tokenDao;
      }
    }
  }

  @Override
  public ModemInfoDao modemInfoDao() {
    if (_modemInfoDao != null) {
      return _modemInfoDao;
    } else {
      synchronized(this) {
        if(_modemInfoDao == null) {
          _modemInfoDao = new ModemInfoDao_Impl(this);
        }
        return _modemInfoDao;
      }
    }
  }
}
