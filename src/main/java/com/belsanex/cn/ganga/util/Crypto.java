package com.belsanex.cn.ganga.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The order protocol's encryption, mode 7: AES-128/CBC with a random IV sent before the cipher
 * text; the AES key is the first 16 bytes of the SHA-256 of the given key. Both sides of the
 * order protocol use the payload key, so decode takes it from KeyProvider.
 */
public final class Crypto
{
    public static byte[] encode(byte[] data, int mode, byte[] key) throws Exception
    {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, mode, key, iv).doFinal(data);
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    public static byte[] decode(byte[] data, int mode) throws Exception
    {
        return cipher(Cipher.DECRYPT_MODE, mode, KeyProvider.getPayloadKey(), Arrays.copyOf(data, 16))
                .doFinal(data, 16, data.length - 16);
    }

    private static Cipher cipher(int op, int mode, byte[] key, byte[] iv) throws Exception
    {
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(op, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        return c;
    }

    /** HMAC-SHA256 of the body under the request key, in lower-case hex. */
    public static String sign(byte[] body, byte[] key) throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(body))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
