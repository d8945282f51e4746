// Stand-in for xUtils 2 (com.lidroid.xutils): Selector describes a query on one bean table
// (where clause, order, limit) that DbUtils.findAll / findFirst / count run.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where = where == null ? WhereBuilder.b(column, op, value) : where.and(column, op, value);
        return this;
    }

    public Selector or(String column, String op, Object value) {
        where = where == null ? WhereBuilder.b(column, op, value) : where.or(column, op, value);
        return this;
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    /** Adds an order column; later calls add further columns. */
    public Selector orderBy(String column, boolean desc) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        orderBy.append('`').append(column).append('`').append(desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The where clause, or null when none was given. */
    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** The ORDER BY list without the keywords, "" when none. */
    public String getOrderBy() {
        return orderBy.toString();
    }

    /** The row limit, -1 when none. */
    public int getLimit() {
        return limit;
    }
}
