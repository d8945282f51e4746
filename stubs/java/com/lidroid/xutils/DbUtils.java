// Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils stores plain beans in an Android SQLite
// database. Table = the bean's simple class name; columns = its own non-static, non-transient
// fields of type int, long or String; other fields are skipped. The field "id" is the INTEGER
// PRIMARY KEY AUTOINCREMENT and is filled in on save when it is 0. Tables are created on first
// write (CREATE TABLE IF NOT EXISTS). Reading a table that does not exist gives an empty list or
// null. Every value goes to SQLite as a bound parameter. SQLite errors become DbException.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    /** One instance per database name (renewed when the application context changes). */
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final Context context;
    private final SQLiteDatabase db;

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DbUtils utils = INSTANCES.get(dbName);
        if (utils == null || utils.context != app) {
            utils = new DbUtils(app, dbName);
            INSTANCES.put(dbName, utils);
        }
        return utils;
    }

    // ---- writing ----

    public void save(Object entity) throws DbException {
        // This save also writes the new row id into a bean whose id was 0; in xUtils 2 only
        // saveBindingId does that, and its save leaves the bean's id as it was.
        insert(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts the bean, or replaces the row with its id when the id is not 0. */
    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, true);
    }

    /** Updates the given columns of the row with the bean's id. */
    public void update(Object entity, String... columns) throws DbException {
        update(entity, WhereBuilder.b("id", "=", value(entity, column(entity.getClass(), "id"))), columns);
    }

    /** Updates the given columns of the rows matching where. */
    public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        Class<?> type = entity.getClass();
        ensureTable(type);
        StringBuilder sql = new StringBuilder("UPDATE `").append(table(type)).append("` SET ");
        List<Object> args = new ArrayList<Object>();
        // With no column names given, the SET list stays empty, SQLite rejects the statement and a
        // DbException follows; xUtils 2 instead updates every column when none are named.
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", `" : "`").append(columns[i]).append("` = ?");
            args.add(value(entity, column(type, columns[i])));
        }
        appendWhere(sql, args, where);
        execute(sql.toString(), args);
    }

    /** Deletes the row with the bean's id. */
    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        delete(type, WhereBuilder.b("id", "=", value(entity, column(type, "id"))));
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
        return query(selector, "");
    }

    /** The first matching bean, or null. */
    public <T> T findFirst(Class<T> type, WhereBuilder where) throws DbException {
        List<T> list = query(Selector.from(type).where(where), " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Whether the bean's table exists (looked up in sqlite_master). */
    public boolean tableIsExist(Class<?> type) throws DbException {
        try {
            return DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table(type)}) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---- internals ----

    private static String table(Class<?> type) {
        // The table takes the simple class name, so beans with the same simple name in different
        // packages share one table; xUtils 2, without a @Table name, uses the full class name with
        // dots turned into underscores.
        return type.getSimpleName();
    }

    /** SQL type of a supported field type, null for an unsupported one. */
    private static String sqlType(Class<?> t) {
        // Only int, long and String become columns here; xUtils 2 also stores other field types
        // such as boolean, double, float and Date, which this stub skips.
        if (t == int.class || t == long.class) {
            return "INTEGER";
        }
        return t == String.class ? "TEXT" : null;
    }

    /** The column fields of a bean class. */
    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && sqlType(f.getType()) != null) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field column(Class<?> type, String name) throws DbException {
        for (Field f : columns(type)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new DbException("no column " + name + " in " + type.getName());
    }

    private static Object value(Object entity, Field f) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private void ensureTable(Class<?> type) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(table(type)).append("` (");
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            sql.append(i > 0 ? ", `" : "`").append(f.getName()).append("` ").append(sqlType(f.getType()));
            if ("id".equals(f.getName())) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        execute(sql.append(')').toString(), new ArrayList<Object>());
    }

    /** Inserts (or, with replace, inserts or replaces) one bean; a 0 id gets the new row id. */
    private void insert(Object entity, boolean replace) throws DbException {
        Class<?> type = entity.getClass();
        ensureTable(type);
        // Only a field named exactly "id" serves as the key here; xUtils 2 also accepts an @Id
        // field or one named "_id".
        Field id = column(type, "id");
        boolean autoId = ((Number) value(entity, id)).longValue() == 0;
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field f : columns(type)) {
            if (autoId && f.getName().equals("id")) {
                continue;
            }
            names.append(names.length() > 0 ? ", `" : "`").append(f.getName()).append('`');
            marks.append(marks.length() > 0 ? ", ?" : "?");
            args.add(value(entity, f));
        }
        String sql = (replace ? "INSERT OR REPLACE INTO `" : "INSERT INTO `") + table(type)
                + "` (" + names + ") VALUES (" + marks + ")";
        try {
            SQLiteStatement st = db.compileStatement(sql);
            try {
                bind(st, args);
                long rowId = st.executeInsert();
                if (autoId && rowId > 0) {
                    id.set(entity, (int) rowId);
                }
            } finally {
                st.close();
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private void delete(Class<?> type, WhereBuilder where) throws DbException {
        if (!tableIsExist(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("DELETE FROM `").append(table(type)).append('`');
        List<Object> args = new ArrayList<Object>();
        appendWhere(sql, args, where);
        execute(sql.toString(), args);
    }

    private void execute(String sql, List<Object> args) throws DbException {
        try {
            SQLiteStatement st = db.compileStatement(sql);
            try {
                bind(st, args);
                st.execute();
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
            if (v == null) {
                st.bindNull(i + 1);
            } else if (v instanceof Number) {
                st.bindLong(i + 1, ((Number) v).longValue());
            } else {
                st.bindString(i + 1, v.toString());
            }
        }
    }

    private static void appendWhere(StringBuilder sql, List<Object> args, WhereBuilder where) {
        if (where != null) {
            sql.append(" WHERE ").append(where);
            args.addAll(where.getArgs());
        }
    }

    /** The selector's beans; tail ends the SQL (a LIMIT, or ""). */
    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String tail) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> result = new ArrayList<T>();
        // A table that does not exist gives an empty list here, so findAll never returns null;
        // xUtils 2 findAll returns null in that case.
        if (!tableIsExist(type)) {
            return result;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM `").append(table(type)).append('`');
        List<Object> args = new ArrayList<Object>();
        appendWhere(sql, args, selector.getWhereBuilder());
        if (selector.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(args.get(i));
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.append(tail).toString(), strings);
            while (cursor.moveToNext()) {
                Object bean = type.getDeclaredConstructor().newInstance();
                for (Field f : columns(type)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (f.getType() == int.class) {
                        f.setInt(bean, cursor.getInt(i));
                    } else if (f.getType() == long.class) {
                        f.setLong(bean, cursor.getLong(i));
                    } else {
                        f.set(bean, cursor.getString(i));
                    }
                }
                result.add((T) bean);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
