/*
 * Checks the byte-level formats the command layer builds and parses. It covers SYNC frame lengths
 * and their complement, TLVs inserted by ILVModifier with the lengths updated, the UART CRC, and
 * UART framing with byte stuffing, acks, nacks and multi-packet sends. It also covers a stream
 * that ends, the UART form of a command against its USB form, and an error status in a capture
 * reply. The UART tests wire BluetoothComm's static streams to pipes. A second thread plays the
 * device, reading the host's bytes and writing replies, while the test thread runs
 * bFpsMultiPacketSendReceive.
 */
package com.jalravik.cbmIlvManager.commands;

import static org.junit.Assert.*;

import android.util.Base64;

import com.jalravik.cbmIlvManager.ILVManagerTest.Recorder;
import com.jalravik.cbmIlvManager.ble.BluetoothComm;
import com.jalravik.cbmIlvManager.ilv.MorphoSmartErrors.Errors;
import com.jalravik.cbmIlvManager.model.RegistrationInput;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Reads four bytes, low byte first, into an int. For example, 2C 01 00 00 gives 300.
     */
    private static int u32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    /**
     * A frame is 4 bytes of "SYNC", a 4-byte length, its 4-byte bitwise complement, n payload
     * bytes and a 2-byte "EN" trailer, so n is the frame length minus 14. For example, a payload
     * of 18 bytes gives the length word 18 and the complement word ~18.
     */
    private static void assertSyncLengths(byte[] frame) {
        int n = frame.length - 14;
        assertEquals("SYNC", new String(frame, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(n, u32(frame, 4));
        assertEquals(~n, u32(frame, 8));
        assertEquals("EN", new String(frame, frame.length - 2, 2, StandardCharsets.US_ASCII));
    }

    @Test
    public void syncFrameCarriesLengthAndComplement() {
        // Byte 12 is the command identifier. Bytes 13 and 14 are the ILV length, low byte first,
        // which excludes the 14 SYNC bytes and its own 3 bytes of identifier and length, hence the
        // frame length minus 17.
        byte[] frame = ByteUtility.hexStringToByteArray(MSOCommandManager.getInstance().storeCertiCmdViaUSB((char) 1, new byte[300]));
        assertSyncLengths(frame);
        assertEquals((byte) 0x82, frame[12]);
        assertEquals(frame.length - 17, (frame[13] & 0xFF) | (frame[14] & 0xFF) << 8);
    }

    @Test
    public void ilvModifierAddsTlvsAndAdjustsLengths() {
        Recorder cb = new Recorder();
        // A hand-built frame whose length word is 0x12, that is 18 payload bytes, with 0xFFFFFFED
        // as its complement. Each modifier must insert its TLV and then raise both SYNC words and
        // the ILV length by the same amount, or assertSyncLengths fails.
        String ilv = "53594E4312000000EDFFFFFFCC040014000100340400010000" + "00" + "A5010001454E";
        ilv = ILVModifier.addTimeout(ilv, 300, cb);
        ilv = ILVModifier.addPidVersion(ilv, "2.0", cb);
        ilv = ILVModifier.addWADH(ilv, "ab", cb);
        ilv = ILVModifier.addFFDSecurityLevel(ilv, 2, cb);
        // Hex characters 30 to 33 are the timeout value: 300 is 0x012C, written low byte first as
        // "2C01".
        assertEquals("2C01", ilv.substring(30, 34).toUpperCase());
        assertEquals("B20300322E30", ilv.substring(38, 50).toUpperCase());
        assertTrue(ilv.toUpperCase().endsWith("A5010001DA0200616242040002000000454E"));
        byte[] frame = ByteUtility.hexStringToByteArray(ilv);
        assertSyncLengths(frame);
        assertEquals(frame.length - 17, (frame[13] & 0xFF) | (frame[14] & 0xFF) << 8);

        // Timeout 42949 is refused with INVALID_TIMEOUT and pid version "2.0.01" with
        // ILVERR_BADPARAMETER. Both return null, and the errors arrive in that order.
        assertNull(ILVModifier.addTimeout(ilv, 42949, cb));
        assertNull(ILVModifier.addPidVersion(ilv, "2.0.01", cb));
        assertEquals(List.of(Errors.INVALID_TIMEOUT, Errors.ILVERR_BADPARAMETER), cb.errors);
    }

    @Test
    public void crcIsXmodemLowByteFirst() {
        // The standard check input "123456789" gives the XMODEM CRC 0x31C3, which calculateCRC
        // returns low byte first.
        assertArrayEquals(new byte[]{(byte) 0xC3, 0x31}, UARTController.calculateCRC("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    /**
     * Builds the exact bytes expected on the wire: STX 2, the packet id, then the rc byte, the
     * payload and the CRC computed over the payload only. Each 0x11 or 0x13 in that body becomes
     * 0x1B followed by the byte plus one, and 0x1B becomes 0x1B 0x1B. The frame ends with 0x1B
     * 0x03. For example, 0x11 goes out as 1B 12. badCrc flips the low bit of the first CRC byte.
     */
    private static byte[] stuffed(int packetId, byte rc, byte[] payload, boolean badCrc) {
        byte[] crc = UARTController.calculateCRC(payload);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(rc);
        body.writeBytes(payload);
        body.write(crc[0] ^ (badCrc ? 1 : 0));
        body.write(crc[1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(packetId);
        for (byte b : body.toByteArray()) {
            if (b == 0x11 || b == 0x13 || b == 0x1B) {
                out.write(0x1B);
                out.write(b == 0x1B ? 0x1B : b + 1);
            } else {
                out.write(b);
            }
        }
        out.write(0x1B);
        out.write(3);
        return out.toByteArray();
    }

    /**
     * Reads one byte at a time until n have arrived; each read blocks on the pipe until the other
     * side writes.
     */
    private static byte[] read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) in.read();
        }
        return b;
    }

    /** Links the UART controller to a device: what it sends arrives in deviceIn, what deviceOut writes reaches it. */
    private static void link(PipedInputStream deviceIn, PipedOutputStream deviceOut) throws IOException {
        BluetoothComm.mosOut = new PipedOutputStream(deviceIn);
        BluetoothComm.misIn = new PipedInputStream(deviceOut, 4096);
        // The counter is set to 5 so the first packet the host sends carries rc 5, which the
        // device's ack {2, 0xE2, 5} must match.
        UARTController.RC = 5;
    }

    /** Runs one exchange; the device sends a frame with a bad CRC first when badFirst is set. */
    private static void exchange(boolean badFirst) throws Exception {
        PipedInputStream deviceIn = new PipedInputStream(4096);
        PipedOutputStream deviceOut = new PipedOutputStream();
        link(deviceIn, deviceOut);
        // The request holds each escaped value once, and the reply holds 0x1B and 0x13, so
        // stuffing is tested in both directions.
        byte[] request = {0x11, 0x13, 0x1B, 0x05};
        byte[] reply = {0x05, 0x1B, 0x00, 0x13};
        byte[] expected = stuffed(0x61, (byte) 5, request, false);
        // The device reads the whole host frame and acks it with rc 5. When badFirst is set, it
        // sends a reply with a broken CRC and expects the nack {2, 0x64, 6}. It then sends the
        // good reply and expects the ack {2, 0x62, 6}.
        CompletableFuture<byte[]> device = CompletableFuture.supplyAsync(() -> {
            try {
                byte[] got = read(deviceIn, expected.length);
                deviceOut.write(new byte[]{2, (byte) 0xE2, 5});
                if (badFirst) {
                    deviceOut.write(stuffed(0xE1, (byte) 6, reply, true));
                    assertArrayEquals(new byte[]{2, 0x64, 6}, read(deviceIn, 3));
                }
                deviceOut.write(stuffed(0xE1, (byte) 6, reply, false));
                assertArrayEquals(new byte[]{2, 0x62, 6}, read(deviceIn, 3));
                return got;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        byte[] answer = new UARTController().bFpsMultiPacketSendReceive(request, new Recorder());
        // The 5-second limit turns a host that never finishes the exchange into a failure instead
        // of a hang.
        assertArrayEquals(expected, device.get(5, TimeUnit.SECONDS));
        assertArrayEquals(reply, answer);
    }

    @Test
    public void uartFramesStuffsAndAcks() throws Exception {
        exchange(false);
    }

    @Test
    public void uartNacksBadCrcAndTakesTheResend() throws Exception {
        exchange(true);
    }

    @Test
    public void uartMultiFrameReplyKeepsEscapedBytes() throws Exception {
        PipedInputStream deviceIn = new PipedInputStream(8192);
        PipedOutputStream deviceOut = new PipedOutputStream();
        link(deviceIn, deviceOut);
        // 1100 bytes do not fit one packet: they go out as 1024 bytes with packet id 0x41 and rc
        // 5, then the remaining 76 bytes with id 0x21 and rc 6. Each packet is acked, and the
        // reply comes back with rc 7.
        byte[] request = new byte[1100];
        byte[] reply = {0x05, 0x1B, 0x00, 0x13};
        byte[] first = stuffed(0x41, (byte) 5, Arrays.copyOf(request, 1024), false);
        byte[] last = stuffed(0x21, (byte) 6, Arrays.copyOfRange(request, 1024, 1100), false);
        CompletableFuture<Void> device = CompletableFuture.runAsync(() -> {
            try {
                assertArrayEquals(first, read(deviceIn, first.length));
                deviceOut.write(new byte[]{2, (byte) 0xE2, 5});
                assertArrayEquals(last, read(deviceIn, last.length));
                deviceOut.write(new byte[]{2, (byte) 0xE2, 6});
                deviceOut.write(stuffed(0xE1, (byte) 7, reply, false));
                assertArrayEquals(new byte[]{2, 0x62, 7}, read(deviceIn, 3));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        byte[] answer = new UARTController().bFpsMultiPacketSendReceive(request, new Recorder());
        device.get(5, TimeUnit.SECONDS);
        assertArrayEquals(reply, answer);
    }

    @Test
    public void uartEndOfStreamEndsTheExchange() throws Exception {
        PipedInputStream deviceIn = new PipedInputStream(4096);
        PipedOutputStream deviceOut = new PipedOutputStream();
        link(deviceIn, deviceOut);
        // The ack is already queued when the output is closed, so the host hits end of stream
        // while waiting for the reply. It must then return null and report a single
        // COMMUNICATION_ERROR. The call runs off the test thread so a hang shows up as a timeout.
        deviceOut.write(new byte[]{2, (byte) 0xE2, 5});
        deviceOut.close();
        Recorder cb = new Recorder();
        CompletableFuture<byte[]> host = CompletableFuture.supplyAsync(() -> new UARTController().bFpsMultiPacketSendReceive(new byte[]{0x05}, cb));
        assertNull(host.get(5, TimeUnit.SECONDS));
        assertEquals(List.of(Errors.COMMUNICATION_ERROR), cb.errors);
    }

    @Test
    public void registrationInputL1OverUartIsTheL1Payload() {
        RegistrationInput in = new RegistrationInput();
        in.setDpId("DP01");
        in.setDc("dc-123");
        in.setSignature(Base64.encodeToString("A1B2".getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP));
        in.setCertificate(Base64.encodeToString(new byte[]{0x30, 0x00}, Base64.NO_WRAP));
        String usb = MSOCommandManager.getInstance().setRegitrationInputL1CmdViaUSB(in);
        // The UART form of the command is the USB form with its first 12 bytes (24 hex characters)
        // of SYNC header and its 2-byte trailer (4 characters) removed.
        assertEquals(usb.substring(24, usb.length() - 4), MSOCommandManager.getInstance().setRegitrationInputL1CmdViaUART(in));
    }

    @Test
    public void extendedCaptureReplyWithErrorStatusReportsIt() {
        Recorder cb = new Recorder();
        // The length word 0x0B matches the 11 payload bytes (1 + 2 + 4 + 2 + 2), and F4FFFFFF is
        // their complement. The status "0023" must end parsing with null and exactly one
        // ILVSTS_MOIST_FINGER.
        String payload = "CCFFFF" + "04000000" + "0023" + "0000";
        byte[] frame = ByteUtility.hexStringToByteArray("53594E43" + "0B000000" + "F4FFFFFF" + payload + "454E");
        assertNull(MSOCapture.getInstance().parseResponsePhase1(ByteUtility.byteArrayToHexString(frame), cb));
        assertEquals(List.of(Errors.ILVSTS_MOIST_FINGER), cb.errors);
    }
}
