// Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils stores plain beans in an Android SQLite
// database. Table = the bean's simple class name; columns = its non-static, non-transient fields
// (own and inherited) of type int, long, double, float, boolean (stored 1/0) or String, boxed
// types included; other fields are skipped. A field named "id" is the INTEGER PRIMARY KEY
// AUTOINCREMENT and is filled in on save when it is 0. Tables are created on first write
// (CREATE TABLE IF NOT EXISTS). Reading a table that does not exist gives an empty list, null
// or 0. Every value goes to SQLite as a bound parameter. SQLite errors become DbException.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    /** One instance per database name (renewed when the application context changes). */
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final Context context;
    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = Collections.synchronizedSet(new HashSet<String>());

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on demand from the beans.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DbUtils db = INSTANCES.get(dbName);
        if (db == null || db.context != app) {
            db = new DbUtils(app, dbName);
            INSTANCES.put(dbName, db);
        }
        return db;
    }

    // ---- writing ----

    public void save(Object entity) throws DbException {
        ensureTable(entity.getClass());
        insert(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        inTransaction(entities, false);
    }

    /** Inserts the bean, or replaces the row with its id when the id is not 0. */
    public void saveOrUpdate(Object entity) throws DbException {
        ensureTable(entity.getClass());
        insert(entity, true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        inTransaction(entities, true);
    }

    /** Updates the given columns (all but id when none given) of the row with the bean's id. */
    public void update(Object entity, String... columns) throws DbException {
        Class<?> type = entity.getClass();
        Field id = idField(type);
        if (id == null) {
            throw new DbException("no id field in " + type.getName());
        }
        WhereBuilder where = WhereBuilder.b("id", "=", value(entity, id));
        update(entity, where, columns);
    }

    /** Updates the given columns (all but id when none given) of the rows matching where. */
    public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        Class<?> type = entity.getClass();
        ensureTable(type);
        List<Field> fields = new ArrayList<Field>();
        if (columns == null || columns.length == 0) {
            for (Field f : columns(type)) {
                if (!"id".equals(f.getName())) {
                    fields.add(f);
                }
            }
        } else {
            for (String name : columns) {
                Field f = column(type, name);
                if (f == null) {
                    throw new DbException("no column " + name + " in " + type.getName());
                }
                fields.add(f);
            }
        }
        StringBuilder sql = new StringBuilder("UPDATE `").append(table(type)).append("` SET ");
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", `" : "`").append(fields.get(i).getName()).append("` = ?");
            args.add(value(entity, fields.get(i)));
        }
        appendWhere(sql, args, where);
        execute(sql.toString(), args);
    }

    /** Deletes the row with the bean's id. */
    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        Field id = idField(type);
        if (id == null) {
            throw new DbException("no id field in " + type.getName());
        }
        delete(type, WhereBuilder.b("id", "=", value(entity, id)));
    }

    /** Deletes the rows matching where (all rows when where is null). */
    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        if (!tableIsExist(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("DELETE FROM `").append(table(type)).append('`');
        List<Object> args = new ArrayList<Object>();
        appendWhere(sql, args, where);
        execute(sql.toString(), args);
    }

    public void deleteAll(Class<?> type) throws DbException {
        delete(type, null);
    }

    // ---- reading ----

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    public <T> List<T> findAll(Class<T> type, WhereBuilder where) throws DbException {
        return findAll(Selector.from(type).where(where));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, selector.getLimit());
    }

    public <T> T findFirst(Class<T> type, WhereBuilder where) throws DbException {
        return findFirst(Selector.from(type).where(where));
    }

    /** The first matching bean, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public long count(Class<?> type) throws DbException {
        return count(Selector.from(type));
    }

    public long count(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM `").append(table(type)).append('`');
        List<Object> args = new ArrayList<Object>();
        appendWhere(sql, args, selector.getWhereBuilder());
        try {
            return DatabaseUtils.longForQuery(db(), sql.toString(), toStrings(args));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Whether the bean's table exists (looked up in sqlite_master). */
    public boolean tableIsExist(Class<?> type) throws DbException {
        try {
            return DatabaseUtils.longForQuery(db(),
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table(type)}) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---- internals ----

    private SQLiteDatabase db() throws DbException {
        try {
            return helper.getWritableDatabase();
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static String table(Class<?> type) {
        return type.getSimpleName();
    }

    /** SQL type of a supported field type, null for an unsupported one. */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        return null;
    }

    /** The column fields of a bean class, inherited ones included. */
    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field column(Class<?> type, String name) {
        for (Field f : columns(type)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    private static Field idField(Class<?> type) {
        return column(type, "id");
    }

    /** The field's value as stored: booleans as 1/0. */
    private static Object value(Object entity, Field f) throws DbException {
        try {
            Object v = f.get(entity);
            if (v instanceof Boolean) {
                return ((Boolean) v) ? 1 : 0;
            }
            return v;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private void ensureTable(Class<?> type) throws DbException {
        String table = table(type);
        if (createdTables.contains(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(table).append("` (");
        boolean first = true;
        for (Field f : columns(type)) {
            sql.append(first ? "`" : ", `").append(f.getName()).append("` ").append(sqlType(f.getType()));
            if ("id".equals(f.getName())) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
            first = false;
        }
        sql.append(')');
        try {
            db().execSQL(sql.toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
        createdTables.add(table);
    }

    /** Inserts (or, with replace, inserts or replaces) one bean; a 0 id gets the new row id. */
    private void insert(Object entity, boolean replace) throws DbException {
        Class<?> type = entity.getClass();
        Field id = idField(type);
        Object idValue = id == null ? null : value(entity, id);
        boolean autoId = id != null && (idValue == null || ((Number) idValue).longValue() == 0);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field f : columns(type)) {
            if (autoId && "id".equals(f.getName())) {
                continue;
            }
            names.append(names.length() > 0 ? ", `" : "`").append(f.getName()).append('`');
            marks.append(marks.length() > 0 ? ", ?" : "?");
            args.add(value(entity, f));
        }
        String sql = (replace ? "INSERT OR REPLACE INTO `" : "INSERT INTO `") + table(type)
                + "` (" + names + ") VALUES (" + marks + ")";
        long rowId;
        try {
            SQLiteStatement st = db().compileStatement(sql);
            try {
                bind(st, args);
                rowId = st.executeInsert();
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        if (autoId && rowId > 0) {
            try {
                Class<?> t = id.getType();
                if (t == long.class || t == Long.class) {
                    id.set(entity, rowId);
                } else {
                    id.set(entity, (int) rowId);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    private void inTransaction(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        ensureTable(entities.get(0).getClass());
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                ensureTable(entity.getClass());
                insert(entity, replace);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void execute(String sql, List<Object> args) throws DbException {
        try {
            SQLiteStatement st = db().compileStatement(sql);
            try {
                bind(st, args);
                st.executeUpdateDelete();
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static void bind(SQLiteStatement st, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object v = args.get(i);
            int index = i + 1;
            if (v == null) {
                st.bindNull(index);
            } else if (v instanceof Boolean) {
                st.bindLong(index, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                st.bindDouble(index, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                st.bindLong(index, ((Number) v).longValue());
            } else {
                st.bindString(index, v.toString());
            }
        }
    }

    /** Query arguments as strings (SQLite's column affinity compares them as numbers where needed). */
    private static String[] toStrings(List<Object> args) {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object v = args.get(i);
            out[i] = v instanceof Boolean ? (((Boolean) v) ? "1" : "0") : String.valueOf(v);
        }
        return out;
    }

    private static void appendWhere(StringBuilder sql, List<Object> args, WhereBuilder where) {
        if (where != null && where.toString().length() > 0) {
            sql.append(" WHERE ").append(where);
            args.addAll(where.getArgs());
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, int limit) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> result = new ArrayList<T>();
        if (!tableIsExist(type)) {
            return result;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM `").append(table(type)).append('`');
        List<Object> args = new ArrayList<Object>();
        appendWhere(sql, args, selector.getWhereBuilder());
        if (selector.getOrderBy().length() > 0) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        Map<String, Field> fields = new HashMap<String, Field>();
        for (Field f : columns(type)) {
            fields.put(f.getName(), f);
        }
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(sql.toString(), toStrings(args));
            while (cursor.moveToNext()) {
                Object bean = newInstance(type);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field f = fields.get(cursor.getColumnName(i));
                    if (f != null) {
                        read(cursor, i, bean, f);
                    }
                }
                result.add((T) bean);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static Object newInstance(Class<?> type) throws DbException {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Copies column i of the cursor's row into the bean's field. */
    private static void read(Cursor cursor, int i, Object bean, Field f) throws DbException {
        Class<?> t = f.getType();
        try {
            if (cursor.isNull(i)) {
                if (!t.isPrimitive()) {
                    f.set(bean, null);
                }
            } else if (t == int.class || t == Integer.class) {
                f.set(bean, cursor.getInt(i));
            } else if (t == long.class || t == Long.class) {
                f.set(bean, cursor.getLong(i));
            } else if (t == double.class || t == Double.class) {
                f.set(bean, cursor.getDouble(i));
            } else if (t == float.class || t == Float.class) {
                f.set(bean, cursor.getFloat(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(bean, cursor.getInt(i) != 0);
            } else {
                f.set(bean, cursor.getString(i));
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
