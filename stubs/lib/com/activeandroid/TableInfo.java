// Stand-in for ActiveAndroid (not served by Maven Central): only the members this app calls, storing rows in SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one {@link Model} class: its name, its {@code @Column} fields and the SQL that reads and writes them.
 * A field holding another Model is stored as that row's id; values of other types than numbers, booleans, strings
 * and dates are stored as Gson JSON.
 */
public final class TableInfo {

    static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<>();
    private static final Gson GSON = new Gson();

    private final Class<? extends Model> type;
    private final String tableName;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        tableName = table != null && !table.name().isEmpty() ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = column.name().isEmpty() ? field.getName() : column.name();
                if (columns.contains(name) || name.equalsIgnoreCase(ID)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
                columns.add(name);
            }
        }
    }

    String getTableName() {
        return tableName;
    }

    String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName)
                .append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(", \"").append(columns.get(i)).append("\" ").append(sqlType(fields.get(i).getType()));
        }
        return sql.append(')').toString();
    }

    /** Every row of the table, in id order. */
    public List<Model> loadAll() {
        SQLiteDatabase db = Cache.openDatabase(this);
        List<Model> rows = new ArrayList<>();
        try (Cursor cursor = db.query(tableName, null, null, null, null, null, ID)) {
            while (cursor.moveToNext()) {
                rows.add(fromCursor(cursor));
            }
        }
        return rows;
    }

    /** Removes every row of the table and returns them. */
    public List<Model> deleteAll() {
        // ActiveAndroid's execute on a Delete returns null. Here every row is read first so that
        // the removed rows can be returned, which costs a full read of the table before the
        // delete.
        List<Model> rows = loadAll();
        Cache.openDatabase(this).delete(tableName, null, null);
        return rows;
    }

    Model load(long id) {
        SQLiteDatabase db = Cache.openDatabase(this);
        try (Cursor cursor = db.query(tableName, null, ID + "=?", new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    Long save(Model model) {
        SQLiteDatabase db = Cache.openDatabase(this);
        ContentValues values = toValues(model);
        Long id = model.getId();
        if (id != null) {
            if (db.update(tableName, values, ID + "=?", new String[]{id.toString()}) > 0) {
                return id;
            }
            // When the id is set but no row has it, the model is inserted again under that same
            // id, and insertOrThrow throws an SQLException if the insert fails. ActiveAndroid
            // instead only runs the update whenever an id is set, which then changes nothing, and
            // uses insert, which returns -1 on failure.
            values.put(ID, id);
        }
        long newId = db.insertOrThrow(tableName, ID, values);
        model.setId(newId);
        return newId;
    }

    void delete(Model model) {
        Long id = model.getId();
        if (id != null) {
            Cache.openDatabase(this).delete(tableName, ID + "=?", new String[]{id.toString()});
            model.setId(null);
        }
    }

    private ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            String column = columns.get(i);
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Class<?> t = field.getType();
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                values.put(column, ((Number) value).intValue());
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Date) {
                values.put(column, ((Date) value).getTime());
            } else if (Model.class.isAssignableFrom(t)) {
                Long id = ((Model) value).getId();
                if (id == null) {
                    values.putNull(column);
                } else {
                    values.put(column, id);
                }
            } else {
                values.put(column, GSON.toJson(value, field.getGenericType()));
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private Model fromCursor(Cursor cursor) {
        Model model;
        try {
            // Each call builds a new instance, so loading the same id twice, or the same related
            // row through two fields, gives separate objects. ActiveAndroid keeps loaded models in
            // its entity cache and hands back the cached instance for an id while it is still held
            // there.
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName() + " with its no-arg constructor", e);
        }
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            int index = cursor.getColumnIndexOrThrow(columns.get(i));
            Class<?> t = field.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (t == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    field.set(model, (byte) cursor.getInt(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (t == Date.class) {
                    field.set(model, new Date(cursor.getLong(index)));
                } else if (Model.class.isAssignableFrom(t)) {
                    field.set(model, of((Class<? extends Model>) t).load(cursor.getLong(index)));
                } else {
                    field.set(model, GSON.fromJson(cursor.getString(index), field.getGenericType()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if ((t.isPrimitive() && t != char.class) || t == Integer.class || t == Long.class || t == Short.class
                || t == Byte.class || t == Boolean.class || t == Date.class || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
