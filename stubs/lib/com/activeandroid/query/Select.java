// Stand-in for ActiveAndroid (not served by Maven Central): only the members this app calls, storing rows in SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/** {@code new Select().from(Type.class).execute()} loads every stored row of a model class. */
public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
