/*
 * A query template: query runs generateQuerySql, passes sqlQueryString to the manager, stores the
 * ResultSet and then calls parseResult, which does nothing unless a subclass overrides it.
 */
package monopoly.database;

import core.db.DBManager;

import java.sql.ResultSet;

/**
 * Запрос к базе: наследник готовит sqlQueryString и разбирает result.
 */
public abstract class BaseDBObject {

    protected DBManager dbManager;
    protected ResultSet result;
    protected String sqlQueryString;

    public BaseDBObject(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * The order matters: the SQL string must be built before the query, and the result stored
     * before parsing.
     */
    public void query() {
        generateQuerySql();
        result = dbManager.query(sqlQueryString);
        parseResult();
    }

    protected void parseResult() {

    }

    protected abstract void generateInsertSql();

    protected abstract void generateQuerySql();
}
