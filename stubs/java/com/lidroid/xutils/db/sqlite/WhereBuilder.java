// Stand-in for xUtils 2 (com.lidroid.xutils): WhereBuilder builds a SQL where clause as
// "`col` op ?" items joined by AND / OR, keeping the values apart as bind arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /** Starts a clause with one condition, e.g. b("publicid", "=", 3). */
    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append("", column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append(" AND ", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append(" OR ", column, op, value);
    }

    private WhereBuilder append(String connector, String column, String op, Object value) {
        sql.append(connector).append('`').append(column).append("` ").append(op).append(" ?");
        args.add(value);
        return this;
    }

    /** The values for the clause's "?" placeholders, in order. */
    public List<Object> getArgs() {
        return args;
    }

    /** The clause with "?" placeholders (without the WHERE keyword). */
    @Override
    public String toString() {
        return sql.toString();
    }
}
