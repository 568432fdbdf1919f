/*
 * Static helpers with no shared state: hex and byte conversions, byte-order and complement
 * operations on hex strings, creating a file in public storage, and dumping this process's logcat
 * plus a stamped message to a private file. The hex helpers differ at the edges. swapEndianness
 * and convertHexToString drop an odd trailing character, while hexStringToByteArray and hexToAscii
 * throw.
 */
package com.jalravik.cbmIlvManager.utilities;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jalravik.cbmIlvManager.BuildConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ByteUtility
{
    public static String byteArrayToHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            // Convert byte to an unsigned integer (0 to 255)
            int value = b & 0xFF;

            // Append leading zero if value is less than 0x10
            if (value < 0x10)
            {
                sb.append("0");
            }

            // Append the hex representation of the value
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    public static String convertHexToString(String result) {

        StringBuilder output = new StringBuilder("");

        // The bound length - 1 drops an unpaired last character, so "414" yields one char with
        // code 0x41. A non-hex pair makes hexStringToInt throw NumberFormatException.
        for (int i = 0; i < result.length() - 1; i += 2) {

            //grab the hex in pairs
            String output_pair = result.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = hexStringToInt(output_pair);

            //convert the decimal to character
            output.append((char) decimal);
        }

        return output.toString();
    }

    /**
     * Returns null if the folder or the file cannot be created. An existing file is returned as it
     * is, not truncated.
     */
    public static File createFileInPublicDir(String dirType, String string_path) {
        File file = null;
        File publicDir = Environment.getExternalStoragePublicDirectory(dirType);

        // Ensure the directory exists
        if (!publicDir.exists()) {
            if (!publicDir.mkdirs()) {
                Log.e("FileCreate", "Failed to create directory: " + publicDir.getAbsolutePath());
                return null;
            }
        }

        // Create the file
        file = new File(publicDir, string_path);
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    Log.e("FileCreate", "Failed to create file: " + file.getAbsolutePath());
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }


        Log.d("FileCreate", "File path: " + file.getAbsolutePath());
        return file;
    }

    public static byte[] hexStringToByteArray(String s)
    {
        int len = s.length();
        // Each character pair becomes one byte, high digit first: "0aFF" gives {0x0A, (byte)
        // 0xFF}. An odd length reaches charAt(len) and throws.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static int hexStringToInt(String hexString) {
        // Values beyond the int range, such as "80000000", throw NumberFormatException instead of
        // wrapping.
        return Integer.parseInt(hexString, 16); // Convert from base 16 to base 10

    }

    public static String hexToAscii(String hexStr) {
        // Empty input returns "" at once. An odd length throws on charAt(i + 1), and a non-hex
        // character throws from hexToInt.
        if(!hexStr.isEmpty()) {
            StringBuilder output = new StringBuilder();

            for (int i = 0; i < hexStr.length(); i += 2) {
                char firstHexChar = hexStr.charAt(i);
                char secondHexChar = hexStr.charAt(i + 1);

                // Convert hex characters to their integer values
                int firstValue = hexToInt(firstHexChar);
                int secondValue = hexToInt(secondHexChar);

                // Combine the two values into a single byte
                int byteValue = (firstValue << 4) | secondValue;

                // Append the byte value as a character (ASCII)
                output.append((char) byteValue);
            }

            return output.toString();
        }
        else{
            return "";
        }
    }

    private static int hexToInt(char hexChar) {
        if ('a' <= hexChar && hexChar <= 'f') {
            return hexChar - 'a' + 10; // Convert 'a'-'f' to 10-15
        } else if ('A' <= hexChar && hexChar <= 'F') {
            return hexChar - 'A' + 10; // Convert 'A'-'F' to 10-15
        } else if ('0' <= hexChar && hexChar <= '9') {
            return hexChar - '0'; // Convert '0'-'9' to 0-9
        } else {
            throw new IllegalArgumentException("" + hexChar);
        }
    }

    public static byte[] intToByteArray(int a)
    {
        // Big-endian: ret[0] takes the top byte, so 0x01020304 gives {1, 2, 3, 4}.
        byte[] ret = new byte[4];
        ret[3] = (byte) (a & 0xFF);
        ret[2] = (byte) ((a >> 8) & 0xFF);
        ret[1] = (byte) ((a >> 16) & 0xFF);
        ret[0] = (byte) ((a >> 24) & 0xFF);
        return ret;
    }

    public static String onesComplement(String hexB_str) {
        // After inversion the long is negative and formats as 16 digits, so the substring keeps
        // the low 32 bits. For example, "0000FFFF" becomes FFFFFFFFFFFF0000, which is cut to
        // "FFFF0000".
        long val = Long.parseLong(hexB_str,16);
        val = ~val;
        String comp = String.format("%08X",val);
        int sum = comp.length();
        comp = comp.substring(sum - 8, sum);
        return comp;
    }


    public static String swapEndianness(String hex) {
        StringBuilder result = new StringBuilder();
        // Reversing each pair and then the whole string reverses the byte order while keeping each
        // pair intact: "A1B2" becomes "1A2B" and then "B2A1".
        for (int i = 0; i <= hex.length() - 2; i += 2) {
            StringBuilder pair = new StringBuilder(hex.substring(i, i + 2));
            result.append(pair.reverse());
        }
        return result.reverse().toString();
    }

    public static void writeToLogcatToFile(Context context, String stringToLog)
    {
        int pid = android.os.Process.myPid();

        String filePath = "ILV_lib.txt";

        File logDir = context.getFilesDir();
        if (logDir == null)
        {
            return;
        }
        File f = new File(logDir, filePath);
        String cmd = "logcat -d --pid=" + pid + " -f " + f.getAbsolutePath();
        try
        {
            // Clearing the buffer first keeps older lines out of the file. The pid filter keeps
            // only this process's lines, and -d makes logcat exit after the dump.
            Runtime.getRuntime().exec("logcat -c").waitFor();
            Process process = Runtime.getRuntime().exec(cmd);
            process.waitFor();
        } catch (IOException | InterruptedException e)
        {
            // Failures are swallowed, logged only in debug builds, and the message is still
            // written afterwards.
            if (BuildConfig.DEBUG)
            {
                Log.v("LOG", "Logcat execution failed", e);
            }
        }

        // This opens the same file that logcat writes to, so the stamped block is appended after
        // the dump.
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(f, true)))//, true) will allow to append and not override
        {
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:S", Locale.getDefault());
            Date date = new Date();
            buf.append(dateFormat.format(date));
            buf.newLine();
            buf.append("***************************************************************");
            buf.newLine();
            // A null message still writes the stamp, the separator and the trailing blank lines.
            if (stringToLog != null)
            {
                buf.append(stringToLog);
            }
            buf.newLine();
            buf.newLine();
        } catch (IOException e)
        {
            if (BuildConfig.DEBUG)
            {
                Log.v("LOG", "Writing to log file failed", e);
            }
        }
    }
}
