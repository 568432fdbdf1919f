/*
 * Stands for the management server that the registration client (DeviceRegistrar) talks to. It serves HTTPS on
 * 127.0.0.1 with the certificate that the app pins (src/main/assets/certs, key in stubs/server/server.p12), takes
 * each request as JSON at /<endpoint> and answers from the values it carries, keeping what it is told: a
 * registered device id gets a device code and the provider id; a device's public key gets a device certificate
 * from the provider's CA and one from the UIDAI CA (both made at start); time sync gives the server time and the
 * service expiry. An unknown device or a missing field gets a ManagementClientErrorCodes code and message.
 */
package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalravik.cbmIlvManager.utilities.ByteUtility;
import com.jalravik.registerdeviceservice.requestandresponse.ManagementClientErrorCodes;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ManagementServerStandIn {
    public static final String PROVIDER_ID = "DP-STANDIN";
    public static final long DAY = 86_400_000L;

    /** Registered devices by id: device code and registration time. */
    public final Map<String, String> deviceCodes = new ConcurrentHashMap<>();
    public final Map<String, Long> registeredAt = new ConcurrentHashMap<>();
    public long validityDays = 365;

    private final ObjectMapper mapper = new ObjectMapper();
    private final KeyPair provider = rsa();
    private final KeyPair uidai = rsa();
    private final X509Certificate providerCert;
    private final X509Certificate uidaiCert;
    private HttpsServer server;
    private long serial = 1;

    public ManagementServerStandIn() throws Exception {
        providerCert = issue("Device Provider CA", provider.getPublic(), "Device Provider CA", provider.getPrivate());
        uidaiCert = issue("UIDAI CA", uidai.getPublic(), "UIDAI CA", uidai.getPrivate());
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL that the base-URL setting takes. */
    public String start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/server.p12")) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            byte[] reply;
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> request = mapper.readValue(exchange.getRequestBody(), Map.class);
                reply = mapper.writeValueAsBytes(answer(exchange.getRequestURI().getPath().substring(1), request));
            } catch (Exception e) {
                reply = mapper.writeValueAsBytes(error(ManagementClientErrorCodes.REQUEST_INVALID_XML));
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> answer(String endpoint, Map<String, Object> request) throws Exception {
        String id = text(request, request.containsKey("deviceId") ? "deviceId" : "deviceIdValue");
        if (id == null) {
            return error(ManagementClientErrorCodes.REQUEST_DEVICE_ID_MISSING);
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("error", "0");
        if (endpoint.equals("registerDevice")) {
            if (text(request, "hostFingerPrint") == null) {
                return error(ManagementClientErrorCodes.REQUEST_INVALID_REQ_ID_OR_MISSING);
            }
            deviceCodes.put(id, UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString());
            registeredAt.put(id, System.currentTimeMillis());
            reply.put("deviceCode", deviceCodes.get(id));
            reply.put("deviceProviderId", PROVIDER_ID);
            return reply;
        }
        if (!deviceCodes.containsKey(id)) {
            return error(ManagementClientErrorCodes.UNKNOWN_DEVICE);
        }
        switch (endpoint) {
            case "deviceCertificateDownload": {
                String csr = text(request, "csr");
                if (csr == null) {
                    return error(ManagementClientErrorCodes.REQUEST_INVALID_REQ_ID_OR_MISSING);
                }
                PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(csr)));
                X509Certificate device = issue(id, key, "Device Provider CA", provider.getPrivate());
                X509Certificate deviceUidai = issue(id, key, "UIDAI CA", uidai.getPrivate());
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(provider.getPrivate());
                signature.update(deviceUidai.getEncoded());
                reply.put("p7Container", Base64.getEncoder().encodeToString(CertificateFactory.getInstance("X.509")
                        .generateCertPath(Arrays.asList(device, providerCert)).getEncoded("PKCS7")));
                reply.put("certificate", Base64.getEncoder().encodeToString(deviceUidai.getEncoded()));
                reply.put("signature", Base64.getEncoder().encodeToString(ByteUtility.byteArrayToHexString(signature.sign()).getBytes(StandardCharsets.US_ASCII)));
                return reply;
            }
            case "deviceCertificateUpdate":
                reply.put("certificate", Base64.getEncoder().encodeToString(uidaiCert.getEncoded()));
                return reply;
            case "getDeviceStatus":
                reply.put("deviceCode", deviceCodes.get(id));
                reply.put("deviceProviderId", PROVIDER_ID);
                reply.put("serverTimeStamp", String.valueOf(System.currentTimeMillis()));
                return reply;
            case "deregisterDevice":
                deviceCodes.remove(id);
                registeredAt.remove(id);
                return reply;
            case "timeSync":
                reply.put("timeStamp", String.valueOf(System.currentTimeMillis()));
                reply.put("expiryDate", String.valueOf(registeredAt.get(id) + validityDays * DAY));
                return reply;
            case "softwareVersionV2":
                reply.put("firmwareUpdateVersion", "06.04.e");
                reply.put("upgradeFWFromRDMC", "Yes");
                return reply;
            case "exportSpecData":
                return text(request, "specDataValue") == null ? error(ManagementClientErrorCodes.REQUEST_INVALID_REQ_ID_OR_MISSING) : reply;
            default:
                return error(ManagementClientErrorCodes.INVALID_URL);
        }
    }

    private static String text(Map<String, Object> request, String name) {
        Object value = request.get(name);
        return value == null || value.toString().isEmpty() ? null : value.toString();
    }

    private static Map<String, Object> error(ManagementClientErrorCodes code) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("error", String.valueOf(code.getErrorCode()));
        reply.put("errorMessage", code.getErrorDescription());
        return reply;
    }

    private X509Certificate issue(String subject, PublicKey key, String issuer, PrivateKey signer) throws Exception {
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=" + issuer),
                BigInteger.valueOf(serial++), new Date(now.getTime() - DAY), new Date(now.getTime() + validityDays * DAY),
                new X500Name("CN=" + subject), key);
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    private static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
