/*
 * Decrypts a bundled AES-GCM configuration asset and copies its XML element values onto a settings
 * object by reflection, and encrypts or decrypts text for callers. getSecurityStatus hands an
 * empty result to loadSecurityConfig. That method derives key and IV from the package name plus a
 * fixed suffix, then reads, decodes, decrypts and parses the asset, recording an error code and
 * message. encryptText and decryptText take the key from the same string but the IV from the
 * SHA-256 of the first signing certificate, so text round-trips only under the same package and
 * signature. Helpers rethrow checked exceptions unchecked through sneakyThrow, so failures reach
 * the public methods' catch blocks.
 */
package app.lantanor;

import app.config.FirmwareUtils;
import app.config.ValueConverter;

import kotlin.collections.MapsKt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.jalravik.registerdeviceservice.models.SecurityConfigurationInfoL1;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import kotlin.ranges.RangesKt;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class DallaVanConfigLoader {
    public static final Companion Companion = new Companion(null);
    /**
     * Supplies the package name, the asset and the package manager; the constructor rejects a null
     * context with Kotlin's parameter check.
     */
    private final Context context;

    public DallaVanConfigLoader(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    /**
     * Sets "991" when the asset is missing or decryption gives null, "992" when building the
     * object throws, and "0" on success. Exceptions from Base64 decoding or decryption at the
     * steps before the try are not caught here; getSecurityStatus reports them as "999".
     */
    private final void loadSecurityConfig(ApkSignatureResult config) {
        // Key material for the config asset depends only on this package name plus suffix, so an
        // asset built for one package id fails to decrypt under another.
        String str = this.context.getApplicationContext().getPackageName() + "nimbusstandardL1";
        String str2;
        byte[] decode;
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        Intrinsics.checkExpressionValueIsNotNull(bytes, "getBytes(...)");
        // The colon-separated hex of this string's SHA-256 digest feeds only the IV here, not the
        // key.
        String digestHex = digestHex(bytes, "SHA-256");
        String readAssetText = FirmwareUtils.INSTANCE.readAssetText(this.context, "configL1_09012026_vpn.ini");
        if (readAssetText == null) {
            config.setErrorCode("991");
            config.setErrorMessage("RD Service's security compromised, No longer service available");
            return;
        }
        SecretKey deriveKey = deriveKey(str, digestHex, digestHex);
        decode = Base64.decode(readAssetText, 0);
        Intrinsics.checkExpressionValueIsNotNull(decode, "decode(...)");
        // The IV is the first 16 characters of that hex string taken as ASCII bytes, so key and IV
        // both come from the package-name string in this method.
        byte[] decryptBytes = decryptBytes(deriveKey, decode, deriveIv(digestHex));
        if (decryptBytes == null) {
            config.setErrorCode("991");
            config.setErrorMessage("RD Service's security compromised, No longer service available");
            return;
        }
        try {
            str2 = new String(decryptBytes, Charsets.UTF_8);
            // Success is written before parsing; any exception below overwrites it with 992, so
            // the code stays 0 only if the whole parse completes.
            config.setErrorCode("0");
            config.setErrorMessage("Success");
            ValueConverter valueConverter = ValueConverter.INSTANCE;
            // Needs a no-argument constructor on SecurityConfigurationInfoL1; without one this
            // throws and the result gets 992.
            Object type = SecurityConfigurationInfoL1.class.getDeclaredConstructor(null).newInstance(null);
            Field[] declaredFields = SecurityConfigurationInfoL1.class.getDeclaredFields();
            Intrinsics.checkExpressionValueIsNotNull(declaredFields, "getDeclaredFields(...)");
            // Sized from the field count but never below 16; the map lets each element name find
            // its field in one lookup.
            int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(declaredFields.length), 16);
            LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
            for (Field field : declaredFields) {
                linkedHashMap.put(field.getName(), field);
            }
            // Each element's text is assigned to the field named like the element.
            XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
            newPullParser.setInput(new StringReader(str2));
            String str3 = null;
            // Event codes follow XmlPullParser: 1 END_DOCUMENT ends the loop, 2 START_TAG records
            // the element name, 3 END_TAG clears it, and 4 TEXT is assigned.
            for (int eventType = newPullParser.getEventType(); eventType != 1; eventType = newPullParser.next()) {
                if (eventType != 2) {
                    if (eventType != 3) {
                        if (eventType == 4) {
                            // Text seen after an end tag, such as whitespace between elements or
                            // text after a nested child, has str3 null, looks up the empty key and
                            // matches no field, so it is dropped.
                            Field field2 = (Field) linkedHashMap.get(str3 == null ? "" : str3);
                            if (field2 != null) {
                                field2.setAccessible(true);
                                String text = newPullParser.getText();
                                Intrinsics.checkExpressionValueIsNotNull(text, "getText(...)");
                                // Text is trimmed before ValueConverter turns it into the field's
                                // declared type; a repeated element overwrites the earlier value.
                                String obj = StringsKt.trim((CharSequence) text).toString();
                                Class type2 = field2.getType();
                                Intrinsics.checkExpressionValueIsNotNull(type2, "getType(...)");
                                field2.set(type, valueConverter.convert(obj, type2));
                            }
                        }
                    } else {
                        str3 = null;
                    }
                } else {
                    str3 = newPullParser.getName();
                }
            }
            Intrinsics.checkNotNull(type);
            config.setSecurityConfigurationInfoL1((SecurityConfigurationInfoL1) type);
        } catch (Exception unused) {
            config.setErrorCode("992");
            config.setErrorMessage("RD Service's security compromised, No longer service available");
        }
    }

    private final byte[] decryptBytes(SecretKey secretKey, byte[] input, IvParameterSpec iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 2 is Cipher.DECRYPT_MODE; with GCM, doFinal checks the authentication tag
            // carried at the end of input before returning plaintext.
            cipher.init(2, secretKey, iv);
            byte[] doFinal = cipher.doFinal(input);
            Intrinsics.checkExpressionValueIsNotNull(doFinal, "doFinal(...)");
            return doFinal;
        } catch (Throwable thrown) {
            // Any failure, including a tag mismatch, leaves unchecked through sneakyThrow, so
            // callers see the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    // Hex digest with colon-separated bytes.
    private final String digestHex(byte[] input, String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(input);
            byte[] digest = messageDigest.digest();
            int length = digest.length;
            String str = "";
            for (int i = 0; i < length; i++) {
                if (i != 0) {
                    str = str + ":";
                }
                // Masking with 0xff turns a negative byte like -1 into 255, giving ff;
                // single-digit values get a leading 0, so 5 becomes 05. A 32-byte SHA-256 digest
                // thus yields 95 characters: 64 hex digits and 31 colons.
                String hexString = Integer.toHexString(digest[i] & 0xff);
                if (hexString.length() == 1) {
                    str = str + "0";
                }
                str = str + hexString;
            }
            return str;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private final String encryptString(SecretKey secretKey, String input, IvParameterSpec iv) throws BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is Cipher.ENCRYPT_MODE; the output is ciphertext followed by the GCM tag,
        // Base64-encoded with default flags, which insert line breaks in long output.
        cipher.init(1, secretKey, iv);
        byte[] bytes = input.getBytes(Charset.forName("UTF-8"));
        Intrinsics.checkExpressionValueIsNotNull(bytes, "getBytes(...)");
        byte[] doFinal = cipher.doFinal(bytes);
        String encodeToString = Base64.encodeToString(doFinal, 0);
        Intrinsics.checkExpressionValueIsNotNull(encodeToString, "encodeToString(...)");
        return encodeToString;
    }

    private final IvParameterSpec deriveIv(String input) {
        // Each digest byte takes three characters with its colon, so 16 characters cover five full
        // bytes plus the first digit of the sixth: a digest starting 0a ff 05 12 3c 7d gives
        // 0a:ff:05:12:3c:7. Input shorter than 16 characters throws.
        String substring = input.substring(0, 16);
        Intrinsics.checkExpressionValueIsNotNull(substring, "substring(...)");
        byte[] bytes = substring.getBytes(Charsets.UTF_8);
        Intrinsics.checkExpressionValueIsNotNull(bytes, "getBytes(...)");
        return new IvParameterSpec(bytes);
    }

    // Only the first argument feeds the key; the other two are unused.
    private final SecretKey deriveKey(String architecture, String rawKey, String pepper) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = architecture.getBytes(Charsets.UTF_8);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "getBytes(...)");
            byte[] doFinal = messageDigest.digest(bytes);
            // The 32-byte SHA-256 digest is cut to its first 16 bytes, giving an AES-128 key; the
            // same input string always yields the same key.
            return new SecretKeySpec(Arrays.copyOf(doFinal, 16), "AES");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private final Signature getPackageSignature() {
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, and only the first signer is used. A
            // missing package gives null, and callers treat null as failure.
            Signature[] signatureArr = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 64).signatures;
            if (signatureArr != null) {
                return signatureArr[0];
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("", "");
            return null;
        }
    }

    public final String decryptText(String str) {
        String peek;
        Signature packageSignature;
        // Both literals are the same, so the comparison is true and the key string always takes
        // the same L1 suffix that loadSecurityConfig uses.
        boolean matches = StringsKt.equals("com.nimbus.l1rdservice", "com.nimbus.l1rdservice", true);
        if (matches) {
            peek = this.context.getApplicationContext().getPackageName() + "nimbusstandardL1";
        } else {
            peek = this.context.getApplicationContext().getPackageName() + "quillstandardL0H";
        }
        if (str == null) {
            return null;
        }
        try {
            packageSignature = getPackageSignature();
            if (packageSignature == null) {
                return null;
            }
            byte[] byteArray = packageSignature.toByteArray();
            Intrinsics.checkExpressionValueIsNotNull(byteArray, "toByteArray(...)");
            // Unlike loadSecurityConfig, the IV here comes from the signing certificate's digest,
            // so ciphertext made by encryptText decrypts only under the same signature.
            String digestHex = digestHex(byteArray, "SHA-256");
            SecretKey deriveKey = deriveKey(peek, digestHex, digestHex);
            // Any decoding, tag or key failure is caught below and logged, and the method returns
            // null.
            byte[] decode = Base64.decode(str, 0);
            Intrinsics.checkExpressionValueIsNotNull(decode, "decode(...)");
            byte[] decryptBytes = decryptBytes(deriveKey, decode, deriveIv(digestHex));
            if (decryptBytes != null) {
                return new String(decryptBytes, Charsets.UTF_8);
            }
        } catch (Exception unused) {
            Log.v("", "");
        }
        return null;
    }

    public final String encryptText(String input) {
        String str;
        Signature packageSignature;
        boolean matches = StringsKt.equals("com.nimbus.l1rdservice", "com.nimbus.l1rdservice", true);
        if (matches) {
            str = this.context.getApplicationContext().getPackageName() + "nimbusstandardL1";
        } else {
            str = this.context.getApplicationContext().getPackageName() + "quillstandardL0H";
        }
        if (input == null) {
            return null;
        }
        try {
            packageSignature = getPackageSignature();
            if (packageSignature == null) {
                return null;
            }
            byte[] byteArray = packageSignature.toByteArray();
            Intrinsics.checkExpressionValueIsNotNull(byteArray, "toByteArray(...)");
            String digestHex = digestHex(byteArray, "SHA-256");
            // Uses the same key string and signature-derived IV as decryptText, so its output
            // feeds straight back into that method; failures return null.
            return encryptString(deriveKey(str, digestHex, digestHex), input, deriveIv(digestHex));
        } catch (Exception unused) {
            Log.v("", "");
        }
        return null;
    }

    public final ApkSignatureResult getSecurityStatus() {
        ApkSignatureResult certConfig = new ApkSignatureResult(null, null, null, null, 15, null);
        try {
            // Never taken.
            if (false) {
                throw (IOException) null;
            }
            // The two package literals differ, so the comparison is false and loadSecurityConfig
            // always runs.
            if (StringsKt.equals("com.nimbus.l1rdservice", "com.quill.registerdeviceservice", true)) {
                Log.v("L1 Rd Services", "No");
            } else {
                loadSecurityConfig(certConfig);
            }
        } catch (Exception unused) {
            // A tampered or corrupt asset fails its Base64 decoding or GCM tag check here.
            certConfig.setErrorCode("999");
            certConfig.setErrorMessage("RD Service's security compromised, No longer service available");
        }
        return certConfig;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) to satisfy
        // the compiler, and nothing is ever returned.
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
