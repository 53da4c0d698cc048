// Stand-in for xUtils (com.lidroid.xutils), written for this project: stores beans in an Android
// SQLite database, one table a class, one column a non-static, non-transient field of a simple type
// (String, primitives and their boxes). The key is the field marked @Id, else a field named id or _id.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null || !dbUtils.database.isOpen()) {
            dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        List<Field> columns = columns(entityType);
        Field id = idField(columns);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(entityType)).append("\" (");
        for (int i = 0; i < columns.size(); i++) {
            Field column = columns.get(i);
            sql.append(i == 0 ? "" : ", ").append('"').append(column.getName()).append("\" ")
                    .append(sqlType(column.getType())).append(column == id ? " PRIMARY KEY" : "");
        }
        try {
            database.execSQL(sql.append(')').toString());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts the bean, replacing the row with the same id. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        List<Field> columns = columns(entity.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] values = new Object[columns.size()];
        try {
            for (int i = 0; i < columns.size(); i++) {
                names.append(i == 0 ? "\"" : ", \"").append(columns.get(i).getName()).append('"');
                marks.append(i == 0 ? "?" : ", ?");
                values[i] = columns.get(i).get(entity);
            }
            database.execSQL("INSERT OR REPLACE INTO \"" + tableName(entity.getClass()) + "\" (" + names
                    + ") VALUES (" + marks + ")", values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized List findAll(Selector selector) throws DbException {
        return findAll(selector.getEntityType());
    }

    /** All rows of the class's table, or null when it has no table yet. */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName(entityType)});
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            cursor.close();
            if (!exists) {
                return null;
            }
            List<Field> columns = columns(entityType);
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<T> result = new ArrayList<T>();
            cursor = database.rawQuery("SELECT * FROM \"" + tableName(entityType) + "\"", null);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field column : columns) {
                    int index = cursor.getColumnIndex(column.getName());
                    if (index >= 0 && !(cursor.isNull(index) && column.getType().isPrimitive())) {
                        column.set(entity, read(cursor, index, column.getType()));
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String tableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> columns = new ArrayList<Field>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
        return columns;
    }

    private static Field idField(List<Field> columns) {
        for (Field column : columns) {
            if (column.isAnnotationPresent(Id.class)) {
                return column;
            }
        }
        for (Field column : columns) {
            if (column.getName().equals("id") || column.getName().equals("_id")) {
                return column;
            }
        }
        return null;
    }

    /**
     * Unlike xUtils, which stores types such as Date, byte arrays and char through its column
     * converters, this stub gives any type not listed here null, so columns drops such a field and
     * it is neither saved nor read back.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getFloat(index);
    }
}
