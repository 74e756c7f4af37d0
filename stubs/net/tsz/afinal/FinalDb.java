// Stand-in for afinal's FinalDb (annotation ORM over SQLite): written from this app's callers.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores plain objects in SQLite. An entity class's table is named by {@link Table} (else the
 * class name with '.' as '_') and created on first use: the key column from the {@link Id} field
 * (else a field named id or _id; an integer key is autoincremented), and one column per other
 * field of a simple type (String, int, long, float, double, boolean, Date). Rows map back to objects by
 * reflection. Where clauses are SQL fragments used as the caller gives them; values taken from
 * objects are bound as parameters.
 */
public class FinalDb {

    private static final String TAG = "FinalDb";
    private static final Map<String, FinalDb> INSTANCES = new HashMap<>();

    /** Called when the database version passed to create is higher than the stored one. */
    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteOpenHelper helper;
    private final boolean debug;
    private final Map<Class<?>, TableInfo> tables = new HashMap<>();

    private FinalDb(Context context, String dbName, boolean debug, int dbVersion, final DbUpdateListener listener) {
        this.debug = debug;
        this.helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created when each entity class is first used.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With no listener, an upgrade leaves every table as it is; afinal's own helper
                // drops all tables in that case.
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    /** One FinalDb per database file, shared by every caller that names it. */
    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
                                              DbUpdateListener listener) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String key = app.getDatabasePath(dbName).getAbsolutePath();
        FinalDb finalDb = INSTANCES.get(key);
        if (finalDb == null) {
            finalDb = new FinalDb(app, dbName, isDebug, dbVersion, listener);
            INSTANCES.put(key, finalDb);
        }
        return finalDb;
    }

    // ------------------------------------------------------------------ writes

    public void save(Object entity) {
        TableInfo table = tableOf(entity.getClass());
        ContentValues values = table.values(entity, true);
        if (!table.autoIncrement && table.idField != null) {
            putValue(values, table.idColumn, table.idField, entity);
        }
        debugSql("INSERT INTO " + table.name + " " + values);
        helper.getWritableDatabase().insertOrThrow(table.name, null, values);
    }

    /** Updates the rows matching where with the entity's non-null column values (the key is kept). */
    public void update(Object entity, String where) {
        TableInfo table = tableOf(entity.getClass());
        ContentValues values = table.values(entity, false);
        debugSql("UPDATE " + table.name + " SET " + values + " WHERE " + where);
        helper.getWritableDatabase().update(table.name, values, emptyToNull(where), null);
    }

    /** Deletes the entity's row by its key. */
    public void delete(Object entity) {
        TableInfo table = tableOf(entity.getClass());
        if (table.idField == null) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no id field");
        }
        Object id = read(table.idField, entity);
        debugSql("DELETE FROM " + table.name + " WHERE " + table.idColumn + "=" + id);
        helper.getWritableDatabase().delete(table.name, table.idColumn + "=?", new String[]{String.valueOf(id)});
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        TableInfo table = tableOf(clazz);
        debugSql("DELETE FROM " + table.name + " WHERE " + where);
        helper.getWritableDatabase().delete(table.name, emptyToNull(where), null);
    }

    public void deleteAll(Class<?> clazz) {
        TableInfo table = tableOf(clazz);
        debugSql("DELETE FROM " + table.name);
        helper.getWritableDatabase().delete(table.name, null, null);
    }

    // ------------------------------------------------------------------ reads

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null);
    }

    /** Rows matching where (which may go on with "order by ..."); an empty list when none match. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        TableInfo table = tableOf(clazz);
        String sql = "SELECT * FROM " + table.name + (TextUtils.isEmpty(where) ? "" : " WHERE " + where);
        debugSql(sql);
        List<T> result = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                T entity = newInstance(clazz);
                if (table.idField != null) {
                    fill(cursor, table.idColumn, table.idField, entity);
                }
                for (Field field : table.columns) {
                    fill(cursor, field.getName(), field, entity);
                }
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    // ------------------------------------------------------------------ mapping

    private synchronized TableInfo tableOf(Class<?> clazz) {
        TableInfo table = tables.get(clazz);
        if (table == null) {
            table = new TableInfo(clazz);
            String sql = table.createSql();
            debugSql(sql);
            helper.getWritableDatabase().execSQL(sql);
            tables.put(clazz, table);
        }
        return table;
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private static String emptyToNull(String where) {
        return TextUtils.isEmpty(where) ? null : where;
    }

    private static final class TableInfo {
        final String name;
        Field idField;
        String idColumn;
        boolean autoIncrement;
        final List<Field> columns = new ArrayList<>();

        TableInfo(Class<?> clazz) {
            Table tableAnnotation = clazz.getAnnotation(Table.class);
            name = tableAnnotation != null && !TextUtils.isEmpty(tableAnnotation.name())
                    ? tableAnnotation.name() : clazz.getName().replace('.', '_');
            Field namedId = null;
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    Id id = field.getAnnotation(Id.class);
                    if (id != null && idField == null) {
                        idField = field;
                        idColumn = TextUtils.isEmpty(id.column()) ? field.getName() : id.column();
                    } else {
                        if (namedId == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                            namedId = field;
                        }
                        columns.add(field);
                    }
                }
            }
            if (idField == null && namedId != null) {
                idField = namedId;
                idColumn = namedId.getName();
                columns.remove(namedId);
            }
            // A class with neither an @Id field nor an id or _id field still gets a key-less table
            // here, whereas afinal rejects such a class with an exception about its missing id
            // field.
            if (idField != null) {
                Class<?> t = idField.getType();
                autoIncrement = t == int.class || t == Integer.class;
            }
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            if (idField != null) {
                // A key of any other type keeps its own SQL type here, so a long key becomes
                // INTEGER PRIMARY KEY; afinal declares every key that is not an int or Integer as
                // TEXT PRIMARY KEY.
                sql.append(idColumn).append(autoIncrement
                        ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + sqlType(idField.getType()) + " PRIMARY KEY");
            }
            for (Field field : columns) {
                if (sql.charAt(sql.length() - 1) != '(') {
                    sql.append(", ");
                }
                sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            return sql.append(')').toString();
        }

        /** The non-key column values; with withNulls, null fields are written as NULL, else left out. */
        ContentValues values(Object entity, boolean withNulls) {
            ContentValues values = new ContentValues();
            for (Field field : columns) {
                if (read(field, entity) != null) {
                    putValue(values, field.getName(), field, entity);
                } else if (withNulls) {
                    values.putNull(field.getName());
                }
            }
            return values;
        }
    }

    /**
     * byte, short, char and java.sql.Date fields get null here and so get no column, though afinal
     * counts them among its simple types and stores them.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putValue(ContentValues values, String column, Field field, Object entity) {
        Object value = read(field, entity);
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, (String) value);
        }
    }

    private static void fill(Cursor cursor, String column, Field field, Object entity) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        Object value;
        if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else {
            value = new Date(cursor.getLong(index));
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }
}
