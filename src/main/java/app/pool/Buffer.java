package app.pool;

/**
 * Fixed packet array shared by every request and reply. getBytes and getData hand out the same
 * array, so a caller that keeps it sees each later reply.
 */
public class Buffer {
    private final byte[] data;

    public Buffer(int size) {
        data = new byte[size];
    }

    public byte[] getBytes() {
        return data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Copies the packet to the start of the array and clears the rest.
     */
    public void setData(byte[] packet) {
        System.arraycopy(packet, 0, data, 0, packet.length);
        java.util.Arrays.fill(data, packet.length, data.length, (byte) 0);
    }

    /**
     * The first count bytes in hex, for the logs.
     */
    public static String format(byte[] bytes, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count && i < bytes.length; i++) {
            sb.append(String.format(" %02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
