// Stand-in for ActiveAndroid (not served by Maven Central): only the members this app calls, storing rows in SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

/** The table part of a {@link Select} or {@link Delete}; {@code execute} runs it. */
public final class From {

    private final Class<? extends Model> table;
    private final boolean delete;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    /** Select: every row of the table. Delete: removes every row and returns the removed rows. */
    public List<Model> execute() {
        TableInfo info = TableInfo.of(table);
        return delete ? info.deleteAll() : info.loadAll();
    }

    /**
     * {@link #execute()} typed by the caller ({@code execute<MyAccount>()} from Kotlin); the parameter is unused and
     * only lets Kotlin callers write both {@code execute<T>()} and plain {@code execute()}.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public final <T> List<T> execute(T... unused) {
        return (List<T>) (List<?>) execute();
    }
}
