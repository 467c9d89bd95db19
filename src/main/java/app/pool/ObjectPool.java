package app.pool;

/**
 * Created by TransmissionHub with the other shared objects; nothing takes anything from it.
 */
public class ObjectPool {
}
