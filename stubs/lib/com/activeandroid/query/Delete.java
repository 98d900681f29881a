// Stand-in for ActiveAndroid (not served by Maven Central): only the members this app calls, storing rows in SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/** {@code new Delete().from(Type.class).execute()} removes every stored row of a model class. */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
