/*
 * Adapts an Android SQLiteProgram to the SqliteBinder interface. Each bind call and close() go
 * straight to the wrapped program, with no checks or state of its own.
 */
package app.db;

import android.database.sqlite.SQLiteProgram;

import app.db.api.SqliteBinder;

class SqliteProgramBinder implements SqliteBinder {

    //Fields...
    private final SQLiteProgram SQL_PROGRAM;

    SqliteProgramBinder(SQLiteProgram sqlProgram) {
        this.SQL_PROGRAM = sqlProgram;
    }

    //Close method...
    @Override
    public void close() {
        this.SQL_PROGRAM.close();
    }

    //Bind methods...
    @Override
    public void bindBlob(int sqlIndex, byte[] value) {
        // SQLite parameter indices start at 1. Pass a null value through bindNull rather than
        // through the typed bind methods.
        this.SQL_PROGRAM.bindBlob(sqlIndex, value);
    }

    @Override
    public void bindNull(int sqlIndex) {
        this.SQL_PROGRAM.bindNull(sqlIndex);
    }

    @Override
    public void bindDouble(int sqlIndex, double value) {
        this.SQL_PROGRAM.bindDouble(sqlIndex, value);
    }

    @Override
    public void bindString(int sqlIndex, String value) {
        this.SQL_PROGRAM.bindString(sqlIndex, value);
    }

    @Override
    public void bindLong(int sqlIndex, long value) {
        this.SQL_PROGRAM.bindLong(sqlIndex, value);
    }
}
