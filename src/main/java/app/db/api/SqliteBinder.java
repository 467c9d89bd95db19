package app.db.api;

public interface SqliteBinder {
    void close();

    void bindBlob(int sqlIndex, byte[] value);

    void bindNull(int sqlIndex);

    void bindDouble(int sqlIndex, double value);

    void bindString(int sqlIndex, String value);

    void bindLong(int sqlIndex, long value);
}
