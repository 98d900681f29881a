// Stand-in for ActiveAndroid (not served by Maven Central): only the members this app calls, storing rows in SQLite.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/** Holds the application context and the SQLite database the models are stored in. */
public final class Cache {

    private static final String DATABASE_NAME = "Application.db";

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<String> createdTables = new HashSet<>();

    private Cache() {
    }

    /** Binds the store to the application; called from {@link com.activeandroid.app.Application#onCreate()}. */
    public static synchronized void initialize(Context appContext) {
        Context newContext = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        if (database != null && newContext != context) {
            database.close();
            database = null;
        }
        if (database == null) {
            createdTables.clear();
        }
        context = newContext;
    }

    public static synchronized Context getContext() {
        return context;
    }

    static synchronized SQLiteDatabase openDatabase() {
        if (context == null) {
            throw new IllegalStateException("ActiveAndroid store used before com.activeandroid.app.Application.onCreate()");
        }
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            createdTables.clear();
        }
        return database;
    }

    /** Opens the database with the table of {@code info} created in it. */
    static synchronized SQLiteDatabase openDatabase(TableInfo info) {
        SQLiteDatabase db = openDatabase();
        if (createdTables.add(info.getTableName())) {
            db.execSQL(info.createTableSql());
        }
        return db;
    }
}
