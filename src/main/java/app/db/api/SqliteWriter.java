package app.db.api;

public interface SqliteWriter extends SqliteBinder {
    long executeInsert();

    int executeUpdateDelete();
}
