// Stand-in for xUtils 2 (com.lidroid.xutils): Selector describes a query on one bean table
// (where clause, order) that DbUtils.findAll runs.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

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

    /** Adds "OR column op value" to the where clause. */
    public Selector or(String column, String op, Object value) {
        where.or(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = "`" + column + "`" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The where clause, or null when none was given. */
    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** The ORDER BY item without the keywords, null when none. */
    public String getOrderBy() {
        return orderBy;
    }
}
