/*
 * Sends commands to a device over the shared streams held by BluetoothComm and reads its replies,
 * using a framed protocol. Each outgoing frame is STX, a packet id, a byte-stuffed body of
 * counter, payload and CRC, then DLE ETX. bFpsMultiPacketSendReceive builds either one frame or a
 * run of 1024-byte frames. sendFPSPackets sends the final frame and waits for a short ACK reply
 * through getACKrNACK and receiveACKrNACK. recvResponseData then reads the response frames with
 * receive, unstuffs them, checks each CRC, ACKs or NACKs it, and joins the payloads, passing
 * asynchronous status frames to the callback. The static RC counter and ER_COUNT are shared by all
 * calls, and stream reads synchronize on the input stream.
 */
package com.jalravik.cbmIlvManager.commands;

import app.util.ByteAccumulator;
import app.util.FpsLog;
import app.util.HexUtils;

import android.os.SystemClock;
import android.util.Log;

import com.jalravik.cbmIlvManager.ble.BluetoothComm;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartLiteCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Holds no instance state: RC and ER_COUNT are static, so every instance and every call share the
 * same counter and error count.
 */
public class UARTController {
    public static final String TAG = "ILV Packet";
    /**
     * Java bytes are signed, hence the negative literals; as unsigned hex, ACK is 0xE2, DLE 0x1B,
     * PACKET_ID 0x61, ID_ASYNCHRONOUS_MESSAGE 0x71, FIRST_DATA_PACKET_ID 0xC1, LAST_DATA_PACKET_ID
     * 0xA1 and SINGLE_DATA_PACKET_ID 0xE1. The last three are compared against the second byte of
     * incoming response frames.
     */
    private static final byte STX = 2, ETX = 3, ACK = -30, NACK = (byte) 0xe4, DLE = 27, PACKET_ID = 97, ID_ASYNCHRONOUS_MESSAGE = 113, FIRST_DATA_PACKET_ID = -63, LAST_DATA_PACKET_ID = -95, SINGLE_DATA_PACKET_ID = -31;
    private static byte[] READ_SERIAL_NO = {5, 1, 0, 0};
    /**
     * Counts consecutive CRC failures inside one recvResponseData call; it is set to 0 at the
     * start of that call and after each good frame.
     */
    public static int ER_COUNT = 0;
    /**
     * Rolling counter written as the first body byte of every outgoing frame and expected back in
     * the ACK reply. Each matched ACK adds one, wrapping as a signed byte (127, -128, ..., -1, 0).
     * It is reset to 1 when bFpsMultiPacketSendReceive finds it at -1 or 0, and after repeated CRC
     * failures in recvResponseData.
     */
    public static byte RC = 1;

    private Boolean checkForBTDevice() {
        return true;
    }

    // UART/BLE
    private boolean getACKrNACK(byte itemp, InputStream mis, MorphoSmartLiteCallback cb) {
        // Returns true only when the reply's second byte is ACK and its unstuffed counter equals
        // itemp, incrementing RC in that case. A reply shorter than three bytes counts as failure.
        // Example: reply 02 E2 05 with itemp 5 gives true, while 02 E4 05 gives false.
        FpsLog.logMessage(TAG, "getACKrNACK");
        byte[] res = receiveACKrNACK(mis, cb);
        FpsLog.logMessage(TAG, "getACKrNACK  res : " + HexUtils.toHex(res));
        if (res.length < 3) {
            return false;
        }
        // Drops STX and the ACK code so that the counter, which may arrive escaped, can be
        // unstuffed. A counter of 0x11 arrives as 1B 12 and unstuffs back to 0x11.
        byte[] tempRes = new byte[res.length - 2];
        System.arraycopy(res, 2, tempRes, 0, tempRes.length);
        if (res[1] == ACK && unStuffing(tempRes)[0] == itemp) {
            // Because RC advances here, the next frame built by bFpsMultiPacketSendReceive carries
            // the next counter value.
            RC++;
            return true;
        }
        return false;
    }

    // UART/BLE
    private byte[] bGetACKrNACK(byte itemp, InputStream mis, MorphoSmartLiteCallback cb) {
        // Applies the same check as getACKrNACK but returns the raw reply, with STX and the ACK
        // code still in place, so callers can inspect bRes[1]. Any mismatch gives null.
        byte[] bRes = receiveACKrNACK(mis, cb);
        if (bRes.length < 3) {
            return null;
        }
        byte[] tempRes = new byte[bRes.length - 2];
        System.arraycopy(bRes, 2, tempRes, 0, tempRes.length);
        if (bRes[1] == ACK && unStuffing(tempRes)[0] == itemp) {
            RC++;
            return bRes;
        } else {
            return null;
        }
    }


    // UART/ BLE.
    private byte[] receiveACKrNACK(InputStream mis, MorphoSmartLiteCallback cb) {
        // Reads the short ACK/NACK reply. Bytes before STX are discarded, then STX, the code byte
        // and the counter byte are kept, plus one more byte when the counter byte is DLE. Holding
        // the stream's lock keeps another reader from taking bytes out of the middle of the reply.
        byte b;
        byte[] bOutBuff = null;
        try {
            ByteAccumulator bAOutBuff = new ByteAccumulator();
            FpsLog.logMessage(TAG, "inside in ACKrNAK");
            synchronized (mis) {
                int i = 0;
                while (true) {
                    b = (byte) mis.read();
                    if (b == -1) {
                        return null;
                    }
                    // Once STX has been seen, i is non-zero and every later byte is kept whatever
                    // its value, so a second 0x02 inside the reply is not taken as a new start.
                    if (b == STX || i != 0) {
                        bAOutBuff.write(b);
                        i++;
                        // The third byte may be an escape, followed by the escaped byte
                        if (i == 3) {
                            if (b == DLE) {
                                bAOutBuff.write((byte) mis.read());
                            }
                            break;
                        }
                    } else {
                        FpsLog.logMessage(TAG, "Ignoring first byte other than 0x02, skipped : " + b);
                    }
                }
            }
            bOutBuff = bAOutBuff.toByteArray();
            FpsLog.logMessage(TAG, "bACKrNAK : " + HexUtils.toHex(bOutBuff));
            if (bOutBuff.length == 0) {
                return null;
            }
            // When the three collected bytes render as this hex text, they are discarded and the
            // reply is read again through receiveACKrNACK1, which does not wait for STX.
            if (HexUtils.toHex(bOutBuff).equals("000000")) {
                return receiveACKrNACK1(mis, cb);
            }
            return bOutBuff;
        } catch (Exception e) {
            Log.e("RACN", Objects.requireNonNull(e.getMessage()));
            return bOutBuff;
        }
    }


    /**
     * Fallback reader used only by receiveACKrNACK. It takes exactly three bytes with no STX
     * search, plus a fourth when the third is DLE.
     */
    private byte[] receiveACKrNACK1(InputStream mis, MorphoSmartLiteCallback cb) {
        byte b;
        byte[] bOutBuff = null;
        try {
            FpsLog.logMessage(TAG, "inside receiveACKrNACK1");
            ByteAccumulator bAOutBuff = new ByteAccumulator();
            synchronized (mis) {
                int i = 0;
                do {
                    b = (byte) mis.read();
                    bAOutBuff.write(b);
                    i++;
                } while (i != 3);
                if (b == DLE) {
                    bAOutBuff.write((byte) mis.read());
                }
            }
            bOutBuff = bAOutBuff.toByteArray();
            FpsLog.logMessage(TAG, "ACKrNAK 1" + HexUtils.toHex(bOutBuff));
            if (bOutBuff.length == 0) {
                return null;
            }
            return bOutBuff;
        } catch (Exception e) {
            Log.e("RANC1", Objects.requireNonNull(e.getMessage()));
            return bOutBuff;
        }
    }


    /**
     * Reads one raw frame from sByte through an end byte that follows an unescaped DLE. Bytes
     * before the first sByte are discarded. The result still holds the framing and stuffing, so
     * the caller strips 2 bytes at each end before unstuffing. It returns null only if nothing was
     * collected, and throws if the stream ends first.
     */
    private byte[] receive(byte sByte, byte eByte, InputStream mis, MorphoSmartLiteCallback cb) throws IOException {
        ByteAccumulator bAOutBuff = new ByteAccumulator();
        synchronized (mis) {
            byte prev;
            // Starting beforePrev at 0 means the first bytes after sByte can never look like an
            // escaped DLE.
            byte beforePrev = 0x0;
            int read;
            do {
                if ((read = mis.read()) == -1) {
                    throw new IOException("End of stream before the frame");
                }
                prev = (byte) read;
            } while (prev != sByte);
            // sByte is kept as the first byte of the result, so callers find the packet id at
            // index 1.
            bAOutBuff.write(prev);
            while (true) {
                if ((read = mis.read()) == -1) {
                    throw new IOException("End of stream inside the frame");
                }
                byte b = (byte) read;
                bAOutBuff.write(b);
                // An end byte preceded by an unescaped DLE closes the frame
                if (b == eByte && prev == DLE) {
                    // If the byte two back is not DLE, the DLE before eByte stands alone and
                    // therefore closes the frame.
                    if (beforePrev != DLE) {
                        break;
                    }
                    // Otherwise the DLEs further back are counted from index length-4, on top of
                    // the two already known. An odd eCount makes the whole run odd, so the last
                    // DLE is unescaped. Example: 41 1B 1B 1B 03 gives eCount 1 and closes the
                    // frame. 41 1B 1B 03 gives eCount 0, so 1B 1B was an escaped DLE and reading
                    // goes on.
                    byte[] bArr = bAOutBuff.toByteArray();
                    int eCount = 0;
                    for (int i = bArr.length - 4; bArr[i] == DLE; i--) {
                        eCount++;
                    }
                    if (eCount % 2 != 0) {
                        break;
                    }
                }
                // Shifts the two-byte history so the DLE checks always see the bytes just before
                // the current one.
                beforePrev = prev;
                prev = b;
            }
        }
        byte[] bArr2 = bAOutBuff.toByteArray();
        if (bArr2.length == 0) {
            bArr2 = null;
        }
        return bArr2;
    }

    /**
     * Receives frames until a last or single data packet arrives. It ACKs each good frame and
     * NACKs bad CRCs up to three times in a row, dropping the frame and waiting for its resend.
     * After that it ACKs anyway and resets RC to 1. Payloads are concatenated in arrival order. It returns null when nothing was collected, and
     * on any failure it reports COMMUNICATION_ERROR before rethrowing.
     */
    private byte[] recvResponseData(OutputStream mOut, InputStream mIn, MorphoSmartLiteCallback cb) throws IOException {
        ByteAccumulator bAOutBuff = new ByteAccumulator();
        int j = 0;
        // Cleared so that CRC failures from an earlier exchange do not count toward the limit of
        // three.
        ER_COUNT = 0;
        try {
            boolean hasNextPacket;
            do {
                byte[] bInBuff = receive(STX, ETX, mIn, cb);
                if (bInBuff.length != 0) {
                    FpsLog.logMessage(TAG, "Got STX & ETX ");
                    FpsLog.logMessage(TAG, "Response " + HexUtils.toHex(bInBuff));
                    // b is the packet id. It decides whether more frames follow and whether this
                    // frame restarts the packet count j.
                    byte b = bInBuff[1];
                    // Strips STX and the id at the front and DLE ETX at the end: a frame of n
                    // bytes leaves n-4 stuffed body bytes.
                    byte[] bArr = new byte[(bInBuff.length - 4)];
                    FpsLog.logMessage(TAG, "-------------- before data copied");
                    System.arraycopy(bInBuff, 2, bArr, 0, bArr.length);
                    FpsLog.logMessage(TAG, "-------------- before unstuffed");
                    byte[] bArr2 = unStuffing(bArr);
                    FpsLog.logMessage(TAG, "-------------- after unstuffed");
                    // The unstuffed body is the counter at [0], the payload at [1..len-3] and the
                    // CRC in the last two bytes. The CRC covers only the payload, matching how
                    // getCommandPacket builds outgoing frames.
                    byte[] bArr3 = new byte[(bArr2.length - 3)];
                    System.arraycopy(bArr2, 1, bArr3, 0, bArr3.length);
                    FpsLog.logMessage(TAG, "-------------- Before CRC calculate " + bArr3.length);
                    byte[] bCRC = calculateCRC(bArr3);
                    FpsLog.logMessage(TAG, "-------------- CRC checking if block " + bCRC.length);
                    if (bCRC[0] != bArr2[bArr2.length - 2] || bCRC[1] != bArr2[bArr2.length - 1]) {
                        FpsLog.logMessage(TAG, "-------------- CRC checking else block");
                        // Trace: the first three bad frames in a row are NACKed, with ER_COUNT
                        // going 1, 2, 3. A fourth bad frame finds ER_COUNT at 3, is ACKed, and
                        // falls through, so its payload is kept.
                        if (ER_COUNT >= 3) {
                            FpsLog.logMessage(TAG, "-------------- CRC checking else-if block");
                            sendFpACK(bArr2[0], mOut, mIn);
                            ER_COUNT = 0;
                            RC = 1;
                        } else {
                            FpsLog.logMessage(TAG, "-------------- CRC checking else-else block");
                            sendFpNACK(bArr2[0], mOut, mIn);
                            ER_COUNT++;
                            // continue in a do-while jumps to the loop test. With hasNextPacket
                            // true, the next frame (the expected resend) is read and nothing from
                            // the bad frame is kept.
                            hasNextPacket = true;
                            continue;
                        }
                    } else {
                        FpsLog.logMessage(TAG, "-------------- CRC checking if block");
                        // The ACK echoes the frame's own counter byte, not the static RC.
                        sendFpACK(bArr2[0], mOut, mIn);
                        ER_COUNT = 0;
                    }
                    byte b2 = bArr2[1];
                    FpsLog.logMessage(TAG, "-------------- After CRC before hasNextPacket");
                    // Reading stops after a LAST or SINGLE id, unless the payload is an
                    // asynchronous message whose full unstuffed body renders as 28 hex characters.
                    // In that case the loop keeps reading for the real response.
                    hasNextPacket = hasNextPacket(b) || isAsyncPacket(b2, bArr2);
                    if (b2 != ID_ASYNCHRONOUS_MESSAGE) {
                        byte[] data = new byte[(bArr2.length - 3)];
                        System.arraycopy(bArr2, 1, data, 0, data.length);
                        // A FIRST id resets j to 1 and any other id increments it. j is only used
                        // in log text, and every non-async payload is appended in arrival order.
                        if (b != FIRST_DATA_PACKET_ID) {
                            j++;
                            FpsLog.logMessage(TAG, "-------------- Packet1: " + j + ", " + data.length);
                            bAOutBuff.writeAll(data);
                            FpsLog.logMessage(TAG, "-------------- Packet with data1: data packet" + j + ", data length" + HexUtils.toHex(bAOutBuff.toByteArray()));
                            FpsLog.logMessage(TAG, "-------------- Packet with length1: " + j + ", " + bAOutBuff.size());
                        } else {
                            FpsLog.logMessage(TAG, "-------------- Packet2: 1, " + data.length);
                            bAOutBuff.writeAll(data);
                            FpsLog.logMessage(TAG, "-------------- Packet with data2: 1, " + bAOutBuff.size());
                            j = 1;
                        }
                    } else if (b2 == ID_ASYNCHRONOUS_MESSAGE) {
                        byte[] asyn_packet = new byte[(bArr2.length - 3)];
                        System.arraycopy(bArr2, 1, asyn_packet, 0, asyn_packet.length);
                        // An async payload in a non-single frame is appended like data. One in a
                        // single frame goes to asynchronousMessage as hex text and is not added to
                        // the result.
                        if (b != SINGLE_DATA_PACKET_ID) {
                            bAOutBuff.writeAll(asyn_packet);
                            FpsLog.logMessage(TAG, "--------------I am Async Packet and data added: " + j + ", " + asyn_packet.length);
                        } else {
                            FpsLog.logMessage(TAG, "--------------I am Async Packet and data not added: " + j + ", " + asyn_packet.length);
                            asynchronousMessage(HexUtils.toHex(asyn_packet), cb);
                        }
                    }
                } else {
                    // An empty frame aborts the exchange through the catch below, which reports
                    // COMMUNICATION_ERROR and rethrows.
                    throw new RuntimeException("Not able to receive Sagem Response");
                }
            } while (hasNextPacket);
        } catch (Exception e) {
            FpsLog.logMessage(TAG, "recvResponseData2 error : catch bloack" + e);
            cb.onFailure(MorphoSmartErrors.Errors.COMMUNICATION_ERROR);
            throw e;
        }
        byte[] pckData2 = bAOutBuff.toByteArray();
        if (pckData2 == null || pckData2.length == 0) {
            pckData2 = null;
            FpsLog.logMessage(TAG, "recvResponseData2: nothing populated");
        } else {
            FpsLog.logMessage(TAG, "recvResponseData2: Return Data Len : " + pckData2.length);
            FpsLog.logMessage(TAG, "recvResponseData2: Return Data : " + HexUtils.toHex(pckData2));
        }
        return pckData2;
    }


    private void asynchronousMessage(String string, MorphoSmartLiteCallback cb) {
        // Reads the async payload's hex text by character position. Characters 6–7 must be "00",
        // characters 8–9 select the kind, and characters 14–15 hold a value parsed as base 16.
        // Kind "40" reports a quality of 0–255 to onQualityResponse; "64" there gives 100. A
        // string too short for these substrings throws, and recvResponseData turns that into
        // COMMUNICATION_ERROR.
        if (string.substring(6, 8).equalsIgnoreCase("00")) {
            if (string.substring(8, 10).equalsIgnoreCase("40")) {
                int quality = Integer.parseInt(string.substring(14, 16), 16);
                cb.onQualityResponse(quality);
            }
            // Kind "01" maps codes 0 to 12 onto status messages; for example, "0A" parses to 10
            // and gives FINGER_MISPLACED. Any other code makes no callback. The two kind checks
            // are independent ifs, but at most one can match.
            if (string.substring(8, 10).equalsIgnoreCase("01")) {
                String code = string.substring(14, 16);
                if (Integer.parseInt(code, 16) == 0) {
                    cb.onMessages(MorphoSmartErrors.Messages.NO_FINGER);
                }
                if (Integer.parseInt(code, 16) == 1) {
                    cb.onMessages(MorphoSmartErrors.Messages.MOVE_UP);
                }
                if (Integer.parseInt(code, 16) == 2) {
                    cb.onMessages(MorphoSmartErrors.Messages.MOVE_DOWN);
                }
                if (Integer.parseInt(code, 16) == 3) {
                    cb.onMessages(MorphoSmartErrors.Messages.MOVE_LEFT);
                }
                if (Integer.parseInt(code, 16) == 4) {
                    cb.onMessages(MorphoSmartErrors.Messages.MOVE_RIGHT);
                }
                if (Integer.parseInt(code, 16) == 5) {
                    cb.onMessages(MorphoSmartErrors.Messages.PRESS_HARDER);
                }
                if (Integer.parseInt(code, 16) == 6) {
                    cb.onMessages(MorphoSmartErrors.Messages.LATENT_DETECTED);
                }
                if (Integer.parseInt(code, 16) == 7) {
                    cb.onMessages(MorphoSmartErrors.Messages.REMOVE_FINGER);
                }
                if (Integer.parseInt(code, 16) == 8) {
                    cb.onMessages(MorphoSmartErrors.Messages.FINGER_OK);
                }
                if (Integer.parseInt(code, 16) == 9) {
                    cb.onMessages(MorphoSmartErrors.Messages.FINGER_DETECTED);
                }
                if (Integer.parseInt(code, 16) == 10) {
                    cb.onMessages(MorphoSmartErrors.Messages.FINGER_MISPLACED);
                }
                if (Integer.parseInt(code, 16) == 11) {
                    cb.onMessages(MorphoSmartErrors.Messages.LIVE_OK);
                }
                if (Integer.parseInt(code, 16) == 12) {
                    cb.onMessages(MorphoSmartErrors.Messages.NEXT_FINGER);
                }
            }
        }
    }

    /**
     * Writes and flushes a complete frame, then, if retData is positive, reads exactly that many
     * bytes as the reply. With 0, as both calls in this class pass, it returns null. Exceptions
     * are logged rather than thrown.
     */
    private byte[] send(byte[] bData, byte retData, OutputStream mOut, InputStream mIn, MorphoSmartLiteCallback cb) {
        FpsLog.logMessage(TAG, "send");
        ByteAccumulator bAOutBuff = new ByteAccumulator();
        byte[] bOutBuff = null;
        try {
            mOut.write(bData);
            mOut.flush();
            FpsLog.logMessage(TAG, "Send data length: " + bData.length);
            FpsLog.logMessage(TAG, "Sent data : " + HexUtils.toHex(bData));
            if (retData > 0) {
                for (int i = 0; i < retData; i = (byte) (i + 1)) {
                    bAOutBuff.write((byte) mIn.read());
                }
                bOutBuff = bAOutBuff.toByteArray();
                FpsLog.logMessage(TAG, "Send data response: " + HexUtils.toHex(bOutBuff));
            } else {
                FpsLog.logMessage(TAG, "Send data not reading any response");
            }
        } catch (Exception e) {
            Log.e("send", Objects.requireNonNull(e.getMessage()));
        }
        return bOutBuff;
    }

    private byte[] sendFPSPackets(byte[][] bPacket, byte itemp, OutputStream mOut, InputStream mIn, MorphoSmartLiteCallback cb) throws IOException {
        // Writes each frame and waits for an ACK echoing itemp; only then does it read the full
        // response with recvResponseData. The result is the response of the last frame whose ACK
        // matched, or null if none matched. Callers here pass a single frame.
        byte[] bOutreturn = null;
        FpsLog.logMessage(TAG, "sendFPSPackets");
        for (byte[] bData : bPacket) {
            mOut.flush();
            FpsLog.logMessage(TAG, "sendFPSPackets Command : " + HexUtils.toHex(bData));
            mOut.write(bData);
            if (getACKrNACK(itemp, mIn, cb)) {
                bOutreturn = recvResponseData(mOut, mIn, cb);
            }
        }
        return bOutreturn;
    }

    /**
     * Single-byte form, used to escape the counter in ACK and NACK frames.
     */
    private static byte[] stuffing(byte val) {
        return stuffing(new byte[]{val});
    }

    // Escapes 0x11, 0x13 and DLE as two-byte sequences starting with DLE
    private static byte[] stuffing(byte[] input) {
        // The output length is precomputed by getStuffedDataLen, so each escape fills exactly two
        // slots and j ends at output.length.
        byte[] output = new byte[getStuffedDataLen(input)];
        try {
            int j = 0;
            for (int i = 0; i < input.length; i++) {
                byte b = input[i];
                // The second byte of each escape is 0x12 for 0x11, 0x14 for 0x13 and DLE for DLE.
                // For example, {05, 11, 1B} becomes {05, 1B, 12, 1B, 1B}.
                if (b != 17) {
                    if (b != 19) {
                        if (b != DLE) {
                            output[j] = b;
                            j++;
                            continue;
                        } else {
                            output[j] = DLE;
                            output[j + 1] = DLE;
                        }
                    } else {
                        output[j] = DLE;
                        output[j + 1] = 20;
                    }
                } else {
                    output[j] = DLE;
                    output[j + 1] = 18;
                }
                j += 2;
            }
        } catch (Exception ignored) {
        }
        return output;
    }

    /**
     * Reverses stuffing. After a DLE, a following 0x12 yields 0x11, 0x14 yields 0x13 and DLE
     * yields DLE; any other byte drops both bytes. A DLE as the last input byte indexes past the
     * end and ends decoding in the catch.
     */
    private static byte[] unStuffing(byte[] input) {
        ByteAccumulator bAOutBuff = new ByteAccumulator();
        try {
            for (int i = 0; i < input.length; i++) {
                byte b = input[i];
                if (b != DLE) {
                    bAOutBuff.write(b);
                } else {
                    i++;
                    byte b2 = input[i];
                    if (b2 != 18) {
                        if (b2 != 20) {
                            if (b2 == DLE) {
                                bAOutBuff.write(DLE);
                            }
                        } else {
                            bAOutBuff.write((byte) 19);
                        }
                    } else {
                        bAOutBuff.write((byte) 17);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("UNS", Objects.requireNonNull(e.getMessage()));
        }
        return bAOutBuff.toByteArray();
    }

    /**
     * Tables indexed 0–255 by calculateCRC. LOOKUP1 gives the next bCRC[0], and LOOKUP2 is XORed
     * with the previous bCRC[0] to give the next bCRC[1].
     */
    private static final byte[] LOOKUP1 = {0, 33, 66, 99, -124, -91, -58, -25, 8, 41, 74, 107, -116, -83, -50, -17, 49, 16, 115, 82, -75, -108, -9, -42, 57, 24, 123, 90, -67, -100, -1, -34, 98, 67, 32, 1, -26, -57, -92, -123, 106, 75, 40, 9, -18, -49, -84, -115, 83, 114, 17, 48, -41, -10, -107, -76, 91, 122, 25, 56, -33, -2, -99, -68, -60, -27, -122, -89, 64, 97, 2, 35, -52, -19, -114, -81, 72, 105, 10, 43, -11, -44, -73, -106, 113, 80, 51, 18, -3, -36, -65, -98, 121, 88, 59, 26, -90, -121, -28, -59, 34, 3, 96, 65, -82, -113, -20, -51, 42, 11, 104, 73, -105, -74, -43, -12, 19, 50, 81, 112, -97, -66, -35, -4, 27, 58, 89, 120, -120, -87, -54, -21, 12, 45, 78, 111, -128, -95, -62, -29, 4, 37, 70, 103, -71, -104, -5, -38, 61, 28, 127, 94, -79, -112, -13, -46, 53, 20, 119, 86, -22, -53, -88, -119, 110, 79, 44, 13, -30, -61, -96, -127, 102, 71, 36, 5, -37, -6, -103, -72, 95, 126, 29, 60, -45, -14, -111, -80, 87, 118, 21, 52, 76, 109, 14, 47, -56, -23, -118, -85, 68, 101, 6, 39, -64, -31, -126, -93, 125, 92, 63, 30, -7, -40, -69, -102, 117, 84, 55, 22, -15, -48, -77, -110, 46, 15, 108, 77, -86, -117, -24, -55, 38, 7, 100, 69, -94, -125, -32, -63, 31, 62, 93, 124, -101, -70, -39, -8, 23, 54, 85, 116, -109, -78, -47, -16};
    private static final byte[] LOOKUP2 = {0, 16, 32, 48, 64, 80, 96, 112, -127, -111, -95, -79, -63, -47, -31, -15, 18, 2, 50, 34, 82, 66, 114, 98, -109, -125, -77, -93, -45, -61, -13, -29, 36, 52, 4, 20, 100, 116, 68, 84, -91, -75, -123, -107, -27, -11, -59, -43, 54, 38, 22, 6, 118, 102, 86, 70, -73, -89, -105, -121, -9, -25, -41, -57, 72, 88, 104, 120, 8, 24, 40, 56, -55, -39, -23, -7, -119, -103, -87, -71, 90, 74, 122, 106, 26, 10, 58, 42, -37, -53, -5, -21, -101, -117, -69, -85, 108, 124, 76, 92, 44, 60, 12, 28, -19, -3, -51, -35, -83, -67, -115, -99, 126, 110, 94, 78, 62, 46, 30, 14, -1, -17, -33, -49, -65, -81, -97, -113, -111, -127, -79, -95, -47, -63, -15, -31, 16, 0, 48, 32, 80, 64, 112, 96, -125, -109, -93, -77, -61, -45, -29, -13, 2, 18, 34, 50, 66, 82, 98, 114, -75, -91, -107, -123, -11, -27, -43, -59, 52, 36, 20, 4, 116, 100, 84, 68, -89, -73, -121, -105, -25, -9, -57, -41, 38, 54, 6, 22, 102, 118, 70, 86, -39, -55, -7, -23, -103, -119, -71, -87, 88, 72, 120, 104, 24, 8, 56, 40, -53, -37, -21, -5, -117, -101, -85, -69, 74, 90, 106, 122, 10, 26, 42, 58, -3, -19, -35, -51, -67, -83, -99, -115, 124, 108, 92, 76, 60, 44, 28, 12, -17, -1, -49, -33, -81, -65, -113, -97, 110, 126, 78, 94, 46, 62, 14, 30};

    // Table-driven 16-bit CRC, returned as two bytes
    public static byte[] calculateCRC(byte[] buf) {
        // Both state bytes start at zero, so an empty buffer yields {0, 0}. Callers append bCRC[0]
        // and then bCRC[1] after the payload.
        byte[] bCRC = new byte[2];
        for (byte b : buf) {
            // The mask turns the sign-extended XOR into an index of 0–255. bCRC[1] must be updated
            // before bCRC[0], because it needs the old bCRC[0].
            short crc = (short) (((short) (bCRC[1] ^ b)) & 255);
            bCRC[1] = (byte) (LOOKUP2[crc] ^ bCRC[0]);
            bCRC[0] = LOOKUP1[crc];
        }
        return bCRC;
    }

    /**
     * Each 0x11, 0x13 or DLE adds one byte for its escape; for example, {11, 1B, 00} gives 5.
     */
    public static int getStuffedDataLen(byte[] data) {
        int len = data.length;
        for (byte b : data) {
            if (b == 17 || b == 19 || b == DLE) {
                len++;
            }
        }
        return len;
    }

    /**
     * True for every id other than LAST and SINGLE, so FIRST and intermediate frames keep
     * recvResponseData reading.
     */
    private static boolean hasNextPacket(byte packetID) {
        return !(packetID == LAST_DATA_PACKET_ID || packetID == SINGLE_DATA_PACKET_ID);
    }

    /**
     * data is the whole unstuffed body, counter and CRC included. The result is true only when
     * command is 0x71 and that body's hex text is 28 characters long.
     */
    private static boolean isAsyncPacket(byte command, byte[] data) {
        String string = HexUtils.toHex(data);
        FpsLog.logMessage(TAG, "--------------checking received packt is async or not : funcID " + string + ", " + command + ", " + string.length());
        if (command == ID_ASYNCHRONOUS_MESSAGE && string.length() == 28) {
            return true;
        }
        return false;
    }

    /**
     * The RC parameter shadows the static counter; recvResponseData passes the counter of the
     * frame being acknowledged.
     */
    public void sendFpACK(byte RC, OutputStream mOut, InputStream mIn) throws IOException {
        byte[] ACK_cmd = getACKCommand(RC);
        mOut.flush();
        mOut.write(ACK_cmd);
    }

    public void sendFpNACK(byte RC, OutputStream mOut, InputStream mIn) throws IOException {
        byte[] NACK_cmd = getNACK(RC);
        mOut.flush();
        mOut.write(NACK_cmd);
    }

    /**
     * Returns 0x61 for commands of up to 1024 bytes or over 2048 bytes, and 65 (0x41) for
     * 1025–2048 bytes; for example, 1500 gives 65 and 3000 gives 97.
     */
    public byte getPacketId(byte[] commandInBytes) {
        if (commandInBytes.length <= 1024 || commandInBytes.length > 2048) {
            return PACKET_ID;
        }
        return (byte) 65;
    }

    /**
     * Builds STX, 0x61, then the stuffed [RC, command, crc[0], crc[1]], then DLE, ETX. The CRC
     * covers only the command bytes. STX, the id and the trailer stay unstuffed so receive can
     * find the frame's bounds. Example: a 4-byte command with nothing to escape gives 7 body bytes
     * and an 11-byte frame.
     */
    public byte[] getCommandPacket(byte[] cmdInBytes, byte RC) {
        byte[] data = new byte[(cmdInBytes.length + 3)];
        data[0] = RC;
        System.arraycopy(cmdInBytes, 0, data, 1, cmdInBytes.length);
        byte[] crc = calculateCRC(cmdInBytes);
        data[data.length - 2] = crc[0];
        data[data.length - 1] = crc[1];
        byte[] stuffedData = stuffing(data);
        byte[] bFinal = new byte[(stuffedData.length + 4)];
        bFinal[0] = STX;
        bFinal[1] = PACKET_ID;
        System.arraycopy(stuffedData, 0, bFinal, 2, stuffedData.length);
        int i = bFinal.length;
        bFinal[i - 2] = DLE;
        bFinal[i - 1] = ETX;
        return bFinal;
    }

    /**
     * An ACK frame is STX, 0x62 and the stuffed counter, with no DLE ETX trailer. That makes three
     * bytes, or four when the counter needs escaping; for example, counter 0x13 gives 02 62 1B 14.
     */
    public byte[] getACKCommand(byte RC) {
        byte[] bTempACK = stuffing(RC);
        byte[] bACK = new byte[(bTempACK.length + 2)];
        bACK[0] = STX;
        bACK[1] = (byte) 98;
        System.arraycopy(bTempACK, 0, bACK, 2, bTempACK.length);
        return bACK;
    }

    /**
     * Same shape as getACKCommand, with 0x64 as the code byte.
     */
    public byte[] getNACK(byte RC) {
        byte[] bTempACK = stuffing(RC);
        byte[] bACK = new byte[(bTempACK.length + 2)];
        bACK[0] = STX;
        bACK[1] = (byte) 100;
        System.arraycopy(bTempACK, 0, bACK, 2, bTempACK.length);
        return bACK;
    }

    /**
     * Sends one command and returns its decoded response, or null on any failure. Commands of up
     * to 1024 bytes go as one 0x61 frame. Longer ones are split into 1024-byte chunks sent as a
     * 0x41 first frame, 0x01 intermediate frames and a 0x21 last frame. Each chunk must be ACKed
     * before the next frame is built, and only the last frame's response is read.
     */
    public byte[] bFpsMultiPacketSendReceive(byte[] mabInBuf, MorphoSmartLiteCallback cb) {
        int valueOfZero;
        try {
            int commandLength = mabInBuf.length;
            byte[] bFinalData = new byte[10000];
            byte[] bOutBuff = new byte[10000];
            FpsLog.logMessage(TAG, "==============Check RC Count  ===============");
            // Byte.compare returns 0 on equality, so an RC of -1 (0xFF) or 0 is reset to 1 before
            // any frame is built. For example, after RC has wrapped from -1 to 0, the next command
            // starts at 1.
            int valueOfF = Byte.compare(RC, (byte) -1);
            valueOfZero = Byte.compare(RC, (byte) 0);
            FpsLog.logMessage(TAG, "============== val for Count  ===============" + valueOfF);
            if (valueOfF == 0 || valueOfZero == 0) {
                FpsLog.logMessage(TAG, "==============Reset RC Count if reached to 0xFF ===============");
                RC = 1;
            }
            FpsLog.logMessage(TAG, "==============iMultiPacketSend===============");
            FpsLog.logMessage(TAG, "Command length : " + commandLength);
            if (commandLength <= 1024) {
                FpsLog.logMessage(TAG, ">>>>>>>=============iMultiPacketSend for only one packet================");
                System.arraycopy(mabInBuf, 0, bFinalData, 3, commandLength);
                byte[] crcBytes = new byte[commandLength];
                System.arraycopy(mabInBuf, 0, crcBytes, 0, commandLength);
                // The CRC covers the command bytes only; RC is placed in front of them afterwards
                // and is not part of it.
                byte[] crcFinal = calculateCRC(crcBytes);
                byte[][] packet = new byte[1][];
                byte[] stuffedData = new byte[(crcBytes.length + 3)];
                stuffedData[0] = RC;
                System.arraycopy(crcBytes, 0, stuffedData, 1, crcBytes.length);
                stuffedData[stuffedData.length - 2] = crcFinal[0];
                stuffedData[stuffedData.length - 1] = crcFinal[1];
                byte[] finalStuffedData = stuffing(stuffedData);
                byte[] cmdInBytes = new byte[(finalStuffedData.length + 4)];
                System.arraycopy(finalStuffedData, 0, cmdInBytes, 2, finalStuffedData.length);
                cmdInBytes[0] = STX;
                cmdInBytes[1] = PACKET_ID;
                int packetLength = cmdInBytes.length;
                cmdInBytes[packetLength - 2] = DLE;
                cmdInBytes[packetLength - 1] = ETX;
                packet[0] = cmdInBytes;
                FpsLog.logMessage(TAG, "iMultiPacketSend only ONE data packet : " + HexUtils.toHex(cmdInBytes));
                // Returns null when no ACK matching RC arrives; otherwise it returns the joined
                // payloads from recvResponseData.
                bOutBuff = sendFPSPackets(packet, RC, BluetoothComm.mosOut, BluetoothComm.misIn, cb);
                FpsLog.logMessage(TAG, "iMultiPacketSend responseBuffer is : " + HexUtils.toHex(bOutBuff));
                return bOutBuff;
            } else {
                FpsLog.logMessage(TAG, ">>>>>>>=============iMultiPacketSend more than one packet================");
                // This is ceiling division. 2500 bytes make 2 full chunks plus 452 bytes, so 3
                // frames; 2048 bytes make exactly 2 frames, a first and a last, with no
                // intermediate frame.
                int noofPackets = commandLength / 1024;
                int cmdremainder = commandLength % 1024;
                if (cmdremainder != 0) {
                    noofPackets++;
                }
                FpsLog.logMessage(TAG, "iMultiPacketSend total packets : " + noofPackets);
                int packetIndex = 0;
                while (true) {
                    if (packetIndex >= noofPackets) {
                        break;
                    }
                    byte[] finalStuffedData2 = new byte[10500];
                    if (packetIndex == 0) {
                        FpsLog.logMessage(TAG, "iMultiPacketSend expecting first packet n=0 : " + packetIndex);
                        System.arraycopy(mabInBuf, 0, finalStuffedData2, 3, 1024);
                        byte[] data1 = new byte[1024];
                        System.arraycopy(mabInBuf, 0, data1, 0, 1024);
                        byte[] finalCRC1 = calculateCRC(data1);
                        byte[] finalData1 = new byte[(data1.length + 3)];
                        // RC is read fresh for each frame. Since every matched ACK increments it,
                        // successive frames carry successive counters, such as 5, 6, 7.
                        finalData1[0] = RC;
                        System.arraycopy(data1, 0, finalData1, 1, data1.length);
                        finalData1[finalData1.length - 2] = finalCRC1[0];
                        finalData1[finalData1.length - 1] = finalCRC1[1];
                        byte[] stuffedData2 = stuffing(finalData1);
                        byte[] data_packet = new byte[(stuffedData2.length + 4)];
                        System.arraycopy(stuffedData2, 0, data_packet, 2, stuffedData2.length);
                        data_packet[0] = STX;
                        data_packet[1] = 65;
                        data_packet[data_packet.length - 2] = DLE;
                        data_packet[data_packet.length - 1] = ETX;
                        FpsLog.logMessage(TAG, "iMultiPacketSend first data packet : " + HexUtils.toHex(data_packet));
                        send(data_packet, (byte) 0, BluetoothComm.mosOut, BluetoothComm.misIn, cb);
                        FpsLog.logMessage(TAG, "iMultiPacketSend first data packet is sent.....");
                        // Compares the reply's counter with the current RC and increments RC on a
                        // match, ready for the next chunk.
                        byte[] aData = bGetACKrNACK(RC, BluetoothComm.misIn, cb);
                        SystemClock.sleep(400);
                        // A missing or mismatched ACK abandons the whole command with null, and
                        // the remaining chunks are not sent.
                        if (aData == null) {
                            FpsLog.logMessage(TAG, "iMultiPacketSend invalid data received for 1st packet");
                            return null;
                        }
                        FpsLog.logMessage(TAG, "iMultiPacketSend only Ack expected for first packet" + HexUtils.toHex(aData));
                        if (aData[1] != ACK) {
                            return null;
                        }
                    } else if (packetIndex == noofPackets - 1) {
                        FpsLog.logMessage(TAG, "iMultiPacketSend expecting last packet n=noOfPackets : " + packetIndex);
                        byte[] crcBytes2;
                        if (cmdremainder == 0) {
                            FpsLog.logMessage(TAG, "iMultiPacketSend Current offsets> j: " + commandLength);
                            // Either branch takes commandLength minus (noofPackets-1)*1024 bytes
                            // from the same offset: 452 bytes for 2500, and 1024 bytes for 2048.
                            int packetLength2 = (commandLength - ((noofPackets - 1) * 1024));
                            FpsLog.logMessage(TAG, "iMultiPacketSend Current offsets > packetLength : " + packetLength2);
                            System.arraycopy(mabInBuf, (noofPackets - 1) * 1024, finalStuffedData2, 3, packetLength2);
                            crcBytes2 = new byte[packetLength2];
                            System.arraycopy(mabInBuf, (noofPackets - 1) * 1024, crcBytes2, 0, packetLength2);
                        } else {
                            FpsLog.logMessage(TAG, "iMultiPacketSend Current offsets> j: " + commandLength);
                            int packetLength3 = (commandLength - ((noofPackets - 1) * 1024));
                            FpsLog.logMessage(TAG, "iMultiPacketSend Current offsets>  packetLength: " + packetLength3);
                            System.arraycopy(mabInBuf, (noofPackets - 1) * 1024, finalStuffedData2, 3, packetLength3);
                            crcBytes2 = new byte[packetLength3];
                            System.arraycopy(mabInBuf, (noofPackets - 1) * 1024, crcBytes2, 0, packetLength3);
                        }
                        byte[] finalCRC = calculateCRC(crcBytes2);
                        byte[][] packet2 = new byte[1][];
                        byte[] finalData = new byte[(crcBytes2.length + 3)];
                        finalData[0] = RC;
                        System.arraycopy(crcBytes2, 0, finalData, 1, crcBytes2.length);
                        finalData[finalData.length - 2] = finalCRC[0];
                        finalData[finalData.length - 1] = finalCRC[1];
                        byte[] finalStuffedData3 = stuffing(finalData);
                        byte[] cmdInBytes2 = new byte[(finalStuffedData3.length + 4)];
                        System.arraycopy(finalStuffedData3, 0, cmdInBytes2, 2, finalStuffedData3.length);
                        cmdInBytes2[0] = STX;
                        cmdInBytes2[1] = 33;
                        cmdInBytes2[cmdInBytes2.length - 2] = DLE;
                        cmdInBytes2[cmdInBytes2.length - 1] = ETX;
                        packet2[0] = cmdInBytes2;
                        FpsLog.logMessage(TAG, "iMultiPacketSend last data packet : " + HexUtils.toHex(cmdInBytes2));
                        // The last frame goes through sendFPSPackets, so both its ACK and the full
                        // multi-frame response are read here.
                        byte[] bytesData = sendFPSPackets(packet2, RC, BluetoothComm.mosOut, BluetoothComm.misIn, cb);
                        FpsLog.logMessage(TAG, "iMultiPacketSend last data packet is sent.....");
                        // The last frame's reply has already been unstuffed and stripped by
                        // recvResponseData, and this result is what the method returns. If that
                        // reply is null, reading its length below throws inside the try, and
                        // the method returns null.
                        bFinalData = bytesData;
                        FpsLog.logMessage(TAG, "iMultiPacketSend last data packet responseBuffer is :" + HexUtils.toHex(bFinalData));
                    } else {
                        FpsLog.logMessage(TAG, "iMultiPacketSend expecting intermediate packets n= " + packetIndex);
                        byte[] data2 = new byte[1024];
                        // Intermediate chunks start at packetIndex*1024 and are always a full 1024
                        // bytes, since only the last chunk can be shorter.
                        System.arraycopy(mabInBuf, packetIndex * 1024, data2, 0, 1024);
                        byte[] finalCRC2 = calculateCRC(data2);
                        byte[] finalData2 = new byte[(data2.length + 3)];
                        finalData2[0] = RC;
                        System.arraycopy(data2, 0, finalData2, 1, data2.length);
                        finalData2[finalData2.length - 2] = finalCRC2[0];
                        finalData2[finalData2.length - 1] = finalCRC2[1];
                        byte[] stuffedData3 = stuffing(finalData2);
                        byte[] cmdInBytes3 = new byte[(stuffedData3.length + 4)];
                        System.arraycopy(stuffedData3, 0, cmdInBytes3, 2, stuffedData3.length);
                        cmdInBytes3[0] = STX;
                        cmdInBytes3[1] = 1;
                        cmdInBytes3[cmdInBytes3.length - 2] = DLE;
                        cmdInBytes3[cmdInBytes3.length - 1] = ETX;
                        FpsLog.logMessage(TAG, "iMultiPacketSend intermediate data packet : " + HexUtils.toHex(cmdInBytes3));
                        send(cmdInBytes3, (byte) 0, BluetoothComm.mosOut, BluetoothComm.misIn, cb);
                        FpsLog.logMessage(TAG, "iMultiPacketSend intermediate data packet is sent.....");
                        // Waits 1000 ms before reading the ACK; the first frame instead reads its
                        // ACK and then waits 400 ms.
                        SystemClock.sleep(1000);
                        byte[] aData2 = bGetACKrNACK(RC, BluetoothComm.misIn, cb);
                        if (aData2 == null) {
                            FpsLog.logMessage(TAG, "iMultiPacketSend Invalid data received for intermediate packet ");
                            return null;
                        }
                        FpsLog.logMessage(TAG, "iMultiPacketSend only Ack expected for intermediate packet... " + HexUtils.toHex(aData2));
                        if (aData2[1] != ACK) {
                            return null;
                        }
                    }
                    packetIndex++;
                }
                FpsLog.logMessage(TAG, "iMultiPacketSend : responseBuffer length : " + bFinalData.length);
                byte first = bFinalData[0];
                byte[] finalResponse;
                if (first == LAST_DATA_PACKET_ID && first == FIRST_DATA_PACKET_ID && first == SINGLE_DATA_PACKET_ID) {
                    finalResponse = new byte[(bFinalData.length - 5)];
                    System.arraycopy(bFinalData, 3, finalResponse, 0, finalResponse.length);
                } else {
                    finalResponse = new byte[bFinalData.length];
                    System.arraycopy(bFinalData, 0, finalResponse, 0, finalResponse.length);
                }
                FpsLog.logMessage(TAG, "bOutToProcess removing the protocol : " + HexUtils.toHex(finalResponse));
            }
            // Returns the last frame's response exactly as recvResponseData produced it.
            return bFinalData;
        } catch (Exception e) {
            // Any exception, including one raised by a null last response, makes the method return
            // null.
            Log.e("BFPMS", Objects.requireNonNull(e.getMessage()));
            return null;
        }
    }

}
