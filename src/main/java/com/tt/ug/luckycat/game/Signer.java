/*
 * Encrypts JSON with AES in CBC mode and returns lowercase hex; it also offers MD5 hashing, hex
 * encoding and a timestamp one day ahead. encryptToHex turns the object into text, passes it to
 * aesEncrypt, and hex-encodes the IV-prefixed result. Because the IV is 16 bytes, the first 32 hex
 * characters of the output are the IV.
 */
package com.tt.ug.luckycat.game;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class Signer {
    public static String encryptToHex(JSONObject jsonObject, String secretKey) {
        byte[] aesBytes = aesEncrypt(jsonObject.toString(), secretKey);
        StringBuffer hexStringBuffer = new StringBuffer();
        for (int i = 0; i < aesBytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255, so negative bytes are not
            // sign-extended. Single digits are left-padded, so byte 10 gives "0a" and byte -1
            // gives "ff".
            String hex = Integer.toHexString(aesBytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexStringBuffer.append(hex.toLowerCase());
        }
        return hexStringBuffer.toString();
    }

    /**
     * Adds one calendar day to the current time in the default time zone and returns Unix seconds,
     * dropping the milliseconds. The result is this moment tomorrow, not the start of the next
     * day.
     */
    public static long getTomorrowTimestamp() {
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    // The IV is a random block; the result is IV followed by ciphertext.
    static byte[] aesEncrypt(String data, String key) {
        try {
            Cipher aesEncrypter = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is one AES block, 16 bytes. A fresh random IV on each call means the same
            // input encrypts differently every time.
            byte[] iv = new byte[aesEncrypter.getBlockSize()];
            new SecureRandom().nextBytes(iv);
            // The key string's bytes are used directly as the AES key. They must be 16, 24 or 32
            // bytes long, or init throws InvalidKeyException and this method returns null.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            aesEncrypter.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] enc = aesEncrypter.doFinal(data.getBytes());
            // Layout is the 16-byte IV followed by the ciphertext, which PKCS5 padding rounds up
            // to a multiple of 16. For example, a 20-byte input gives 32 bytes of ciphertext and
            // 48 bytes in total.
            byte[] result = new byte[(aesEncrypter.getBlockSize() + enc.length)];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(enc, 0, result, iv.length, enc.length);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }

    static byte[] md5Digest(byte[] src) {
        try {
            MessageDigest alg = MessageDigest.getInstance("md5");
            alg.update(src);
            return alg.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException("没有这个md5算法！");
        }
    }

    /**
     * Uses the same encoding as encryptToHex, two lowercase digits per byte, so a 16-byte MD5
     * digest becomes 32 characters.
     */
    static String toHexString(byte[] bytes) {
        StringBuffer hexStringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexStringBuffer.append(hex.toLowerCase());
        }
        return hexStringBuffer.toString();
    }
}
