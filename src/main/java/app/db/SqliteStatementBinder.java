/*
 * Extends the program binder with statement execution, so one object both binds parameters and
 * runs an insert, update or delete.
 */
package app.db;

import android.database.sqlite.SQLiteStatement;

import app.db.api.SqliteWriter;

class SqliteStatementBinder extends SqliteProgramBinder implements SqliteWriter {

    //Fields...
    private final SQLiteStatement SQL_STATEMENT;

    SqliteStatementBinder(SQLiteStatement sqlStatement) {
        // Both fields hold the same statement, so the inherited close() also closes it.
        super(sqlStatement);
        this.SQL_STATEMENT = sqlStatement;
    }

    //SqliteWriter methods...
    @Override
    public long executeInsert() {
        return this.SQL_STATEMENT.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return this.SQL_STATEMENT.executeUpdateDelete();
    }
}
