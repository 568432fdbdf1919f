/*
 * Converts between byte arrays and hexadecimal text. Encoding always writes uppercase digits, two
 * per byte. Decoding accepts either case and packs each pair of digits into one byte.
 */
package app.util;

public abstract class HexUtils {

    public static int nibble = 0;
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static void appendHexByte(byte b, StringBuffer encoded) {
        // Masking with 240 drops the sign extension of negative bytes, so (byte) -1 gives high 15
        // and low 15, written as "FF".
        int highBits = (b & 240) >> 4;
        int lowBits = b & 15;
        encoded.append(HEX_DIGITS[highBits]);
        encoded.append(HEX_DIGITS[lowBits]);
    }

    public static String toHex(byte[] buffer) {
        return buffer != null ? toHexRange(buffer, 0, buffer.length) : null;
    }

    /**
     * There is no bounds check, so an offset plus length past the end of buffer throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String toHexRange(byte[] buffer, int offset, int length) {
        StringBuffer encoded = new StringBuffer(length * 2);

        for (int i = offset; i < offset + length; ++i) {
            appendHexByte(buffer[i], encoded);
        }

        return encoded.toString();
    }

    /**
     * A null string throws NullPointerException and an empty string returns an empty array.
     * Tracing "ABC": the buffer has 2 bytes, 'A' completes byte 0 as 0x0A, then 'B' gives 0xB0,
     * and 'C' adds 12 to give 0xBC.
     */
    public static byte[] fromHex(String hex) {
        // This local variable hides the public static nibble, so decoding never changes the shared
        // field.
        int nibble;
        int len = hex.length();
        byte[] buffer = new byte[(len + 1) / 2];
        // an odd-length string starts with a lone low nibble
        boolean highNibble = len % 2 != 1;
        byte currentByte = 0;
        int index = 0;

        for (int i = 0; i < len; ++i) {
            char c = hex.charAt(i);
            if (c >= '0' && c <= '9') {
                nibble = c - 48;
            } else if (c >= 'A' && c <= 'F') {
                nibble = c - 65 + 10;
            } else if (c >= 'a' && c <= 'f') {
                nibble = c - 97 + 10;
            } else {
                throw new NumberFormatException("Invalid hex digit \'" + c + "\'.");
            }

            if (highNibble) {
                currentByte = (byte) (nibble << 4);
            } else {
                // The shifted high nibble leaves the low four bits at zero, so adding the low
                // nibble fills them without a carry.
                currentByte = (byte) (currentByte + (byte) nibble);
                buffer[index] = currentByte;
                ++index;
            }

            highNibble = !highNibble;
        }

        return buffer;
    }
}
