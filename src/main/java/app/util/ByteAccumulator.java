/*
 * Collects bytes into one array that grows on every write by allocating a larger array and copying
 * the old contents in. Single bytes and whole arrays both go through the same append step, and a
 * null store is read as empty.
 */
package app.util;

public class ByteAccumulator {
    private static byte[] container = new byte[1];
    private byte[] data = null;

    static {
        ByteAccumulator.container[0] = 0;
    }

    /**
     * The new array has size() plus bytes slots, with the old contents first and then the first
     * bytes elements of buffer. For example, 3 stored bytes plus 2 give a 5-byte array. buffer
     * must hold at least bytes elements.
     */
    private void append(byte[] buffer, int bytes) {
        byte[] data = new byte[this.size() + bytes];
        if (this.size() > 0) {
            System.arraycopy(this.data, 0, data, 0, this.size());
        }
        System.arraycopy(buffer, 0, data, this.size(), bytes);
        this.setData(data);
    }

    public void write(byte b) {
        this.append(new byte[]{b}, 1);
    }

    /**
     * Null or zero-length input is skipped, so the store stays null until some bytes actually
     * arrive.
     */
    public void writeAll(byte[] array) {
        if (array != null && array.length != 0) {
            this.append(array, array.length);
        }
    }

    /**
     * The bytes written so far; an empty array when nothing was written.
     */
    public byte[] toByteArray() {
        return this.data == null ? new byte[0] : this.data;
    }

    /**
     * An accumulator that has never been written reports 0.
     */
    public int size() {
        if (this.data == null) {
            return 0;
        }
        return this.data.length;
    }

    /**
     * Replaces the store outright, so size() follows the new array's length, and passing null
     * makes the accumulator read as empty again.
     */
    public void setData(byte[] newData) {
        this.data = newData;
    }
}
