// Stand-in for ActiveAndroid (not served by Maven Central): only the members this app calls, storing rows in SQLite.
package com.activeandroid;

/**
 * A row of the table named by the subclass's {@link com.activeandroid.annotation.Table} (or its simple name), holding
 * the fields annotated with {@link com.activeandroid.annotation.Column}.
 */
public abstract class Model {

    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row, or updates it when it already has an id; returns the id. */
    public Long save() {
        return TableInfo.of(getClass()).save(this);
    }

    public void delete() {
        TableInfo.of(getClass()).delete(this);
    }
}
