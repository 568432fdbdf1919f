/*
 * Stands for the USB fingerprint sensor (vendor 0x225D, product 8, CBM-E3) that the ILV library
 * drives. attach() puts it in Robolectric's UsbManager device list; ShadowSensorConnection hands it
 * each SYNC frame the host sends and returns its replies. It parses every request and answers from
 * what the request carries and what it was given earlier (registration input, certificates, key
 * pair, PKCS7). A wrong request gets a status that the parsers map. From the factory it holds UIDAI's three
 * public certificates (production, pre-production, staging: those that the app's SecurityConfigurationInfoL1
 * carries), as a device does; nothing in the app stores all three, and the registration replaces the one of its
 * environment.
 */
package sensor;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.Base64;

import com.jalravik.registerdeviceservice.models.SecurityConfigurationInfoL1;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SensorStandIn {
    public static final int VENDOR_ID = 0x225D;
    public static final int PRODUCT_ID = 8;
    /** Certificate keys: selector byte then kind byte, as the 81 request carries them. */
    public static final String DEVICE_CERT = "0001", PROVIDER_CERT = "0101", UIDAI_CERT = "0201", CHIP_CERT = "0003";

    static SensorStandIn attached;

    public String usbSerial = "4711002-0815";
    public String firmwareName = "NEMORD_L1_1.0";
    public String firmwareVersion = "10.02.07";
    public String cbmType = "CBM-E3";
    public String desktopPn = "293702950";
    public String desktopSn = "DSK0001";
    public String oemPn = "293702953";
    public String oemSn = "1234567";
    public int matchingThreshold = 3000;
    public byte[] uniformity = "uniformity".getBytes(StandardCharsets.US_ASCII);
    /**
     * Sent unchanged in every capture reply, whichever UIDAI certificate is stored; in UIDAI's
     * Authentication API the ci value is the expiry date, as YYYYMMDD, of the UIDAI certificate
     * that encrypted the session key.
     */
    public String certificateExpiry = "20301231";
    public int quality = 85;
    public int minutiaePerFinger = 40;
    /** Status byte a capture answers with instead of its data (e.g. 0xFA timeout, 0xB2 failed); 0 for none. */
    public int captureFault;
    /** The timeout (seconds) of the last capture request. */
    public int lastTimeout;
    public final Map<String, byte[]> certificates = new HashMap<>();
    public final Map<Integer, byte[]> registration = new LinkedHashMap<>();
    public byte[] publicKey;
    public byte[] pkcs7;

    private final ArrayDeque<byte[]> replies = new ArrayDeque<>();

    {
        SecurityConfigurationInfoL1 uidai = new SecurityConfigurationInfoL1();
        String[] factory = {uidai.getProductionUidaiCertificate(), uidai.getPreProductionUidaiCertificate(), uidai.getStagingUidaiCertificate()};
        for (int type = 0; type < factory.length; type++) {
            certificates.put(uidaiCertByType(type), Base64.decode(factory[type], Base64.NO_WRAP));
        }
    }

    public static String uidaiCertByType(int type) {
        return String.format("%02X02", type);
    }

    /** Attaches a new stand-in as the only USB device, with or without the user's permission. */
    public static SensorStandIn attach(Context context, boolean permission) {
        SensorStandIn sensor = new SensorStandIn();
        UsbEndpoint in = new UsbEndpoint(0x81, 2, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, 2, 512, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "ILV", 255, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "ILV", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 0, 0, 0,
                "Sensor", "CBM-E3", "1.0", new UsbConfiguration[]{configuration}, sensor.usbSerial,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return sensor.usbSerial;
            }
        });
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Shadows.shadowOf(usbManager).addOrUpdateUsbDevice(device, permission);
        attached = sensor;
        return sensor;
    }

    /** Takes one request frame from the host and queues its replies. */
    void receive(byte[] frame) {
        int n = frame.length - 14;
        if (n < 3 || !new String(frame, 0, 4, StandardCharsets.US_ASCII).equals("SYNC")
                || u32(frame, 4) != n || u32(frame, 8) != ~n || frame[n + 12] != 'E' || frame[n + 13] != 'N') {
            replies.add(frame(status(n < 1 ? 0 : frame[12] & 0xFF, 0xFF)));
            return;
        }
        int id = frame[12] & 0xFF;
        int length = (frame[13] & 0xFF) | (frame[14] & 0xFF) << 8;
        byte[] value = new byte[n - 3];
        System.arraycopy(frame, 15, value, 0, value.length);
        byte[] reply = length == value.length ? answer(id, value) : null;
        replies.add(frame(reply == null ? status(id, 0xFE) : reply));
    }

    /** The next queued reply, or -1 when none is waiting. */
    int answer(byte[] buffer, int offset, int length) {
        byte[] reply = replies.poll();
        if (reply == null) {
            return -1;
        }
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, offset, n);
        return n;
    }

    private byte[] answer(int id, byte[] v) {
        switch (id) {
            case 0x05: return v.length == 1 ? descriptor(v[0] & 0xFF) : null;
            case 0x80: return configuration();
            case 0x81: return readCertificate(v);
            case 0x82: return storeCertificate(v);
            case 0xC8: return ok(id, registrationReply());
            case 0xC9: return setRegistration(v);
            case 0xCA: return createKeyPair(v);
            case 0xCB: return deleteKeyPair();
            case 0xCC: return capture(v);
            case 0xCD: return loadPkcs7(v);
            case 0xCE: return idHash();
            case 0xFE: return v.length == 3 && v[2] == 0x46
                    ? ilv(id, concat(new byte[]{v[0], v[1], 0}, tlv(0x46, uniformity)))
                    : ilv(id, new byte[]{v[0], v[1], (byte) 0xFF, 0x46, 0, 0, 0});
            default: return status(id, 0xFF);
        }
    }

    private byte[] descriptor(int tag) {
        String text;
        switch (tag) {
            case 0xB6: text = firmwareName; break;
            case 0x74: text = firmwareVersion; break;
            case 0xB8: text = cbmType + "\0"; break;
            case 0xB9: text = desktopPn; break;
            case 0xBA: text = desktopSn; break;
            case 0xBB: text = oemPn + "\0"; break;
            case 0xBC: text = oemSn; break;
            default: return null;
        }
        return ilv(0x05, concat(new byte[]{0}, tlv(tag, text.getBytes(StandardCharsets.US_ASCII))));
    }

    private byte[] configuration() {
        byte[] value = new byte[28];
        byte[] sn = oemSn.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(sn, 0, value, 1, Math.min(24, sn.length));
        value[25] = (byte) (matchingThreshold >> 16);
        value[26] = (byte) (matchingThreshold >> 8);
        value[27] = (byte) matchingThreshold;
        return ilv(0x80, value);
    }

    private byte[] readCertificate(byte[] v) {
        if (v.length != 5 || (v[1] & 0xFF) != 0xE1 || v[2] != 1 || v[3] != 0) {
            return null;
        }
        byte[] certificate = certificates.get(String.format("%02X%02X", v[0], v[4]));
        return certificate == null ? status(0x81, 0xE2) : ok(0x81, tlv(0x50, certificate));
    }

    private byte[] storeCertificate(byte[] v) {
        Map<Integer, byte[]> fields = tlvs(v, 0);
        if (fields == null || !fields.containsKey(0x50) || fields.get(0xDF) == null || fields.get(0xDF).length != 1) {
            return null;
        }
        if (fields.get(0x50).length == 0 || fields.get(0x50)[0] != 0x30) {
            return status(0x82, 0xDF);
        }
        certificates.put(uidaiCertByType(fields.get(0xDF)[0]), fields.get(0x50));
        return ok(0x82, new byte[0]);
    }

    private byte[] registrationReply() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int tag : new int[]{0xB0, 0xB1, 0xD7}) {
            if (registration.containsKey(tag)) {
                out.writeBytes(tlv(tag, registration.get(tag)));
            }
        }
        return out.toByteArray();
    }

    private byte[] setRegistration(byte[] v) {
        Map<Integer, byte[]> fields = tlvs(v, 0);
        if (fields == null || fields.isEmpty()) {
            return null;
        }
        registration.putAll(fields);
        if (fields.containsKey(0x50)) {
            certificates.put(UIDAI_CERT, fields.get(0x50));
        }
        return ok(0xC9, new byte[0]);
    }

    private byte[] createKeyPair(byte[] v) {
        if (v.length != 4) {
            return null;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            publicKey = generator.generateKeyPair().getPublic().getEncoded();
        } catch (Exception e) {
            return status(0xCA, 0xFF);
        }
        return ok(0xCA, tlv(0x14, publicKey));
    }

    private byte[] deleteKeyPair() {
        if (publicKey == null) {
            return status(0xCB, 0xB8);
        }
        publicKey = null;
        return ok(0xCB, new byte[0]);
    }

    private byte[] loadPkcs7(byte[] v) {
        if (v.length == 0 || v[0] != 0x30) {
            return status(0xCD, 0xB0);
        }
        pkcs7 = v;
        // The container's chain: the device certificate, then its provider's
        try {
            java.util.List<? extends java.security.cert.Certificate> chain = java.security.cert.CertificateFactory
                    .getInstance("X.509").generateCertPath(new java.io.ByteArrayInputStream(v), "PKCS7").getCertificates();
            certificates.put(DEVICE_CERT, chain.get(0).getEncoded());
            certificates.put(PROVIDER_CERT, chain.get(1).getEncoded());
        } catch (Exception e) {
            // a container without a chain is kept as it is
        }
        return ok(0xCD, new byte[0]);
    }

    private byte[] idHash() {
        byte[] chip = certificates.get(CHIP_CERT);
        if (chip == null) {
            return status(0xCE, 0xB0);
        }
        byte[] time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes(StandardCharsets.US_ASCII);
        return ok(0xCE, concat(tlv(0xD7, time), tlv(0x14, sha256(chip))));
    }

    /**
     * The request: timeout (u16), finger count, PID format, then TLVs. The reply's session key is
     * the SHA-256 of the request value, the PID is the request's TLVs masked with that key, and
     * the HMAC is the key's HMAC-SHA256 of the PID; the three go as Base64 text, NUL-ended.
     */
    private byte[] capture(byte[] v) {
        if (v.length < 4 || tlvs(v, 4) == null) {
            return null;
        }
        int fingers = v[2] & 0xFF;
        lastTimeout = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
        if (fingers < 1 || fingers > 10) {
            return status(0xCC, 0xB6);
        }
        if (captureFault != 0) {
            return status(0xCC, captureFault);
        }
        replies.add(frame(ilv(0x71, new byte[]{0, 0x40, 1, 0, (byte) quality})));
        // Here the session key is the SHA-256 of the request and goes out Base64-encoded as it is.
        // In UIDAI's Authentication API the session key is fresh for each capture and goes out
        // RSA-encrypted with the UIDAI public certificate. There the PID is AES-encrypted rather
        // than XOR-masked as below.
        byte[] key = sha256(v);
        byte[] pid = new byte[v.length - 4];
        for (int i = 0; i < pid.length; i++) {
            pid[i] = (byte) (v[i + 4] ^ key[i % key.length]);
        }
        byte[] hmac;
        try {
            // HMAC-SHA256 keyed by the session key takes the place of the Authentication API's
            // Hmac, which is the SHA-256 hash of the plain PID block, encrypted with the session
            // key.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            hmac = mac.doFinal(pid);
        } catch (Exception e) {
            return status(0xCC, 0xFF);
        }
        return ok(0xCC, concat(new byte[]{0, 0},
                tlv(0xE0, String.valueOf(fingers * minutiaePerFinger).getBytes(StandardCharsets.US_ASCII)),
                tlv(0xDC, text(key)), certificateExpiry.getBytes(StandardCharsets.US_ASCII),
                tlv(0xDD, text(hmac)), tlv(0xDE, text(pid))));
    }

    private static byte[] text(byte[] data) {
        return (Base64.encodeToString(data, Base64.NO_WRAP) + "\0").getBytes(StandardCharsets.US_ASCII);
    }

    private static Map<Integer, byte[]> tlvs(byte[] data, int from) {
        Map<Integer, byte[]> fields = new LinkedHashMap<>();
        int i = from;
        while (i < data.length) {
            if (i + 3 > data.length) {
                return null;
            }
            int length = (data[i + 1] & 0xFF) | (data[i + 2] & 0xFF) << 8;
            if (i + 3 + length > data.length) {
                return null;
            }
            byte[] value = new byte[length];
            System.arraycopy(data, i + 3, value, 0, length);
            fields.put(data[i] & 0xFF, value);
            i += 3 + length;
        }
        return fields;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int u32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static byte[] tlv(int id, byte[] value) {
        return concat(new byte[]{(byte) id, (byte) value.length, (byte) (value.length >> 8)}, value);
    }

    private static byte[] ilv(int id, byte[] value) {
        return tlv(id, value);
    }

    private static byte[] ok(int id, byte[] data) {
        return ilv(id, concat(new byte[]{0}, data));
    }

    private static byte[] status(int id, int status) {
        return ilv(id, new byte[]{(byte) status, 0, 0, 0, 0});
    }

    private static byte[] frame(byte[] payload) {
        int n = payload.length;
        return concat("SYNC".getBytes(StandardCharsets.US_ASCII),
                new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24),
                        (byte) ~n, (byte) (~n >> 8), (byte) (~n >> 16), (byte) (~n >> 24)},
                payload, "EN".getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
